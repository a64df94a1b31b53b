/*
 * Performs RSA through the platform's javax.crypto engine with a fixed key pair built in the
 * constructor from hex strings and public exponent 3. init only validates and records a key object
 * and a mode. update gathers input into a message buffer that is allocated on first use, and
 * doFinal processes either that buffer, with any final input appended, or its own input, after
 * length checks, through ComputeRSA. The key given to init supplies only the lengths used in the
 * checks and in the mode-2 return value; the provider cipher is keyed from the constructor's
 * specs.
 */
package com.seltarix.javacardx.crypto;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPublicKeySpec;

import javacard.framework.Util;
import javacard.security.CryptoException;
import javacard.security.Key;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;

public class CipherRSA extends javacardx.crypto.Cipher{
    private static final byte CIPHER = 2;
    protected GRSAModExpKey key;
    
    /**
     * The first two bytes hold the buffered byte count and the data follows from offset 2; it is
     * allocated once at keySize+2 and reused afterwards.
     */
    private byte[] message;
    /**
     * 1 or 2, as accepted by init; 2 selects private-key encryption in ComputeRSA.
     */
    private byte mode;
    private byte transformation;

    private RSAPrivateCrtKeySpec initPriKeySpec;
    private RSAPublicKeySpec initPubKeySpec;

    public CipherRSA(byte transformation) {
        this.transformation = transformation;
        //crt key 参数
        String crtCoefficientHex="RSA_CRT_COEFFICIENT_HEX_PLACEHOLDER";
        String dqHex="RSA_PRIME_EXPONENT_Q_HEX_PLACEHOLDER";
        String dpHex="RSA_PRIME_EXPONENT_P_HEX_PLACEHOLDER";
        String qHex="RSA_PRIME_Q_HEX_PLACEHOLDER";
        String pHex="RSA_PRIME_P_HEX_PLACEHOLDER";
        String modulusHex = "D0E7CDA1EDDCBBA46F5F655CCF4377FB7C76491DAC35F8E853532B7345B86EF87D0F45459BC25FF7AD7974276DBF0F7B22DC5863C66D0BB490BE8DE954729D7C43E526967558C1B3675594704094F87F224FF50BFCA25E020D8C2C2CABB0A4CC6E76DCCA1860B5B7858B67879AA7A6955960546B1EB21E747200E7A97E4B0AB7";
        String privateExponentHex = "RSA_PRIVATE_EXPONENT_HEX_PLACEHOLDER";

        BigInteger modulus = new BigInteger(modulusHex, 16);
        BigInteger privateExponent = new BigInteger(privateExponentHex, 16);

        BigInteger primeP = new BigInteger(pHex, 16);
        BigInteger primeQ = new BigInteger(qHex, 16);

        BigInteger primeExponentP = new BigInteger(dpHex, 16);
        BigInteger primeExponentQ = new BigInteger(dqHex, 16);
        BigInteger crtCoefficient = new BigInteger(crtCoefficientHex, 16);

        // Both specs share the modulus and the public exponent 3; the private spec also carries
        // the CRT values for the provider.
        initPriKeySpec = new RSAPrivateCrtKeySpec(modulus, new BigInteger("03"/*publicExponent*/, 16), privateExponent, primeP, primeQ, primeExponentP, primeExponentQ, crtCoefficient);

        //java端放入共钥
        initPubKeySpec = new RSAPublicKeySpec(modulus,new BigInteger("03", 16));
    }

    public byte getAlgorithm()
    {
        return transformation;
    }
    
    public void init(Key theKey, byte theMode)
        throws CryptoException
    {
        // By operator precedence, this rejects a key that is neither a GRSAModExpKey nor a
        // GRSAPrivateCrtKey, or any mode other than 1 or 2 (MODE_DECRYPT and MODE_ENCRYPT in
        // javacardx.crypto.Cipher).
        if(!(theKey instanceof GRSAModExpKey) && !(theKey instanceof GRSAPrivateCrtKey) || theMode != 1 && theMode != 2)
            CryptoException.throwIt(CryptoException.ILLEGAL_VALUE);
        if(!theKey.isInitialized())
            CryptoException.throwIt(CryptoException.UNINITIALIZED_KEY);
        mode = theMode;
        key = (GRSAModExpKey)theKey;
    }

    public void init(Key theKey, byte theMode, byte abyte0[], short bOff, short bLen)
        throws CryptoException
    {
        // Init with parameter bytes is not supported here and always throws.
        CryptoException.throwIt(CryptoException.ILLEGAL_VALUE);
    }

    /**
     * Checks that new_length more bytes fit next to the length bytes already held, within keySize;
     * mode 2 with transformation 10 reserves 11 more. Example: keySize 128, mode 2, transformation
     * 10, nothing stored: 117 passes because 117+11=128, while 118 throws ILLEGAL_USE. Returns
     * keySize for callers to size buffers.
     */
    protected short checks(short new_length, short length)
        throws CryptoException
    {
        if(key == null)
            CryptoException.throwIt(CryptoException.INVALID_INIT);
        if(!key.isInitialized())
            CryptoException.throwIt(CryptoException.UNINITIALIZED_KEY);
        short keySize = key.getLength();
        if((short)(new_length + (mode != 2 || transformation != 10 ? length : length + 11)) > keySize)
            CryptoException.throwIt(CryptoException.ILLEGAL_USE);
        return keySize;
    }

    public short update(byte[] inBuff, short inOffset, short inLength, byte[] outBuff, short outOffset)
        throws CryptoException
    {
        // Empty input leaves the buffer untouched; update never writes output, so it returns 0.
        if(inLength == 0)
            return 0;
        short messageSize;
        if(message == null)
        {
            // On the first call, the keySize from the check also sizes the buffer, with two extra
            // bytes for the count.
            messageSize = checks(inLength, (short)0);
            message = new byte[(short)(messageSize + 2)];
            messageSize = 0;
        } else
        {
            // Later calls check the new bytes against the count already stored.
            messageSize = GRSAModExpKey.GetShort(message, (short)0);
            checks(inLength, messageSize);
        }
        Util.arrayCopy(inBuff, inOffset, message, (short)(messageSize + 2), inLength);
        GRSAModExpKey.SetShort(message, (short)0, (short)(messageSize + inLength));
        return 0;
    }

    public short doFinal(byte[] input, short inOffset, short inLength, byte[] output, short outOffset)
        throws CryptoException
    {
        short keySize;
        // A non-zero stored count means update was used, so the final input is appended and the
        // whole buffer, read from offset 2, becomes the input.
        if(message != null && GRSAModExpKey.GetShort(message, (short)0) != 0)
        {
            update(input, inOffset, inLength, output, outOffset);
            keySize = key.getLength();
            input = message;
            inLength = GRSAModExpKey.GetShort(message, (short)0);
            inOffset = 2;
        } else
        {
            // Transformation 12 refuses an empty one-shot call.
            if(transformation == 12 && inLength == 0)
                CryptoException.throwIt(CryptoException.ILLEGAL_USE);
            keySize = checks(inLength, (short)0);
        }
        // Mode 2 with transformation 10 accepts shorter input but needs at least 11 spare bytes,
        // so keySize 128 allows up to 117. Empty input returns 0 with no output. Every other
        // combination needs exactly keySize bytes.
        if(transformation == 10 && mode == 2)
        {
            if(inLength == 0)
                return 0;
            if((short)((keySize - inLength) - 3) < 8)
                CryptoException.throwIt(CryptoException.ILLEGAL_USE);
        } else
        if(inLength != keySize)
            CryptoException.throwIt(CryptoException.ILLEGAL_USE);
        try {
            // Any CryptoException thrown inside, whatever its reason, is reported as ILLEGAL_USE.
            keySize = ComputeRSA(key, input, inOffset, inLength, output, outOffset, (byte)CIPHER, Util.makeShort(mode, transformation));
        } catch (CryptoException e) {
            CryptoException.throwIt(CryptoException.ILLEGAL_USE);
        }
        // Resetting the count to 0 lets the next message reuse the buffer and sends the next
        // one-shot call down the direct path.
        if(message != null)
            GRSAModExpKey.SetShort(message, (short)0, (short)0);
        return keySize;
    }

    short ComputeRSA(GKey gkey, byte[] input, short inOff, short inLength, byte[] output, short outoff, byte caller, short modeAndAlgo) {
        javax.crypto.Cipher co = null;
        try {
            // Transformation 12 selects raw RSA without padding; any other value uses the
            // provider's default RSA transformation.
            co = javax.crypto.Cipher.getInstance(transformation == 12 ? "RSA/ECB/NoPadding" : "RSA");
        }catch (NoSuchAlgorithmException e){
            e.printStackTrace();
        }catch (NoSuchPaddingException e){
            e.printStackTrace();
        }

        KeyFactory keyFactory = null;
        try {
            keyFactory = KeyFactory.getInstance("RSA");
        }catch (NoSuchAlgorithmException e){
            e.printStackTrace();
        }

        // Mode 2 encrypts with the private CRT key; the result goes to output, but the method
        // returns gkey.getLength() rather than the provider's byte count.
        if (this.mode == 2) {//encrypt 用私钥加密
            PrivateKey pri = null;
            try {
                pri = keyFactory.generatePrivate(this.initPriKeySpec);
            }catch (InvalidKeySpecException e){
                e.printStackTrace();
            }
            try {
                co.init(javax.crypto.Cipher.ENCRYPT_MODE, pri); //private key (crt)

                try {
                    co.doFinal(input, (int)inOff, (int)inLength, output,
                            (int)outoff);
                }catch (ShortBufferException shortbufferexception){
                    CryptoException.throwIt(CryptoException.ILLEGAL_USE);
                }
            }catch (IllegalBlockSizeException illegalblocksizeexception){
                CryptoException.throwIt(CryptoException.ILLEGAL_USE);
            }catch (BadPaddingException badpaddingexception){
                CryptoException.throwIt(CryptoException.ILLEGAL_USE);
            }
            catch (InvalidKeyException invalidkey){
                CryptoException.throwIt(CryptoException.ILLEGAL_USE);
            }

        }else{
            // Any other mode decrypts with the public key and returns the number of bytes the
            // provider wrote.
            PublicKey crtkey = null;
            try {
                crtkey = keyFactory.generatePublic(this.initPubKeySpec);//public key
            }catch (InvalidKeySpecException invalidKey){
                invalidKey.printStackTrace();
            }
            try {
                co.init(javax.crypto.Cipher.DECRYPT_MODE, crtkey);//public key
            }catch (InvalidKeyException e) {
                e.printStackTrace();
            }
            try {
                return (short)co.doFinal(input, (int)inOff, (int)inLength, output, (int)outoff);
            }catch (ShortBufferException e2) {
                CryptoException.throwIt(CryptoException.ILLEGAL_USE);
            }catch (IllegalBlockSizeException e1) {
                CryptoException.throwIt(CryptoException.ILLEGAL_USE);
            }catch (BadPaddingException e) {
                CryptoException.throwIt(CryptoException.ILLEGAL_USE);
            }


        }
        return gkey.getLength();
    }

    public static native void getResult(byte regs[], short paramShort1, short paramShort2)
    ;
    
}
