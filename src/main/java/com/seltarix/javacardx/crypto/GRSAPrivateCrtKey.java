/*
 * RSA CRT private key that stores P, Q, DP1, DQ1 and PQ as tagged records through the parent's
 * setParam and getParam, each with its own state bit. The inherited isInitialized returns true
 * only once all five bits, summing to 31, are set. setP and setQ also build modulusSize, which
 * getLength returns, from the lengths they store.
 */
package com.seltarix.javacardx.crypto;

import javacard.security.CryptoException;
import javacard.security.RSAPrivateCrtKey;

public class GRSAPrivateCrtKey extends GRSAModExpKey implements RSAPrivateCrtKey {

    public static final byte PARAMETER_P = (byte) 0x01;
    private static final byte P_INITIALIZED = (byte) 1;

    public static final byte PARAMETER_Q = (byte) 0x02;
    private static final byte Q_INITIALIZED = (byte) 2;

    public static final byte PARAMETER_DP1 = (byte) 0x03;
    private static final byte DP1_INITIALIZED = (byte) 4;

    public static final byte PARAMETER_DQ1 = (byte) 0x04;
    private static final byte DQ1_INITIALIZED = (byte) 8;

    public static final byte PARAMETER_PQ = (byte) 0x05;
    private static final byte PQ_INITIALIZED = (byte) 16;

    private static final byte INITIALIZED = P_INITIALIZED | Q_INITIALIZED
            | DP1_INITIALIZED | DQ1_INITIALIZED | PQ_INITIALIZED;

    public GRSAPrivateCrtKey(short keyLength) throws CryptoException {
        // PARAMETER_MODULUS keeps the parent constructor from allocating value. It also stores
        // keyLength / 16, i.e. half the modulus in bytes, in info.
        super(keyLength, PARAMETER_MODULUS);
        short bufferSize = 2;
        short lengthInBytes = (short) (keyLength >> 4);
        // Five records, each sized for half the modulus plus six header bytes, plus two checksum
        // bytes: 1024 bits gives 2 + (64 + 6) * 5 = 352.
        bufferSize = (short) (bufferSize + ((short) (lengthInBytes + TAG_AND_LENGTH + TAG_AND_LENGTH) * 5));

        value = new byte[bufferSize];
    }

    private void setModulusSize(short paramLen) {
        // Example: a 64-byte P sets 64, and a following 64-byte Q gives 128. A 65-byte first value
        // followed by 64 gives 129, rounded down to 128.
        if (modulusSize == 0) {
            modulusSize = paramLen;
        } else {
            //第一次直接初始化modulusSize，之后将累加的长度向下取偶数
            modulusSize = (short) (((short) (modulusSize + paramLen) >> 1) << 1);
        }
    }

    public void setP(byte[] p, short pOffset, short pLength)
            throws RuntimeException {
        // Negative lengths are rejected before anything is written; each of the other setters has
        // the same check.
        if (pLength < 0)
            CryptoException.throwIt(CryptoException.ILLEGAL_VALUE);
        setModulusSize(
                setParam(p, pOffset, pLength, PARAMETER_P, P_INITIALIZED));
    }

    public void setQ(byte[] q, short qOffset, short qLength)
            throws RuntimeException {
        if (qLength < 0)
            CryptoException.throwIt(CryptoException.ILLEGAL_VALUE);
        setModulusSize(
                setParam(q, qOffset, qLength, PARAMETER_Q, Q_INITIALIZED));
    }

    public void setDP1(byte[] dp1, short dp1Offset, short dp1Length)
            throws RuntimeException {
        if (dp1Length < 0)
            CryptoException.throwIt(CryptoException.ILLEGAL_VALUE);
        // DP1, DQ1 and PQ leave modulusSize unchanged.
        setParam(dp1, dp1Offset, dp1Length, PARAMETER_DP1, DP1_INITIALIZED);
    }

    public void setDQ1(byte[] dq1, short dq1Offset, short dq1Length)
            throws RuntimeException {
        if (dq1Length < 0)
            CryptoException.throwIt(CryptoException.ILLEGAL_VALUE);
        setParam(dq1, dq1Offset, dq1Length, PARAMETER_DQ1, DQ1_INITIALIZED);
    }

    public void setPQ(byte[] pq, short pqOffset, short pqLength)
            throws RuntimeException {
        if (pqLength < 0)
            CryptoException.throwIt(CryptoException.ILLEGAL_VALUE);
        setParam(pq, pqOffset, pqLength, PARAMETER_PQ, PQ_INITIALIZED);
    }

    public short getP(byte[] buf, short off) {
        // Each getter throws UNINITIALIZED_KEY unless its own bit is set; the other parameters
        // need not be set.
        return getParam(buf, off, PARAMETER_P, P_INITIALIZED);
    }

    public short getQ(byte[] buf, short off) {
        return getParam(buf, off, PARAMETER_Q, Q_INITIALIZED);
    }

    public short getDP1(byte[] buf, short off) {
        return getParam(buf, off, PARAMETER_DP1, DP1_INITIALIZED);
    }

    public short getDQ1(byte[] buf, short off) {
        return getParam(buf, off, PARAMETER_DQ1, DQ1_INITIALIZED);
    }

    public short getPQ(byte[] buf, short off) {
        return getParam(buf, off, PARAMETER_PQ, PQ_INITIALIZED);
    }

}
