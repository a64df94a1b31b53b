/*
 * Builds the personal-centre tab: a header row with the cached user's details, then five menu
 * rows, shown in a MyListView through MyListViewAdapter. The whole list and a new adapter are
 * rebuilt on every onResume, so changes to the saved user or the organisation name appear whenever
 * the tab comes back to the foreground. Clicks are routed by row position to other activities. The
 * notifications row also clears the unread-notice flag and the badge before it opens.
 */
package com.seltarix.icm.icmapp.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.seltarix.icm.icmapp.HBApplication;
import com.seltarix.icm.icmapp.R;
import com.seltarix.icm.icmapp.activity.AboutActivity;
import com.seltarix.icm.icmapp.activity.DeviceActivity;
import com.seltarix.icm.icmapp.activity.NoticesActivity;
import com.seltarix.icm.icmapp.activity.UserInfoActivity;
import com.seltarix.icm.icmapp.activity.isPayDeviceActivity;
import com.seltarix.icm.icmapp.adapter.MyListViewAdapter;
import com.seltarix.icm.icmapp.bean.UserInfo;
import com.seltarix.icm.icmapp.control.MyListView;
import com.seltarix.icm.icmapp.util.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.LinkedList;

/**
 * DESC: 板块-个人中心
 */
public class MeFragment extends Fragment {
    /**
     * Root view inflated in onCreateView; initView looks up the list inside it, so onCreateView
     * must run before onResume.
     */
    private View view;
    /**
     * Replaced by a new instance on each initView call, so outside holders of this reference may
     * point at a stale adapter after a resume.
     */
    public MyListViewAdapter adapter;
    private MyListView mylistView;
    /**
     * Row order is also the click position: 0 is the user header, then the personal settings,
     * device settings, pay device, system notification and about rows.
     */
    LinkedList<HashMap> menuList = new LinkedList<HashMap>();

    /**
     * Inflates the layout without attaching it, hides the shared header's back button and sets the
     * tab title.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_me, container, false);
        view.findViewById(R.id.btn_back).setVisibility(View.INVISIBLE);
        TextView title = (TextView) view.findViewById(R.id.tab_title_text);
        title.setText(R.string.personal_settings);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * initView is called here rather than once at creation so the header reflects the latest
     * stored login data each time the tab is shown.
     */
    @Override
    public void onResume() {
        super.onResume();
        initView();
        ///读取信息，刷新界面
        HashMap<String, Object> map;
        // Row 0 is always the header map added first in initView. Its orgName is overwritten here,
        // so even when no user was stored and initView put the failure text there, the header ends
        // up with the application's organisation name.
        map = menuList.get(0);
        map.put("orgName",HBApplication.getOrgName());
        adapter.notifyDataSetChanged();

    }

    /**
     * 加载界面
     */
    private void initView() {
        // 菜单信息加载
        menuList.clear();
        // menuList was cleared just above, so each resume starts again from zero rows instead of
        // appending a second copy of the menu.
        mylistView = (MyListView) view.findViewById(R.id.my_listview);
        // Reads the serialized UserInfo saved under the "login"/"UserInfo" keys. A null result is
        // treated as "no user data".
        UserInfo usr = (UserInfo) SharedPreferencesUtil.getCLS1("login", "UserInfo");
        // With no stored user, every header text field shows the same failure string, and only the
        // icon is real.
        if (usr == null) {
            HashMap<String, Object> map;
            map = new HashMap<String, Object>();
            String fetchInfoFailed = getString(R.string.fetch_info_failed);
            map.put("userName", fetchInfoFailed);
            map.put("nickName", fetchInfoFailed);
            map.put("icon", R.drawable.ico_default_pic);
            map.put("phone", fetchInfoFailed);
            map.put("orgName", fetchInfoFailed);
            menuList.add(map);
        } else {
            HashMap<String, Object> map;
            map = new HashMap<String, Object>();
            map.put("userName", usr.getACCNAME());
            // A null or empty nickname falls back to a placeholder string, so the header never
            // shows an empty nickname.
            if (usr.getNICKNAME() != null && !"".equals(usr.getNICKNAME())) {
                map.put("nickName", usr.getNICKNAME());
            } else {
                map.put("nickName", getResources().getString(R.string.string_nickname));
            }
            map.put("icon", R.drawable.ico_default_pic);
            map.put("phone", usr.getMOBILE());
            map.put("orgName", HBApplication.getOrgName());
            menuList.add(map);
        }

        HashMap<String, Object> map0 = new HashMap<String, Object>();
        map0.put("iconName", getString(R.string.title_person_setting));
        map0.put("icon", R.drawable.my_device_m);
        map0.put("iconx", R.drawable.ico_more);
        menuList.add(map0);

        HashMap<String, Object> map1 = new HashMap<String, Object>();
        map1.put("iconName", getString(R.string.title_device_setting));
        map1.put("icon", R.drawable.my_device_m);
        map1.put("iconx", R.drawable.ico_more);
        menuList.add(map1);

        HashMap<String, Object> map5 = new HashMap<String, Object>();
        map5.put("iconName", getString(R.string.device_isPay));
        map5.put("icon", R.drawable.my_device_m);
        map5.put("iconx", R.drawable.ico_more);
        menuList.add(map5);

        HashMap<String, Object> map2 = new HashMap<String, Object>();
        map2.put("iconName", getString(R.string.title_system_notification));
        map2.put("icon", R.drawable.my_message);
        map2.put("iconx", R.drawable.ico_more);
        menuList.add(map2);

        HashMap<String, Object> map3 = new HashMap<String, Object>();
        map3.put("iconName", getString(R.string.title_device_langue));
        map3.put("icon", R.drawable.my_device_m);
        map3.put("iconx", R.drawable.ico_more);

        HashMap<String, Object> map4 = new HashMap<String, Object>();
        map4.put("iconName", getString(R.string.about));
        map4.put("icon", R.drawable.my_about);
        map4.put("iconx", R.drawable.ico_more);
        menuList.add(map4);

        // The adapter is built over the live menuList, so later edits to its maps (as in onResume)
        // show after notifyDataSetChanged.
        adapter = new MyListViewAdapter(getActivity(), menuList);

        mylistView.setAdapter(adapter);
        // Position equals the index in menuList, because the list has no header views of its own.
        // Positions 0 and 1 both open the user info screen.
        mylistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //对应的位置，跳转界面
                if (position == 0) {
                    Intent intent = new Intent(getActivity(), UserInfoActivity.class);
                    startActivity(intent);
                }
                if (position == 1) {
                    Intent intent = new Intent(getActivity(), UserInfoActivity.class);
                    startActivity(intent);
                }
                if (position == 2) {
                    Intent intent = new Intent(getActivity(), DeviceActivity.class);
                    startActivity(intent);
                }
                if (position == 3) {
                    Intent intent = new Intent(getActivity(), isPayDeviceActivity.class);
                    startActivity(intent);
                }
                // Opening notifications writes "false" under the shared notice-flag key in default
                // preferences, hides the adapter's badge, and clears the util's badge flag, so the
                // red dot stays gone after the next rebuild.
                if (position == 4) {
                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    sharedPreferences.edit().putString(HBApplication.getTAG_NOTICEFLAG(), "false").apply();
                    //点开消息通知则清除红点

                    adapter.dissmissBud();
                    SharedPreferencesUtil.setisBadgeView(false);

                    Intent intent = new Intent(getActivity(), NoticesActivity.class);
                    startActivity(intent);

                }
                if (position == 5) {
                    Intent intent = new Intent(getActivity(), AboutActivity.class);
                    startActivity(intent);
                }

            }
        });
    }
}
