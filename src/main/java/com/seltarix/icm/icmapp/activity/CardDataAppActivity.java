/*
 * Shows the details of one scanned card or account, passed in as a serializable CardInfo under the
 * "cardInfo" intent extra. onCreate binds every view, then fills and shows or hides rows by the
 * account type code from getACCTOLTYPE ("00", "06", "07" or other). Amounts arrive in fen and are
 * shown in yuan. The account number comes from the stored login user rather than the card. The
 * header's right text opens CardModifyActivity with the same CardInfo extra.
 */
package com.seltarix.icm.icmapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.seltarix.icm.icmapp.HBApplication;
import com.seltarix.icm.icmapp.R;
import com.seltarix.icm.icmapp.bean.CardInfo;
import com.seltarix.icm.icmapp.bean.UserInfo;
import com.seltarix.icm.icmapp.util.SharedPreferencesUtil;
import com.seltarix.icm.icmapp.util.ToastUtil;

import java.text.DecimalFormat;

/**
 * 主帐户扫码结果显示
 */
public class CardDataAppActivity extends BaseActivity implements View.OnClickListener {

    private TextView header_white_title;
    private ImageView header_white_btn_back;

    private TextView tv_cardnum;//卡号
    private TextView tv_certificate_num;//证照号
    private TextView tv_name;//主账户名称
    private TextView tv_mechanism;//机构信息
    private TextView tv_balance;//金币余额


    /**
     * Label of the balance row; its text is chosen by whether the type is "00".
     */
    private TextView lable_balance;

    private TextView tv_accid;//账户号

    private TextView tv_quota ;//单次限额
    private TextView tv_limit_day;   //日累限额

    private TextView tv_accounts;//第三方账号
    private TextView tv_card_name;//卡名称
    private TextView tv_card_media;//卡类型
    /**
     * Entry to OnlineWalletDetailsActivity; its click listener forwards the same CardInfo object
     * under the "cardInfo" key.
     */
    private FrameLayout onLineLayout;


    /**
     * Separators and row containers are toggled as whole rows per account type, so label and value
     * appear or disappear together.
     */
    private TextView tv_separator_cardNum;
    private TextView tv_separator_cardNickName;
    private RelativeLayout tv_card_name_t;
    private RelativeLayout tv_cardum_t;
    private RelativeLayout tv_accid_t;

    private RelativeLayout rlBalance;
    private TextView tv_line_day;
    private RelativeLayout rl_quota;
    private RelativeLayout rl_day;
    private TextView tv_card_money;
    private TextView tv_line_day1;
    /**
     * Rows whose background colours are reassigned for type "07" once other rows are hidden.
     */
    private RelativeLayout rl_card_media;
    private RelativeLayout rl_certificate_num;
    private RelativeLayout rl_mechanism;
    private RelativeLayout rl_name;
    private RelativeLayout rl_accounts;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, which look views up in it.
        setContentView(R.layout.activity_card_data_for_app);

        //获取主布局上的控件
        header_white_btn_back = (ImageView) findViewById(R.id.header_white_btn_back);
        header_white_title=(TextView) findViewById(R.id.header_white_title);
        tv_cardum_t= (RelativeLayout) findViewById(R.id.tv_cardum_t);
        tv_cardnum = (TextView) findViewById(R.id.tv_cardnum);
        tv_certificate_num = (TextView) findViewById(R.id.tv_certificate_num);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_mechanism = (TextView) findViewById(R.id.tv_mechanism);
        tv_balance = (TextView) findViewById(R.id.tv_balance);
        lable_balance = (TextView)findViewById(R.id.lable_balance);
        tv_accid = (TextView) findViewById(R.id.tv_accid);//账户号


        tv_quota = (TextView) findViewById(R.id.tv_quota);
        tv_limit_day = (TextView) findViewById(R.id.tv_limit_day);

        tv_accounts = (TextView) findViewById(R.id.tv_accounts);
        tv_card_name = (TextView) findViewById(R.id.tv_card_name);

        tv_card_name_t = (RelativeLayout) findViewById(R.id.tv_card_name_t);
        tv_card_media = (TextView) findViewById(R.id.tv_card_media);
        onLineLayout = (FrameLayout) findViewById(R.id.online_layout);


        tv_separator_cardNum = (TextView)findViewById(R.id.tv_separater_cardnum);
        tv_separator_cardNickName = (TextView)findViewById(R.id.tv_separater_cardnickname);

        rlBalance = (RelativeLayout)findViewById(R.id.rl_balance);
        tv_line_day = (TextView) findViewById(R.id.tv_line_day);
        rl_quota= (RelativeLayout) findViewById(R.id.rl_quota);  //单次限额
        rl_day = (RelativeLayout) findViewById(R.id.rl_day);   //日累限额

        tv_card_money = (TextView)findViewById(R.id.tv_card_money);  //持卡金额
        tv_line_day1 = (TextView) findViewById(R.id.tv_line_day1);
        rl_card_media= (RelativeLayout) findViewById(R.id.rl_card_media);   // I类账户卡类型
        rl_certificate_num= (RelativeLayout) findViewById(R.id.rl_certificate_num);   // I类账户证号
        rl_mechanism = (RelativeLayout) findViewById(R.id.rl_mechanism);  //机构信息
        rl_name = (RelativeLayout) findViewById(R.id.rl_name);   //主账户名称
        tv_accid_t = (RelativeLayout)findViewById(R.id.tv_accid_t);
        rl_accounts = (RelativeLayout) findViewById(R.id.rl_accounts);

        // Any exception in the setup below is printed and the remaining steps are skipped. Views
        // not reached yet keep their layout defaults. Such exceptions include missing extras, a
        // null field used with equals, or a non-numeric amount.
        try {
            // getExtras() is null when the intent has no extras at all, which throws into the
            // catch below.
            final CardInfo info = (CardInfo)getIntent().getExtras().get("cardInfo");
            onLineLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(CardDataAppActivity.this, OnlineWalletDetailsActivity.class);
                    i.putExtra("cardInfo", info);
                    startActivity(i);
                }
            });

            //界面标题初始化设置
            header_white_title.setText(getString(R.string.lable_card_scan));
            header_white_btn_back.setOnClickListener(this);
            // Both header controls share onClick(View) below, which dispatches on the view id.
            findViewById(R.id.header_white_right_txt).setOnClickListener(this);
            // Shows the failure toast and closes the screen when no CardInfo was passed.
            if(info == null){
                ToastUtil.showToast(CardDataAppActivity.this, getString(R.string.lable_card_detial_fail), Toast.LENGTH_SHORT);
                finish();
            }
            // Type "00" shows the card-number row and its separator and hides the nickname row.
            // Every other type sets the nickname, falling back to card_name_unset for a null or
            // empty name. The online layout is hidden in both branches.
            String type = info.getACCTOLTYPE();
            if("00".equals(type)){
                tv_card_name_t.setVisibility(View.GONE);
                tv_cardum_t.setVisibility(View.VISIBLE);
                tv_separator_cardNum.setVisibility(View.VISIBLE);
                tv_separator_cardNickName.setVisibility(View.GONE);
                onLineLayout.setVisibility(View.GONE);
                tv_cardnum.setText(info.getCARDNO());
               }else
                {
                    tv_cardnum.setText(info.getCARDNO());
                    onLineLayout.setVisibility(View.GONE);
                    if (info.getCARDNNAME() != null && !info.getCARDNNAME().equals("")) {
                        tv_card_name.setText(info.getCARDNNAME());
                    } else {
                        tv_card_name.setText(R.string.card_name_unset);
                    }
                }

            // An empty CARDMEDIA is replaced by a label derived from the type: "07" gives the
            // I-account label, "06" the III-account label, and anything else the card-account
            // label. A null CARDMEDIA throws here.
            if(info.getCARDMEDIA().equals("")){
                String ACCTOLTYPE = info.getACCTOLTYPE();
                    if ("07".equals(ACCTOLTYPE)) {
                        tv_card_media.setText(getString(R.string.lable_I_account));
                    }else if("06".equals(ACCTOLTYPE)){
                        tv_card_media.setText(getString(R.string.lable_III_account));
                    }else{
                        tv_card_media.setText(getString(R.string.lable_card_account));
                     }
            }else{
                tv_card_media.setText(info.getCARDMEDIA());
            }

            //证照号没有显示限制
            if (info.getCERTNO() != null && !info.getCERTNO().equals("")) {
                tv_certificate_num.setText(info.getCERTNO());
            } else {
                tv_certificate_num.setText(getString(R.string.lable_no_setting));
            }

            //姓名
            if (info.getCUSTOMERNAME() != null && !info.getCUSTOMERNAME().equals("")) {
                tv_name.setText(info.getCUSTOMERNAME());
            } else {
                tv_name.setText(getString(R.string.lable_no_setting));
            }

            // The institution name comes from application-wide state, not from the card.
            tv_mechanism.setText(HBApplication.getOrgName());

            if("00".equals(info.getACCTOLTYPE())){
                lable_balance.setText(getString(R.string.lable_one_card_charge));
            }else{
                lable_balance.setText(getString(R.string.lable_card_charge1));
            }


            // These blocks only hide rows, layered after the branch above, so they override it.
            // Types "06" and "07" both hide the balance, both limits and the card-number row. "06"
            // also hides the nickname row and separators; "07" hides the card amount and nickname
            // rows and recolours.
            String ACCTOLTYPE = info.getACCTOLTYPE();
            if ("07".equals(ACCTOLTYPE) || "06".equals(ACCTOLTYPE)) {
                rlBalance.setVisibility(View.GONE);  //余额
                tv_line_day.setVisibility(View.GONE);
                rl_quota.setVisibility(View.GONE);
                rl_day.setVisibility(View.GONE);
                tv_cardum_t.setVisibility(View.GONE);
            }

            if ("06".equals(ACCTOLTYPE)) {
                tv_separator_cardNum.setVisibility(View.GONE);
                tv_card_name_t.setVisibility(View.GONE);
                tv_separator_cardNickName.setVisibility(View.GONE);
            }

            if ("07".equals(ACCTOLTYPE)) {
                //I类账户隐藏某此显示
                tv_card_money.setVisibility(View.GONE);
                tv_card_name_t.setVisibility(View.GONE);
                tv_separator_cardNum.setVisibility(View.GONE);
                tv_line_day1.setVisibility(View.GONE);
                //重新设置各行背景色
                rl_card_media.setBackgroundColor(getResources().getColor(R.color.color_bg_white));//卡类
                rl_certificate_num.setBackgroundColor(getResources().getColor(R.color.color_bg_light_gray)); //证号
                rl_mechanism.setBackgroundColor(getResources().getColor(R.color.color_bg_white));//机构信息
                rl_name.setBackgroundColor(getResources().getColor(R.color.color_bg_light_gray));//主账户名称
                tv_accid_t.setBackgroundColor(getResources().getColor(R.color.color_bg_white));//账户号
                rl_accounts.setBackgroundColor(getResources().getColor(R.color.color_bg_light_gray));//第三方账号

            }
            //因为String返回的是单位是分，要转化为元,所以要除以100
            DecimalFormat df = new DecimalFormat("0.00");
            tv_balance.setText(df.format(Double.valueOf(info.getCARDBALANCE())/100)+getString(R.string.lable_coin));
            tv_quota.setText(df.format(Double.valueOf(info.getCONSUMELIMITONCE())/100)+getString(R.string.lable_coin));
            tv_limit_day.setText(df.format(Double.valueOf(info.getCONSUMESUMLIMIT())/100)+getString(R.string.lable_coin));

            tv_accounts.setText(info.getCARDBANKACCOUNT());//第三方账号
            // The account number is read from the UserInfo stored in shared preferences under
            // "login"/"UserInfo", not from the CardInfo.
            UserInfo userInfo = (UserInfo)SharedPreferencesUtil
                    .getCLS1("login", "UserInfo");
            tv_accid.setText(userInfo.getACCCODE());

            } catch (Exception e) {
                e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        // Back closes the screen. The right text opens CardModifyActivity, forwarding the
        // serializable extra from this activity's own intent rather than the local info variable.
        switch (v.getId()) {
            case R.id.header_white_btn_back:
                finish();
                break;
            case R.id.header_white_right_txt:
                Intent intent = new Intent(this, CardModifyActivity.class);
                intent.putExtra("cardInfo", getIntent().getSerializableExtra("cardInfo"));
                startActivity(intent);
                break;
        }
    }
}
