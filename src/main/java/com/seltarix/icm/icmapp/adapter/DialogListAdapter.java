/*
 * Fills dialog list rows from maps with "title", "subtitle" and "icon" keys. getView reuses
 * recycled rows, keeping the item's LinearLayout as the view tag. On each bind it sets a selector
 * background, writes the two texts and passes the icon path to setIcon. setIcon loads the image
 * with Glide from HBApplication.URL_ATTACHMENT joined with the path.
 */
package com.seltarix.icm.icmapp.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.seltarix.icm.icmapp.HBApplication;
import com.seltarix.icm.icmapp.R;
import com.seltarix.icm.icmapp.util.StringUtil;

import java.util.List;
import java.util.Map;

public class DialogListAdapter extends BaseAdapter
{

	private LayoutInflater mInflater;

	private Context context;

	private List<Map<String, String>> mData;

	public DialogListAdapter(Context context, List<Map<String, String>> data)
	{

		mInflater = LayoutInflater.from(context);

		this.context = context;

		mData = data;

	}

	@Override
	public int getCount()
	{

		return mData.size();

	}

	@Override
	public Object getItem(int position)
	{

		return mData.get(position);

	}

	@Override
	public long getItemId(int position)
	{

		return position;

	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{

		LinearLayout itemView;
		// Only the layout_item container is cached in the tag; the icon and the two text views are
		// looked up again on every call.
		if (convertView == null)
		{

			convertView = mInflater.inflate(R.layout.layout_dialog_list_item, null);

			itemView = (LinearLayout) convertView.findViewById(R.id.layout_item);

			convertView.setTag(itemView);

		}
		else
		{

			itemView = (LinearLayout) convertView.getTag();

		}

		ImageView imgView = (ImageView) convertView.findViewById(R.id.icon);

		TextView title_text = (TextView) convertView.findViewById(R.id.title_text);

		TextView subtitle_text = (TextView) convertView.findViewById(R.id.subtitle_text);

		// 设置选中效果
		Drawable draw = context.getResources().getDrawable(R.drawable.ui_dialog_list_selector);

		// The selector background is applied on every bind, whether the row is new or recycled.
		itemView.setBackground(draw);

		// 给控件设置值
		Map<String, String> map = mData.get(position);

		// A missing key yields null from the map, and TextView shows a null text as empty.
		title_text.setText(map.get("title"));

		subtitle_text.setText(map.get("subtitle"));

		setIcon(map.get("icon"), imgView);

		return convertView;

	}

	/**
	 * imgHex is the picture's attachment path (IMGHEX of getPicByCustNO_url, as AccountListAdapter
	 * reads it); it is loaded from the attachment address, made round and shown.
	 */
	private void setIcon(String imgHex, ImageView imgView)
	{

		// When StringUtil.isBlank reports the path blank, no load is started for this ImageView.
		if (!StringUtil.isBlank(imgHex))
		{

			// Glide is tied to the ImageView's own context, and loading into imgView replaces any
			// earlier load on that recycled view.
			Glide.with(imgView.getContext()).load(HBApplication.URL_ATTACHMENT + imgHex)
					.transform(new MyListViewAdapter.CircleTransform2(imgView.getContext())).into(imgView);

		}

	}

}
