/*
 * Shows the signed-in user's profile and links to the password, organization and photo screens.
 * onCreate wires the clicks once, while onResume refills the text fields each time the screen
 * comes back to the front, so changes made on those screens appear on return.
 */
package com.seltarix.icm.icmapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.seltarix.icm.icmapp.HBApplication;
import com.seltarix.icm.icmapp.R;
import com.seltarix.icm.icmapp.bean.UserInfo;
import com.seltarix.icm.icmapp.util.SharedPreferencesUtil;

/**
 * 个人设置：登录用户的信息，修改登录密码，机构管理，修改头像
 */
public class UserInfoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        ((TextView) findViewById(R.id.tab_title_text)).setText(R.string.title_person_setting);
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.update_pwd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(UserInfoActivity.this, UserUpdatePwdActivity.class));
            }
        });
        // The orgName view is both the organization link and, in onResume, the text showing the
        // current organization name.
        findViewById(R.id.orgName).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(UserInfoActivity.this, OrgMgrActivity.class));
            }
        });
        findViewById(R.id.update_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(UserInfoActivity.this, GridImageActivity.class));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The stored UserInfo is read again on each resume rather than kept in a field.
        UserInfo usr = (UserInfo) SharedPreferencesUtil.getCLS1("login", "UserInfo");
        // With no stored user, the fields keep whatever the layout or an earlier resume put there.
        if (usr == null) {
            return;
        }
        ((TextView) findViewById(R.id.userName)).setText(usr.getACCNAME());
        ((TextView) findViewById(R.id.nickName)).setText(usr.getNICKNAME() == null || "".equals(usr.getNICKNAME())
                ? getString(R.string.string_nickname) : usr.getNICKNAME());
        ((TextView) findViewById(R.id.phone)).setText(usr.getMOBILE());
        ((TextView) findViewById(R.id.orgName)).setText(HBApplication.getOrgName());
    }
}
