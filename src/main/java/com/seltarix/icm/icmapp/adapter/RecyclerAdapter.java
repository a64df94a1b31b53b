/*
 * Feeds a RecyclerView from a list of MessageModel, each row showing sample text, time, content
 * and a picture. addItems adopts the caller's list and redraws everything. removeData and addItem
 * change that same list and report the single change so the view can animate it. mSortedList
 * starts null, so addItems has to run before the view asks for the count.
 */
package com.seltarix.icm.icmapp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltarix.icm.icmapp.HBApplication;
import com.seltarix.icm.icmapp.R;
import com.seltarix.icm.icmapp.bean.MessageModel;

import java.util.ArrayList;
import java.util.Random;

public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.ViewHolder>
{

	private ArrayList<MessageModel> mSortedList;

	public RecyclerAdapter(Context context)
	{

	}

	public void addItems(ArrayList<MessageModel> list)
	{
		// The list is kept by reference, so removeData and addItem also change the caller's list.
		mSortedList = list;
		notifyDataSetChanged();
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parentViewGroup, int i)
	{
		// Inflating against the parent with false gives the row the parent's layout params but
		// leaves attaching it to RecyclerView.
		View item = LayoutInflater.from(parentViewGroup.getContext()).inflate(R.layout.list_basic_item, parentViewGroup,
				false);
		return new ViewHolder(item);
	}

	@Override
	public void onBindViewHolder(ViewHolder viewHolder, int position)
	{
		MessageModel rowData = mSortedList.get(position);
		viewHolder.textViewSample.setText(rowData.getSampleText());
		viewHolder.time.setText(rowData.getTime());
		viewHolder.content.setText(rowData.getContent());
		// getPic's value is converted with Integer.valueOf and used as a drawable resource id.
		viewHolder.newsPic.setImageResource(Integer.valueOf(rowData.getPic()));
	}

	@Override
	public int getItemCount()
	{
		return mSortedList.size();
	}

	public void removeData(int position)
	{
		mSortedList.remove(position);
		// Reporting only the removed index lets RecyclerView animate the change; position must lie
		// in 0 to size-1, or ArrayList.remove throws.
		notifyItemRemoved(position);
	}

	public void addItem(int positionToAdd)
	{
		// Two separate Random draws, each in 0 to 9999, give the first MessageModel argument and
		// the number formatted into string_list_num, so the two usually differ. positionToAdd may
		// range from 0 to size, and size appends at the end.
		mSortedList.add(positionToAdd, new MessageModel(new Random().nextInt(10000),
				String.format(HBApplication.mContext.getResources().getString(R.string.string_list_num),
						new Random().nextInt(10000))));
		notifyItemInserted(positionToAdd);
	}

	public static class ViewHolder extends RecyclerView.ViewHolder
	{
		private final TextView textViewSample;
		private final TextView time;
		private final TextView content;
		private final ImageView newsPic;
		

		public ViewHolder(View itemView)
		{
			super(itemView);
			textViewSample = (TextView) itemView.findViewById(R.id.textViewSample);
			time = (TextView) itemView.findViewById(R.id.time);
			content = (TextView) itemView.findViewById(R.id.content);
			newsPic = (ImageView) itemView.findViewById(R.id.newsPic);
		}
	}

}
