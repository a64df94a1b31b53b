/*
 * Shows a window of rows from an adapter around the current item, with the current row opaque and
 * the others faded. Any change of adapter, visible count, current item or adapter data discards
 * and rebuilds every row. Vertical drags are turned into whole-row steps that move the current
 * item, clamped to the item range, and registered listeners hear each real change after the
 * rebuild.
 */
package com.seltarix.icm.icmapp.control.wheel.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.seltarix.icm.icmapp.control.wheel.widget.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：显示当前项及其上下各若干项，上下拖动切换当前项
 */
public class WheelView extends LinearLayout {
	private WheelViewAdapter viewAdapter;
	private int currentItem = 0;
	/**
	 * Even values still show an odd count: 4 gives half 2, so five rows are built.
	 */
	private int visibleItems = 5;
	private float lastY;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	/**
	 * Any data change notified by the adapter rebuilds the rows from scratch.
	 */
	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			rebuild();
		}
	};

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
	}

	/**
	 * Unregisters from the old adapter first, so the old one can no longer trigger rebuilds.
	 */
	public void setViewAdapter(WheelViewAdapter adapter) {
		if (viewAdapter != null) {
			viewAdapter.unregisterDataSetObserver(dataObserver);
		}
		viewAdapter = adapter;
		if (viewAdapter != null) {
			viewAdapter.registerDataSetObserver(dataObserver);
		}
		rebuild();
	}

	public WheelViewAdapter getViewAdapter() {
		return viewAdapter;
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		rebuild();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void removeChangingListener(OnWheelChangedListener listener) {
		changingListeners.remove(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		// With no adapter or no items the call is ignored and currentItem is unchanged.
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			return;
		}
		// Clamped into range: with 10 items, 12 becomes 9 and -3 becomes 0.
		index = Math.max(0, Math.min(viewAdapter.getItemsCount() - 1, index));
		// Listeners fire only when the index really changes, after the rows are rebuilt.
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			rebuild();
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
		}
	}

	private void rebuild() {
		// convertView is always null below, so adapters never get a view to reuse.
		removeAllViews();
		if (viewAdapter == null) {
			return;
		}
		int half = visibleItems / 2;
		for (int i = currentItem - half; i <= currentItem + half; i++) {
			// Positions before the first or after the last item get empty rows, keeping the
			// current item centred; e.g. current 0 with 5 visible builds two empty rows and then
			// items 0, 1 and 2.
			View item = i >= 0 && i < viewAdapter.getItemsCount() ? viewAdapter.getItem(i, null, this)
					: viewAdapter.getEmptyItem(null, this);
			if (item != null) {
				item.setAlpha(i == currentItem ? 1f : 0.4f);
				// Zero height with weight 1 splits the wheel's height evenly among the rows.
				addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Takes every touch from the rows, so child views never receive clicks.
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Both max(1, …) guards prevent division by zero; e.g. a height of 500 with 5 visible
		// gives 100 px per row.
		int itemHeight = Math.max(1, getHeight() / Math.max(1, visibleItems));
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			// Keeps a scrolling parent from taking over the drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			// Dragging up moves to later items; e.g. lastY 300 and y 90 give 210 / 100 = 2 steps,
			// and lastY becomes 100, carrying the remaining 10 px into the next move.
			int steps = (int) ((lastY - event.getY()) / itemHeight);
			if (steps != 0) {
				lastY -= steps * itemHeight;
				setCurrentItem(currentItem + steps);
			}
			break;
		default:
			break;
		}
		return true;
	}
}
