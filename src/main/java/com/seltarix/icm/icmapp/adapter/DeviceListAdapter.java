/*
 * Lists bound devices from a LinkedList of DeviceInfo. Each row shows "name (address)" with a
 * set-default text and a delete icon. A tap on either control changes its look at once, then
 * passes the row position to DeviceManagerCallback, which decides what happens to the data.
 * setData swaps the list without redrawing.
 */
package com.seltarix.icm.icmapp.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltarix.icm.icmapp.R;
import com.seltarix.icm.icmapp.bean.DeviceInfo;

import java.util.HashMap;
import java.util.LinkedList;

/*
 * 绑定设备列表适配器
 */
public class DeviceListAdapter extends BaseAdapter
{

	private Context mContext;

	private LinkedList<DeviceInfo> data;
	private DeviceManagerCallback callback;

	HashMap<String, Boolean> states = new HashMap<String, Boolean>();

	public DeviceListAdapter(Context mContext, LinkedList<DeviceInfo> data, DeviceManagerCallback callback)
	{
		super();
		this.mContext = mContext;
		this.data = data;
		this.callback = callback;
	}

	@Override
	public int getCount()
	{
		return data.size();
	}

	@Override
	public Object getItem(int position)
	{
		return data.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@SuppressLint("ViewHolder")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		// A new row is inflated on every call and convertView is ignored, so the colour and icon
		// changes made in the click handlers last only until the row is drawn again.
		DeviceInfo deviceBean = data.get(position);
		View view = LayoutInflater.from(mContext).inflate(R.layout.device_item, null);
		TextView tvDeviceName = (TextView) view.findViewById(R.id.tv_device_name);
		tvDeviceName.setText(deviceBean.getNAME() + " (" + deviceBean.getADDRESS() + ")");
		final TextView tvSetDefault = (TextView) view.findViewById(R.id.tv_set_default_dev);
		tvSetDefault.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				tvSetDefault.setTextColor(mContext.getResources().getColor(R.color.color_text_blue));
				callback.onSetDefault(position);
			}
		});
		final ImageView ivDelDevice = (ImageView) view.findViewById(R.id.iv_del_dev);
		ivDelDevice.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{

				ivDelDevice.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ico_del_dev_pressed));
				// The pressed icon is set first; removing the item and redrawing are left to the
				// callback.
				callback.onDelete(position);
			}
		});

		return view;
	}

	/**
	 * Returns the live list rather than a copy, so edits to it change what the adapter shows after
	 * the next redraw.
	 */
	public LinkedList<DeviceInfo> getData()
	{
		return data;
	}

	public void setData(LinkedList<DeviceInfo> data)
	{
		this.data = data;
	}

	public interface DeviceManagerCallback
	{
		void onSetDefault(int position);

		void onDelete(int position);
	}

}
