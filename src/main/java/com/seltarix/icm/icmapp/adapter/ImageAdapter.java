/*
 * Feeds a photo grid from a list of image ids: each cell loads its thumbnail through ImageWorker
 * and ticks its checkbox from a map of selected ids. The setters change the data without
 * refreshing, so callers notify the grid themselves.
 */
package com.seltarix.icm.icmapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.seltarix.icm.icmapp.R;
import com.seltarix.icm.icmapp.util.ImageWorker;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 本地图片缩略图网格：每格一张图和选择框，项编号为图片在 MediaStore 中的编号
 */
public class ImageAdapter extends BaseAdapter {
	private final ImageWorker imageWorker;
	private final Context mContext;
	/**
	 * Kept by reference; setOrigIdArray swaps it without calling notifyDataSetChanged.
	 */
	private ArrayList<Long> origIdArray = new ArrayList<Long>();
	/**
	 * An id with no entry, or with false, shows unchecked.
	 */
	private final HashMap<Long, Boolean> selectMap = new HashMap<Long, Boolean>();

	public ImageAdapter(ImageWorker imageWorker, Context context) {
		this.imageWorker = imageWorker;
		this.mContext = context;
	}

	public void setOrigIdArray(ArrayList<Long> origIdArray) {
		this.origIdArray = origIdArray;
	}

	public void putSelectMap(long id, boolean selected) {
		selectMap.put(id, selected);
	}

	public void removeSelectMap() {
		selectMap.clear();
	}

	@Override
	public int getCount() {
		return origIdArray.size();
	}

	@Override
	public Object getItem(int position) {
		return origIdArray.get(position);
	}

	@Override
	public long getItemId(int position) {
		return origIdArray.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView
				: LayoutInflater.from(mContext).inflate(R.layout.grid_image_item, parent, false);
		long id = origIdArray.get(position);
		// loadImage is given the id on every bind, recycled cells included, and the checkbox is
		// set on every bind too.
		imageWorker.loadImage(id, (ImageView) view.findViewById(R.id.image_thumb));
		Boolean selected = selectMap.get(id);
		((CheckBox) view.findViewById(R.id.select_btn)).setChecked(selected != null && selected);
		return view;
	}
}
