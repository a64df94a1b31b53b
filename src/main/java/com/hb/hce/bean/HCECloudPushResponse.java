/*
 * Cloud push registration response returning a cloudPushId, with a check that the ID is present.
 */
package com.hb.hce.bean;

import android.text.TextUtils;

/**
 * 云推送业务Response
 */
public class HCECloudPushResponse extends Response {
    public HCECloudPushRegistration hceCloudPushRegistration;

    public static final class HCECloudPushRegistration {
        /**
         * 云端推送ID
         */
        public String cloudPushId;
    }

    /**
     * Fails on a null payload or an empty cloudPushId; this ID is the only value inspected.
     */
    public boolean validateData() {
        boolean result = false;
        if (hceCloudPushRegistration != null) {
            if (!TextUtils.isEmpty(hceCloudPushRegistration.cloudPushId)) {
                result = true;
            }
        }
        return result;
    }
}
