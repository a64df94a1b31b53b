/*
 * Digest choices; constant names combine into signature names like SHA1withRSA.
 */
package com.seltarix.enc.util.enums;

public enum Hash {
	MD5,
    SHA1;
}
