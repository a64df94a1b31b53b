package com.seltarix.javacardx.crypto;

import java.util.Arrays;

import javacard.framework.JCSystem;
import javacard.framework.Util;
import javacard.security.CryptoException;
import javacard.security.Key;

import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Cipher class - tdes cbc.
 */
public final class CipherCBC extends CipherDES{
    static final byte ALG_DES_CBC_NOPAD_ISO9797_ALGO3 = (byte) 114;
    static final byte ALG_DES_CBC_ISO9797_M2_ALGO3 = (byte) 19;

    /**
     * This field is private and never written in this class, so it stays all zero. Every library
     * call here uses it as the IV.
     */
    private static byte[] iv = new byte[8];


    /*
     * Key buffer, 3*8 bytes for 3DES
     */
    static byte[] keyBufsCBC;


    /**
     * Constructor. Creates the CipherCBC object instance
     */
    public CipherCBC(byte transformation, boolean externalAccess) {
        this.transformation = transformation;
        this.externalAccess = externalAccess;
        // Layout of these 19 bytes: index 0 counts the bytes pending in the block, 1..8 hold the
        // current block, 11..18 hold the ICV. A reset-type array is cleared on card reset; a
        // deselect-type array is also cleared when the applet is deselected.
        storage_buffer = JCSystem.makeTransientByteArray((short) 19,
                               (externalAccess ? JCSystem.MEMORY_TYPE_TRANSIENT_RESET : JCSystem.MEMORY_TYPE_TRANSIENT_DESELECT));

    }

    /**
     * Initializes the Cipher object with the appropriate Key and algorithm specific parameters.
     * The Initialization Vector will be set to zero for CBC mode
     *
     * @param theKey the key object to use for encrypting or decrypting
     * @param theMode ENCRYPT or DECRYPT mode
     * @throws CryptoException with the following reason codes:
     *         CryptoException.ILLEGAL_VALUE if the key is of the wrong key type or is 
     *         not supported for this cipher
     *         CryptoException.UNINITIALIZED_KEY if the key is uninitialized
     */
    @Override
    public void init(Key theKey, byte theMode) throws CryptoException {
        // This overload uses a zero ICV. The IV overload below writes the caller's bytes to the
        // same place.
        Util.arrayFillNonAtomic(storage_buffer, (short) 11, (short) 8, (byte) 0);
        super.init(theKey, theMode);
    }

    /**
     * Initializes the Cipher object with the appropriate Key and  
     * algorithm specific parameters 
     * @param theKey the key object to use for encrypting or decrypting
     * @param theMode ENCRYPT or DECRYPT mode
     * @param bArray the byte array containing the IV bytes
     * @param bOff the offset into bArray where the IV starts
     * @param bLen the byte length of the IV bytes
     * @throws CryptoException with the following reason codes:
     *         CryptoException.ILLEGAL_VALUE if the key is of the wrong key type or i 
     *         the key is not supported for this cipher
     *         CryptoException.UNINITIALIZED_KEY if the key is uninitialized
     */
    public void init(Key theKey, byte theMode, byte[] bArray, short bOff, short bLen) throws CryptoException {
        // Init Initialization Vector
        if (bLen != 8) {
            // The IV must be exactly one 8-byte DES block.
            CryptoException.throwIt(CryptoException.ILLEGAL_VALUE);
        }
        Util.arrayCopyNonAtomic (bArray, bOff, storage_buffer, (short) 11, bLen);
        super.init(theKey, theMode);
    }


    /**
     * Converts the input data parameters into an enciphered or deciphered output data based on the current algorithm and 
     * algorithm specific parameters.   Note that if you provide the output buffer without sufficient
     * bytes after the outOffset, then the cipher process method will return
     * a ArrayIndexOutOfBoundException exception object.  This method is equivalent to calling update and doFinal as
     * all input parameter values are processed.
     *
     * @param inBuff the input buffer of data to be encrypted or decrypted
     * @param inOffset the offset into the input buffer at which to begin encryption or decryption
     * @param inLength the byte length to be processed starting from the offset
     * @param outBuff the output buffer
     * @param outOffset the offset into the output buffer at which to begin the output data
     * @return the number of bytes placed into outBuff
     * @throws CryptoException
     */
    public short doFinal(byte[] inBuff, short inOffset, short inLength,
                         byte[] outBuff, short outOffset)  throws CryptoException {
        short length_to_copy = 0;
        byte cnt;
        short stored_data;
        short nb = 0;
        int i = 0;

        byte mode = storage_buffer[MODE_OFFSET];
        boolean decrypt = mode == MODE_DECRYPT;
        // Clears the count and the block bytes. The mode byte is read first and written back so it
        // survives the fill.
        Arrays.fill(storage_buffer, 0, 11, (byte) 0);
        storage_buffer[MODE_OFFSET] = mode;
        // The starting IV is saved here and written back at the end, so every doFinal call starts
        // from the same IV instead of continuing the previous call's chain.
        byte[] initIv = new byte[8];
        Util.arrayCopyNonAtomic(storage_buffer, (short) 11, initIv, (short) 0, (short) 8);

        if (key == null) {
            CryptoException.throwIt(CryptoException.INVALID_INIT);
        }

        // Indexing -1 throws an index exception, so a negative length or output offset is rejected
        // before any processing.
        if (inLength < 0 || outOffset < 0) {
            // force an index exception on negative values
            byte b = inBuff[-1];
        }

        while(inLength > 0){
            i++;
            stored_data = storage_buffer[0];

            if( stored_data != 8 ){
                // Copy inBuff to storage_buffer
                // Length to copy is storage buff size minus the number of data already stored (stored_data)
                // or input_length if input_length is lower
                length_to_copy = (short) (8 - stored_data);
                length_to_copy = ((inLength <= length_to_copy) ? inLength : length_to_copy);

                Util.arrayCopyNonAtomic(inBuff, inOffset, storage_buffer, (short)(stored_data + 1) , length_to_copy);

                // xor buffer[1] ^ ICV (encryption only)
                for ( cnt=0; cnt < 8 && !decrypt; cnt ++ ){
                    // Encryption XORs the plain block with the ICV before the block cipher, while
                    // decryption chains after it in chainDecrypted. Each block is XORed once,
                    // because the count restarts at zero for every block.
                    storage_buffer[cnt + 1] ^= storage_buffer[cnt + 11];
                }
                inLength -= length_to_copy;
                inOffset += length_to_copy;
                //adjust storage length parameter.
                storage_buffer[0] += length_to_copy;
            }
            if (inLength == 0){
                break;
            }
            // The engine puts storage_buffer[0] bytes of its own block area in front of inBuff, so
            // the count must be zero here or the block would be taken twice.
            storage_buffer[0] = 0; //reset

            nb += loopDesEngine(storage_buffer, (short) 1, (short) 8, (byte)0, outBuff, outOffset);
            // copy output to ICV
            if (decrypt) chainDecrypted(outBuff, outOffset);
            else Util.arrayCopyNonAtomic(outBuff, outOffset, storage_buffer, (short) 11, (short) 8);
            outOffset += 8;
        }
        //loop des engine for last pending data and padding
        byte lastCall = storage_buffer[0]; //save stored data length
        // The count is zeroed for the same reason as in the loop: the engine then reads the
        // pending bytes only from inBuff, which here is the block area itself.
        storage_buffer[0] = 0; //reset
        short last = loopDesEngine(storage_buffer, (short) 1, lastCall, (byte)1, outBuff, outOffset);
        // Decryption adds no padding, so only a full pending block is deciphered and chained.
        if (decrypt && last == 8) chainDecrypted(outBuff, outOffset);
        Util.arrayCopyNonAtomic(initIv, (short) 0, storage_buffer, (short) 11, (short) 8);
        return (short) (nb + last);
    }

    /**
     * CBC decryption: XORs the deciphered block with the previous cipher block, then keeps the
     * cipher block (still at offset 1 of storage_buffer) for the next one.
     */
    private void chainDecrypted(byte[] outBuff, short outOffset) {
        for (byte cnt = 0; cnt < 8; cnt++) {
            // This must run before the copy below. The XOR needs the previous cipher block, and
            // the copy replaces it with the current cipher block, which is still unchanged at
            // offset 1.
            outBuff[outOffset + cnt] ^= storage_buffer[cnt + 11];
        }
        Util.arrayCopyNonAtomic(storage_buffer, (short) 1, storage_buffer, (short) 11, (short) 8);
    }

    protected short loopDesEngine(byte[] inBuff, short inOffset, short inLength, byte lastCall, byte[] outBuff, short outOffset) {
        byte keyLen;
        byte[] keyBufs = new byte[24]; //3*8
        byte nbturn, padding_length;
        // These are the low two bits of the transformation. 114 gives 2, for zero padding, and 19
        // gives 3, for 0x80 followed by zeros. A value of 1 means no padding.
        byte paddingType = (byte) (this.transformation & 3);

        byte[] tempRam = new byte[264];
        // Callers zero storage_buffer[0] first, so this copies nothing and the next line puts the
        // block at tempRam[0].
        System.arraycopy(storage_buffer, 1, tempRam, 1, storage_buffer[0]);
        System.arraycopy(inBuff, inOffset, tempRam, storage_buffer[0], inLength);
        short s = (short) (storage_buffer[0] + inLength);

        if ( paddingType != 1 && (lastCall & 1) == 1 && storage_buffer[MODE_OFFSET] != MODE_DECRYPT) {

            if ( paddingType == 2) {
                if (s == 0) {
                    padding_length = 8;
                }else {
                    // Zero padding up to the next multiple of 8. s = 5 gives 7 - (4 & 7) = 3, s =
                    // 8 gives 0, and s = 0 gives a full block of 8.
                    padding_length = (byte) (7 - (((byte)s - 1) & 7));
                }
            }else {
                // There is always at least one byte, for the 0x80 marker. s = 5 gives 3, and s = 8
                // gives a whole extra block of 8.
                padding_length = (byte) (8 - ((byte)s & 7));
            }
            tempRam[s] = (paddingType == 2 ? 0 : (byte)0x80);

            for (short i = (short) (s + 1); i < tempRam.length; i++) {
                tempRam[i] = 0;
            }
            // chain the padding of the last block with the ICV
            for (short i = s; i < 8; i++) {
                tempRam[i] ^= storage_buffer[i + 11];
            }
            s += padding_length;
        }else {
            padding_length = 0;
        }
        // One turn per 8 bytes. A total below 8 gives no turn, so nothing reaches outBuff.
        nbturn = (byte) ((s + padding_length) >> 3); // /8 ie 8 bytes per turn
        while(nbturn != 0) {
            nbturn--;
            keyLen  = this.key.getKey(keyBufs, (short) 0);
            byte[] tempBuf = new byte[s];
            System.arraycopy(tempRam, 0, tempBuf, 0, s);
            if(keyLen == 8){
                byte[] keydes = new byte[8];
                System.arraycopy(keyBufs, 0,keydes, 0, 8);
                try{
                    // With a zero IV and one 8-byte block, CBC with NoPadding is plain DES on that
                    // block, and chaining is done by hand through the ICV. The library rejects
                    // input that is not a multiple of 8, and that rejection surfaces as
                    // ILLEGAL_USE.
                    IvParameterSpec zeroIv = new IvParameterSpec(iv);
                    SecretKeySpec key = new SecretKeySpec(keydes, "DES");
                    javax.crypto.Cipher androidCipher =  javax.crypto.Cipher.getInstance("DES/CBC/NoPadding");
                    androidCipher.init(storage_buffer[MODE_OFFSET] == MODE_DECRYPT ? javax.crypto.Cipher.DECRYPT_MODE : javax.crypto.Cipher.ENCRYPT_MODE, key, zeroIv);
                    tempBuf = androidCipher.doFinal(tempBuf);
                }catch ( Exception e){
                    CryptoException.throwIt(CryptoException.ILLEGAL_USE);
                }
            }else if(keyLen == 16){
                //3des key
                byte[] keydesede1 = new byte[8];
                byte[] keydesede2 = new byte[8];
                System.arraycopy(keyBufs, 0,keydesede1, 0, 8);
                System.arraycopy(keyBufs, 8,keydesede2, 0, 8);
                IvParameterSpec zeroIv = new IvParameterSpec(iv);

                // A 16-byte key runs two-key triple DES: encrypt with the first half, decrypt with
                // the second, then encrypt with the first again. In decrypt mode each step's
                // direction is flipped, which undoes that sequence.
                for (short i = 0; i < 3; i++) {
                    if (i == 0 || i == 2) {
                        //des encrypt e
                        try{
                            SecretKeySpec keye = new SecretKeySpec(keydesede1, "DES");
                            javax.crypto.Cipher androidCipher =  javax.crypto.Cipher.getInstance("DES/CBC/NoPadding");
                            androidCipher.init(storage_buffer[MODE_OFFSET] == MODE_DECRYPT ? javax.crypto.Cipher.DECRYPT_MODE : javax.crypto.Cipher.ENCRYPT_MODE, keye, zeroIv);
                            tempBuf = androidCipher.doFinal(tempBuf);
                        }catch ( Exception e){
                            CryptoException.throwIt(CryptoException.ILLEGAL_USE);
                        }
                    } else if (i == 1) {
                        //des decrypt d
                        try{
                            SecretKeySpec keyd = new SecretKeySpec(keydesede2, "DES");
                            javax.crypto.Cipher androidCipher =  javax.crypto.Cipher.getInstance("DES/CBC/NoPadding");
                            androidCipher.init(storage_buffer[MODE_OFFSET] == MODE_DECRYPT ? javax.crypto.Cipher.ENCRYPT_MODE : javax.crypto.Cipher.DECRYPT_MODE, keyd, zeroIv);
                            tempBuf = androidCipher.doFinal(tempBuf);
                        }catch ( Exception e){
                            CryptoException.throwIt(CryptoException.ILLEGAL_USE);
                        }
                    }
                }

            }

            System.arraycopy(tempBuf, 0, outBuff, outOffset, s);
        }


        return s;
    }

    /**
     * Update the Initialization Vector with input params
     *
     * @param inBuff the input buffer of data to be encrypted or decrypted
     * @param inOffset the offset into the input buffer at which to begin encryption or decryption
     * @param inLength the byte length to be processed starting from the offset
     * @param lastCall: if last call ( padding )
     * @return the number of bytes processed
     * @throws CryptoException
     */
    public short update(byte[] inBuff, short inOffset, short inLength,byte lastCall) throws CryptoException {
        short length_to_copy = 0;
        short stored_data;
        short nb = 0;
        byte cnt;

        // Clears only the block area 1..8 and keeps the ICV, so chaining continues from the stored
        // ICV.
        Arrays.fill(storage_buffer, (byte) 1, (byte) 9, (byte) 0);

        if (key == null) {
            CryptoException.throwIt(CryptoException.INVALID_INIT);
        }

        if (inLength < 0) {
            // force an index exception on negative values
            byte b = inBuff[-1];
        }
        // The 8 spare bytes let the 0x80 marker and the zero fill be written after the data
        // without touching the caller's array.
        byte[] tempinBuff = new byte[inBuff.length+8];
        Util.arrayCopyNonAtomic(inBuff, (short) 0, tempinBuff, (short)0, (short) inBuff.length);

        // -128 is 0x80, the marker byte placed right after the data.
        tempinBuff[inOffset + inLength] = -128;

        short s = (short) (inLength + 1);

        // fill the padding zero bytes for 8 bytes
        int padlen = s % 8;
        // Pads the marker-extended length to a multiple of 8. inLength 5 gives s 6, then 2 zeros,
        // s 8. inLength 7 gives s 8 and no fill. inLength 8 gives s 9, then 7 zeros, s 16.
        int padinglen = 8 - padlen;
        if (padlen != 0) {
            for (int i = 0; i < padinglen; i++) {
                tempinBuff[inOffset + s + i] = 0;
            }
            s += padinglen;
        }

        //update IV from in-buffer
        //loop data
        while(s > 0){

            stored_data = storage_buffer[0];
            if( stored_data != 8 ){
                // Copy inBuff to storage_buffer
                // Length to copy is storage buff size minus the number of data already stored (stored_data)
                // or input_length if input_length is lower
                length_to_copy = (short) (8 - stored_data);
                length_to_copy = ((s <= length_to_copy) ? s : length_to_copy);

                Util.arrayCopyNonAtomic(tempinBuff, inOffset, storage_buffer, (short)(stored_data + 1) , length_to_copy);

                // xor buffer[1] ^ ICV
                for ( cnt=0; cnt < 8; cnt ++ ){
                    storage_buffer[cnt + 1] ^= storage_buffer[cnt + 11];
                }
                s -= length_to_copy;
                inOffset += length_to_copy;
                //adjust storage length parameter.
                storage_buffer[0] += length_to_copy;
            }
            // More data follows, so this is an intermediate block: it is enciphered in place at
            // offset 1 and becomes the new ICV.
            if (s != 0) {
                byte temp = storage_buffer[0];
                storage_buffer[0] = 0;
                nb += loopDesEngine(storage_buffer, (short) 1, (short) 8, (byte)0);
                // copy output to ICV
                Util.arrayCopyNonAtomic(storage_buffer, (short)1, storage_buffer, (short) 11, (short) 8);
            } else {
                // A lastCall of 0 is turned into 1 here, so the final block is enciphered below.
                if (lastCall == 0){
                    lastCall = 1;
                }
                break;
            }
        }

        if(lastCall == 1){
            //padding for last conclude call
            byte temp = storage_buffer[0];
            storage_buffer[0] = 0;
            // The last block goes through the engine with lastCall 1, so its single turn takes the
            // full-key path.
            nb += loopDesEngine(storage_buffer, (short) 1, temp, (byte) 1);
        }


        //update IV from storage buffer
        setICV(storage_buffer, (short) 1);

        return nb;
    }



    private short loopDesEngine(byte[]inBuff, short inOffset, short inLength, byte lastCall) {
        short s;
        byte keyLen;
        byte des_lib_parameter;
        byte nbturn, padding_length = 0;
        byte paddingType = (byte) (this.transformation & 3);
        byte[] tempRam = new byte[264];
        System.arraycopy(storage_buffer, 1, tempRam, 1, storage_buffer[0]);
        System.arraycopy(inBuff, inOffset, tempRam, storage_buffer[0], inLength);
        s = (short) (storage_buffer[0] + inLength);

        nbturn = (byte) ((s + padding_length) >> 3); // /8 ie 8 bytes per turn
        while(nbturn != 0) {
            nbturn--;

            // compute des library parameter

            des_lib_parameter = 0;

            // Both constants have bit 0x10 set (114 is 0x72, 19 is 0x13). So intermediate blocks
            // take parameter 1, and the last turn of the last call takes 2. Without the bit, every
            // block takes 0 and gets the full-key cipher.
            if ((this.transformation & 0x10) != 0) {
                
                des_lib_parameter = 0;

                {
                    // last turn of the last call
                    if ((nbturn == 0) && (lastCall == 1)){
                        des_lib_parameter |= 2;
                    }else {
                        des_lib_parameter |= 1;
                    }
                }

            }

            // apply DES 
            keyBufsCBC = new byte[24]; //3*8
            byte[] tempBuf = new byte[s];
            // Parameter 0 or 2 uses the full key: single DES for an 8-byte key, two-key triple DES
            // for a 16-byte key.
            if ((des_lib_parameter == 0) || (des_lib_parameter == 2)) {
                // retrieve key params
                keyLen  = this.key.getKey(keyBufsCBC, (short)0);
                tempBuf = new byte[s];
                System.arraycopy(tempRam, 0 , tempBuf,0 , s);
                if(keyLen == 8){
                    byte[] keydes = new byte[8];
                    System.arraycopy(keyBufsCBC, 0,keydes, 0, 8);
                    try{
                        IvParameterSpec zeroIv = new IvParameterSpec(iv);
                        SecretKeySpec key = new SecretKeySpec(keydes, "DES");
                        javax.crypto.Cipher androidCipher =  javax.crypto.Cipher.getInstance("DES/CBC/NoPadding");
                        androidCipher.init(javax.crypto.Cipher.ENCRYPT_MODE, key, zeroIv);
                        tempBuf = androidCipher.doFinal(tempBuf);
                    }catch ( Exception e){
                        CryptoException.throwIt(CryptoException.ILLEGAL_USE);
                    }
                }else if(keyLen == 16){
                    //3des key
                    byte[] keydesede1 = new byte[8];
                    byte[] keydesede2 = new byte[8];
                    System.arraycopy(keyBufsCBC, 0,keydesede1, 0, 8);
                    System.arraycopy(keyBufsCBC, 8,keydesede2, 0, 8);
                    IvParameterSpec zeroIv = new IvParameterSpec(iv);

                    for (short i = 0; i < 3; i++) {
                        if (i == 0 || i == 2) {
                            //des encrypt e
                            try{
                                SecretKeySpec keye = new SecretKeySpec(keydesede1, "DES");
                                javax.crypto.Cipher androidCipher =  javax.crypto.Cipher.getInstance("DES/CBC/NoPadding");
                                androidCipher.init(javax.crypto.Cipher.ENCRYPT_MODE, keye, zeroIv);
                                tempBuf = androidCipher.doFinal(tempBuf);
                            }catch ( Exception e){
                                CryptoException.throwIt(CryptoException.ILLEGAL_USE);
                            }
                        } else if (i == 1) {
                            //des decrypt d
                            try{
                                SecretKeySpec keyd = new SecretKeySpec(keydesede2, "DES");
                                javax.crypto.Cipher androidCipher =  javax.crypto.Cipher.getInstance("DES/CBC/NoPadding");
                                androidCipher.init(javax.crypto.Cipher.DECRYPT_MODE, keyd, zeroIv);
                                tempBuf = androidCipher.doFinal(tempBuf);
                            }catch ( Exception e){
                                CryptoException.throwIt(CryptoException.ILLEGAL_USE);
                            }
                        }
                    }


                }

            }else {
                // Intermediate blocks get single DES with the first 8 key bytes.
                if(des_lib_parameter == 1){

                    //encrypt
                    // des encrypt
                    // retrieve key params
                    keyLen  = this.key.getKey(keyBufsCBC, (short)0);
                    tempBuf = new byte[s];
                    System.arraycopy(tempRam, 0 , tempBuf,0 , s);
                    if(keyLen == 16){
                        byte[] keydes = new byte[8];
                        System.arraycopy(keyBufsCBC, 0,keydes, 0, 8);
                        try{
                            IvParameterSpec zeroIv = new IvParameterSpec(iv);
                            SecretKeySpec key = new SecretKeySpec(keydes, "DES");
                            javax.crypto.Cipher androidCipher =  javax.crypto.Cipher.getInstance("DES/CBC/NoPadding");
                            androidCipher.init(javax.crypto.Cipher.ENCRYPT_MODE, key, zeroIv);
                            tempBuf = androidCipher.doFinal(tempBuf);
                        }catch ( Exception e){
                            CryptoException.throwIt(CryptoException.ILLEGAL_USE);
                        }
                    }

                }

            }
            // The result goes back into inBuff, which callers pass as the block area of
            // storage_buffer, so the block is replaced by its enciphered form.
            System.arraycopy(tempBuf, 0, inBuff, inOffset , s);

        }

        return (short)s;
    }

    /**
     * Runs a final update over the 8 ICV bytes themselves, then compares the new ICV with sLength
     * bytes of baBuffer. update copies storage_buffer before changing it, so the ICV is read
     * before it is overwritten. A result of 0 means equal.
     */
    public short doFinalICV( byte[] baBuffer, short sOffset, short sLength) {
        // Final update over the ICV, then compare with the input
        update(storage_buffer, (short) 11, (short)8, (byte)1);
        return Util.arrayCompare(baBuffer, sOffset, storage_buffer, (short) 11, sLength);
    }

    /**
     * Compare to initialization vector with an input.
     *
     * @param baBuffer the byte array first source
     * @param sOffset the offset in first source array
     * @param length the length in bytes to compare
     * @return 0, if the arrays are equal 1, otherwise.
     */
    public short compareToICV( byte[] baBuffer, short sOffset, short length) {
        return Util.arrayCompare(baBuffer, sOffset, storage_buffer, (short) 11, length);
    }


    /**
     * Always copies 8 bytes, so baBuffer needs 8 bytes from sOffset.
     */
    public void setICV(byte[] baBuffer, short sOffset) {
        Util.arrayCopyNonAtomic(baBuffer, sOffset, storage_buffer, (short) 11, (short) 8);
    }

    /**
     * Reading the ICV also clears it to zero, so a second read returns zeros and the next chain
     * starts from a zero ICV.
     */
    public void getICV(byte[] baBuffer, short sOffset, short length) {
        Util.arrayCopyNonAtomic(storage_buffer, (short) 11, baBuffer, sOffset, length);
        resetICV();
    }

    /**
     * Copies a fixed 8 bytes, then clears the ICV as the overload above does.
     */
    public void getICV(byte[] baBuffer, short sOffset) {
        Util.arrayCopyNonAtomic(storage_buffer, (short) 11, baBuffer, sOffset, (short) 8);
        resetICV();
    }
    public void resetICV() {
        Util.arrayFillNonAtomic(storage_buffer, (short) 11, (short) 8, (byte) 0);
    }



    /************************* Native section *************************/ 
    
    public native short update_native(byte[] inBuff, short inOffset, short inLength, byte lastCall);
    protected native short doFinal_native(byte[] inBuff, short inOffset, short inLength,
                                          byte[] outBuff, short outOffset);
}
