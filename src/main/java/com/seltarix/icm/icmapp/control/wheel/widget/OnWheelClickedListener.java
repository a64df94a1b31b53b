package com.seltarix.icm.icmapp.control.wheel.widget;

/**
 * Reports a tap on an item by its index in the adapter, not by its position on screen.
 */
public interface OnWheelClickedListener {
    /**
     * Callback method to be invoked when current item clicked
     *
     * @param wheel the wheel view
     * @param itemIndex the index of clicked item
     */
    void onItemClicked(WheelView wheel, int itemIndex);
}
