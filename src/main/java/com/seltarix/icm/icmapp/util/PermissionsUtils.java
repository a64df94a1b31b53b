/*
 * Keeps one shared instance holding the callback of the latest request. chekPermissions answers at
 * once when the platform is below API 23 or every permission is already granted. Otherwise it
 * requests only the missing ones, and the Activity must pass its own onRequestPermissionsResult to
 * this object to get the answer.
 */
package com.seltarix.icm.icmapp.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限：全部已授予时直接回调passPermissons，否则申请，结果在onRequestPermissionsResult中回调
 */
public class PermissionsUtils {
    private static final int REQUEST_CODE = 100;
    private static PermissionsUtils instance;
    private IPermissionsResult result;

    public interface IPermissionsResult {
        void passPermissons();

        void forbitPermissons();
    }

    public static synchronized PermissionsUtils getInstance() {
        if (instance == null) {
            instance = new PermissionsUtils();
        }
        return instance;
    }

    public void chekPermissions(Activity context, String[] permissions, IPermissionsResult permissionsResult) {
        // Stored before any check, so a newer call replaces the callback of a request still
        // waiting for its answer.
        result = permissionsResult;
        if (Build.VERSION.SDK_INT < 23) {
            permissionsResult.passPermissons();
            return;
        }
        List<String> needed = new ArrayList<String>();
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) {
                needed.add(p);
            }
        }
        if (needed.isEmpty()) {
            permissionsResult.passPermissons();
        } else {
            ActivityCompat.requestPermissions(context, needed.toArray(new String[needed.size()]), REQUEST_CODE);
        }
    }

    public void onRequestPermissionsResult(Activity context, int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE || result == null) {
            return;
        }
        IPermissionsResult r = result;
        // Cleared before calling back, so a repeated result is ignored and the callback may start
        // a new request.
        result = null;
        // An empty result array counts as denial, as does any single denied permission.
        if (grantResults == null || grantResults.length == 0) {
            r.forbitPermissons();
            return;
        }
        for (int g : grantResults) {
            if (g != PackageManager.PERMISSION_GRANTED) {
                r.forbitPermissons();
                return;
            }
        }
        r.passPermissons();
    }
}
