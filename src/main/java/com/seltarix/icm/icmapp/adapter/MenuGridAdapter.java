/*
 * Shows main screen menu cells from a SparseArray of GridItemBean, each cell an icon resource and
 * a name. Every call inflates a new main_grid_item view and fills it from the bean stored under
 * that position.
 */
package com.seltarix.icm.icmapp.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltarix.icm.icmapp.R;
import com.seltarix.icm.icmapp.bean.GridItemBean;

/*
 * 主画面菜单表格适配器
 */
@SuppressLint("ViewHolder")
public class MenuGridAdapter extends BaseAdapter
{

	private Context mContext;

	private SparseArray<GridItemBean> mSparseArrayData;

	private ImageView icon;

	private TextView iconName;

	public MenuGridAdapter(Context mContext, SparseArray<GridItemBean> mSparseArray)
	{
		super();
		this.mContext = mContext;
		this.mSparseArrayData = mSparseArray;
	}

	@Override
	public int getCount()
	{
		return mSparseArrayData.size();
	}

	@Override
	public Object getItem(int position)
	{
		// SparseArray.get looks up position as a key while getCount counts entries, so the keys
		// need to run from 0 to size-1. With keys 0, 1 and 2, positions 0 to 2 each find their
		// bean.
		return mSparseArrayData.get(position);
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
		View view = LayoutInflater.from(mContext).inflate(R.layout.main_grid_item, null);
		// icon and iconName are fields overwritten on each call, so they refer only to the last
		// cell built.
		icon = (ImageView) view.findViewById(R.id.icon);
		// A position with no bean leaves the inflated cell with its layout defaults.
		if (mSparseArrayData.get(position) != null)
		{
			GridItemBean mGridItemBean = mSparseArrayData.get(position);
			iconName = (TextView) view.findViewById(R.id.iconName);
			icon.setBackgroundResource(mGridItemBean.getItemIcon());
			iconName.setText(mGridItemBean.getItemName());
		}

		return view;
	}

}
