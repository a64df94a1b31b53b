/*
 * Lists the screen states: on, off and user present.
 */
package com.hb.hce.util.pbocutil;

public enum ScreenState {
    SCREEN_ON,
    SCREEN_OFF,
    USER_PRESENT
}
