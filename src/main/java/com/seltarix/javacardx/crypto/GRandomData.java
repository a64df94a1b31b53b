/*
 * Fills caller buffers with bytes from one SecureRandom shared by all instances.
 */
package com.seltarix.javacardx.crypto;

import java.security.SecureRandom;

import javacard.security.CryptoException;
import javacard.security.RandomData;

public class GRandomData extends RandomData {
    private static final SecureRandom SECURE_RANDOM = new SecureRandom();
    byte algorithm;

    public GRandomData(byte algo) throws CryptoException {
        this.algorithm = algo;
    }

    @Override
    public void generateData(byte[] buffer, short offset, short length) {
        // Zero length is rejected. A negative length passes this check, and the loop below then
        // writes nothing.
        if (length == 0) {
            CryptoException.throwIt(CryptoException.ILLEGAL_VALUE);
        }

        makeRandom(buffer, offset, length, algorithm);
    }

    @Override
    public void setSeed(byte[] seedBuffer, short seedOffset, short seedLength) {
        byte b = seedBuffer[seedOffset];
        if (seedLength != 0) {
            b = seedBuffer[(short) (seedOffset + seedLength - 1)];
        }
    }

    public static void makeRandom(byte[] buffer, short offset, short length, byte algo) {
        for (short i = 0; i < length; i++) {
            // nextInt(256) gives 0..255, which the cast stores as the signed bytes -128..127.
            buffer[(short) (offset + i)] = (byte) SECURE_RANDOM.nextInt(256);
        }
    }
}
