/*
 * Padding choices named as in JCA transformations: PKCS5Padding or NoPadding.
 */
package com.seltarix.enc.util.enums;

public enum Padding {
	PKCS5Padding,
    NoPadding;
}
