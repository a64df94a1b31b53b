/*
 * Maps a transformation byte to the matching cipher or signature class after a permission check
 * through cryptoControl. The request constants are one-based codes for the kind of request;
 * cryptoControl permits every request except PKI, which it restricts to key element lengths
 * through checkKeyElement. Transformations that match no branch end in NO_SUCH_ALGORITHM.
 */
package com.seltarix.javacardx.crypto;

import javacard.security.CryptoException;
import javacard.security.MessageDigest;
import javacard.security.Signature;

public class FactoryCrypto {
    public static final byte FC_CI = 4 + 1;
    public static final byte FC_SI = 5 + 1;
    public static final byte KB_AK = 7 + 1;
    public static final byte KB_PK = 2 + 1;
    public static final byte KB_SK = 1 + 1;
    public static final byte OBKG = 0 + 1;
    public static final byte PKI = 6 + 1;
    public static final byte RD = 3 + 1;

    /**
     * Package-private constructor; every member is static.
     */
    FactoryCrypto() {
    }

    /**
     * Values below 5, negatives included, give CipherCBC; 5 to 8 give CipherECB; 13 and 14 give
     * the AES classes; every other value gives CipherRSA.
     */
    public static javacardx.crypto.Cipher getInstanceCipher(byte transformation,  boolean externalAccess ) {
        if (cryptoControl(FC_CI, transformation, (short)0)) {
            if (transformation < 5) {
                return new CipherCBC(transformation, externalAccess);
            }else if(transformation < 9){
                return new CipherECB(transformation, externalAccess);
            }else if(transformation == 13){
                return new CipherAESCBC(transformation, externalAccess);
            }else if(transformation == 14){
                return new CipherAESECB(transformation, externalAccess);
            }else {
                return new CipherRSA(transformation);
            }
        }else {
            CryptoException.throwIt(CryptoException.NO_SUCH_ALGORITHM);
        }
        return null;
    }

    public static Signature getInstanceSignature(byte transformation, boolean externalAccess) {
        if (cryptoControl(FC_SI, transformation, (short)0)) {

            // ALG_AES_MAC_128_NOPAD is greater than ALG_RSA_SHA_ISO9796, so its test must come
            // before the greater-than branch, which would otherwise route it to SignatureRSA.
            if ((transformation < Signature.ALG_RSA_SHA_ISO9796) || (transformation == 19) || (transformation == 20)) {
                return new SignatureDES(transformation, externalAccess);
            }else if(transformation == Signature.ALG_AES_MAC_128_NOPAD){
                return new SignatureAES(transformation,externalAccess);
            }
            else if (transformation > Signature.ALG_RSA_SHA_ISO9796) {
                return new SignatureRSA(transformation, externalAccess);
            }
            else if (transformation == Signature.ALG_RSA_SHA_ISO9796) {
                return new SignatureRSA9796(transformation, externalAccess);
            }
        }
        CryptoException.throwIt(CryptoException.NO_SUCH_ALGORITHM);
        return null;
    }
    
    /**
     * Same routing with the literal bound 9 and request code 6 (FC_SI), except that RSA signatures
     * are built with the supplied digest and baSHA.
     */
    public static Signature getInstanceSignature(byte transformation, boolean externalAccess,MessageDigest oMD,byte[] baSHA) {
        	if (cryptoControl((byte) 6, transformation, (short) 0)) {
        		if (transformation < 9 || transformation == 19  || transformation == 20) {
        			return new SignatureDES(transformation, externalAccess);
        		}else if(transformation == Signature.ALG_AES_MAC_128_NOPAD){
        			return new SignatureAES(transformation,externalAccess);
        		}else if (transformation > Signature.ALG_RSA_SHA_ISO9796) {
                    return new SignatureRSA(transformation, oMD, baSHA);
                } else if (transformation == Signature.ALG_RSA_SHA_ISO9796) {
                    return new SignatureRSA9796(transformation, externalAccess);
                }
            }
            CryptoException.throwIt(CryptoException.NO_SUCH_ALGORITHM);
            return null;
        }
    
        /**
         * A length must be at least 1; types below 6 allow up to 128 and others up to 256.
         * Example: length 200 passes for type 6 but fails for type 2.
         */
        static boolean checkKeyElement(short length, short type)
        {
            return (length >= 1) && 
                    (type < 6 ? length <= 128 : length <= 256);
        }
    
        /**
         * Only PKI can be refused; every other request code, known or not, returns true.
         */
        public static boolean cryptoControl(byte request, short param1, short param2) {
        	boolean bOk = true;
        	switch(request){
	        	case FC_CI:
	        	case FC_SI:
	        	case KB_SK:
	        	case KB_PK:
	        	case RD:
	        	case OBKG:
	        		break;
	        	case PKI:
	        		bOk = FactoryCrypto.checkKeyElement(param1, param2);
	        		break;
	        	case KB_AK:
	        		break;
	        	default:
	        		break;
        	}
            return bOk;
        }
    
    
}
