/*
 * Joins ListAdapter with the sticky-header adapter contract so one adapter supplies both rows and
 * headers to a sticky-header list.
 */
package com.seltarix.icm.icmapp.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public interface TradeListHeadersAdapter extends ListAdapter, StickyListHeadersAdapter {
    View getHeaderView(int position, View convertView, ViewGroup parent);

    long getHeaderId(int position);

}
