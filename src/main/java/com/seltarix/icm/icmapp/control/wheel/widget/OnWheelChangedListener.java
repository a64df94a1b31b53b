package com.seltarix.icm.icmapp.control.wheel.widget;

/**
 * Fired when the wheel's current item changes, with both indices so a listener can tell which way
 * it moved.
 */
public interface OnWheelChangedListener {
    /**
     * Callback method to be invoked when current item changed
     *
     * @param wheel    the wheel view whose state has changed
     * @param oldValue the old value of current item
     * @param newValue the new value of current item
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
