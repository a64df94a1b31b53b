/*
 * Lets a user confirm their identity data and enter a bank account number and phone, then posts
 * them as JSON to the "applyToken" endpoint. initView reads a serialized UserInfo and a mode
 * string from the intent, fills the fields, sets the input rules for the mode and registers a
 * broadcast receiver. onDestroy unregisters that receiver. The next button validates the account
 * length and calls openAccountOne. On the response code AAAAAAA that method opens
 * OAOWebViewActivity; for other codes it shows a toast. The receiver finishes the screen when the
 * open-success action arrives.
 */
package com.seltarix.icm.icmapp.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.seltarix.icm.icmapp.HBApplication;
import com.seltarix.icm.icmapp.R;
import com.seltarix.icm.icmapp.bean.OpenAccountOneBackInfo;
import com.seltarix.icm.icmapp.bean.OpenAccountOneInfo;
import com.seltarix.icm.icmapp.bean.UserInfo;
import com.seltarix.icm.icmapp.util.AsyncHttpHelper;
import com.seltarix.icm.icmapp.util.ConfigUtil;
import com.seltarix.icm.icmapp.util.HttpCallBack;
import com.seltarix.icm.icmapp.util.ToastUtil;

import cz.msebera.android.httpclient.Header;

import mall.OAOWebViewActivity;

/**
 * 开通一类付款帐户页
 */
public class AccountOneOpenActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Created in setupBroadcastReceiver, called from initView. onDestroy relies on this field
     * already being registered.
     */
    private OpenSuccessBroadcastReceiver openSuccessBroadcastReceiver;
    private EditText edtAccountNO;
    private EditText edtAccountPhone;
    private TextView edtIdNo;
    private TextView edtName;
    private TextView edtIdType;
    /**
     * accName, idType and idNo are copied once from userInfo and sent unchanged. The account
     * number and phone are sent from the edit boxes instead, so user edits to those two do count.
     */
    private String accName;
    private String idType;
    private String idNo;
    private String accountNo;
    private String mobile;
    private Button btn_account_open_next;
    private UserInfo userInfo = null;
    /**
     * Read from the bundle's "type". "opened_token" switches the screen to view-only mode, and any
     * other value allows input.
     */
    private String type = "";
    /**
     * Assigned to each newly created screen in onCreate.
     */
    public static AccountOneOpenActivity instance = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_open_one);
        // Assigned before initView so the field is set even while the views are being prepared.
        instance = this;
        initView();
        initClickListener();
    }

    public void initView() {
        TextView about = (TextView) findViewById(R.id.header_white_title);
        edtName = (TextView) findViewById(R.id.edt_name);
        edtIdType = (TextView) findViewById(R.id.edt_id_type);
        edtIdNo = (TextView) findViewById(R.id.edt_id_no);
        edtAccountNO = (EditText) findViewById(R.id.edt_account_no);
        edtAccountPhone = (EditText) findViewById(R.id.edt_account_phone);
        btn_account_open_next = (Button) findViewById(R.id.btn_account_open_next);
        about.setText(getResources().getString(R.string.lable_bdyhk));
        // The intent needs a Bundle extra "bundle" with a Serializable UserInfo under "userInfo"
        // and a String under "type".
        userInfo = (UserInfo) this.getIntent().getBundleExtra("bundle").getSerializable("userInfo");
        type = this.getIntent().getBundleExtra("bundle").getString("type");
        accName = userInfo.getACCNAME();
        idType = userInfo.getUPCERTTYPEID();
        idNo = userInfo.getUPCERTNO();
        accountNo = userInfo.getBANKACCOUNT();
        mobile = userInfo.getMOBILE();

        edtName.setText(accName);

        edtIdNo.setText(idNo);
        edtAccountNO.setText(accountNo);
        edtAccountNO.setText(accountNo);
        edtAccountPhone.setText(mobile);
        // Places the cursor after the prefilled phone number.
        edtAccountPhone.setSelection(edtAccountPhone.getText().toString().length());
        String id_type = "";

        // Maps the ID type code to a label. Codes other than 01 to 07 and 99, including null,
        // leave the label empty.
        if("01".equals(idType)){
            id_type = getResources().getString(R.string.id_str1);
        }else if("02".equals(idType)){
            id_type = getResources().getString(R.string.id_str2);
        }else if("03".equals(idType)){
            id_type = getResources().getString(R.string.id_str3);
        }else if("04".equals(idType)){
            id_type = getResources().getString(R.string.id_str4);
        }else if("05".equals(idType)){
            id_type = getResources().getString(R.string.id_str5);
        }else if("06".equals(idType)){
            id_type = getResources().getString(R.string.id_str6);
        }else if("07".equals(idType)){
            id_type = getResources().getString(R.string.id_str7);
        }else if("99".equals(idType)){
            id_type = getResources().getString(R.string.id_str8);
        }

        edtIdType.setText(id_type);

        // View-only mode hides the next button, disables both inputs and shows a toast. In the
        // other mode, only the account field is locked, and only when userInfo already has an
        // account number.
        if("opened_token".equals(type)){
            btn_account_open_next.setVisibility(View.GONE);
            edtAccountNO.clearFocus();
            edtAccountNO.setEnabled(false);
            edtAccountPhone.clearFocus();
            edtAccountPhone.setEnabled(false);
            ToastUtil.showToast(AccountOneOpenActivity.this,getResources().getString(R.string.lable_cardno2),Toast.LENGTH_SHORT);
        }else{
            if (!TextUtils.isEmpty(accountNo)) {
                edtAccountNO.clearFocus();
                edtAccountNO.setEnabled(false);
            }else{
                edtAccountNO.setSelection(edtAccountNO.getText().toString().length());
            }

            //让输入框获取焦点时不弹出键盘
            hideSoftInput(edtAccountNO);
        }
        btn_account_open_next.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // This local shadows the field and reads the current input. Lengths 16 to 19
                // inclusive pass: 15 or 20 characters are rejected, while 16 and 19 go on to
                // openAccountOne. The characters themselves are not checked.
                String accountNo = edtAccountNO.getText().toString();
                if (TextUtils.isEmpty(accountNo)) {
                    ToastUtil.showToast(AccountOneOpenActivity.this, getResources().getString(R.string.lable_cardno), Toast.LENGTH_SHORT);
                } else if (accountNo.length() < 16 || accountNo.length() > 19) {
                    ToastUtil.showToast(AccountOneOpenActivity.this, getResources().getString(R.string.lable_cardno1), Toast.LENGTH_SHORT);
                } else {
                    openAccountOne();
                }
            }
        });


       // 返回键的点击事件
        findViewById(R.id.header_white_btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        //开通一类帐户成功广播
        setupBroadcastReceiver();

    }

    //设置点击事件
    private void initClickListener() {
        // Only the ID type view uses the activity's own onClick.
        edtIdType.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Each click routed here hides the keyboard through the account field's window token.
        hideSoftInput(edtAccountNO);
        switch (view.getId()) {
            default:

                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops the receiver from outliving the activity. It assumes
        // setupBroadcastReceiver already ran.
        unregisterReceiver(openSuccessBroadcastReceiver);
    }

    /**
     * 开通成功广播设置
     */
    private void setupBroadcastReceiver() {
        openSuccessBroadcastReceiver = new OpenSuccessBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(OpenSuccessBroadcastReceiver.ACTION_OPEN_STATUS);
        registerReceiver(openSuccessBroadcastReceiver, filter);
    }

    public class OpenSuccessBroadcastReceiver extends BroadcastReceiver {

        /**
         * A sender's intent action has to equal this exact string for the receiver to react.
         */
        public static final String ACTION_OPEN_STATUS = "com.seltarix.icm.icmapp.action.ACTION_OPEN_SUCCESS";

        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_OPEN_STATUS.equals(intent.getAction())) {
                AccountOneOpenActivity.this.finish();
            }
        }

    }

    /**
     * Builds the request from userInfo ids, the stored name and ID fields, the current account and
     * phone input, and the org id from HBApplication. It then posts to REQURL plus the path
     * ConfigUtil resolves for "applyToken".
     */
    public void openAccountOne() {
        Gson gson = new Gson();
        OpenAccountOneInfo openAccountOneInfo = new OpenAccountOneInfo();
        openAccountOneInfo.setAcodeId(userInfo.getACCCODE());

        // Every request carries the same fixed front URL.
        openAccountOneInfo.setFrontUrl("http://www.payportal.example/unionpay/fristAccoutSuccess");
        openAccountOneInfo.setCustName(accName);
        openAccountOneInfo.setIdType(idType);
        openAccountOneInfo.setIdNo(idNo);
        openAccountOneInfo.setPayAccount(edtAccountNO.getText().toString());
        openAccountOneInfo.setMobileNo(edtAccountPhone.getText().toString());
        openAccountOneInfo.setCustomerId(userInfo.getACCID());
        openAccountOneInfo.setOrgId(HBApplication.getOrgId());
        // Gson serializes the request using the field names of OpenAccountOneInfo.
        String reqParam = gson.toJson(openAccountOneInfo);
        AsyncHttpHelper.getInstance().post(this,
                HBApplication.REQURL
                        + ConfigUtil.getPropertiesURL(this, "applyToken"),
                reqParam,
                new HttpCallBack<OpenAccountOneBackInfo>() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, OpenAccountOneBackInfo response) {
                        // There are three branches. AAAAAAA opens the web view, UP00015 shows the
                        // server message, and any other code shows the whole raw body.
                        String status = response.getRsCode();
                        if("AAAAAAA".equals(status)){
                            response.getReqUrl();
                            response.getReqMsg();
                            Intent intent = new Intent(AccountOneOpenActivity.this,
                                    OAOWebViewActivity.class);
                            // The web view screen gets only the raw JSON string under
                            // "rawJsonResponse", not parsed fields.
                            intent.putExtra("rawJsonResponse", rawJsonResponse);
                            startActivity(intent);
                        }else if("UP00015".equals(status)){
                            ToastUtil.showToast(AccountOneOpenActivity.this, response.getRsMsg(), Toast.LENGTH_SHORT);
                        }else{
                            ToastUtil.showToast(AccountOneOpenActivity.this, rawJsonResponse, Toast.LENGTH_SHORT);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, OpenAccountOneBackInfo errorResponse) {
                        // Failures are left entirely to the default handling in HttpCallBack.
                        super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
                    }

                });
    }

    /**
     * 隐藏系统键盘:editText为软键盘弹出的输入框
     */
    private void hideSoftInput(View views) {
        // The keyboard is hidden for the window holding the given view. Flag 0 sets no extra
        // conditions.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(views.getWindowToken(), 0);
    }

}
