/*
 * Offers static DESede encrypt and decrypt calls that look up a DesEdeHsm implementation through
 * EncFactory on each call and forward every argument unchanged. The class holds no state. The key
 * travels as a plain Object and the mode, session-key type and padding travel as enums, so their
 * interpretation belongs entirely to the implementation. Results and exceptions pass straight back
 * to the caller.
 */
package com.seltarix.enc.hsm;

import com.seltarix.enc.hsm.enums.AlgonrithMode;
import com.seltarix.enc.hsm.enums.PaddingType;
import com.seltarix.enc.hsm.enums.SessionKeyType;
import com.seltarix.enc.hsm.inte.DesEdeHsm;
import com.seltarix.enc.hsm.util.EncFactory;

public class DesEdeHsmUtil {


    /**
     * Delegates to DesEdeHsm.encrypt. The returned array is whatever that call yields, and no
     * length, padding or null checks happen in this method.
     */
    public static byte[] encrypt(
                                  AlgonrithMode preWorkKeyByte,
                                  Object keyByte,
                                  byte[] deriveFactorByte,
                                  SessionKeyType sessionKeyKeyByte,
                                  byte[] sessionFactos,
                                  PaddingType sxandPaddingMode,
                                  byte[] clearByte,
                                  byte[] initVector) throws Exception {
        // Fetching the implementation per call means a different instance from EncFactory is
        // picked up without changing this class.
        DesEdeHsm util = EncFactory.<DesEdeHsm>getInstance(DesEdeHsm.class);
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
     * Same parameter list and order as encrypt. Only the target method on DesEdeHsm differs, so
     * argument handling stays identical in both directions.
     */
    public static byte[] decrypt(
                                  AlgonrithMode preWorkKeyByte,
                                  Object keyByte,
                                  byte[] deriveFactorByte,
                                  SessionKeyType sessionKeyKeyByte,
                                  byte[] sessionFactos,
                                  PaddingType sxandPaddingMode,
                                  byte[] clearByte,
                                  byte[] initVector) throws Exception {
        DesEdeHsm util = EncFactory.<DesEdeHsm>getInstance(DesEdeHsm.class);
        return util.decrypt(preWorkKeyByte,
                keyByte,
                deriveFactorByte,
                sessionKeyKeyByte,
                sessionFactos,
                sxandPaddingMode,
                clearByte,
                initVector);
    }
}
