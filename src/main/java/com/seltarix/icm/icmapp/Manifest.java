/*
 * Holds the app's custom broadcast permission name as a constant.
 */
package com.seltarix.icm.icmapp;

public final class Manifest {
    public static final class permission {
        public static final String permission = "com.seltarix.icm.icmapp.broadcast.permission";
    }
}
