package com.seltarix.javacardx.crypto;

import javacard.framework.JCSystem;
import javacard.framework.Util;
import javacard.security.CryptoException;
import javacard.security.Key;

/**
 * Cipher class - aes cbc.
 */
public class CipherAESCBC extends CipherAES {
    /**
     * Constructor. Creates the CipherAESCBC object instance
     */
    public CipherAESCBC(byte transformation, boolean externalAccess) {
        this.transformation = transformation;
        // These transient arrays clear on reset when externalAccess is set, and on deselect
        // otherwise.
        mode = JCSystem.makeTransientByteArray((short) 1,
                externalAccess ? JCSystem.CLEAR_ON_RESET : JCSystem.CLEAR_ON_DESELECT);
        // The IV occupies indices 1 to 16, after the ICV_OFF gap.
        icv = JCSystem.makeTransientByteArray((short) (AES_BLOCK_SIZE + ICV_OFF),
                externalAccess ? JCSystem.CLEAR_ON_RESET : JCSystem.CLEAR_ON_DESELECT);
        int type = externalAccess ? JCSystem.MEMORY_TYPE_TRANSIENT_RESET : JCSystem.MEMORY_TYPE_TRANSIENT_DESELECT;
        // If transient allocation throws, a persistent array is used instead, so buffered bytes
        // then outlive reset and deselect.
        try {
            storage_buffer = JCSystem.makeTransientByteArray ((short)(AES_BLOCK_SIZE + 1) , (byte)type);
        }catch (Exception e) {
            storage_buffer = new byte[AES_BLOCK_SIZE + 1];
        }
        this.externalAccess = externalAccess;
    }



    /**
     * Initializes the Cipher object with the appropriate Key and algorithm specific parameters.
     *
     * @param theKey the key object to use for encrypting or decrypting
     * @param theMode ENCRYPT or DECRYPT mode
     * @throws CryptoException with the following reason codes:
     *         CryptoException.ILLEGAL_VALUE if the key is of the wrong key type or i 
     *         the key is not supported for this cipher
     *         CryptoException.UNINITIALIZED_KEY if the key is uninitialized
     */
    @Override
    public void init (Key theKey, byte theMode) throws CryptoException {
        // Init Initialization Vector
        Util.arrayFillNonAtomic(icv, ICV_OFF, (short) 16, (byte) 0);
        // The IV is zeroed before the key checks, so a rejected init still leaves a zero IV.
        super.init(theKey, theMode);
    }

    /**
     * Initializes the Cipher object with the appropriate Key and algorithm specific parameters.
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
    @Override
    public void init (Key theKey, byte theMode, byte[] bArray, short bOff,
           short bLen) throws CryptoException {
        // Init Initialization Vector
        if (bLen != AES_BLOCK_SIZE) {
            // Only a 16-byte IV is accepted. The check runs before the copy, so the old IV stays
            // intact on this error.
            CryptoException.throwIt(CryptoException.ILLEGAL_VALUE);
        }
        Util.arrayCopyNonAtomic (bArray, bOff, icv, ICV_OFF, bLen);
        // The IV is already replaced when super.init checks the key, so a rejected key still
        // changes the IV.
        super.init(theKey, theMode);
    }

    /**
     * Converts the input data parameters into an enciphered or deciphered output data based on the current algorithm and 
     * algorithm specific parameters.   Note that if you provide the output buffer without sufficient
     * bytes after the outOffset, then the cipher process method will return
     * a ArrayIndexOutOfBoundException exception object.  This method is equivalent to calling update and doFinal as
     * all input parameter values are processed.
     *
     * @param input the input buffer of data to be encrypted or decrypted
     * @param inOffset the offset into the input buffer at which to begin encryption or decryption
     * @param inLength the byte length to be processed starting from the offset
     * @param output the output buffer
     * @param outOffset the offset into the output buffer at which to begin the output data
     * @return the number of bytes placed into output
     * @throws CryptoException
     */
    @Override
    public short doFinal (byte[] input, short inOffset, short inLength,
                          byte[] output, short outOffset)  throws CryptoException {
        short length_to_copy = 0;
        short stored_data;
        short nb = 0;

        if (key == null) {
            CryptoException.throwIt(CryptoException.INVALID_INIT);
        }

        if (inLength < 0 || outOffset < 0) {
            // force an index exception on negative values
            byte b = input[-1];
        }
        while(inLength > 0){

            stored_data = storage_buffer[0];
            if( stored_data != AES_BLOCK_SIZE ) {
                // Copy inBuff to storage_buffer
                // Length to copy is storage buff size minus the number of data already stored (stored_data)
                // or input_length if input_length is lower
                length_to_copy = (short) (AES_BLOCK_SIZE - stored_data);
                length_to_copy = ((inLength <= length_to_copy) ? inLength : length_to_copy);

                Util.arrayCopyNonAtomic (input, inOffset, storage_buffer, (short) (stored_data + 1), length_to_copy);
                inLength -= length_to_copy;
                inOffset += length_to_copy;
                storage_buffer[0] += length_to_copy;
            }

            // Unlike update, running out of input always stops the loop here, even on a full
            // block. The last block (0 to 16 bytes) therefore always goes to the final call below.
            // Example: 32 fresh bytes give one 16-byte block in the loop and a 16-byte final call.
            if (inLength == 0){
                break;
            }
            // The count is reset first so the next copy starts at index 1. The engine gets its
            // length explicitly.
            storage_buffer[0] = 0; //reset

            nb += loopAesEngine(storage_buffer, (short) 1, AES_BLOCK_SIZE, (byte)0, output, outOffset);
            outOffset += AES_BLOCK_SIZE;
        }
        //loop aes engine for last updated data and padding
        byte lastCall = storage_buffer[0]; //save stored data length
        storage_buffer[0] = 0; //reset

        nb += loopAesEngine(storage_buffer, (short) 1, lastCall, (byte)1, output, outOffset);

        // The IV is zeroed after each message, so the next one starts from zero unless init
        // supplies an IV.
        Util.arrayFillNonAtomic(icv, ICV_OFF, (short) 16, (byte) 0);

        return nb;
    }


    /**
     * Update the Initialization Vector with input params
     * @param inBuff the input buffer of data to be encrypted or decrypted
     * @param inOffset the offset into the input buffer at which to begin encryption or decryption
     * @param inLength the byte length to be processed starting from the offset
     * @param lastCall: if last call ( padding )
     * @return the number of bytes processed
     * @throws CryptoException
     */
    public short update (byte[] inBuff, short inOffset, short inLength, byte lastCall) throws CryptoException {
        short length_to_copy = 0;
        short stored_data;
        short nb = 0;

        if (key == null) {
            CryptoException.throwIt(CryptoException.INVALID_INIT);
        }
        // Reading index -1 turns a negative length into an ArrayIndexOutOfBoundsException.
        if (inLength < 0) {
            // force an index exception on negative values
            byte b = inBuff[-1];
        }

        //update IV from in-buffer
        //loop data
        while(inLength > 0){

            stored_data = storage_buffer[0];
            if( stored_data != AES_BLOCK_SIZE ) {
                // Copy inBuff to storage_buffer
                // Length to copy is storage buff size minus the number of data already stored (stored_data)
                // or input_length if input_length is lower
                length_to_copy = (short) (AES_BLOCK_SIZE - stored_data);
                length_to_copy = ((inLength <= length_to_copy) ? inLength : length_to_copy);

                Util.arrayCopyNonAtomic (inBuff, inOffset, storage_buffer, (short) (stored_data + 1), length_to_copy);
                inLength -= length_to_copy;
                inOffset += length_to_copy;
                storage_buffer[0] += length_to_copy;
            }

            // This is the same hold-back rule as the base update. A block completed from earlier
            // bytes stays buffered until more input or the final call arrives.
            if ((inLength == 0) && (length_to_copy != AES_BLOCK_SIZE)) {
                break;
            }
            byte temp = storage_buffer[0]; //save stored data length
            storage_buffer[0] = 0; //reset

            nb += loopAesEngine(storage_buffer, (short) 1, AES_BLOCK_SIZE, (byte)0);
        }

        // Without LAST_CALL, the remaining 0 to 16 bytes stay buffered for the next call.
        if(lastCall != LAST_CALL)
            return nb;

        //padding for last conclude call
        byte temp = storage_buffer[0]; //save stored data length
        storage_buffer[0] = 0; //reset

        // The final engine call receives the remaining count (0 to 16 bytes) with lastCall set to
        // 1.
        nb += loopAesEngine(storage_buffer, (short) 1, temp, (byte)1);

        //no output

        return (short)nb;
    }


    /**
     * Reset initialization vector.
     */
    public void resetICV() {
        Util.arrayFillNonAtomic(icv, ICV_OFF, AES_BLOCK_SIZE, (byte)0x00);
    }


    /**
     * Compare to initialization vector with an input.
     *
     * @param baBuffer the byte array first source
     * @param sOffset the offset in first source array
     * @param length the length in bytes to compare
     * @return 0, if the arrays are equal 1, otherwise.
     */
    public short compareToICV(byte baBuffer[], short sOffset, short length) {
        // This reads from index 1, the same offset as ICV_OFF. A length over 16 runs past the
        // 17-byte icv.
        return Util.arrayCompare(baBuffer, sOffset, icv, (short)1, length);
    }


    /**
     * Obtain the current initialization vector and reset it for next usage
     * @param baBuffer, the result buffer pointer
     * @param sOffset, the result buffer offset
     * @param length, the result length extract from ICV buffer, should less than 16 bytes;
     */
    public void getICV(byte[] baBuffer, short sOffset, short length){
        // The IV is cleared after copying, so a second read returns zeros.
        Util.arrayCopyNonAtomic(icv, ICV_OFF, baBuffer, sOffset, length);
        resetICV();
    }


    /**
     * Native interface to loop 16 bytes without output buffer
     * @param inBuff the input buffer of data to be encrypted or decrypted
     * @param inOffset the offset into the input buffer at which to begin encryption or decryption
     * @param inLength the byte length to be processed starting from the offset
     * @param lastCall LAST_CALL or STILL_CALL
     * @return the number of bytes processed
     */
    private native short loopAesEngine(byte [] inBuff, short inOffset, short inLength, byte lastCall);


    /**
     * Native interface to loop 16 bytes
     *
     * @param inBuff the input buffer of data to be encrypted or decrypted
     * @param inOffset the offset into the input buffer at which to begin encryption or decryption
     * @param inLength the byte length to be processed starting from the offset
     * @param lastCall LAST_CALL or STILL_CALL
     * @param outBuff the output buffer
     * @param outOffset the offset into the output buffer at which to begin the output data
     * @return the number of bytes placed into outBuff
     */
    protected native short loopAesEngine(byte [] inBuff, short inOffset, short inLength, byte lastCall, byte[] outBuff, short outOffset);
}
