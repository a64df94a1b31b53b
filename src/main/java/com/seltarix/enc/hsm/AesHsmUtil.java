/*
 * Exposes static AES encrypt and decrypt entry points. Each one obtains an AesHsm implementation
 * from EncFactory and hands it all eight arguments in the order received, without changing them.
 * The class has no fields, so calls share no state here and need no set-up or call order. Whether
 * the implementation is reused between calls depends on EncFactory. Exceptions from the factory or
 * from the implementation propagate to the caller through the throws Exception clause.
 */
package com.seltarix.enc.hsm;

import com.seltarix.enc.hsm.enums.AlgonrithMode;
import com.seltarix.enc.hsm.enums.PaddingType;
import com.seltarix.enc.hsm.enums.SessionKeyType;
import com.seltarix.enc.hsm.inte.AesHsm;
import com.seltarix.enc.hsm.util.EncFactory;

public class AesHsmUtil {


    /**
     * Returns exactly the array that AesHsm.encrypt produces. Nothing is validated here, so null
     * arrays or enums reach the implementation as given.
     */
    public static byte[] encrypt(
                                  AlgonrithMode preWorkKeyByte,
                                 Object keyByte,
                                  byte[] deriveFactorByte,
                                 SessionKeyType sessionKeyKeyByte,
                                 byte[] sessionFactos,
                                 PaddingType sxandPaddingMode,
                                 byte[] clearByte,
                                 byte[] initVector
    ) throws Exception {
        // The implementation is requested again on every call rather than held in a field, so this
        // class never keeps a reference between calls.
        AesHsm util = EncFactory.<AesHsm>getInstance(AesHsm.class);
        return util.encrypt(
                 preWorkKeyByte,
                keyByte,
                 deriveFactorByte,
                 sessionKeyKeyByte,
                sessionFactos,
                sxandPaddingMode,
                 clearByte,
                initVector
        );
    }


    /**
     * Takes the same eight parameters in the same order as encrypt, so a caller can switch
     * direction by changing only the method name.
     */
    public static byte[] decrypt(
                                  AlgonrithMode preWorkKeyByte,
                                  Object keyByte,
                                  byte[] deriveFactorByte,
                                  SessionKeyType sessionKeyKeyByte,
                                  byte[] sessionFactos,
                                  PaddingType sxandPaddingMode,
                                  byte[] clearByte,
                                  byte[] initVector
    ) throws Exception {
        AesHsm util = EncFactory.<AesHsm>getInstance(AesHsm.class);
        return util.decrypt(
                preWorkKeyByte,
                keyByte,
                deriveFactorByte,
                sessionKeyKeyByte,
                sessionFactos,
                sxandPaddingMode,
                clearByte,
                initVector
        );
    }



}
