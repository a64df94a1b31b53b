/*
 * Binds a caller-supplied list of maps into rows that each show a left icon, a label and a right
 * image, taking the keys "iconx", "iconName" and "image", and reuses rows through a view holder
 * kept in the view tag.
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

import java.util.List;
import java.util.Map;

public class CardModifyListViewAdapter extends BaseAdapter {

	private LayoutInflater mLayoutInflater = null;

	/**
	 * Kept as the caller's own reference, so later changes to that list alter what getCount and
	 * getView return.
	 */
	List<Map<String, Object>> list;

	public CardModifyListViewAdapter(Context mContext, List<Map<String, Object>> list) {
		mLayoutInflater = LayoutInflater.from(mContext);
		this.list = list;
	}

	public int getCount() {

		return list.size();

	}

	public Object getItem(int position) {

		return list.get(position);

	}

	public long getItemId(int position) {

		return position;

	}

	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent) {
		AboutItemViewHolder aboutHolder = null;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.card_modify_list_item, null);
			aboutHolder = new AboutItemViewHolder(convertView);
			convertView.setTag(aboutHolder);
		} else {
			aboutHolder = (AboutItemViewHolder) convertView.getTag();
		}

		// A null entry leaves the row's views unchanged. A missing "iconx" or "image" key makes
		// the Integer unboxing throw NullPointerException, so each map must hold both drawable
		// ids.
		if (list.get(position) != null) {
			Map<String, Object> obj = list.get(position);

			aboutHolder.iconx.setBackgroundResource((Integer) obj.get("iconx"));
			aboutHolder.iconName.setText((String) obj.get("iconName"));
			aboutHolder.image.setBackgroundResource((Integer) obj.get("image"));
		}

		return convertView;
	}

	public class AboutItemViewHolder {

		public View itemView;
		public ImageView iconx;
		public TextView iconName;
		public ImageView image;

		public AboutItemViewHolder(View itemView) {
			this.itemView = itemView;
			iconx = (ImageView) itemView.findViewById(R.id.iconx);
			iconName = (TextView) itemView.findViewById(R.id.iconName);
			image = (ImageView) itemView.findViewById(R.id.image);
		}
	}

}
