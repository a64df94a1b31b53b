/*
 * Binds help entries to rows of use_help_list_item, each entry a map with an icon resource id, an
 * icon name and an answer text. getView inflates a row only when no view is offered for reuse. It
 * keeps the found views in a UseHelpItemViewHolder stored as the row's tag, and on reuse it takes
 * the holder back from that tag.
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

public class UseHelpListViewAdapter extends BaseAdapter{
	private LayoutInflater mLayoutInflater = null;
	List<Map<String,Object>> list;
	public UseHelpListViewAdapter(Context mContext,List<Map<String,Object>> list){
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

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		UseHelpItemViewHolder useHelpHolder;
		// A recycled row keeps its holder, so the findViewById lookups run once per inflated row.
		if(convertView == null){
			convertView = mLayoutInflater.inflate(R.layout.use_help_list_item, null);
			useHelpHolder = new UseHelpItemViewHolder(convertView);
			convertView.setTag(useHelpHolder);
		}else{
			useHelpHolder = (UseHelpItemViewHolder) convertView.getTag();
		}
		// A null entry leaves the views unchanged, so a reused row keeps the earlier entry's icon
		// and text.
		if (list.get(position) != null) {
			Map<String, Object> obj = list.get(position);// 获取到当前数据的每一项
			// iconx must hold an Integer, or the cast throws ClassCastException.
			useHelpHolder.iconx.setBackgroundResource((Integer) (obj.get("iconx")));
			useHelpHolder.iconName.setText((String) obj.get("iconName"));
			useHelpHolder.answer.setText((String) obj.get("answer"));
		}
		
		return convertView;
	}
	
	public class UseHelpItemViewHolder{
		public View itemView;
		public ImageView iconx;
		public TextView iconName;
		public TextView answer;
		
		public UseHelpItemViewHolder(View itemView){
			this.itemView = itemView;
			iconx = itemView.findViewById(R.id.iconx);
			iconName = itemView.findViewById(R.id.iconName);
			answer = itemView.findViewById(R.id.answer);
		}
	}

}
