package com.seltarix.icm.icmapp.control;

import android.content.Context;
import android.util.AttributeSet;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Trade list with sticky section headers: the open-source StickyListHeadersListView
 * (se.emilsjolander:stickylistheaders) under the app's own name; it takes a TradeListHeadersAdapter.
 */
public class TradeListHeadersListView extends StickyListHeadersListView {

    public TradeListHeadersListView(Context context) {
        super(context);
    }

    /**
     * Used for XML inflation. There is no three-argument constructor, so a default style cannot be
     * passed in.
     */
    public TradeListHeadersListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
