/*
 * Shows main screen menu cells from a raw LinkedList of HashMaps, with an Integer drawable id
 * under "icon" and a String under "iconName". A new cell is inflated on each call. Cells named "无"
 * are hidden with INVISIBLE, and a null entry hides only the icon.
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

import java.util.HashMap;
import java.util.LinkedList;

/*
 * 主画面菜单表格适配器
 */
@SuppressLint("ViewHolder")
public class MenuGridAdapterV2 extends BaseAdapter
{

	private Context mContext;

	private LinkedList data;

	private ImageView icon;

	private TextView iconName;

	public MenuGridAdapterV2(Context mContext, LinkedList data)
	{
		super();
		this.mContext = mContext;
		this.data = data;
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

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = LayoutInflater.from(mContext).inflate(R.layout.main_grid_item, null);
		icon = (ImageView) view.findViewById(R.id.icon);
		if (data.get(position) != null)
		{
			HashMap obj = (HashMap) data.get(position);
			iconName = (TextView) view.findViewById(R.id.iconName);
			// The cast unboxes the stored Integer, and that value is used directly as a drawable
			// resource id.
			int icon_id = (Integer)obj.get("icon");
			icon.setBackgroundResource(icon_id);
			iconName.setText((String) obj.get("iconName"));

			// INVISIBLE rather than GONE keeps the cell's space, so the other cells stay in their
			// grid positions.
			if (((String) obj.get("iconName")).equals("无"))
			{
				icon.setVisibility(View.INVISIBLE);
				iconName.setVisibility(View.INVISIBLE);
			}
			else
			{
				iconName.setVisibility(View.VISIBLE);
				icon.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			icon.setVisibility(View.INVISIBLE);
		}

		return view;
	}

}
