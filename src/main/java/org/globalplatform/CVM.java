package org.globalplatform;

import javacard.framework.Shareable;

/**
 * GlobalPlatform cardholder verification method.
 */
public interface CVM extends Shareable {

	boolean isActive();

	boolean isSubmitted();

	boolean isVerified();

	boolean isBlocked();

	byte getTriesRemaining();

	boolean update(byte[] baBuffer, short sOffset, byte bLength, byte bFormat);

	boolean resetState();

	boolean blockState();

	boolean resetAndUnblockState();

	boolean setTryLimit(byte bTryLimit);

	short verify(byte[] baBuffer, short sOffset, byte bLength, byte bFormat);
}
