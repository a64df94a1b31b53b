/*
 * Abstract random generator: getInstance first asks FactoryCrypto whether the algorithm is
 * allowed, then returns a GRandomData that subclasses generateData and setSeed.
 */
package javacard.security;

import com.seltarix.javacardx.crypto.FactoryCrypto;
import com.seltarix.javacardx.crypto.GRandomData;

public abstract class RandomData {
    public static final byte ALG_PSEUDO_RANDOM = 1;
    public static final byte ALG_SECURE_RANDOM = 2;
    
    public static final RandomData getInstance(byte algorithm) throws CryptoException {
        // The algorithm code is widened to short and checked together with the fixed arguments 4
        // and 0; a false result raises NO_SUCH_ALGORITHM before any object is created.
        if (!FactoryCrypto.cryptoControl((byte) 4, (short) algorithm, (short) 0)) {
            CryptoException.throwIt(CryptoException.NO_SUCH_ALGORITHM);
        }
        return new GRandomData(algorithm);
    }
    
    protected RandomData() {
    }
    
    public abstract void generateData(byte[] buffer, short offset, short length);
    
    public abstract void setSeed(byte[] buffer, short offset, short length);
}
