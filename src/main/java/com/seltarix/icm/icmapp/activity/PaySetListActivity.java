/*
 * Shows a menu of four card settings and opens the matching screen for the row tapped. Each time
 * the screen resumes, loadData refetches the card list into cardList. The password, recharge and
 * limit rows pick one card from that list by its type codes and pass it to the next screen. The
 * sort row opens PaySetActivity without a card. Because the fetch is asynchronous, a tap before
 * the response arrives sees an empty list and opens nothing.
 */
package com.seltarix.icm.icmapp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.seltarix.icm.icmapp.HBApplication;
import com.seltarix.icm.icmapp.R;
import com.seltarix.icm.icmapp.bean.CardInfo;
import com.seltarix.icm.icmapp.entity.req.CardListInfoReq;
import com.seltarix.icm.icmapp.entity.resp.CardListInfoRsp;
import com.seltarix.icm.icmapp.util.AsyncHttpHelper;
import com.seltarix.icm.icmapp.util.ConfigUtil;
import com.seltarix.icm.icmapp.util.HttpCallBack;
import com.seltarix.icm.icmapp.util.NetworkUtils;
import com.seltarix.icm.icmapp.util.SharedPreferencesUtil;
import com.seltarix.icm.icmapp.util.ToastUtil;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

public class PaySetListActivity extends BaseActivity implements View.OnClickListener {

    private final String mPageName = "PaySetListActivity";

    private ImageView btnBack; //返回键
    private RelativeLayout rl_cons_password_update; //修改交易密码
    private RelativeLayout rl_recharge_msg_update; //更新充值信息
    private RelativeLayout rl_pay_sort_set; //	支付设置
    private RelativeLayout rl_cosume_limit_set; //更修改消费限额

    private Context context; //上下文对象
    private String operate; //进入方式
    private String pageType; //账户类型

    /**
     * Cleared at the start of every load and replaced only by a successful response, so it stays
     * empty after a failed or non-success reply.
     */
    private List<CardInfo> cardList = new ArrayList<CardInfo>(); // 卡列表资料

    /**
     * The card passed to the screen that is opened. It is a field, so a value chosen on an earlier
     * click stays set when a later password or limit loop finds no match.
     */
    private CardInfo cardInfoa = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_set_list);
        context = this;
        TextView about = (TextView) findViewById(R.id.header_white_title);

        about.setText(R.string.card_choice);
        //进入方式
        operate = this.getIntent().getStringExtra("operate");
        // 账户类型
        pageType = SharedPreferencesUtil.getPageType("login", "pageType");

        // 头部标题显示进入方式
        about.setText(operate);

        rl_cons_password_update = (RelativeLayout) findViewById(R.id.rl_cons_password_update);
        rl_recharge_msg_update = (RelativeLayout) findViewById(R.id.rl_recharge_msg_update);
        rl_pay_sort_set = (RelativeLayout) findViewById(R.id.rl_pay_sort_set);
        rl_cosume_limit_set = (RelativeLayout) findViewById(R.id.rl_cosume_limit_set);

        btnBack = (ImageView) findViewById(R.id.header_white_btn_back);
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        // All four rows share onClick, which branches on the view id.
        rl_cons_password_update.setOnClickListener(this);
        rl_recharge_msg_update.setOnClickListener(this);
        rl_pay_sort_set.setOnClickListener(this);
        rl_cosume_limit_set.setOnClickListener(this);

        // 账户类型为03时隐藏密码修改和支付排序设置
        if ("03".equals(pageType)) {
            rl_cons_password_update.setVisibility(View.GONE);
            rl_pay_sort_set.setVisibility(View.GONE);
        } else {
            rl_cons_password_update.setVisibility(View.VISIBLE);
            rl_pay_sort_set.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Every branch first checks the network and stops with a toast if it is down. The card-based
     * branches open their screen only when cardInfoa ends up non-null.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_cons_password_update:
                // 判断网络异常与否
                if (!NetworkUtils.isConnectIsNomarl(this)) {
                    ToastUtil.showToast(this, "网络异常，请检查网络连接并重试");
                    break;
                }

                // 取列表中最后一张符合条件的卡
                for (int i = 0; i < cardList.size(); i++) {
                    CardInfo cardInfo = cardList.get(i);
                    if ("06".equals(cardInfo.getACCTOLTYPE())) {
                        cardInfoa = cardInfo;
                    }
                    if ("00".equals(cardInfo.getACCTOLTYPE())) {
                        cardInfoa = cardInfo;
                    }
                }

                if (cardInfoa != null) {
                    // 进入更改交易密码界面
                    Intent intent = new Intent(PaySetListActivity.this, CardChangePwdActivity.class);
                    intent.putExtra("cardInfo", cardInfoa);
                    startActivity(intent);
                }

                break;
            case R.id.rl_recharge_msg_update:
                // 判断网络异常与否
                if (!NetworkUtils.isConnectIsNomarl(this)) {
                    ToastUtil.showToast(this, "网络异常，请检查网络连接并重试");
                    break;
                }

                // 取列表中最后一张符合条件的卡
                cardInfoa = null;
                // Unlike the password and limit branches, cardInfoa is reset just before this
                // loop, so nothing from an earlier click carries over. An entry matches if
                // ACCTOLTYPE is 00, or if ACCTOLTYPE is empty and ACCTTYPE is 0. With entries (00)
                // then (empty, 0), the second is picked.
                for (int i = 0; i < cardList.size(); i++) {
                    CardInfo cardInfo = cardList.get(i);
                    if ("00".equals(cardInfo.getACCTOLTYPE())) {
                        cardInfoa = cardInfo;
                    }

                    if (TextUtils.isEmpty(cardInfo.getACCTOLTYPE())) {
                        if ("0".equals(cardInfo.getACCTTYPE())) {
                            cardInfoa = cardInfo;
                        }
                    }
                }

                if (cardInfoa != null) {
                    // 进入充值信息更新界面
                    Intent intent = new Intent(PaySetListActivity.this, CardOpenAgreeQCActivity.class);
                    intent.putExtra("cardInfo", cardInfoa);
                    // The pay_set flag is sent alongside the card to the opened screen.
                    intent.putExtra("pay_set", "yes");
                    startActivity(intent);
                }
                break;
            case R.id.rl_pay_sort_set:
                // 判断网络异常与否
                if (!NetworkUtils.isConnectIsNomarl(this)) {
                    ToastUtil.showToast(this, "网络异常，请检查网络连接并重试");
                    break;
                }
                // 进入付款排序设置界面
                Intent intent = new Intent(PaySetListActivity.this, PaySetActivity.class);
                intent.putExtra("operate", getString(R.string.lable_pay_setting));
                startActivity(intent);
                break;
            case R.id.rl_cosume_limit_set:
                // 判断网络异常与否
                if (!NetworkUtils.isConnectIsNomarl(this)) {
                    ToastUtil.showToast(this, "网络异常，请检查网络连接并重试");
                    break;
                }
                // 取列表中最后一张符合条件的卡
                for (int i = 0; i < cardList.size(); i++) {
                    CardInfo cardInfo = cardList.get(i);
                    if ("06".equals(cardInfo.getACCTOLTYPE())) {
                        cardInfoa = cardInfo;
                    }
                    if ("00".equals(cardInfo.getACCTOLTYPE())) {
                        cardInfoa = cardInfo;
                    }
                }

                if (cardInfoa != null) {
                    // 进入消费限额设置界面
                    Intent intent1 = new Intent(PaySetListActivity.this, CardChgCosumeLimitActivity.class);
                    intent1.putExtra("cardInfo", cardInfoa);
                    startActivity(intent1);
                }
                break;
            default:
                break;
        }
    }

    // 查询卡列表
    private void loadData() {
        // Clearing first means taps made while the request is pending find no card.
        cardList.clear();
        String accid = HBApplication.getAccId();
        // 查询卡种类别
        CardListInfoReq req = new CardListInfoReq();
        Gson gson = new Gson();
        req.setACCID(accid);
        // Unlike the sort screen's query, this request also sends the org id and sets
        // QUERYHCEPARAM to false.
        req.setORGID(HBApplication.getOrgId());
        req.setQUERYHCEPARAM(false);
        String reqParam = gson.toJson(req);
        // 回调函数
        AsyncHttpHelper.getInstance().post(this, HBApplication.REQURL + ConfigUtil.getPropertiesURL(this, "cardList_url"), reqParam,
                new HttpCallBack<CardListInfoRsp>() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, CardListInfoRsp response) {
                        String code = response.getRETCODE();
                        CardInfo cardInfo = new CardInfo();
                        // Only the success code replaces cardList. Other codes, and onFailure,
                        // show nothing to the user and leave the list empty.
                        if (code.equals("AAAAAAA")) {
                            cardList = response.getRESLIST();

                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, CardListInfoRsp errorResponse) {
                        super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
                    }

                });
    }

    @Override
    public void onResume() {
        super.onResume();
        // onCreate does not load, so this call covers the first start. It also refreshes the cards
        // after returning from any of the opened screens.
        loadData();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
