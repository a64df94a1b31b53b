/*
 * Manages the saved device list, stored as Gson JSON under the key "DEVICE" in the default
 * SharedPreferences. A device whose ISDEFAULT flag is set is kept apart in defaultDevice and shown
 * in the header bar; the rest go to the ListView. onResume reloads the data and rebuilds the
 * adapter, and onPause and onStop write the list and the default back as a single list. Delete and
 * set-default requests arrive through DeviceListAdapter callbacks, and operDevPos and delDevice
 * hold the pending request until the ConfirmPopWindow's click listener applies or drops it. The
 * add button opens DeviceChooseActivity with a "source" extra.
 */
package com.seltarix.icm.icmapp.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.seltarix.icm.icmapp.R;
import com.seltarix.icm.icmapp.adapter.DeviceListAdapter;
import com.seltarix.icm.icmapp.bean.DeviceInfo;
import com.seltarix.icm.icmapp.control.ConfirmPopWindow;
import com.seltarix.icm.icmapp.control.SystemBarTintManager;

import java.util.LinkedList;

public class DeviceActivity extends FragmentActivity implements DeviceListAdapter.DeviceManagerCallback {

    Context context;
    private TextView tvDefaultDevice;// 默认终端字段
    private ImageView ivDefDeviceOnOff;// 默认终端开关
    /**
     * Holds only non-default devices. loadData replaces this object with a freshly parsed list
     * whenever saved JSON exists.
     */
    LinkedList<DeviceInfo> deviceList = new LinkedList<DeviceInfo>();
    private DeviceInfo defaultDevice;
    private ListView deviceListView;
    private DeviceListAdapter deviceAdapter;
    private ImageView btn_back;
    private ConfirmPopWindow confirmWindow;// 确认弹窗

    /**
     * Pending request state: set by onDelete or onSetDefault, and read when the confirm popup is
     * answered.
     */
    private int operDevPos;      // 当前操作设备列表行号
    private boolean delDevice;   // 是否为删除设备操作（false为设置默认设备）
    /**
     * Message codes handled by mhandle.
     */
    private final static int DEV_MSG_SCAN_OVER = 0x00;
    private final static int DEV_MANAGER_MSG_FAILED = 0x01;
    private final static int DEV_MANAGER_MSG_SUCESSS = 0x02;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device);
        // 沉浸式状态栏
        if (Build.VERSION.SDK_INT >= 19) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.status_bar_bg_blue);
        }

        context = this;
        deviceListView = (ListView) findViewById(R.id.lv_device_mgr_list); // 设备列表
        // Lets focusable views inside the rows take focus and clicks instead of the row swallowing
        // them.
        deviceListView.setItemsCanFocus(true);

        TextView txtTitle = (TextView) findViewById(R.id.tab_title_text);
        txtTitle.setText(R.string.device_list);

        // 默认终端栏
        tvDefaultDevice = (TextView) findViewById(R.id.tv_devmgr_default_device);// 默认字样
        ivDefDeviceOnOff = (ImageView) findViewById(R.id.iv_devmgr_default_device);// 默认开关按钮
        ivDefDeviceOnOff.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Turning the default off moves the current default back into the ordinary list
                // with its flag cleared. Because the stored JSON holds a single list, this change
                // is only persisted by onPause and onStop.
                if (defaultDevice != null) {
                    defaultDevice.setISDEFAULT(false);
                    deviceList.add(defaultDevice);
                    defaultDevice = null;
                    deviceAdapter.notifyDataSetChanged();
                }
                Resources res = getResources();
                Drawable drawOFF = res.getDrawable(R.drawable.ico_dev_mgr_default_off);
                ivDefDeviceOnOff.setImageDrawable(drawOFF);
                tvDefaultDevice.setText("未设置默认终端");

            }
        });

        btn_back = (ImageView) findViewById(R.id.btn_back);
        btn_back.setVisibility(View.VISIBLE);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        ImageView btn_add = (ImageView) findViewById(R.id.btn_add);
        btn_add.setVisibility(View.VISIBLE);
        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DeviceActivity.this, DeviceChooseActivity.class);
                intent.putExtra("source", "DeviceActivity");
                DeviceActivity.this.startActivity(intent);
            }
        });

    }

    @TargetApi(19)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }


    // Resume函数
    @Override
    public void onResume() {
        super.onResume();
        // loadData may swap in a new deviceList object, so the adapter is rebuilt after it on
        // every resume, never before.
        loadData();// 设备数据加载

        deviceAdapter = new DeviceListAdapter(this, deviceList, this); // 创建设备列表适配器
        deviceListView.setAdapter(deviceAdapter);

        // Only the "on" state is drawn here; with no default the icon and text stay as the layout
        // or an earlier click left them.
        if (defaultDevice != null) {

            tvDefaultDevice.setText(defaultDevice.getNAME() + " (" + defaultDevice.getADDRESS() + ")");
            Resources res = getResources();
            Drawable drawOn = res.getDrawable(R.drawable.ico_dev_mgr_default_on);
            ivDefDeviceOnOff.setImageDrawable(drawOn);
        }

    }

    // 当前activity暂停：保存设备列表（含默认设备），不改动内存中的列表
    @Override
    public void onPause() {
        super.onPause();
        // Example: list [A, B] with default C is saved as [A, B, C]. C keeps ISDEFAULT true, so
        // loadData splits it out again.
        LinkedList<DeviceInfo> saved = new LinkedList<DeviceInfo>(deviceList);
        if (defaultDevice != null) {
            saved.add(defaultDevice);
        }
        String devices = new Gson().toJson(saved);
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString("DEVICE", devices).apply();
    }

    // 当前activity停止
    @Override
    public void onStop() {
        super.onStop();
        // Unlike onPause, this appends the default into deviceList itself. The next onResume
        // rebuilds both from the saved JSON.
        if (defaultDevice != null) {
            deviceList.add(defaultDevice);
        }
        Gson gson = new Gson();
        String devices = gson.toJson(deviceList);// 设备列表序列化

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        preferences.edit().putString("DEVICE", devices).apply();
    }

    // 设备列表加载
    public void loadData() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // An empty value means nothing has been saved yet, and then deviceList and defaultDevice
        // are left as they are.
        String devices = preferences.getString("DEVICE", "");
        Gson gson = new Gson();

        if (devices != null && !"".equals(devices)) {
            // The TypeToken supplies the generic type LinkedList<DeviceInfo>, which Gson cannot
            // infer from a class literal.
            deviceList = gson.fromJson(devices, new TypeToken<LinkedList<DeviceInfo>>() {
            }.getType());// 设备列表反序列化

            DeviceInfo device;
            // Each device with ISDEFAULT set is moved out of the list into defaultDevice.
            for (int i = 0; i < deviceList.size(); i++) {
                device = deviceList.get(i);
                if (device.isISDEFAULT()) {
                    defaultDevice = device;
                    deviceList.remove(device);
                }
            }
        }


    }

    // 删除按钮点击
    @Override
    public void onDelete(int position) {
        // Only records the request and shows the popup; the row is removed once the user confirms.
        DeviceInfo device = deviceList.get(position);
        operDevPos = position;
        delDevice = true;
        confirmWindow = new ConfirmPopWindow(this, itemsOnClick, "删除设备：" + device.getNAME() + "?");
        confirmWindow.showAtLocation((View) findViewById(R.id.ll_device_activity), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    // 设置为默认终端
    @Override
    public void onSetDefault(int position) {
        DeviceInfo device = deviceList.get(position);
        operDevPos = position;
        delDevice = false;
        confirmWindow = new ConfirmPopWindow(this, itemsOnClick, "设置" + device.getNAME() + "为默认设备？");
        confirmWindow.showAtLocation((View) findViewById(R.id.ll_device_activity), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

    }

    public View.OnClickListener itemsOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The popup is dismissed before the action runs, whichever button was pressed.
            confirmWindow.dismiss();
            switch (v.getId()) {
                case R.id.ll_confirm:
                    // 删除操作
                    if (delDevice) {
                        deviceList.remove(operDevPos);
                        deviceAdapter.notifyDataSetChanged();
                    }// 更新默认终端
                    else {
                        // The old default is appended to the end, so operDevPos still points at
                        // the chosen row. Example: list [A, B], default C, set B (position 1): the
                        // list becomes [A, B, C], get(1) is B, removing B leaves [A, C], and the
                        // new default is B.
                        if (defaultDevice != null) {
                            defaultDevice.setISDEFAULT(false);
                            deviceList.add(defaultDevice);
                        }
                        DeviceInfo device = deviceList.get(operDevPos);
                        device.setISDEFAULT(true);
                        deviceList.remove(device);
                        defaultDevice = device;
                        deviceAdapter.notifyDataSetChanged();
                        tvDefaultDevice.setText(defaultDevice.getNAME() + " (" + defaultDevice.getADDRESS() + ")");
                        Drawable drawOn = getResources().getDrawable(R.drawable.ico_dev_mgr_default_on);
                        ivDefDeviceOnOff.setImageDrawable(drawOn);
                    }
                    break;
                case R.id.rl_cancel:
                    // Cancel changes no data and only redraws the rows.
                    deviceAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    };

    @SuppressLint("HandlerLeak")
    public Handler mhandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DEV_MSG_SCAN_OVER:
                    Log.e("device", "搜索完成没有终端");
                    break;
                case DEV_MANAGER_MSG_FAILED:
                    Log.e("device", "连接蓝牙失败");
                    break;
                case DEV_MANAGER_MSG_SUCESSS:
                    BluetoothDevice devices = (BluetoothDevice) msg.obj;
                    Log.e("device", "sssssssssssss:" + devices.getName());
                    break;
                default:
                    break;
            }
        }
    };

}
