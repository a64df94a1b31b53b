package webkit;

import android.util.Log;

/**
 * webkit 包的日志
 */
public class LogUtil {
    private static final String TAG = "webkit";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }
}
