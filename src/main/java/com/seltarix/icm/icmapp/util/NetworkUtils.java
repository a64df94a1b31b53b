/*
 * Same result as InternetUtil.isNetWorking: true only when the active network is connected.
 */
package com.seltarix.icm.icmapp.util;

import android.content.Context;

/**
 * 网络是否正常
 */
public class NetworkUtils {

    public static boolean isConnectIsNomarl(Context context) {
        return InternetUtil.isNetWorking(context);
    }
}
