/*
 * Stand-in for the Sophix hot-fix SDK's entry point (com.taobao.sophix.SophixManager), which can't
 * be had here. A plain stand-in: a patch query finds no patch, and killProcessSafely ends the
 * app's process as the SDK does after a patch is loaded.
 */
package com.taobao.sophix;

import android.os.Process;
import android.util.Log;

public final class SophixManager {
    private static final SophixManager INSTANCE = new SophixManager();

    private SophixManager() {
    }

    public static SophixManager getInstance() {
        return INSTANCE;
    }

    /** Asks for a new patch: there is no patch server here, so none is found or loaded. */
    public void queryAndLoadNewPatch() {
        Log.i("Sophix", "queryAndLoadNewPatch: no new patch");
    }

    public void killProcessSafely() {
        Process.killProcess(Process.myPid());
    }
}
