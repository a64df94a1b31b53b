package com.seltarix.icm.icmapp.control.wheel.widget.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * View-based wheel adapter; views may be recycled, so getItem and getEmptyItem should reuse
 * convertView when it is not null.
 */
public interface WheelViewAdapter {
    /**
     * Gets items count
     *
     * @return the count of wheel items
     */
    int getItemsCount();

    /**
     * Get a View that displays an item in the given position
     *
     * @param position    the position of item whose view we want
     * @param convertView the old view to reuse if possible
     * @param parent      the parent that this view will eventually be attached to
     * @return the view of item in given position
     */
    View getItem(int position, View convertView, ViewGroup parent);

    /**
     * Get a View that displays the given empty item
     *
     * @param convertView the old view to reuse if possible
     * @param parent      parent that this view will eventually be attached
     * @return view of empty view
     */
    View getEmptyItem(View convertView, ViewGroup parent);

    /**
     * Register an observer that is called when changes happen to the data used by this adapter.
     *
     * @param observer the observer to be registered
     */
    void registerDataSetObserver(DataSetObserver observer);

    /**
     * Unregister an observer that has previously been registered with this adapter via {@link #registerDataSetObserver}.
     *
     * @param observer the observer to be unregistered.
     */
    void unregisterDataSetObserver(DataSetObserver observer);
}
