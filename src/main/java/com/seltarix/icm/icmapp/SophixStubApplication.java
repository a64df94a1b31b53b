package com.seltarix.icm.icmapp;

/**
 * Hot-fix (Sophix) hook of the app: the screen that can show patch messages sets
 * msgDisplayListener, and patch load reports are handed to it.
 */
public class SophixStubApplication {

    public interface MsgDisplayListener {
        void handle(String msg);
    }

    /**
     * Null when no screen is listening; callers must check before calling handle.
     */
    public static MsgDisplayListener msgDisplayListener = null;
}
