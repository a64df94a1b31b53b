/*
 * Combines pull-to-refresh and load-more in one ListView. A header row appears while a pull passes
 * the threshold. The footer row loads more when tapped or when scrolling stops at the end.
 * refreshing and loading block repeat callbacks until stopRefresh or stopLoadMore clears them.
 * setFooterData(true) stops all further loading.
 */
package com.seltarix.icm.icmapp.control.scrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 可下拉刷新、上拉加载更多的列表：首行为刷新头，末行为加载更多的尾
 */
public class LoadingMoreListView extends ListView implements AbsListView.OnScrollListener {
	/** 下拉超过此距离(px)松开即刷新 */
	private static final int PULL_DISTANCE = 120;

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private IXListViewListener listener;
	private final TextView headerView;
	private final TextView footerView;
	private boolean pullRefreshEnable = true;
	private boolean pullLoadEnable = true;
	private boolean refreshing;
	private boolean loading;
	private boolean noMore;
	private boolean footerAdded;
	/**
	 * Shown in the header text while a pull is past the threshold; empty until setRefreshTime is
	 * called.
	 */
	private String refreshTime = "";
	/**
	 * -1 means no press in progress; checks require downY >= 0, so a move without a recorded down
	 * never shows or triggers the refresh.
	 */
	private float downY = -1;

	public LoadingMoreListView(Context context) {
		this(context, null);
	}

	public LoadingMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		headerView = new TextView(context);
		headerView.setGravity(Gravity.CENTER);
		headerView.setVisibility(View.GONE);
		// Non-selectable header, gone until a pull passes PULL_DISTANCE.
		addHeaderView(headerView, null, false);
		footerView = new TextView(context);
		footerView.setGravity(Gravity.CENTER);
		footerView.setPadding(0, 30, 0, 30);
		footerView.setText("点击加载更多");
		footerView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// Registers itself; a later setOnScrollListener call from outside replaces it and stops
		// loading at the end of the list.
		super.setOnScrollListener(this);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Added on the first setAdapter only; the flag keeps a single footer across repeated
		// calls.
		if (!footerAdded) {
			footerAdded = true;
			addFooterView(footerView, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnable = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		// Also hides the footer, so a tap can no longer reach startLoadMore.
		footerView.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void setXListViewListener(IXListViewListener l) {
		listener = l;
	}

	/** true: 已无更多数据，尾部显示“没有更多了”并不再加载 */
	public void setFooterData(boolean noMoreData) {
		noMore = noMoreData;
		footerView.setText(noMoreData ? "没有更多了" : "点击加载更多");
	}

	/**
	 * Call this when onRefresh's work ends; until then refreshing blocks any new pull.
	 */
	public void stopRefresh() {
		refreshing = false;
		headerView.setVisibility(View.GONE);
	}

	public void stopLoadMore() {
		loading = false;
		// Keeps the "no more" text when setFooterData(true) was set during the load.
		if (!noMore) {
			footerView.setText("点击加载更多");
		}
	}

	public void setRefreshTime(String time) {
		refreshTime = time;
	}

	private void startLoadMore() {
		// Any one of these returns without a callback: loading disabled, no more data, a load
		// already running, or no listener.
		if (!pullLoadEnable || noMore || loading || listener == null) {
			return;
		}
		loading = true;
		footerView.setText("正在加载...");
		listener.onLoadMore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// E.g. a press at raw y 400 moved to 530 is 130 px, over 120, so the header appears;
			// raw coordinates keep the distance unaffected by list scrolling.
			if (pullRefreshEnable && !refreshing && getFirstVisiblePosition() == 0 && downY >= 0
					&& ev.getRawY() - downY > PULL_DISTANCE) {
				headerView.setText("松开刷新  最后更新: " + refreshTime);
				headerView.setVisibility(View.VISIBLE);
			}
			break;
		// Covers ACTION_UP, ACTION_CANCEL and every other action; each one that ends over the
		// threshold starts a refresh.
		default:
			if (pullRefreshEnable && !refreshing && getFirstVisiblePosition() == 0 && downY >= 0
					&& ev.getRawY() - downY > PULL_DISTANCE && listener != null) {
				refreshing = true;
				headerView.setText("正在刷新...");
				listener.onRefresh();
			}
			// Cleared after every non-down, non-move event, so the next gesture needs a fresh
			// ACTION_DOWN.
			downY = -1;
			break;
		}
		// Always passed on, so normal scrolling and clicks keep working during a pull.
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount includes the header and footer, so the last position is the footer; e.g. header
		// plus 20 rows plus footer gives 22, and last visible 21 loads.
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
