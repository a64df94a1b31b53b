/*
 * Gathers streamed input into 16-byte blocks and passes each full block to a subclass's
 * loopAesEngine, which writes output sequentially. storage_buffer holds the pending byte count at
 * index 0 and up to 16 pending bytes from index 1. This state carries across update calls, so a
 * partial block joins the next input. init must succeed first, because update rejects a null key.
 */
package com.seltarix.javacardx.crypto;

import javacard.framework.Util;
import javacard.security.CryptoException;
import javacard.security.Key;

/**
 * Base cipher class - aes.
 */
public abstract class CipherAES extends javacardx.crypto.Cipher {
    static final short ICV_OFF = 1;


    public static final byte STILL_CALL = 0;
    public static final byte LAST_CALL = 1;

    public GAESKey key;
    public byte transformation;
    public byte[] mode;
    protected byte[] icv;
    protected byte[] storage_buffer;
    protected boolean externalAccess;
    public static final short AES_BLOCK_SIZE = 16;



    /**
     * Resets the pending count so bytes left from an earlier operation are dropped. mode is stored
     * before the key checks, so a call that later fails can still change it.
     */
    public void init(Key theKey, byte theMode) throws CryptoException {
        // Clean storage buffer
        storage_buffer[0] = 0;

        if (theKey == null || (theMode != MODE_DECRYPT && theMode != MODE_ENCRYPT)) {
            CryptoException.throwIt(CryptoException.ILLEGAL_VALUE);
        }

        mode[0] = theMode;

        if (!theKey.isInitialized()) {
            CryptoException.throwIt(CryptoException.UNINITIALIZED_KEY);
        }
        try {
            // A key of another class lands in the catch and leaves key null, so later update calls
            // throw INVALID_INIT.
            key = (GAESKey) theKey;
        } catch (ClassCastException e) {
            key = null;
            CryptoException.throwIt(CryptoException.ILLEGAL_VALUE);
        }
        return;
    }

    public byte getAlgorithm() {
        return transformation;
    }

    public short update(byte[] inBuff, short inOffset, short inLength, byte[] outBuff, short outOffset) throws CryptoException {
        short length_to_copy = 0;
        short stored_data;
        short nb = 0;

        if (key == null) {
            CryptoException.throwIt(CryptoException.INVALID_INIT);
        }

        if (inLength < 0 || outOffset < 0) {
            // force an index exception on negative values
            byte b = inBuff[-1];
        }

        while (inLength > 0){

            stored_data = storage_buffer[0];
            if( stored_data != AES_BLOCK_SIZE ) {
                // Copy inBuff to storage_buffer
                // Length to copy is storage buff size minus the number of data already stored (stored_data)
                // or input_length if input_length is lower
                length_to_copy = (short) (AES_BLOCK_SIZE - stored_data);
                length_to_copy = ((inLength <= length_to_copy) ? inLength : length_to_copy);

                Util.arrayCopyNonAtomic(inBuff, inOffset, storage_buffer, (short) (stored_data + 1), length_to_copy);
                inLength -= length_to_copy;
                inOffset += length_to_copy;
                storage_buffer[0] += length_to_copy;
            }

            // Stops once input runs out unless the final copy was a whole block. For example, 10
            // pending bytes plus 6 new ones fill the block, but the call returns 0 and those 16
            // bytes are ciphered at the next update.
            if ((inLength == 0) && (length_to_copy != AES_BLOCK_SIZE)) {
                return nb;
            }
            byte lastCall = storage_buffer[0]; //save stored data length
            storage_buffer[0] = 0; //reset

            // Data starts at offset 1, past the count byte, and nb sums the bytes the engine
            // writes.
            nb += loopAesEngine(storage_buffer, (short) 1, AES_BLOCK_SIZE, (byte) 0, outBuff, outOffset);
            outOffset += AES_BLOCK_SIZE;
        }
        return nb;
    }

    protected abstract short loopAesEngine(byte[] inBuff, short inOffset, short inLength, byte lastCall, byte[] outBuff, short outOffset);
}
