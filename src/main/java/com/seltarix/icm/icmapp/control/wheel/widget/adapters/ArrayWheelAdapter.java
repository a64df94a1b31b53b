/*
 * Turns an array into wheel rows: each item becomes a centred TextView showing String.valueOf of
 * the element, and slots past either end become blank TextViews. The observer methods only add or
 * remove registrations on an internal DataSetObservable.
 */
package com.seltarix.icm.icmapp.control.wheel.widget.adapters;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 数组数据的滚轮适配器，每项显示为一行文字
 */
public class ArrayWheelAdapter<T> implements WheelViewAdapter {
	private final Context context;
	private final T[] items;
	private final DataSetObservable observable = new DataSetObservable();

	public ArrayWheelAdapter(Context context, T[] items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		// The array is read directly, so changes to its elements show up at the next rebuild.
		return items.length;
	}

	@Override
	public View getItem(int position, View convertView, ViewGroup parent) {
		TextView view = textView(convertView);
		// String.valueOf turns a null element into the text "null".
		view.setText(String.valueOf(items[position]));
		return view;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		TextView view = textView(convertView);
		// Empty text keeps the padding rows the same height as real rows.
		view.setText("");
		return view;
	}

	private TextView textView(View convertView) {
		// Reuses a TextView convertView when given; WheelView always passes null, so a new view is
		// built each time.
		TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		view.setGravity(Gravity.CENTER);
		// The single-argument setTextSize uses sp, so the size follows the user's font scale.
		view.setTextSize(18);
		return view;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		observable.registerObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		observable.unregisterObserver(observer);
	}
}
