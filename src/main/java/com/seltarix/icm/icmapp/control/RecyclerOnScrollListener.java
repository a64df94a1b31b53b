/*
 * Tracks the last visible position on each scroll and, when scrolling stops with that position at
 * the end of the list, calls onLoadNextPage. The default onLoadNextPage does nothing, so loading
 * happens only when it is overridden.
 */
package com.seltarix.icm.icmapp.control;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 列表停止滚动且最后一项可见时，通过 onLoadNextPage 通知加载下一页
 */
public class RecyclerOnScrollListener extends RecyclerView.OnScrollListener implements OnListLoadNextPageListener {
    /**
     * Updated only while a LinearLayoutManager is set; with other managers it stays at its last
     * value, initially 0.
     */
    private int lastVisibleItemPosition;

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            lastVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Needs a layout manager; an empty list never triggers. E.g. with 20 items, idle with last
        // visible index 19 meets 19 ≥ 19 and loads.
        if (newState == RecyclerView.SCROLL_STATE_IDLE && layoutManager.getChildCount() > 0
                && lastVisibleItemPosition >= layoutManager.getItemCount() - 1) {
            onLoadNextPage(recyclerView);
        }
    }

    /**
     * No-op by default; override it to fetch the next page.
     */
    @Override
    public void onLoadNextPage(View view) {
    }
}
