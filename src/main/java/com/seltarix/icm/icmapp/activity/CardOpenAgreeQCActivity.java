/*
 * Binds a bank account to a stored card and picks a quick recharge type, then submits the change
 * once the card password is checked. onCreate reads the CardInfo extra, derives the bound,
 * agreement and offline flags from it, shows the masked account and calls initView, which sets the
 * switches and visibility from those flags. onClick flips the switches; the agreement switch
 * fetches rules through loadAgreementList, whose adapter writes the chosen type back into
 * LOADTYPE. On confirm it builds a CardLoadParamReq, shows a PasswordPopupWindow, and after a
 * correct password posts the request through chgCardLoadParam, whose result checkChgResult applies
 * to the card and the saved UserInfo.
 */
package com.seltarix.icm.icmapp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.seltarix.icm.icmapp.HBApplication;
import com.seltarix.icm.icmapp.R;
import com.seltarix.icm.icmapp.adapter.AgreementChoiceListViewAdapter;
import com.seltarix.icm.icmapp.bean.CardInfo;
import com.seltarix.icm.icmapp.bean.QCRuleInfo;
import com.seltarix.icm.icmapp.bean.UserInfo;
import com.seltarix.icm.icmapp.control.ICMProgressDialog;
import com.seltarix.icm.icmapp.control.MyListView;
import com.seltarix.icm.icmapp.control.SoftKeyBoardListener;
import com.seltarix.icm.icmapp.entity.req.CardLoadParamReq;
import com.seltarix.icm.icmapp.entity.resp.BaseRsp;
import com.seltarix.icm.icmapp.entity.resp.QCRuleQueryRsp;
import com.seltarix.icm.icmapp.util.AsyncHttpHelper;
import com.seltarix.icm.icmapp.util.ConfigUtil;
import com.seltarix.icm.icmapp.util.HttpCallBack;
import com.seltarix.icm.icmapp.util.SharedPreferencesUtil;
import com.seltarix.icm.icmapp.util.ToastUtil;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 开通无卡快捷
 */
public class CardOpenAgreeQCActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Shared by both network calls and by the title change in loadAgreementList; it is dismissed
     * in onDestroy.
     */
    private ICMProgressDialog m_pDialog; // 进度框

    private TextView tv;//头部

    private ImageView btn_back;//返回按钮
    private ImageView switch_image;//开关

    private EditText etBankCardNo;//卡号输入框

    private RelativeLayout is_open_agreement_recharge;//是否开通协议充值横向布局
    private ImageView agreement_recharge_switch;//是否开通协议充值开关
    private MyListView myListView;//快捷充值列表

    /**
     * Read from the "cardInfo" extra and dereferenced at once, so callers must pass it;
     * checkChgResult edits it and hands it back as the result.
     */
    private CardInfo cardInfo;//卡信息

    /**
     * Decides whether the number box is enabled and whether a BANKNO is sent; img_switch flips it.
     */
    private boolean bankCardBinded = false;//是否绑定
    private boolean agreementRecharge = false;//是否开通协议充值
    /**
     * True for every CARDTYPE other than "1", null included.
     */
    private boolean isOfflineCard = false;//是否是线下卡

    /**
     * The full, unmasked account from CARDBANKACCOUNT; confirm falls back to it while the box
     * still shows the masked form.
     */
    private String bankCardNo;//卡号
    /**
     * Starts as the card's value, is overwritten by the adapter callback and is cleared to ""
     * whenever either switch is turned off; it is sent as the request's LOADTYPE.
     */
    private String LOADTYPE;//快捷协议充值方式
    private List<QCRuleInfo> list;//listview数据集合
    private PasswordPopupWindow passWindow;//弹出密码框
    /**
     * True from the first keyboard show until the keyboard hides; confirm then takes the box text
     * exactly as typed.
     */
    private boolean isClickEdit=false;
    /**
     * Set by any text change after the watcher is attached, including setText calls made by
     * keyBoardShow.
     */
    private boolean isEditTextChange=false;
    /**
     * When this is "yes", confirm sends ACCTTYPE "2" instead of the card's own type.
     */
    private  String pay_set;//判断是否是支付设置

    private String operate = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_card_agree_quancun);

        m_pDialog = new ICMProgressDialog(this);
        m_pDialog.setTitle(R.string.progress_dialog_verify);

        // 读取传入的卡信息
        cardInfo = (CardInfo) this.getIntent().getSerializableExtra("cardInfo");

        pay_set = this.getIntent().getStringExtra("pay_set");

        // getStringExtra returns null when the extra is absent, replacing the "" default; initView
        // checks it with TextUtils.isEmpty, which treats null and "" alike.
        operate = getIntent().getStringExtra("operate");
        TextView tab_title_str = (TextView)findViewById(R.id.header_white_right_txt);
        tab_title_str.setVisibility(View.INVISIBLE);

        bankCardNo = cardInfo.getCARDBANKACCOUNT();
        LOADTYPE = cardInfo.getLOADTYPE();

        // Both branches leave bankCardBinded true; only a non-empty account looks at LOADTYPE. For
        // example, an account with LOADTYPE "" gives agreementRecharge false, and a null LOADTYPE
        // gives true, because "".equals(null) is false.
        if("".equals(bankCardNo)){
            bankCardBinded = true;
        }
        else{
            bankCardBinded = true;
            if("".equals(LOADTYPE)){
                agreementRecharge = false;
            }
            else{
                agreementRecharge = true;
            }
        }


        isOfflineCard = !("1".equals(cardInfo.getCARDTYPE()));

        etBankCardNo = (EditText) findViewById(R.id.bankCardNo);
        // This masked text is set before the TextWatcher is attached, so it does not mark the box
        // as edited.
        etBankCardNo.setText(setCardNo(bankCardNo));//显示银行卡号
        etBankCardNo.setSelection(etBankCardNo.getText().toString().length());//设置光标位置

        Button btnConfirm = (Button) findViewById(R.id.btn_confirm);//下一步按钮
        btnConfirm.setOnClickListener(this);

        // Must run after etBankCardNo is found, because initView enables or disables it.
        initView();


        // On the first keyboard show with no edits, the masked text is replaced by the full
        // bankCardNo, so the user edits real digits. That setText fires the watcher, so
        // isEditTextChange becomes true and later shows keep whatever text is in the box.
        SoftKeyBoardListener.setListener(this, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int height) {
                if(isClickEdit){
                    etBankCardNo.setText(etBankCardNo.getText().toString());
                }else{
                    if (isEditTextChange){
                        etBankCardNo.setText(etBankCardNo.getText().toString());
                    }else{
                        etBankCardNo.setText(bankCardNo);
                    }
                }
                etBankCardNo.setSelection(etBankCardNo.getText().toString().length());//设置光标位置
                isClickEdit=true;
            }

            @Override
            public void keyBoardHide(int height) {
                isClickEdit=false;
            }
        });

        etBankCardNo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                isEditTextChange=true;
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });



    }

    /**
     * Keeps the first and last four characters around eight asterisks, for example
     * "1234567890123456" becomes "1234********3456". A null, empty or eight-character-or-shorter
     * value returns "", which leaves the box empty.
     */
    public String setCardNo(String cardNo){
        StringBuilder stringBuilder=new StringBuilder();
        if(!TextUtils.isEmpty(cardNo) && cardNo.length() > 8){
            stringBuilder.append(cardNo.substring(0, 4))
                    .append("********")
                    .append(cardNo.substring(cardNo.length()-4, cardNo.length()));
        }
        return stringBuilder.toString();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the dialog from outliving the activity window if a request is
        // still running.
        m_pDialog.dismiss();
    }

    protected void initView() {

        is_open_agreement_recharge  = (RelativeLayout) findViewById(R.id.is_open_agreement_recharge);
        agreement_recharge_switch = (ImageView) findViewById(R.id.agreement_recharge_switch);
        agreement_recharge_switch.setOnClickListener(this);


        //返回上一页
        btn_back = (ImageView) this.findViewById(R.id.header_white_btn_back);
        btn_back.setVisibility(View.VISIBLE);
        btn_back.setOnClickListener(this);

        //标题
        tv= (TextView)findViewById(R.id.header_white_title);
        if(TextUtils.isEmpty(operate)) {
           tv.setText(getString(R.string.lable_bind_card));
        }else {
            tv.setText(getString(R.string.lable_bind_card));
        }
        switch_image = (ImageView) findViewById(R.id.img_switch);
        switch_image.setOnClickListener(this);

        myListView  = (MyListView)findViewById(R.id.agreement_recharge_listview);

        // A bound card gets the switch on and an editable box. The agreement row is hidden in
        // every branch; only offline cards have its switch image set from agreementRecharge.
        if(bankCardBinded){
            switch_image.setImageResource(R.drawable.btn_on);//绑定快捷充值
            etBankCardNo.setEnabled(true);

            if(isOfflineCard){
                is_open_agreement_recharge.setVisibility(View.GONE);
                if(agreementRecharge){
                    myListView.setVisibility(View.GONE);
                    agreement_recharge_switch.setImageResource(R.drawable.btn_on);//开通协议充值
                }
                else{
                    myListView.setVisibility(View.GONE);
                    agreement_recharge_switch.setImageResource(R.drawable.btn_off);
                }
            }
            else{
                myListView.setVisibility(View.GONE);
                is_open_agreement_recharge.setVisibility(View.GONE);
            }

        }
        else{
            // An unbound card shows the switch off and locks the number box.
            switch_image.setImageResource(R.drawable.btn_off);//绑定快捷充值
            etBankCardNo.setEnabled(false);

            is_open_agreement_recharge.setVisibility(View.GONE);
            myListView.setVisibility(View.GONE);
        }

    }

    /**
     * Posts ORGID, token and mobile as one JSON object to agreement_query_url. The dialog title
     * set here stays for the later chgCardLoadParam call, which does not reset it.
     */
    public void loadAgreementList() {
        m_pDialog.setTitle(getString(R.string.lable_bindcard_qc));
        m_pDialog.show();

        Gson gson = new Gson();
        Map<String, String> map = new HashMap<>();
        map.put("ORGID",HBApplication.getOrgId());
        map.put("token", HBApplication.getToken());
        map.put("mobile", HBApplication.getMOBILENO());
        String reqParam = gson.toJson(map);

        AsyncHttpHelper.getInstance().post(this,
                HBApplication.REQURL + ConfigUtil.getPropertiesURL(this, "agreement_query_url"), reqParam,
                new HttpCallBack<QCRuleQueryRsp>() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, QCRuleQueryRsp response) {
                        // Hidden before the code check so the dialog closes on both the success
                        // and the error branch.
                        m_pDialog.hide();
                        String RETCODE = response.getRETCODE();

                        // "AAAAAAA" is the success code used by every request on this screen; on
                        // any other code the list is left as it was and only a toast is shown.
                        if ("AAAAAAA".equals(RETCODE)) {
                            list = response.getRESLIST();
                            initListView();
                        }else{
                            ToastUtil.showToast(CardOpenAgreeQCActivity.this, getString(R.string.lable_bindcard_qc1), Toast.LENGTH_SHORT);
                        }
                    }
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, QCRuleQueryRsp errorResponse) {
                        super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
                        m_pDialog.hide();
                    }
                });
    }


    /***
     * list集合
     */
    public void initListView(){
        // A new adapter is built on each successful load, using the current LOADTYPE and the
        // callBack field; that field is set at construction, so it is ready before any response
        // arrives.
        AgreementChoiceListViewAdapter agreementChoiceListViewAdapter = new AgreementChoiceListViewAdapter(this, list, LOADTYPE, callBack);
        myListView.setAdapter(agreementChoiceListViewAdapter);
    }
    /**
     * 快捷充值选择
     */
    private AgreementChoiceListViewAdapter.AgreementChoiceCallBack callBack = new AgreementChoiceListViewAdapter.AgreementChoiceCallBack() {
        @Override
        public void onResult(String str) {
            //由适配器传过来的存储到LOADTYPE中
            LOADTYPE = str;
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            //下一步
            case R.id.btn_confirm:
                //隐藏输入法
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Closes the soft keyboard before the password popup is shown over the screen.
                imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);


                // Built on each confirm press and captured by the popup callback, so the values
                // sent are the ones from this press.
                CardLoadParamReq cardParamReq = new CardLoadParamReq();
                cardParamReq.setCARDNO(cardInfo.getCARDNO());
                cardParamReq.setORGID(HBApplication.getOrgId());
                cardParamReq.setACCID(HBApplication.getAccId());
                cardParamReq.setLOADTYPE(LOADTYPE);
                if("yes".equals(pay_set)){
                    cardParamReq.setACCTTYPE("2");
                }else{
                    cardParamReq.setACCTTYPE(cardInfo.getACCTTYPE());
                }
                //绑定银行卡
                if(bankCardBinded) {
                    String bankCardNoNew;

                    String editTextCardNo= etBankCardNo.getText().toString();

                    // While the keyboard is shown, the typed text is used. Otherwise, text with an
                    // asterisk is still the masked form, so the stored full number is sent. For
                    // example, "1234********3456" with the keyboard hidden sends bankCardNo.
                    if (isClickEdit) {
                        bankCardNoNew = editTextCardNo;
                    }else{
                        if (editTextCardNo.contains("*")){
                            bankCardNoNew =bankCardNo;
                        }else{
                            bankCardNoNew = editTextCardNo;
                        }
                    }

                    if (("").equals(bankCardNoNew)) {
                        ToastUtil.showToast(this, getString(R.string.lable_input_bankno), Toast.LENGTH_SHORT);
                        return;
                    }
                    // The accepted length is 16 to 19 characters inclusive: 15 is rejected and 19
                    // passes. Only length is checked.
                    if (bankCardNoNew.length()<16||bankCardNoNew.length()>19) {
                        ToastUtil.showToast(this, getString(R.string.lable_input_bankno_16), Toast.LENGTH_SHORT);
                        return;
                    }
                    cardParamReq.setBANKNO(bankCardNoNew);
                }else{
                    // An unbound card sends an empty BANKNO.
                    cardParamReq.setBANKNO("");
                }
                //接收参数，密码验证成功后调用更新方法
                passWindow = new PasswordPopupWindow(this, cardInfo, new PasswordPopupWindow.PwdVerifyCallback() {
                    @Override
                    public void onResult(boolean pwdCorrect, CardInfo cardInfo, String password) {
                        if(pwdCorrect){
                            chgCardLoadParam(cardParamReq, cardParamReq.getBANKNO());
                        }
                    }
                });
                //显示popupWindow
                passWindow.showAtLocation((View) findViewById(R.id.modify_open_agreement_quancun_view), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,0,0);

                break;
            case R.id.img_switch:
                // Turning binding off also clears LOADTYPE, so the next confirm sends no recharge
                // type. Turning it on only resets the agreement switch image, not the
                // agreementRecharge flag.
                bankCardBinded = !bankCardBinded;
                if(bankCardBinded){
                    switch_image.setImageResource(R.drawable.btn_on);//绑定快捷充值
                    etBankCardNo.setEnabled(true);

                    if(isOfflineCard){
                        agreement_recharge_switch.setImageResource(R.drawable.btn_off);
                        is_open_agreement_recharge.setVisibility(View.GONE);
                        myListView.setVisibility(View.GONE);
                    }
                    else{
                        agreement_recharge_switch.setImageResource(R.drawable.btn_off);
                        is_open_agreement_recharge.setVisibility(View.GONE);
                        myListView.setVisibility(View.GONE);
                    }
                }
                else{
                    switch_image.setImageResource(R.drawable.btn_off);//绑定快捷充值
                    etBankCardNo.setEnabled(false    );

                    is_open_agreement_recharge.setVisibility(View.GONE);
                    myListView.setVisibility(View.GONE);
                    LOADTYPE = "";
                }
                break;
            case R.id.agreement_recharge_switch:
                // Turning this on shows the list and fetches rules. Turning it off uses INVISIBLE,
                // which keeps the list's space, and clears the chosen type.
                agreementRecharge = !agreementRecharge;
                if(agreementRecharge){
                    agreement_recharge_switch.setImageResource(R.drawable.btn_on);//开通协议充值
                    myListView.setVisibility(View.VISIBLE);
                    loadAgreementList();
                }
                else{
                    agreement_recharge_switch.setImageResource(R.drawable.btn_off);
                    myListView.setVisibility(View.INVISIBLE);
                    LOADTYPE = "";
                }
                break;
            case R.id.header_white_btn_back:
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * Serializes the whole request with Gson and posts it to depositStateModify_url. passWindow is
     * always set here, because the only caller is its callback. On a network failure the popup is
     * dismissed and the failure result screen opens with a server-error message.
     */
    public void chgCardLoadParam(CardLoadParamReq agreeQCReq, final String bankNO) {
        m_pDialog.show();

        Gson gson = new Gson();
        String reqParam = gson.toJson(agreeQCReq);

        AsyncHttpHelper.getInstance().post(this,
                HBApplication.REQURL + ConfigUtil.getPropertiesURL(this, "depositStateModify_url"), reqParam,
                new HttpCallBack<BaseRsp>() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, BaseRsp response) {
                        m_pDialog.hide();
                        // bankNO travels separately so checkChgResult can store the exact number
                        // that was sent.
                        checkChgResult(response,bankNO);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, BaseRsp errorResponse) {
                        super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
                        m_pDialog.hide();
                        passWindow.dismiss();

                        startActivity(OperationResultActivity.getIntent(CardOpenAgreeQCActivity.this,
                                getString(R.string.lable_bindcard),
                                false,
                                getString(R.string.string_server_error))
                        );
                    }
                });
    }

    /**
     * On success the card is updated: a bound card keeps LOADTYPE only when agreementRecharge is
     * on, and an unbound card has both account and type cleared.
     */
    private void checkChgResult(BaseRsp Rsp, String bankNO){
        // 获取返回结果码
        String code = Rsp.getRETCODE();
        if ("AAAAAAA".equals(code)) {// 调整成功，提示并返回
            startActivity(OperationResultActivity.getIntent(this, getString(R.string.lable_bindcard), true,
                    getString(R.string.lable_bindcard_success)));

            //更新卡信息
            if(bankCardBinded) {
                cardInfo.setCARDBANKACCOUNT(bankNO);
                if(agreementRecharge){
                    cardInfo.setLOADTYPE(LOADTYPE);
                }else{
                    cardInfo.setLOADTYPE("");
                }
            }
            else {
                cardInfo.setCARDBANKACCOUNT("");
                cardInfo.setLOADTYPE("");
            }

            //提醒成功后才更新(个人信息里的绑定的银行卡信息)
            UserInfo userInfo= (UserInfo) SharedPreferencesUtil.getCLS1("login","UserInfo");
            userInfo.setBANKACCOUNT(bankNO);
            SharedPreferencesUtil.saveCLS1("login","UserInfo",userInfo);


            //传回卡信息
            Intent intent = new Intent();
            intent.putExtra("cardInfo", cardInfo);
            // Result code 3 carries the edited CardInfo back to the caller, which must read it
            // under "cardInfo".
            setResult(3, intent);
            finish();
        }
        else if(code.equals("UBP0101")){
            ToastUtil.showToast(this, getString(R.string.lable_bindcard_bin),Toast.LENGTH_SHORT);
            return;
        }
        else{
            // Any other code closes the popup and opens the failure screen with the server code
            // attached.
            passWindow.dismiss();
            startActivity(OperationResultActivity.getIntent(this, getString(R.string.lable_bindcard),
                    false, getString(R.string.lable_bindcard_fail), code));
        }
    }


}
