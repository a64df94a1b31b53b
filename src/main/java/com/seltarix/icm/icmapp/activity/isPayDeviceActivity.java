/*
 * Shows a single on/off icon for payment-device support. The icon starts from HBApplication's
 * stored value, and each tap flips it and writes the new value straight back. On KitKat and later
 * it also makes the status bar translucent and tinted. The back button closes the screen.
 */
package com.seltarix.icm.icmapp.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltarix.icm.icmapp.HBApplication;
import com.seltarix.icm.icmapp.R;
import com.seltarix.icm.icmapp.control.SystemBarTintManager;

public class isPayDeviceActivity extends FragmentActivity {
	private ImageView ivDefDeviceOnOff;
	private TextView tvDefaultDevice;
	Context context;
	private ImageView btn_back;
    private Boolean flag;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_ispaydevice);
		// FLAG_TRANSLUCENT_STATUS and the tint manager are only used from API 19 (KitKat), so
		// older versions keep the default status bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// 透明状态栏
			setTranslucentStatus(true);
			// 创建状态栏的管理实例
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			// 激活状态栏设置
			tintManager.setStatusBarTintEnabled(true);
			// 自定义颜色
			tintManager.setStatusBarTintResource(R.color.status_bar_bg_blue);
		}
		context=this;
		// The local flag drives the toggle; HBApplication is updated on every tap, so the value
		// persists beyond this screen.
		flag = HBApplication.getIsSupportPayDevice();
		TextView tvTitle = (TextView) findViewById(R.id.tab_title_text);
		tvTitle.setText(R.string.device_isPay);
		ivDefDeviceOnOff = (ImageView) findViewById(R.id.iv_devmgr_default_device);
		if (flag)
			ivDefDeviceOnOff.setImageDrawable(getResources().getDrawable(
					R.drawable.ico_dev_mgr_default_on));
		else
			ivDefDeviceOnOff.setImageDrawable(getResources().getDrawable(
					R.drawable.ico_dev_mgr_default_off));
		ivDefDeviceOnOff.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap swaps the icon, flips flag, writes it to HBApplication and logs the
				// value read back.
				if (!flag) {
					ivDefDeviceOnOff.setImageDrawable(getResources()
							.getDrawable(R.drawable.ico_dev_mgr_default_on));
					flag=true;
					HBApplication.setIsSupportPayDevice(flag);
					Log.e("IsSupportPayDevice",HBApplication.getIsSupportPayDevice()+"");

				} else {
					ivDefDeviceOnOff
							.setImageDrawable(getResources().getDrawable(
									R.drawable.ico_dev_mgr_default_off));
					flag=false;
					HBApplication.setIsSupportPayDevice(flag);
					Log.e("IsSupportPayDevice",HBApplication.getIsSupportPayDevice()+"");

				}

			}
		});
		btn_back = (ImageView) findViewById(R.id.btn_back);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	/**
	 * 设置透明状态栏
	 * 
	 * @param on
	 *            true 为透明化 false 不透明化
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		// Only the translucent-status bit is set or cleared, leaving the window's other flags
		// unchanged; setAttributes applies the change.
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);

	}
	/**
	 * onResume and onStop only call through to the superclass.
	 */
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
}
