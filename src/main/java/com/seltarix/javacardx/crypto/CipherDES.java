package com.seltarix.javacardx.crypto;

import javacard.framework.Util;
import javacard.security.CryptoException;
import javacard.security.Key;

/**
 * Base for DES ciphers that buffer input in storage_buffer. Byte 0 holds how many bytes (0 to 8)
 * are pending, bytes 1 to 8 hold those bytes, and byte MODE_OFFSET holds the cipher mode.
 */
public abstract class CipherDES extends javacardx.crypto.Cipher {
    public static final byte ALGO_NOPAD = 1;
    public static final byte ALGO_M1 = 2;
    public static final byte ALGO_M2 = 3;
    public static final boolean C_CHECKSUM = true;
    public static final byte DES_1KEY = 1;
    public static final byte DES_2KEY = 2;
    public static final short DES_BLOCK_SIZE = 8;
    public static final byte LAST_CALL = 1;
    public static final short MODE_OFFSET = 9;
    public static final short STATE_OFFSET = 10;
    public static final byte STILL_CALL = 0;
    public GDESKey key;
    protected boolean externalAccess;
    protected byte[] storage_buffer;
    
    public static final short ICV_OFFSET = 11;
    public static final short PATTERN_LENGTH = 8;
    
    public byte transformation;
    
    /**
     * @see Cipher#getAlgorithm
     */
    public byte getAlgorithm() {
        return transformation;
    }
    
    /**
     * @see Cipher#init
     */
    public void init(Key theKey, byte theMode) throws CryptoException {
        // Any pending partial block is dropped here, even if the checks below then reject the
        // call.
        storage_buffer[0] = STILL_CALL; //clear state of operation - still call.
        if (theKey == null) 
            CryptoException.throwIt(CryptoException.ILLEGAL_VALUE);
        if ((theMode != MODE_ENCRYPT) && (theMode != MODE_DECRYPT)) 
            CryptoException.throwIt(CryptoException.ILLEGAL_VALUE);
        
        // The mode is stored before the key checks, so a rejected key still leaves this new mode
        // in place.
        storage_buffer[MODE_OFFSET] = theMode;
        if (!theKey.isInitialized()) CryptoException.throwIt(CryptoException.UNINITIALIZED_KEY);
        try {
            key = (GDESKey) theKey;
        } catch (ClassCastException e) {
            // With the key cleared, update and doFinal fail with INVALID_INIT until a GDESKey is
            // given. An uninitialized key instead leaves the previous key set.
            key = null;
            CryptoException.throwIt(CryptoException.ILLEGAL_VALUE);
        }
    }
    
    /**
     * @see Cipher#update
     */
    public short update(byte[] inBuff, short inOffset, short inLength,
                        byte[] outBuff, short outOffset) throws CryptoException {
        
        short nb = 0;
        short stored_data;
        short length_to_copy;
        
        if (key == null) CryptoException.throwIt(CryptoException.INVALID_INIT);
        
        // A negative inLength or outOffset makes the write at index -1 throw an
        // ArrayIndexOutOfBoundsException.
        if (!((inLength >= 0) && (outOffset >= 0))) 
            inBuff[(short) (-1)] = (byte) 1; //forces an exception on invalid arguments
        
        // A full block is encrypted only when more input follows it, so the last block always
        // stays pending for doFinal to pad. Example: with 5 bytes pending and 10 coming in, 3
        // bytes fill the block and it is processed. The other 7 stay pending, and 8 is returned.
        while (inLength > 0) {
            stored_data = storage_buffer[0];
            if (stored_data != (short) 8) {
                // copy partial block to internal buffer
                length_to_copy = (short)((short) 8 - stored_data);
                if ((short)inLength <= length_to_copy) length_to_copy = (short)inLength;
                //store in the next position! 
                Util.arrayCopyNonAtomic(inBuff, inOffset, storage_buffer, (short) (stored_data+1), length_to_copy);
                inLength -= length_to_copy;
                inOffset += length_to_copy;
                storage_buffer[0] += length_to_copy;
            }
            if (inLength == 0) break; //no more data to copy 
            // Here we process one block of data
            // the block data starts at offset 1 of storage_buffer
            length_to_copy = storage_buffer[0]; //number of data
            // The count must be zero before loopDesEngine runs, because the engine reads
            // storage_buffer[0] as the length of a pending prefix.
            storage_buffer[0] = STILL_CALL; //clear state since the FULL block will be copied
            nb += loopDesEngine(storage_buffer, (short)1, (short)DES_BLOCK_SIZE, STILL_CALL, outBuff, outOffset);
            outOffset += DES_BLOCK_SIZE;
        } //while inlength 
        return nb;
    }
    
    /**
     * Processes inLength bytes of inBuff starting at inOffset.
     * If doFinal is LAST_CALL, the data is padded according to the transformation.
     * The output is copied into outBuff, starting at outOffset.
     * The return value is the number of bytes of output data.
     */
    protected abstract short loopDesEngine (byte[] inBuff, short inOffset, short inLength, byte doFinal, byte[] outBuff, short outOffset );
    
}
