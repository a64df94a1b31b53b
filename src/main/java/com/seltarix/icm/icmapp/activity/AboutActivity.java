/*
 * Shows an about screen with three menu rows, each opening its own activity, and a logout link
 * that opens a confirmation popup. On logout, logOutListener wipes the default SharedPreferences
 * but keeps the mobile number and the two notice values. It then asks PushService to log out the
 * visitor and then the user, finishes this screen and the main screen, and opens LoginActivity.
 */
package com.seltarix.icm.icmapp.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltarix.icm.icmapp.HBApplication;
import com.seltarix.icm.icmapp.R;
import com.seltarix.icm.icmapp.adapter.AboutListViewAdapter;
import com.seltarix.icm.icmapp.control.ConfirmPopWindow;
import com.seltarix.icm.icmapp.control.MyListView;
import com.seltarix.icm.push.PushService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AboutActivity extends BaseActivity {
    private ImageView btnBack;
    /**
     * These are the adapter rows. Each map holds the label under "iconName" and a drawable id
     * under "iconx". init rebuilds the list.
     */
    private List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
    private MyListView myListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        TextView about = (TextView) findViewById(R.id.header_white_title);
        about.setText(R.string.about);
        btnBack = (ImageView) findViewById(R.id.header_white_btn_back);
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        TextView tvLogout=(TextView) this.findViewById(R.id.tv_logout);
        tvLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // logOutListener is handed to the popup, and the popup decides when it runs. The
                // popup is anchored to the root layout at the bottom centre.
                ConfirmPopWindow confirmWindow = new ConfirmPopWindow(AboutActivity.this,logOutListener, AboutActivity.this.getResources().getString(R.string.lable_exist));
                confirmWindow.showAtLocation((View) AboutActivity.this.findViewById(R.id.about_activity_root_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });

        init();

    }
    @Override
    public void onResume() {
        super.onResume();

    }


    private void init(){
        // Clearing first keeps a repeated init call from adding the rows twice.
        list.clear();
        String[] menuNames=new String[]{
                getResources().getString(R.string.lable_help),getResources().getString(R.string.lable_version),getResources().getString(R.string.lable_fadeback)};
        int iconx=R.drawable.ico_more;;
        // The bound 3 matches the length of menuNames. Adding an entry means changing the array,
        // this bound and the position checks below.
        for(int i=0;i<3;i++) {
            Map<String,Object> map=new HashMap<String,Object>();
            map.put("iconName", menuNames[i]);
            map.put("iconx", iconx);
            list.add(map);
        }
        myListView = (MyListView) findViewById(R.id.about_listview);
        myListView.setAdapter(new AboutListViewAdapter(this, list));
        myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                              @Override
                                              public void onItemClick(AdapterView<?> parent, View view,
                                                                      int position, long id) {
                                                  // Positions follow the order of menuNames: 0 is
                                                  // help, 1 is version, 2 is feedback.
                                                  if(position==0){
                                                      startActivity(new Intent(AboutActivity.this,
                                                              UseHelpActivity.class));
                                                  }else if(position==1){
                                                      startActivity(new Intent(AboutActivity.this,
                                                              AppVersionActivity.class));
                                                  }else if(position==2){
                                                      startActivity(new Intent(AboutActivity.this,
                                                              FeedBackActivity.class));
                                                  }
                                              }
                                          }
        );
    }

    View.OnClickListener logOutListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            //退出清空缓存

            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(AboutActivity.this);
            //登出时存储未读信息数与flag
            String infoNumLocal = preferences.getString(HBApplication.getTAG_NOTICENUM(), "0");
            // Both notice values are read before the clear, which would otherwise erase them. "0"
            // and "false" stand in when they are absent.
            String infoflag = preferences.getString(HBApplication.getTAG_NOTICEFLAG(), "false");
            // The clear goes in its own editor applied before the puts. Editors applied in
            // sequence keep that order, so the three restored values survive the wipe.
            preferences.edit().clear().apply();
            // The mobile number comes from HBApplication rather than from the preferences that
            // were just cleared.
            preferences.edit().putString("MOBILE",HBApplication.getMOBILENO()).apply();
            preferences.edit().putString(HBApplication.getTAG_NOTICEFLAG(), infoflag).apply();
            preferences.edit().putString(HBApplication.getTAG_NOTICENUM(), infoNumLocal).apply();

            // 下线访客
            PushService.getInstance().processLogoutV(PreferenceManager.getDefaultSharedPreferences(AboutActivity.this));
            // 下线用户
            PushService.getInstance().processLogout(PreferenceManager.getDefaultSharedPreferences(AboutActivity.this));

            // finish only takes effect after this handler returns, so the startActivity call below
            // still runs with this activity as its context.
            AboutActivity.this.finish();
            // MainActivity.instance may be null when the process was restored on this screen.
            // Finishing it keeps Back from the login screen from returning into the signed-out app.
            if (MainActivity.instance != null) {
                MainActivity.instance.finish();
            }

            AboutActivity.this.startActivity(new Intent(AboutActivity.this,
                    LoginActivity.class));
        }
    };
}
