/*
 * Wraps key generation and key export operations as static methods. Each one obtains a
 * KeyGeneratorHsm from EncFactory and forwards its arguments in the same order. Several methods
 * return a List of byte arrays whose element count and order are set by the implementation, not
 * here. The protection key appears as an Object paired with a KeyType, so one method signature
 * serves whatever key forms the implementation accepts. No state is shared between methods and no
 * call order is required.
 */
package com.seltarix.enc.hsm;

import com.seltarix.enc.hsm.enums.Algonrith;
import com.seltarix.enc.hsm.enums.KeyType;
import com.seltarix.enc.hsm.inte.KeyGeneratorHsm;
import com.seltarix.enc.hsm.util.EncFactory;

import java.util.List;

public class KeyGeneratorHsmUtil {


    /**
     * Passes the source key, derive factor and protection key straight to deriveKey and returns
     * its list unchanged.
     */
    public static List<byte[]> deriveKey(Object srcKeyID,
                                         KeyType srcKeyType,
                                         byte[] deriveFactor,
                                         Object protectionKeyID,
                                         KeyType protectionKeyType) throws Exception {
        KeyGeneratorHsm util = EncFactory.<KeyGeneratorHsm>getInstance(KeyGeneratorHsm.class);
        return util.deriveKey(srcKeyID, srcKeyType, deriveFactor, protectionKeyID, protectionKeyType);
    }


    /**
     * Returns the generated key bytes exactly as symKeyGenerate produces them for the given
     * Algonrith value.
     */
    public static byte[] symKeyGenerate(Algonrith algonrith) throws Exception {
        KeyGeneratorHsm util = EncFactory.<KeyGeneratorHsm>getInstance(KeyGeneratorHsm.class);
        return util.symKeyGenerate(algonrith);
    }


    /**
     * moduleLength and exponent are boxed Integers, and this method passes them through without
     * unboxing. A null therefore reaches the implementation rather than failing here.
     */
    public static List<byte[]> exportRsaKeyPair(Integer moduleLength, Integer exponent,
                                                Object protectionKeyID, KeyType protectionKeyType,
                                                byte[] deriveFactor) throws Exception {
        KeyGeneratorHsm util = EncFactory.<KeyGeneratorHsm>getInstance(KeyGeneratorHsm.class);
        return util.exportRsaKeyPair(moduleLength, exponent, protectionKeyID, protectionKeyType,
                deriveFactor
        );
    }

    /**
     * Same size parameters as exportRsaKeyPair, but with no protection key or derive factor.
     */
    public static List<byte[]> generateRsaKeyPair(Integer moduleLength, Integer exponent) throws Exception {
        KeyGeneratorHsm util = EncFactory.<KeyGeneratorHsm>getInstance(KeyGeneratorHsm.class);
        return util.generateRsaKeyPair(moduleLength, exponent);
    }


    /**
     * Takes no arguments, so every parameter choice belongs to the implementation.
     */
    public static List<byte[]> generateSM2Keypair() throws Exception {
        KeyGeneratorHsm util = EncFactory.<KeyGeneratorHsm>getInstance(KeyGeneratorHsm.class);
        return util.generateSM2Keypair();
    }

    /**
     * The SM2 counterpart of exportRsaKeyPair, taking only the protection key, its type and the
     * derive factor.
     */
    public static List<byte[]> exportSM2KeyPair(Object protectionKeyID, KeyType protectionKeyType,
                                                byte[] deriveFactor) throws Exception {
        KeyGeneratorHsm util = EncFactory.<KeyGeneratorHsm>getInstance(KeyGeneratorHsm.class);
        return util.exportSM2KeyPair(protectionKeyID, protectionKeyType, deriveFactor

        );
    }

}
