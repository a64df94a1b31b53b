/*
 * Block cipher algorithm names: DES, triple DES (DESede) and AES.
 */
package com.seltarix.enc.util.enums;

public enum Arithmetic {
    DES,
    DESede,
    AES;
}
