/*
 * Encrypts or decrypts with DES or two-key triple DES by passing blocks to the platform's
 * javax.crypto DES/CBC/NoPadding engine. The inherited init stores the mode and key; update and
 * doFinal stage input in the 8-byte area of storage_buffer and hand each complete block, then the
 * leftover bytes, to loopDesEngine. loopDesEngine pads on the final encrypt call according to the
 * low bits of transformation, runs one or three DES passes depending on key length, and writes the
 * result into the caller's buffer.
 */
package com.seltarix.javacardx.crypto;

import javacard.framework.JCSystem;
import javacard.framework.Util;
import javacard.security.CryptoException;
import javacard.security.Key;

import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class CipherECB extends CipherDES {
    static byte[] keyBufs;
    private byte[] tempBufs;

    public CipherECB (byte transformation, boolean externalAccess) {
        this.transformation = transformation;
        this.externalAccess = externalAccess;
        // Layout: byte 0 counts staged bytes, bytes 1 to 8 hold the partial block, byte 9 holds
        // the mode written by init, byte 10 is the state slot. The array is cleared on card reset
        // when externalAccess is set, otherwise on applet deselect.
        storage_buffer = JCSystem.makeTransientByteArray((short)11, externalAccess ? JCSystem.CLEAR_ON_RESET: JCSystem.CLEAR_ON_DESELECT);
    }

    public void init(Key theKey, byte theMode, byte[] bArray, short bOff, short bLen)
            throws CryptoException {
        // Only the two-argument init is supported; supplying an IV always fails with
        // ILLEGAL_VALUE.
        CryptoException.throwIt(CryptoException.ILLEGAL_VALUE);
    }

    protected short loopDesEngine (byte[] inBuff, short inOffset, short inLength, byte doFinal, byte[] outBuff, short outOffset ) {
        // Local 24-byte array, hiding the static field, that receives the raw key from getKey; it
        // has room for three 8-byte DES keys.
        byte[] keyBufs = new byte[8 * 3];
        // Low two bits pick the padding: 1 means none, 2 means zero fill, any other value means a
        // 0x80 marker followed by zeros.
        byte paddingType = (byte) (transformation & 3);
        byte[] tempRam = new byte[8 * 33];
        // Both callers reset storage_buffer[0] to 0 before calling, so this copy moves nothing,
        // the input lands at tempRam[0] and s equals inLength.
        System.arraycopy(storage_buffer, 1, tempRam, 1, storage_buffer[0]);
        System.arraycopy(inBuff, inOffset, tempRam, (int)storage_buffer[0], (int)inLength);
        short s = (short) (storage_buffer[0] + inLength);
        byte padding_length = 0;
        // Padding is added only on the LAST_CALL while encrypting; decryption leaves any padding
        // bytes in the output.
        if (paddingType != 1 && (doFinal&1) == 1 && storage_buffer[MODE_OFFSET] == MODE_ENCRYPT) {
            if (paddingType == 2) {
                // Zero fill rounds s up to a multiple of 8, and empty input becomes one zero
                // block. Example s=5: 7-((5-1)&7)=3, a 0x00 goes to tempRam[5], s becomes 6 and
                // then 6+3-1=8. With s=8 the pad length is 0 and s stays 8.
                if (s == 0)
                    padding_length = 8;
                else
                    padding_length = (byte) (7 - ((((byte) s - 1) & 7)));
            } else
                padding_length = (byte) (8 - (((byte) s & 7)));
            // In the marker scheme at least one byte is always added: s=5 gives 8-5=3 and ends at
            // 8, while s=8 gives 8, puts 0x80 at index 8 and ends at 16.
            tempRam[s] = (paddingType == 2 ? (byte) 0x00 : (byte) 0x80);
            s++;
            // Zeroing the rest of tempRam supplies the fill bytes after the marker.
            for (short i = s; i < tempRam.length; i++)
                tempRam[i] = 0;
            // s++ already counted the marker, so only padding_length-1 more bytes are added.
            s = (short) (s + padding_length - 1);
        }
        // Count of whole blocks; when s is below 8 the loop never runs, nothing is written, and s
        // is still returned.
        byte nbturn = (byte) (s >> 3);
        while (nbturn != 0) {
            nbturn--;
            // The length that getKey returns picks single DES (8) or two-key triple DES (16); any
            // other value leaves tempBuf as the unchanged copy of tempRam.
            byte keyLen = key.getKey(keyBufs, (short)0);
            // Each pass takes all s bytes from tempRam, so a length that is not a multiple of 8
            // makes the NoPadding cipher throw, which surfaces as ILLEGAL_USE.
            byte[] tempBuf = new byte[s];
            System.arraycopy(tempRam,0, tempBuf,0, s);
            if(keyLen == 8) {
                byte[] keydes = new byte[8];
                System.arraycopy(keyBufs,0,keydes, 0, 8);
                try {
                    // Every DES pass is chained with the shared static iv.
                    IvParameterSpec iv = new IvParameterSpec(CipherECB.iv);
                    SecretKey keyd = new SecretKeySpec(keydes, "DES");
                    javax.crypto.Cipher co = javax.crypto.Cipher.getInstance("DES/CBC/NoPadding");
                    co.init(storage_buffer[MODE_OFFSET] == MODE_ENCRYPT ? javax.crypto.Cipher.ENCRYPT_MODE : javax.crypto.Cipher.DECRYPT_MODE, keyd, iv);
                    tempBuf = co.doFinal(tempBuf);
                }  catch (Exception e) {
                    e.printStackTrace();
                    CryptoException.throwIt(CryptoException.ILLEGAL_USE);
                }
            }else if(keyLen == 16) {
                // Triple DES is built from three single-DES passes with keys K1, K2, K1:
                // encrypting runs E(K1), D(K2), E(K1), and decrypting runs D(K1), E(K2), D(K1),
                // which undoes it in reverse order.
                byte[] keydesede1 = new byte[8];
                byte[] keydesede2 = new byte[8];
                System.arraycopy(keyBufs, 0, keydesede1, 0, 8);
                System.arraycopy(keyBufs, 8, keydesede2, 0, 8);
                IvParameterSpec iv = new IvParameterSpec(CipherECB.iv);
                for(short i=0; i<3; i++){
                    if(i == 0 || i == 2){
                        try{
                            SecretKey keye = new SecretKeySpec(keydesede1, "DES");
                            javax.crypto.Cipher co = javax.crypto.Cipher.getInstance("DES/CBC/NoPadding");
                            if(storage_buffer[MODE_OFFSET] == MODE_ENCRYPT)
                                co.init(javax.crypto.Cipher.ENCRYPT_MODE, keye, iv);
                            else
                                co.init(javax.crypto.Cipher.DECRYPT_MODE,keye, iv);
                            tempBuf = co.doFinal(tempBuf);
                        }catch (Exception e){
                            e.printStackTrace();
                            CryptoException.throwIt(CryptoException.ILLEGAL_USE);
                        }
                    }else if(i == 1){
                        try{
                            SecretKey keyd = new SecretKeySpec(keydesede2, "DES");
                            javax.crypto.Cipher co = javax.crypto.Cipher.getInstance("DES/CBC/NoPadding");
                            // The middle pass always runs in the direction opposite to the
                            // requested mode.
                            if(storage_buffer[MODE_OFFSET] == MODE_ENCRYPT)
                                co.init(javax.crypto.Cipher.DECRYPT_MODE, keyd, iv);
                            else
                                co.init(javax.crypto.Cipher.ENCRYPT_MODE,keyd, iv);
                            tempBuf = co.doFinal(tempBuf);
                        }catch (Exception e){
                            e.printStackTrace();
                            CryptoException.throwIt(CryptoException.ILLEGAL_USE);
                        }
                    }
                }
            }
            // Each pass writes s bytes starting at outOffset, so outBuff must have room for the
            // padded length.
            System.arraycopy(tempBuf, 0, outBuff, (int)outOffset, (int)s);
        }
        // The returned count is the processed length, padding included when it was added.
        return s;
    }

    /**
     * @see Cipher#doFinal
     */
    public short doFinal(byte[] inBuff, short inOffset, short inLength, byte[] outBuff, short outOffset)
            throws CryptoException {
        short stored_data;
        short length_to_copy;
        short nb = 0;
        
        if (key == null) 
            CryptoException.throwIt(CryptoException.INVALID_INIT); 
        
        // A negative length or output offset is turned into an ArrayIndexOutOfBoundsException by
        // writing index -1.
        if (!((inLength >= 0) && (outOffset >= 0))) 
            inBuff[(short)(-1)] = 1; //forces an exception on invalid arguments

        while (inLength > 0) {
            stored_data = storage_buffer[0];
            // Example: with 5 bytes staged and 10 arriving, 3 are copied to complete the block,
            // which is processed, then the loop stages the remaining 7 for the final call.
            if (stored_data != 8) {
                // copy partial block to internal buffer
                length_to_copy = (short)((short)8 - stored_data);
                if (inLength <= length_to_copy) length_to_copy = inLength;
                //store in the next position in the array! 
                Util.arrayCopyNonAtomic(inBuff, inOffset, storage_buffer, (short)(stored_data+1), length_to_copy);
                inLength -= length_to_copy;
                inOffset += length_to_copy;
                storage_buffer[0] += length_to_copy;
            }
            // A full staged block is encrypted here only when more input follows, so the last
            // block waits for the LAST_CALL below, where padding may extend it.
            if (inLength == 0) break; // no more data to copy 
            // Here we process one block of data
            // the block data starts at offset 1 of storage_buffer
            // clear state since the FULL block will be copied
            storage_buffer[0] = 0;
            nb += loopDesEngine(storage_buffer, (short)1, (short)DES_BLOCK_SIZE, STILL_CALL, outBuff, outOffset);
            outOffset += DES_BLOCK_SIZE;
        }       

        // Here we process the remaining data and apply the padding if necessary
        
        stored_data = storage_buffer[0];  
        // Clearing the count makes loopDesEngine read from tempRam[0] and leaves the object empty
        // for the next message.
        storage_buffer[0] = STILL_CALL; 
        nb += loopDesEngine(storage_buffer, (short)1, stored_data, LAST_CALL, outBuff, outOffset);
        return nb;
    }
    
    /**
     * Shared by every instance; this class only reads it.
     */
    private static byte[] iv = new byte[8];
}
