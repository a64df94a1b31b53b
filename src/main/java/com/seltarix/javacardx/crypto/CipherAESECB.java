package com.seltarix.javacardx.crypto;

import javacard.framework.JCSystem;
import javacard.framework.Util;
import javacard.security.CryptoException;
import javacard.security.Key;

/**
 * Cipher class - aes ecb.
 */
public class CipherAESECB extends CipherAES {

    /**
     * Constructor. Creates the CipherAESECB object instance
     */
    public CipherAESECB (byte transformation, boolean externalAccess) {
        this.transformation = transformation;
        mode = JCSystem.makeTransientByteArray((short) 1,
                externalAccess ? JCSystem.CLEAR_ON_RESET : JCSystem.CLEAR_ON_DESELECT);
        // ECB keeps no IV. This one-byte array only keeps icv non-null.
        icv = JCSystem.makeTransientByteArray((short) ( 1),
                externalAccess ? JCSystem.CLEAR_ON_RESET : JCSystem.CLEAR_ON_DESELECT);
        int type = externalAccess ? JCSystem.MEMORY_TYPE_TRANSIENT_RESET : JCSystem.MEMORY_TYPE_TRANSIENT_DESELECT;
        try {
            // The buffer clears on reset with externalAccess and on deselect otherwise. A
            // persistent array is the fallback if transient allocation throws.
            storage_buffer = JCSystem.makeTransientByteArray ((short)(AES_BLOCK_SIZE + 1) , (byte)type);
        }catch (Exception e) {
            storage_buffer = new byte[AES_BLOCK_SIZE + 1];
        }
        this.externalAccess = externalAccess;
    }


    /**
     * Every call throws, so only the two-argument init of the base class can set up this cipher.
     */
    @Override
    public void init (Key theKey, byte theMode, byte[] bArray, short bOff,
                      short bLen) throws CryptoException {
        // ECB takes no Initialization Vector
        CryptoException.throwIt(CryptoException.ILLEGAL_VALUE);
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

        // A negative length or output offset reaches index -1 and throws
        // ArrayIndexOutOfBoundsException.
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
                length_to_copy = ((inLength <= length_to_copy)?inLength:length_to_copy);

                Util.arrayCopyNonAtomic(input, inOffset,storage_buffer,(short)(stored_data + 1), length_to_copy);
                inLength -= length_to_copy;
                inOffset += length_to_copy;
                storage_buffer[0] += length_to_copy;
            }
            // Running out of input always stops the loop here. The last block, full or partial,
            // therefore always reaches the final call with lastCall 1.
            if ((inLength == 0)) {
                break;
            }


            // The count is reset before the engine call so the next copy starts at index 1.
            storage_buffer[0] = 0; //reset

            nb += loopAesEngine(storage_buffer, (short) 1,AES_BLOCK_SIZE, (byte)0, output, outOffset);
            outOffset += AES_BLOCK_SIZE;
        }
        //loop aes engine for last pending data and padding
        byte lastCall = storage_buffer[0]; //save stored data length
        storage_buffer[0] = 0; //reset

        // The count is already zero here, so another message can follow without a new init.
        return (short)(nb + loopAesEngine(storage_buffer, (short) 1,lastCall, (byte)1, output, outOffset));
    }


    /**
     * Native interface to loop 16 bytes
     *
     * @param inBuff the input buffer of data to be encrypted or decrypted
     * @param inOffset the offset into the input buffer at which to begin encryption or decryption
     * @param inLength the byte length to be processed starting from the offset
     * @param lastCall if last call
     * @param outBuff the output buffer
     * @param outOffset the offset into the output buffer at which to begin the output data
     * @return the number of bytes placed into outBuff
     */
    protected native short loopAesEngine(byte [] inBuff, short inOffset, short inLength, byte lastCall, byte[] outBuff, short outOffset);
}
