/*
 * Provides static single-DES encrypt and decrypt methods. Each asks EncFactory for a DesHsm
 * implementation and passes the caller's arguments through in their original order. No fields are
 * kept, so concurrent callers share nothing at this level. Every failure, including one from the
 * factory lookup, is thrown to the caller as is.
 */
package com.seltarix.enc.hsm;

import com.seltarix.enc.hsm.enums.AlgonrithMode;
import com.seltarix.enc.hsm.enums.PaddingType;
import com.seltarix.enc.hsm.enums.SessionKeyType;
import com.seltarix.enc.hsm.inte.DesHsm;
import com.seltarix.enc.hsm.util.EncFactory;

public class DesHsmUtil {

    /**
     * Forwards to DesHsm.encrypt and returns its result untouched. Null or empty inputs are not
     * screened here.
     */
    public static byte[] encrypt(AlgonrithMode preWorkKeyByte,
                                 Object keyByte,
                                 byte[] deriveFactorByte,
                                 SessionKeyType sessionKeyKeyByte,
                                 byte[] sessionFactos,
                                 PaddingType sxandPaddingMode,
                                 byte[] clearByte,
                                 byte[] initVector) throws Exception {
        // The lookup happens inside the method, so each call goes through EncFactory again.
        DesHsm util = EncFactory.<DesHsm>getInstance(DesHsm.class);
        return util.encrypt(preWorkKeyByte,
                keyByte,
                deriveFactorByte,
                sessionKeyKeyByte,
                sessionFactos,
                sxandPaddingMode,
                clearByte,
                initVector);
    }


    /**
     * Counterpart of encrypt with an identical parameter order. The bytes given as clearByte are
     * passed unchanged to DesHsm.decrypt.
     */
    public static byte[] decrypt(AlgonrithMode preWorkKeyByte,
                                 Object keyByte,
                                 byte[] deriveFactorByte,
                                 SessionKeyType sessionKeyKeyByte,
                                 byte[] sessionFactos,
                                 PaddingType sxandPaddingMode,
                                 byte[] clearByte,
                                 byte[] initVector) throws Exception {
        DesHsm util = EncFactory.<DesHsm>getInstance(DesHsm.class);
        return util.decrypt(preWorkKeyByte, keyByte,
                deriveFactorByte,
                sessionKeyKeyByte,
                sessionFactos,
                sxandPaddingMode,
                clearByte,
                initVector);
    }
}
