/*
 * Two block cipher modes of operation, named CBC and ECB.
 */
package com.seltarix.enc.util.enums;

public enum FeedBack {
    CBC,
    ECB;
}
