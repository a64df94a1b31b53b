/*
 * Binds notice items to list rows, showing each item's type, subject and start date as given, with
 * no formatting.
 */
package com.seltarix.icm.icmapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.seltarix.icm.icmapp.R;
import com.seltarix.icm.icmapp.bean.NoteListItem;

import java.util.ArrayList;

/**
 * 通知列表：类型、标题、日期
 */
public class NoticesAdapter extends BaseAdapter {

	private Context mContext;

	private ArrayList<NoteListItem> data;

	public NoticesAdapter(Context mContext, ArrayList<NoteListItem> data) {
		this.mContext = mContext;
		this.data = data;
	}

	@Override
	public int getCount() {
		// The list is kept by reference and must not be null.
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is rebound in full, so all three text fields are set every time.
		View view = convertView != null ? convertView
				: LayoutInflater.from(mContext).inflate(R.layout.item_fragment_notice, parent, false);
		NoteListItem item = data.get(position);
		((TextView) view.findViewById(R.id.notice_type)).setText(item.getINFOTYPE());
		((TextView) view.findViewById(R.id.notice_title)).setText(item.getINFOSUBJECT());
		((TextView) view.findViewById(R.id.notice_date)).setText(item.getSTARTDATE());
		return view;
	}
}
