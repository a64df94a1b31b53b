/*
 * Static settings holder in which maxLength is the only public field.
 */
package com.seltarix.bluetooth.protocol;


public final class Settings2 {

    
    private static boolean debugEnabled = true;

 
    private static boolean verbose = false;

 
    private static boolean traceEnabled = false;

    private static boolean strictMode = false;

    private static int timeoutMs;

    private static int retryCount;

    public static int maxLength = 10;
}
