package com.seltarix.icm.icmapp.control.dslv;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The pay-order list: the open-source DragSortListView (com.mobeta.android.dslv, served as
 * asia.ivity.android:drag-sort-listview) under the app's own name; DropListener and
 * setDropListener are its own.
 */
public class DragSortListView extends com.mobeta.android.dslv.DragSortListView {

    /**
     * This is the only constructor, so the view cannot be built in code from a Context alone.
     */
    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
