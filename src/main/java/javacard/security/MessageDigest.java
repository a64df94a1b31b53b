/*
 * Abstract hash engine with a static factory: getInstance builds a MessageDigestPK for algorithm 1
 * (SHA) or 2 (MD5), and subclasses supply the update, doFinal, reset and length methods.
 */
package javacard.security;

import com.seltarix.javacardx.crypto.MessageDigestPK;

public abstract class MessageDigest {
    public static final byte ALG_MD5 = 2;
    public static final byte ALG_RIPEMD160 = 3;
    public static final byte ALG_SHA = 1;
    public static final byte LENGTH_MD5 = 16;
    public static final byte LENGTH_SHA = 20;
    
    public static final MessageDigest getInstance(byte algorithm, boolean externalAccess) throws CryptoException {
    	MessageDigest messageDigest = null;
        // Only the SHA and MD5 codes are accepted; RIPEMD160 (3) and any other value lead to
        // CryptoException.NO_SUCH_ALGORITHM.
        if (algorithm == 1 || algorithm == 2) {
        	messageDigest = new MessageDigestPK(algorithm, externalAccess);
        } else {
            CryptoException.throwIt(CryptoException.NO_SUCH_ALGORITHM);
        }
        return messageDigest;
    }
    
    protected MessageDigest() {
    }
    
    public abstract short doFinal(byte[] inBuff, short inOffset, short inLength, byte[] outBuff, short outOffset);
    
    public abstract byte getAlgorithm();
    
    public abstract byte getLength();
    
    public abstract void reset();
    
    public abstract void update(byte[] inBuff, short inOffset, short inLength);
}
