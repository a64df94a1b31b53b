/*
 * Lists Bluetooth devices as "name(MAC)" rows and marks one row, the index in currentSelect, with
 * a visible status image. The adapter works on its own copy of the device array, which the
 * constructor fills and setDevice replaces. getName, getAddress and getView all write the shared
 * fields device, strName and strMac, so those fields hold only the values from the most recent
 * call.
 */
package com.seltarix.icm.icmapp.adapter;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltarix.icm.icmapp.R;

public class DeviceChooseAdapter extends BaseAdapter
{
	// BT设备列表
	BluetoothDevice[] mDevices = null;
	Context mContext;
	private TextView name;
	ImageView connectingDevStatusImage;

	private BluetoothDevice device;
	String strName;
	String strMac;

	// 当前选择项
	private int currentSelect = -1;
	private int preSelect = -1;

	/**
	 * devices must be non-null. Its entries are copied one by one into a new array, so later
	 * writes to the caller's array do not change this adapter, although the BluetoothDevice
	 * objects themselves are shared.
	 */
	public DeviceChooseAdapter(Context context, BluetoothDevice[] devices)
	{
		mContext = context;
		int nLen = devices.length;
		mDevices = new BluetoothDevice[nLen];
		for (int i = 0; i < nLen; ++i)
		{
			mDevices[i] = devices[i];
		}
	}

	public String getName(int position)
	{
		device = mDevices[position];
		strName = device.getName();
		strMac = device.getAddress();
		return strName;
	}

	public String getAddress(int position)
	{
		device = mDevices[position];
		strName = device.getName();
		strMac = device.getAddress();
		return strMac;
	}

	// 设置当前选择项
	public void setCurrentSelect(int position)
	{
		// The old selection is kept in preSelect; call
		// notifyDataSetChanged afterwards to redraw.
		preSelect = currentSelect;
		currentSelect = position;
	}

	/**
	 * Copies the array the same way as the constructor but does not redraw, so
	 * notifyDataSetChanged has to follow. currentSelect is left unchanged, so it may now point at
	 * a different device.
	 */
	public void setDevice(BluetoothDevice[] devices)
	{
		int nLen = devices.length;
		mDevices = null;
		mDevices = new BluetoothDevice[nLen];
		for (int i = 0; i < nLen; ++i)
		{
			mDevices[i] = devices[i];
		}
	}

	public int getCount()
	{
		return mDevices != null ? mDevices.length : 0;
	}

	public Object getItem(int position)
	{
		return mDevices[position];
	}

	public long getItemId(int position)
	{
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			convertView = LayoutInflater.from(mContext).inflate(R.layout.setting_adapter_devices_manager, null);
		}

		name = (TextView) convertView.findViewById(R.id.adapter_manager_name);
		connectingDevStatusImage = (ImageView) convertView.findViewById(R.id.connecting_device_img);

		// Recycled views keep their last visibility, so every row other than the current one is
		// hidden here.
		if (position != currentSelect)
		{
			connectingDevStatusImage.setVisibility(View.GONE);
		}

		// 设备名称(MAC)
		if (mDevices[position] != null)
		{
			device = mDevices[position];
			strName = device.getName();
			strMac = device.getAddress();
			name.setText(strName + "(" + strMac + ")");
		}

		// Together with the hide above, this shows the status image on the current row only.
		// Example: with currentSelect 1, row 1 shows the image and rows 0 and 2 hide it; with
		// currentSelect -1, every row hides it.
		if ((currentSelect != -1) && (position == currentSelect))
		{
			connectingDevStatusImage.setVisibility(View.VISIBLE);
		}

		return convertView;
	}
}
