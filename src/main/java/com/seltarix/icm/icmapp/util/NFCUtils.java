/*
 * Checks NFC through the default adapter: a null adapter means no NFC hardware, and isNFCOpen also
 * requires it to be enabled.
 */
package com.seltarix.icm.icmapp.util;

import android.content.Context;
import android.nfc.NfcAdapter;

/**
 * NFC可用性判断
 */
public class NFCUtils {

    public static boolean isNFCSupported(Context context) {
        return NfcAdapter.getDefaultAdapter(context) != null;
    }

    public static boolean isNFCOpen(Context context) {
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(context);
        return adapter != null && adapter.isEnabled();
    }
}
