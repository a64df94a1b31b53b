/*
 * Wraps another RecyclerView adapter and places header views before its items and footer views
 * after them. Positions fall into three ranges: headers first, then the inner items shifted by the
 * header count, then footers. Headers and footers get view types from reserved ranges near
 * Integer.MIN_VALUE, and their holders only wrap the stored view; all other types are passed to
 * the inner adapter. The inner adapter's change events are forwarded with positions shifted by the
 * header count.
 */
package com.seltarix.icm.icmapp.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;

/**
 * 给 RecyclerView 的适配器加上头部与底部视图：头部在内层适配器的项之前，底部在其后
 */
public class HeaderAndFooterRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Header i gets TYPE_HEADER + i and footer j gets TYPE_FOOTER + j; the two ranges stay apart
     * only while there are fewer than 1000 headers, and inner view types must not fall inside
     * them.
     */
    private static final int TYPE_HEADER = Integer.MIN_VALUE;
    private static final int TYPE_FOOTER = Integer.MIN_VALUE + 1000;

    private final RecyclerView.Adapter<RecyclerView.ViewHolder> mInnerAdapter;
    private final ArrayList<View> mHeaderViews = new ArrayList<View>();
    private final ArrayList<View> mFooterViews = new ArrayList<View>();

    /**
     * Re-announces the inner adapter's changes on this adapter, adding the header count so they
     * point at the shifted positions.
     */
    private final RecyclerView.AdapterDataObserver mDataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            notifyItemRangeChanged(positionStart + getHeaderViewsCount(), itemCount);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            notifyItemRangeInserted(positionStart + getHeaderViewsCount(), itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            notifyItemRangeRemoved(positionStart + getHeaderViewsCount(), itemCount);
        }
    };

    @SuppressWarnings("unchecked")
    public HeaderAndFooterRecyclerViewAdapter(RecyclerView.Adapter<? extends RecyclerView.ViewHolder> innerAdapter) {
        mInnerAdapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) innerAdapter;
        // Registered once, so the wrapper hears every change the inner adapter announces.
        mInnerAdapter.registerAdapterDataObserver(mDataObserver);
    }

    public RecyclerView.Adapter<RecyclerView.ViewHolder> getInnerAdapter() {
        return mInnerAdapter;
    }

    public void addHeaderView(View header) {
        mHeaderViews.add(header);
        // A full refresh, because a new header shifts every later position.
        notifyDataSetChanged();
    }

    public void addFooterView(View footer) {
        mFooterViews.add(footer);
        notifyDataSetChanged();
    }

    public View getFooterView() {
        // Only the first footer is returned, or null when there is none.
        return mFooterViews.isEmpty() ? null : mFooterViews.get(0);
    }

    public int getHeaderViewsCount() {
        return mHeaderViews.size();
    }

    public int getFooterViewsCount() {
        return mFooterViews.size();
    }

    @Override
    public int getItemCount() {
        return getHeaderViewsCount() + mInnerAdapter.getItemCount() + getFooterViewsCount();
    }

    @Override
    public int getItemViewType(int position) {
        // With 2 headers, 3 inner items and 1 footer: positions 0 and 1 give TYPE_HEADER and
        // TYPE_HEADER + 1, positions 2 to 4 take the inner types of items 0 to 2, and position 5
        // gives TYPE_FOOTER + 5 - 2 - 3 = TYPE_FOOTER.
        int inner = mInnerAdapter.getItemCount();
        if (position < getHeaderViewsCount()) {
            return TYPE_HEADER + position;
        } else if (position < getHeaderViewsCount() + inner) {
            return mInnerAdapter.getItemViewType(position - getHeaderViewsCount());
        }
        return TYPE_FOOTER + position - getHeaderViewsCount() - inner;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any type below TYPE_FOOTER plus the footer count is a header or footer; the type minus
        // its base is the index into the matching list.
        if (viewType < TYPE_FOOTER + mFooterViews.size()) {
            View v = viewType < TYPE_FOOTER ? mHeaderViews.get(viewType - TYPE_HEADER) : mFooterViews.get(viewType - TYPE_FOOTER);
            FrameLayout holder = new FrameLayout(parent.getContext());
            holder.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // A view can have only one parent, so it is detached from any earlier holder before
            // this new FrameLayout takes it.
            if (v.getParent() != null) {
                ((ViewGroup) v.getParent()).removeView(v);
            }
            holder.addView(v);
            return new RecyclerView.ViewHolder(holder) {
            };
        }
        return mInnerAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header and footer positions fall outside 0 to the inner count and are not bound; their
        // views show as stored.
        int p = position - getHeaderViewsCount();
        if (p >= 0 && p < mInnerAdapter.getItemCount()) {
            mInnerAdapter.onBindViewHolder(holder, p);
        }
    }
}
