/*
 * Converts dp and sp values to pixels from the display metrics, and reads the screen width in
 * pixels.
 */
package com.seltarix.icm.hcelib.util;

import android.content.Context;
import android.content.res.Resources;

/**
 * 尺寸换算
 */
public class DensityUtil {

    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before the int cast rounds non-negative values to the nearest pixel: 3 dp at
        // density 1.5 gives 4.5 + 0.5 = 5.0, so 5.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 按系统屏幕密度换算
     */
    public static int dip2px(float dpValue) {
        // Needs no Context, because it takes the density from the system resources instead of an
        // app Context.
        return (int) (dpValue * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int sp2px(Context context, float spValue) {
        // scaledDensity includes the user's font-size setting, so sp sizes follow it.
        return (int) (spValue * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    public static int getScreenWidthNew(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
