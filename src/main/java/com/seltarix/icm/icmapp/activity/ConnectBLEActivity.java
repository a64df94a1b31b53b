/*
 * Lists nearby Bluetooth LE devices found by a BLEwatchOperatorImpl scan and passes the one the
 * user taps to the next step. The "tag" extra selects the mode. With tag 1 the operator is
 * initialised on create, a tap starts TSMActivity with the device address plus the password and
 * card name extras, and onDestroy releases the operator and exits through ExitApplication. With
 * any other tag a tap packs address, card info and device into a BleConnInfo, hands it to the
 * static AddressCallback registered through getIntent(Context, AddressCallback), and finishes.
 * Each scan result replaces macList on the UI thread, and the adapter redraws the rows.
 */
package com.seltarix.icm.icmapp.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.seltarix.icm.icmapp.R;
import com.seltarix.icm.icmapp.adapter.CommonAdapter;
import com.seltarix.icm.icmapp.bean.CardInfo;
import com.seltarix.icm.icmapp.nfc.NfcDataConstant;
import com.seltarix.icm.icmapp.util.ExitApplication;
import com.seltarix.icm.icmapp.util.LogUtil;
import com.seltarix.icm.icmapp.util.ToastUtil;
import com.seltarix.icm.icmlib.BLEwatchOperatorImpl;
import com.seltarix.icm.icmlib.IUKeyInterface_HB;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索蓝牙设备 activity
 */

public class ConnectBLEActivity extends BaseActivity implements NfcDataConstant {

    private BluetoothDevice bluetoothDevice;
    private CardInfo cardInfo;

    private BluetoothAdapter mBluetoothAdapter;
    private ImageView header_white_btn_back;
    private ListView mListView;
    private List<BluetoothDevice> macList = new ArrayList<BluetoothDevice>();
    /**
     * Static, so one callback is shared by every instance of this activity. It must be registered
     * before the user taps a device, and while it is null a tap in non-tag-1 mode is only logged.
     */
    private static AddressCallback callback;
    private macListAdapter mAdapter;
    private Context mContext;
    private String cardName;
    private String address;
    private String consumePwd;
    /**
     * Mode read from the "tag" extra, which defaults to 0 when absent; only 1 selects the
     * TSMActivity flow and the init/release pair.
     */
    private int intExtra;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_ble_list);
        mContext = this;
        Intent intent = getIntent();
        intExtra = intent.getIntExtra("tag", 0);
        cardInfo = (CardInfo) intent.getSerializableExtra("cardInfo");

        // The operator is initialised only in tag-1 mode, which matches onDestroy releasing it
        // only in that mode.
        if (intExtra == 1) {
            BLEwatchOperatorImpl.getInstance(mContext).init(mContext);
        }
        // The adapter is created before the scan starts, so an early onSuccess can already call
        // notifyDataSetChanged on it.
        mAdapter = new macListAdapter(ConnectBLEActivity.this, macList);
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // If the device has no Bluetooth adapter or Bluetooth is off, the activity shows a toast
        // and finishes without scanning or calling initView.
        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            ToastUtil.showToast(this, "蓝牙没有开启，请开启本机蓝牙!!!", 0);
            finish();
        } else {
            BLEwatchOperatorImpl.getInstance(mContext).scanBLE(scanBLECallback);
            initView();

        }

    }

    /**
     * onSuccess receives the complete device list each time, so clear followed by addAll replaces
     * the rows instead of appending duplicates. The list and adapter are changed inside
     * runOnUiThread because the ListView reads that data on the main thread. onFailure is empty,
     * so after an error the last list stays on screen.
     */
    IUKeyInterface_HB.IScanBLECallback scanBLECallback = new IUKeyInterface_HB.IScanBLECallback() {
        @Override
        public void onSuccess(final List<BluetoothDevice> bles) {
            ConnectBLEActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LogUtil.e("找到蓝牙设备1111111111111111111111111111111111111111111");
                    macList.clear();
                    macList.addAll(bles);
                    mAdapter.notifyDataSetChanged();
                }
            });

        }

        @Override
        public void onFailure(int errorCode, String errorMsg) {

        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Tag-1 mode owns the operator's lifetime, so leaving this screen releases it and closes
        // every activity registered with ExitApplication.
        if (intExtra == 1) {
            LogUtil.e("wz", "ConnectBLEActivity执行onDestroy方法了！！！！！！！！！！！！！！！！");
            BLEwatchOperatorImpl.getInstance(mContext).release();
            ExitApplication.getInstance().exit();
        } else {
            LogUtil.e("wz", "ConnectBLEActivity执行onDestroy方法了！！！！！！！！！！！！！！！！");
        }
    }

    /**
     * This overload of Activity.getIntent only stores the callback in the static field. It has to
     * be called before a device is chosen.
     */
    public static void getIntent(Context cxt, AddressCallback callback2) {
        callback = callback2;

    }

    private void initView() {
        mListView = (ListView) findViewById(R.id.ble_list);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                    long arg3) {
                Log.e("ConnActivity", "item clicked");

                // Scanning stops first so that no later onSuccess can replace macList while the
                // tapped entry is being read.
                BLEwatchOperatorImpl.getInstance(mContext).stopScanBLE();
                bluetoothDevice = macList.get(position);
                address = macList.get(position).getAddress();
                LogUtil.e("wz", "蓝牙地址address" + address);
                Intent intent = getIntent();
                intExtra = intent.getIntExtra("tag", 0);
                // The password and card name extras are read as Serializable and cast to String.
                consumePwd = (String) intent.getSerializableExtra("password");
                cardName = (String) intent.getSerializableExtra("cardName");
                if (intExtra == 1) {
                    Intent intent1 = new Intent(mContext, TSMActivity.class);
                    intent1.putExtra("tag", intExtra);
                    intent1.putExtra("address", address);
                    intent1.putExtra("password", consumePwd);
                    intent1.putExtra("cardName", cardName);
                    startActivity(intent1);

                } else {
                    // Non-tag-1 mode returns the choice as one BleConnInfo holding the address,
                    // the device and the CardInfo received in onCreate. The activity then finishes
                    // whether or not a callback was registered.
                    BleConnInfo bci = new BleConnInfo();
                    bci.address = address;
                    bci.cardInfo = cardInfo;
                    bci.bluetoothDevice = bluetoothDevice;
                    if (callback != null) {
                        Log.e("ConnActivity", "item clicked callback called");
                        callback.onAddressCallback(bci);
                        Log.e("ConnActivity", "item clicked callback finished");
                    } else {
                        LogUtil.e("wz", "callback is null");
                    }
                    finish();
                }
            }
        });
        TextView tv_title = (TextView) findViewById(R.id.header_white_title);
        tv_title.setText("连接蓝牙设备");
        TextView header_white_right_txt = (TextView) findViewById(R.id.header_white_right_txt);
        header_white_right_txt.setVisibility(View.VISIBLE);
        header_white_right_txt.setText("刷新");
        // Refresh empties the list at once so old devices vanish, and checks Bluetooth again
        // before it rescans. Tag 1 uses the plain scanBLE overload; other tags use the overload
        // that also takes the context and card info.
        header_white_right_txt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                macList.clear();
                mAdapter.notifyDataSetChanged();
                if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
                    ToastUtil.showToast(ConnectBLEActivity.this, "蓝牙没有开启，请开启本机蓝牙", 0);
                    finish();
                } else {
                    // 非 tag 1 时传递 context 和卡信息进行搜索
                    if (intExtra == 1) {
                        BLEwatchOperatorImpl.getInstance(mContext).scanBLE(scanBLECallback);
                    } else {
                        BLEwatchOperatorImpl.getInstance(mContext).scanBLE(scanBLECallback, mContext, cardInfo);
                    }

                }

            }
        });


        header_white_btn_back = (ImageView) findViewById(R.id.header_white_btn_back);
        // Back stops the scan and exits all ExitApplication-registered activities, the same as
        // onBackPressed below.
        header_white_btn_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                BLEwatchOperatorImpl.getInstance(mContext).stopScanBLE();
                ExitApplication.getInstance().exit();
                ConnectBLEActivity.this.finish();

            }
        });
    }


    @Override
    public void onBackPressed() {
        BLEwatchOperatorImpl.getInstance(mContext).stopScanBLE();
        ExitApplication.getInstance().exit();
        finish();
    }

    /**
     * A row view passes through noConvertView (new view) or hasConvertView (recycled view), then
     * initConvertView. The holder field carries that row's ViewHolder from the first step into
     * initConvertView, so initConvertView must run after one of them for the same row.
     */
    class macListAdapter extends CommonAdapter<BluetoothDevice> {


        ViewHolder holder;

        public macListAdapter(Context context, List<BluetoothDevice> list) {
            super(context, list);
        }

        @Override
        protected View noConvertView(int position, View convertView,
                                     ViewGroup parent) {
            // A new row is inflated, and its ViewHolder is stored as the view tag so that
            // hasConvertView can fetch it when the view is recycled.
            convertView = inflater.inflate(R.layout.list_item_ble_list, parent,
                    false);
            holder = new ViewHolder();
            holder.mac = (TextView) convertView
                    .findViewById(R.id.activity_sport_data_detail_sleepSumView);
            holder.name = (TextView) convertView.findViewById(R.id.textView2);
            convertView.setTag(holder);
            return convertView;
        }

        @Override
        protected View hasConvertView(int position, View convertView,
                                      ViewGroup parent) {
            holder = (ViewHolder) convertView.getTag();
            return convertView;
        }

        @Override
        protected View initConvertView(int position, View convertView,
                                       ViewGroup parent) {
            // The mac view shows the device address and the name view shows the device name, both
            // read from the list at this position.
            holder.mac.setText(list.get(position).getAddress());
            holder.name.setText(list.get(position).getName());
            return convertView;
        }

        public class ViewHolder {
            public TextView mac;
            public TextView name;
        }


    }

    /**
     * Implemented by the caller of getIntent(Context, AddressCallback). It receives the selection
     * on the UI thread, from inside the item click listener.
     */
    public interface AddressCallback {
        void onAddressCallback(BleConnInfo bci);
    }

    /**
     * A plain holder for the selection: the address is the same value as
     * bluetoothDevice.getAddress(), and cardInfo is the one passed in the "cardInfo" extra.
     */
    public static class BleConnInfo {
        public String address;
        public CardInfo cardInfo;
        public BluetoothDevice bluetoothDevice;
    }
}
