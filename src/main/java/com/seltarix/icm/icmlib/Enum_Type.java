/*
 * Shared constants for key usage, certificate kind and RSA key half; BankBase takes ALLCERT as its
 * default certType.
 */
package com.seltarix.icm.icmlib;

public interface Enum_Type {

	public final static byte AT_EXCHANGE = 0x00;
	public final static byte AT_SIGN = 0x01;
	public final static int RSACERT = 0;
	public final static int SMCERT = 1;
	public final static int ALLCERT = 2;
	public final static byte RSA_PUBLIC = 0x00;
	public final static byte RSA_PRIVATE = 0x01;

}
