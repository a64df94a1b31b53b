package com.seltarix.icm.icmapp.control.viewpagerindicator;

public interface IconPagerAdapter {
    /**
     * Get icon representing the page at <code>index</code> in the adapter.
     */
     int getIconResId(int index);

     /**
      * Number of pages; each index passed to getIconResId is expected to lie in 0 to getCount()
      * minus 1.
      */
     int getCount();
}
