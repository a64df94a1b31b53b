/*
 * Backs a list of about-screen rows, each a map holding a drawable resource id under "iconx" and a
 * label under "iconName". getView inflates a fresh row on every call and fills in the icon and
 * label. For the row at position 1, it also reads the stored login UserInfo and adds a "new" badge
 * when that user's new-app count is above zero.
 */
package com.seltarix.icm.icmapp.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltarix.icm.icmapp.R;
import com.seltarix.icm.icmapp.bean.UserInfo;
import com.seltarix.icm.icmapp.control.BadgeView;
import com.seltarix.icm.icmapp.util.SharedPreferencesUtil;

import java.util.List;
import java.util.Map;

public class AboutListViewAdapter extends BaseAdapter {

	private LayoutInflater mLayoutInflater = null;
	private ImageView iconx;
	private TextView iconName;
	private List<Map<String, Object>> list;
	private Context mContext;
	public AboutListViewAdapter(Context mContext, List<Map<String, Object>> list) {
		this.mContext=mContext;
		mLayoutInflater = LayoutInflater.from(mContext);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint({ "ViewHolder", "InflateParams" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Because a new row is inflated every time instead of reusing convertView, a badge
		// attached below stays with that one view and can never show up on a different position.
		convertView = mLayoutInflater.inflate(R.layout.about_list_item, null);
		iconx = (ImageView) convertView.findViewById(R.id.iconx);
		iconName = (TextView) convertView.findViewById(R.id.iconName);
		// A null entry leaves the inflated layout's default icon and text.
		if (list.get(position) == null) {
		} else {
			Map<String, Object> obj = list.get(position);
			// A missing "iconx" key yields null, and unboxing it to the int resource id throws
			// NullPointerException.
			iconx.setBackgroundResource((Integer) obj.get("iconx"));
			iconName.setText((String) obj.get("iconName"));
		}

		// Show a "new" badge on the second item when there are new app versions
		Object info = SharedPreferencesUtil.getCLS1("login", "UserInfo");
		if (info != null) {
			if (position == 1) {
				String countnum = ((UserInfo) info).getNEWAPPNUM();
				// A null count is treated as zero, so no badge is shown; a non-numeric string
				// makes parseInt throw NumberFormatException.
				if (countnum == null) {
					countnum = "0";
				}
				int unreadcount = Integer.parseInt(countnum);
				// For example, a count of "3" parses to 3 and the badge is shown, while "0" shows
				// nothing.
				if (unreadcount > 0) {
					TextView num= (TextView) convertView.findViewById(R.id.label_new);
					BadgeView badge4 = new BadgeView(mContext, num);
					badge4.setText("new");
					badge4.setTextSize(8);
					badge4.setTextColor(Color.WHITE);

					badge4.setBadgePosition(2);
					badge4.setAlpha(1);
					badge4.setBadgeMargin(0, 0);
					badge4.show();
				}
			}
		}

		return convertView;
	}

	/**
	 * Caches the icon, label and "new" label views found in one about row.
	 */
	public class AboutItemViewHolder {
		public View itemView;
		public TextView iconName,labelNew;
		public ImageView iconx;

		public AboutItemViewHolder(View itemView) {
			this.itemView = itemView;
			iconx = (ImageView) itemView.findViewById(R.id.iconx);
			iconName = (TextView) itemView.findViewById(R.id.iconName);
			labelNew = (TextView) itemView.findViewById(R.id.label_new);
		}
	}

}
