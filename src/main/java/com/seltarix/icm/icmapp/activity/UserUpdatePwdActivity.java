/*
 * Checks an old and new password typed by the user, sends them to the password update address, and
 * on success sends the user to a fresh login screen. onClick serves both the back and submit
 * buttons; for submit it checks the three fields in a fixed order and builds an UpdatePwdReq.
 * updatePwd posts that request as JSON while a progress dialog is shown. Only a return code equal
 * to HBApplication.RESP_CODE counts as success.
 */
package com.seltarix.icm.icmapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.seltarix.icm.icmapp.HBApplication;
import com.seltarix.icm.icmapp.R;
import com.seltarix.icm.icmapp.control.ICMProgressDialog;
import com.seltarix.icm.icmapp.entity.req.UpdatePwdReq;
import com.seltarix.icm.icmapp.entity.resp.UpdatePwdRsp;
import com.seltarix.icm.icmapp.util.AsyncHttpHelper;
import com.seltarix.icm.icmapp.util.ConfigUtil;
import com.seltarix.icm.icmapp.util.HttpCallBack;
import com.seltarix.icm.icmapp.util.ToastUtil;

import cz.msebera.android.httpclient.Header;

/**
 * 修改登录密码（登录时服务器要求更改默认密码，或在个人设置中修改）；成功后重新登录
 */
public class UserUpdatePwdActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Old, new and confirmation inputs, read again on each submit.
     */
    private EditText m_etOldPwd, m_etNewPwd, m_etConfirmPwd;
    private ICMProgressDialog m_pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_update_pwd);
        ((TextView) findViewById(R.id.tab_title_text)).setText("修改登录密码");
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.finish_submit).setOnClickListener(this);
        m_etOldPwd = (EditText) findViewById(R.id.old_pwd);
        m_etNewPwd = (EditText) findViewById(R.id.new_pwd);
        m_etConfirmPwd = (EditText) findViewById(R.id.confirm_pwd);
        // One dialog, titled once, serves every submit and is hidden in both callbacks.
        m_pDialog = new ICMProgressDialog(this);
        m_pDialog.setTitle(R.string.progress_dialog_submit);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissed here so a dialog still up when the screen closes goes with it.
        m_pDialog.dismiss();
    }

    @Override
    public void onClick(View v) {
        // Every click other than back is treated as submit, since only these two views use this
        // listener.
        if (v.getId() == R.id.btn_back) {
            finish();
            return;
        }
        // All three values are trimmed, so surrounding spaces are neither checked nor sent: "
        // abc123 " is handled as "abc123".
        String oldPwd = m_etOldPwd.getText().toString().trim();
        String newPwd = m_etNewPwd.getText().toString().trim();
        String confirmPwd = m_etConfirmPwd.getText().toString().trim();
        // The checks run in order, and only the first failing one shows its toast; nothing is sent
        // unless all of them pass.
        if (TextUtils.isEmpty(oldPwd) || TextUtils.isEmpty(newPwd)) {
            ToastUtil.showToast(this, R.string.error_empty_pwd, Toast.LENGTH_SHORT);
        } else if (TextUtils.isEmpty(confirmPwd)) {
            ToastUtil.showToast(this, R.string.error_empty_confirmpwd, Toast.LENGTH_SHORT);
        } else if (!newPwd.equals(confirmPwd)) {
            ToastUtil.showToast(this, R.string.error_inconsist_pwd, Toast.LENGTH_SHORT);
        } else if (!newPwd.matches("^(?![\\d]+$)(?![a-zA-Z]+$)(?![^\\da-zA-Z]+$).{6,20}$")) {
            ToastUtil.showToast(this, R.string.error_regular_pwd, Toast.LENGTH_SHORT);
        } else {
            UpdatePwdReq req = new UpdatePwdReq();
            // The account is named by the stored mobile number, not by anything typed on this
            // screen.
            req.setMOBILE(HBApplication.getMOBILENO());
            // Both passwords go out Base64-encoded; NO_WRAP keeps each on one line with no
            // trailing newline inside the JSON field.
            req.setOLDPWD(Base64.encodeToString(oldPwd.getBytes(), Base64.NO_WRAP));
            req.setNEWPWD(Base64.encodeToString(newPwd.getBytes(), Base64.NO_WRAP));
            updatePwd(req);
        }
    }

    private void updatePwd(UpdatePwdReq req) {
        m_pDialog.show();
        AsyncHttpHelper.getInstance().post(this, HBApplication.REQURL + ConfigUtil.getPropertiesURL(this, "updatePwd_url"),
                new Gson().toJson(req), new HttpCallBack<UpdatePwdRsp>() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, UpdatePwdRsp response) {
                        // Hidden before the branch so it closes on both outcomes.
                        m_pDialog.hide();
                        if (HBApplication.RESP_CODE.equals(response.getRETCODE())) {
                            ToastUtil.showToast(UserUpdatePwdActivity.this, R.string.message_reset_pwd_success, Toast.LENGTH_SHORT);
                            // Removes the LGNPWD entry from default preferences before the login
                            // screen opens.
                            PreferenceManager.getDefaultSharedPreferences(UserUpdatePwdActivity.this).edit().remove("LGNPWD").apply();
                            Intent intent = new Intent(UserUpdatePwdActivity.this, LoginActivity.class);
                            // NEW_TASK together with CLEAR_TASK empties the back stack, so Back on
                            // the login screen cannot return here or to earlier screens.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            finish();
                        } else {
                            // Every non-success return code shows this same old-password message,
                            // whatever the server's reason.
                            ToastUtil.showToast(UserUpdatePwdActivity.this, "原密码错误", Toast.LENGTH_SHORT);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,
                                          UpdatePwdRsp errorResponse) {
                        // The base class handling runs first, then the dialog is hidden and a
                        // network-error toast is shown.
                        super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
                        m_pDialog.hide();
                        ToastUtil.showToast(UserUpdatePwdActivity.this, R.string.net_error);
                    }
                });
    }
}
