/*
 * Drives the LoadingFooter kept as the footer of a HeaderAndFooterRecyclerViewAdapter: the full
 * setter creates it on demand and scrolls to the end, the short setter only updates one that
 * exists, and the getter reads it. Each method does nothing, or reports Normal, when the adapter
 * is of another type.
 */
package com.seltarix.icm.icmapp.util;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.seltarix.icm.icmapp.adapter.HeaderAndFooterRecyclerViewAdapter;
import com.seltarix.icm.icmapp.util.weight.LoadingFooter;

/**
 * 读写 RecyclerView(其适配器为 HeaderAndFooterRecyclerViewAdapter) 底部 LoadingFooter 的状态
 */
public class RecyclerViewStateUtils {

    /**
     * 设置底部状态；列表不足一页时不显示底部。网络错误时点击底部调用 errorListener。
     */
    public static void setFooterViewState(Activity instance, RecyclerView recyclerView, int pageSize,
                                          LoadingFooter.State state, View.OnClickListener errorListener) {
        // Skips work for a missing or finishing Activity, since a new footer view would be built
        // from it.
        if (instance == null || instance.isFinishing()) {
            return;
        }
        RecyclerView.Adapter<?> outer = recyclerView.getAdapter();
        if (!(outer instanceof HeaderAndFooterRecyclerViewAdapter)) {
            return;
        }
        HeaderAndFooterRecyclerViewAdapter adapter = (HeaderAndFooterRecyclerViewAdapter) outer;
        // Counts items of the wrapped adapter only; with pageSize 10 and 7 items no footer is
        // added or changed.
        if (adapter.getInnerAdapter().getItemCount() < pageSize) {
            return;
        }
        // Assumes any footer already set is a LoadingFooter; another view type would throw
        // ClassCastException.
        LoadingFooter footer = (LoadingFooter) adapter.getFooterView();
        if (footer == null) {
            footer = new LoadingFooter(instance);
            adapter.addFooterView(footer);
        }
        footer.setState(state);
        // In every other state the listener is cleared, so a stale retry handler cannot fire.
        footer.setOnClickListener(state == LoadingFooter.State.NetWorkError ? errorListener : null);
        recyclerView.scrollToPosition(adapter.getItemCount() - 1);
    }

    /** 只改已有底部的状态 */
    public static void setFooterViewState(RecyclerView recyclerView, LoadingFooter.State state) {
        RecyclerView.Adapter<?> outer = recyclerView.getAdapter();
        if (outer instanceof HeaderAndFooterRecyclerViewAdapter
                && ((HeaderAndFooterRecyclerViewAdapter) outer).getFooterView() != null) {
            ((LoadingFooter) ((HeaderAndFooterRecyclerViewAdapter) outer).getFooterView()).setState(state);
        }
    }

    public static LoadingFooter.State getFooterViewState(RecyclerView recyclerView) {
        RecyclerView.Adapter<?> outer = recyclerView.getAdapter();
        if (outer instanceof HeaderAndFooterRecyclerViewAdapter
                && ((HeaderAndFooterRecyclerViewAdapter) outer).getFooterView() != null) {
            return ((LoadingFooter) ((HeaderAndFooterRecyclerViewAdapter) outer).getFooterView()).getState();
        }
        return LoadingFooter.State.Normal;
    }
}
