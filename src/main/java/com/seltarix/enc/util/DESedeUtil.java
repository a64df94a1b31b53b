package com.seltarix.enc.util;

import com.seltarix.enc.util.enums.Arithmetic;
import com.seltarix.enc.util.enums.FeedBack;
import com.seltarix.enc.util.enums.Padding;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * this utility class helps you finish encrypting and decrypting task by using
 * DESEde arithmetic.
 * 
 */
public class DESedeUtil {

	/**
	 * encrypt the data byte array
	 * 
	 * @param key
	 *            the key using to encrypt, the length may be 16 or 24, if is
	 *            16, the end 8 bytes will be the same with fore 8 byte, if is
	 *            24, it is no change
	 * @param data
	 *            the byte array data needed encrypting
	 * @param feedBack
	 *            see more details in {@link FeedBack}
	 * @param padding
	 *            see more details in {@link Padding}
	 * @param vector
	 *            the init vector for the first CBC encrypting, this is used
	 *            only when the feedBack parameter is CBC
	 * @return byte array encrypted
	 * 
	 * @throws Exception
	 *             if some exception occur
	 */
	public static byte[] encrypt(byte[] key, byte[] data, FeedBack feedBack, Padding padding, byte[] vector)
			throws Exception {
		// A 16-byte key is widened to 24 bytes by repeating its first 8 bytes at the end, giving
		// the K1,K2,K1 layout; for example key bytes 0..15 become 0..15 followed by 0..7.
		byte[] K16key = new byte[24];
		if (key.length == 16) {
			System.arraycopy(key, 0, K16key, 0, 16);
			System.arraycopy(key, 0, K16key, 16, 8);
		} else {
			// Any other length is passed through as given, so only 16 and 24 are widened or kept;
			// an 8-byte or odd-length key reaches the cipher unchanged and fails there.
			K16key = key;
		}
		// The vector is only meaningful for CBC, as the parameter notes say; other modes may pass
		// null.
		return CipherUtil.cipher(K16key, data, Cipher.ENCRYPT_MODE, Arithmetic.DESede, feedBack, padding, vector);
	}

	/**
	 * decrypt the data byte array
	 * 
	 * @param key
	 *            the key using to encrypt, the length may be 16 or 24, if is
	 *            16, the end 8 bytes will be the same with fore 8 byte, if is
	 *            24, it is no change
	 * @param data
	 *            the byte array data needed encrypting
	 * @param feedBack
	 *            see more details in {@link FeedBack}
	 * @param padding
	 *            see more details in {@link Padding}
	 * @param vector
	 *            the init vector for the first CBC encrypting, this is used
	 *            only when the feedBack parameter is CBC
	 * @return byte array decrypted
	 * 
	 * @throws Exception
	 *             if some exception occur
	 */
	public static byte[] decrypt(byte[] key, byte[] data, FeedBack feedBack, Padding padding, byte[] vector)
			throws Exception {
		// Same widening as in encrypt, so a 16-byte key decrypts exactly what the matching encrypt
		// call produced.
		byte[] K16key = new byte[24];
		if (key.length == 16) {
			System.arraycopy(key, 0, K16key, 0, 16);
			System.arraycopy(key, 0, K16key, 16, 8);
		} else {
			K16key = key;
		}
		return CipherUtil.cipher(K16key, data, Cipher.DECRYPT_MODE, Arithmetic.DESede, feedBack, padding, vector);
	}

	/**
	 * encrypt the data byte array
	 * 
	 * @param keyIndex
	 *            the index of your key in the key configuration file
	 * @param data
	 *            the byte array data needed encrypting
	 * @param feedBack
	 *            see more details in {@link FeedBack}
	 * @param padding
	 *            see more details in {@link Padding}
	 * @param vector
	 *            the init vector for the first CBC encrypting, this is used
	 *            only when the feedBack parameter is CBC
	 * @return byte array encrypted
	 * 
	 * @throws Exception
	 *             if some exception occur
	 */
	public static byte[] encryptWithKeyIndex(String keyIndex, byte[] data, FeedBack feedBack, Padding padding,
			byte[] vector) throws Exception {
		// The key is looked up by index inside the shared cipher helper, so no key bytes pass
		// through this class.
		return CipherUtil.cipherWithKeyIndex(keyIndex, data, Cipher.ENCRYPT_MODE, Arithmetic.DESede, feedBack, padding,
				vector);
	}

	/**
	 * decrypt the data byte array
	 * 
	 * @param keyIndex
	 *            the index of your key in the key configuration file
	 * @param data
	 *            the byte array data needed encrypting
	 * @param feedBack
	 *            see more details in {@link FeedBack}
	 * @param padding
	 *            see more details in {@link Padding}
	 * @param vector
	 *            the init vector for the first CBC encrypting, this is used
	 *            only when the feedBack parameter is CBC
	 * @return byte array decrypted
	 * 
	 * @throws Exception
	 *             if some exception occur
	 */
	public static byte[] decryptWithKeyIndex(String keyIndex, byte[] data, FeedBack feedBack, Padding padding,
			byte[] vector) throws Exception {
		return CipherUtil.cipherWithKeyIndex(keyIndex, data, Cipher.DECRYPT_MODE, Arithmetic.DESede, feedBack, padding,
				vector);
	}

	/**
	 * encrypt the file
	 * 
	 * @param keyIndex
	 *            the index of your key in the key configuration file
	 * @param srcFileName
	 *            the file needed encrypting
	 * @param outFileName
	 *            the file encrypted
	 * @param feedBack
	 *            see more details in {@link FeedBack}
	 * @param padding
	 *            see more details in {@link Padding}
	 * @param vector
	 *            the init vector for the first CBC encrypting, this is used
	 *            only when the feedBack parameter is CBC
	 * 
	 * @throws exception
	 *             Exception the exception while encrypting
	 */
	public static void encryptFileWithKeyIndex(String keyIndex, String srcFileName, String outFileName,
			FeedBack feedBack, Padding padding, byte[] vector) throws Exception {
		// Encrypt and decrypt share one stream routine and differ only in the Cipher mode passed
		// here.
		cipherFileWithKeyIndex(Cipher.ENCRYPT_MODE, keyIndex, srcFileName, outFileName, feedBack, padding, vector);
	}

	/**
	 * decrypt the file
	 * 
	 * @param keyIndex
	 *            the index of your key in the key configuration file
	 * @param srcFileName
	 *            the file needed decrypting
	 * @param outFileName
	 *            the file decrypted
	 * @param feedBack
	 *            see more details in {@link FeedBack}
	 * @param padding
	 *            see more details in {@link Padding}
	 * @param vector
	 *            the init vector for the first CBC encrypting, this is used
	 *            only when the feedBack parameter is CBC
	 * 
	 * @throws exception
	 *             Exception the exception while decrypting
	 */
	public static void decryptFileWithKeyIndex(String keyIndex, String srcFileName, String outFileName,
			FeedBack feedBack, Padding padding, byte[] vector) throws Exception {
		cipherFileWithKeyIndex(Cipher.DECRYPT_MODE, keyIndex, srcFileName, outFileName, feedBack, padding, vector);
	}

	/**
	 * encrypt or decrypt the file
	 * 
	 * @param opmode
	 *            the operation mode : encrypt or decrypt
	 * @param keyIndex
	 *            the index of your key in the key configuration file
	 * @param srcFileName
	 *            the file or path name needed encrypting or decrypting
	 * @param outFileName
	 *            the file or path encrypted or decrypted
	 * @param feedBack
	 *            see more details in {@link FeedBack}
	 * @param padding
	 *            see more details in {@link Padding}
	 * @param vector
	 *            the init vector for the first CBC encrypting, this is used
	 *            only when the feedBack parameter is CBC
	 * @throws Exception
	 *             if some exception occur
	 */
	public static void cipherFileWithKeyIndex(int opmode, String keyIndex, String srcFileName, String outFileName,
			FeedBack feedBack, Padding padding, byte[] vector) throws Exception {
		// Get Cipher Object
		Cipher cp = Cipher.getInstance(Arithmetic.DESede.name() + "/" + feedBack.name() + "/" + padding.name());
		// The configured value must be a hex string; it is decoded below without the 16-to-24
		// widening used by encrypt, so it must already be a length the DESede key spec accepts.
		String key_ = ConfigUtil.getProperties(keyIndex);

		// key transformation
		byte[] tmpKeyArray = HexBinary.decode(key_);
		// The cipher is requested by algorithm name together with the feedBack and padding
		// arguments, so those choose the mode and padding.
		SecretKey desKey = new SecretKeySpec(tmpKeyArray, Arithmetic.DESede.name());
		// An IV is only supplied for CBC; for any other feedBack value the vector argument is
		// ignored.
		if (FeedBack.CBC.equals(feedBack)) {
			cp.init(opmode, desKey, new IvParameterSpec(vector));
		} else {
			cp.init(opmode, desKey);
		}
		InputStream srcFile = null;
		OutputStream outFile = null;
		CipherInputStream srcFileDec = null;
		// The input file is read through the cipher stream, so encrypted or decrypted bytes arrive
		// already transformed and are copied straight to the output.
		try {
			srcFile = new FileInputStream(srcFileName);

			outFile = new FileOutputStream(outFileName);

			srcFileDec = new CipherInputStream(srcFile, cp);

			// Reads go 1024 bytes at a time; the cipher stream may return fewer bytes per read
			// than the buffer holds.
			byte[] buffer = new byte[1024];
			int c;
			// The loop stops on a read of zero or less, which covers the end-of-stream value of
			// -1.
			while ((c = srcFileDec.read(buffer)) > 0) {
				outFile.write(buffer, 0, c);
			}
		} catch (Exception e) {
			// Failures while opening or streaming are printed and rethrown to the caller.
			e.printStackTrace();
			throw e;
		} finally {
			// The cipher stream is closed first so it finishes its final block before the
			// underlying streams are closed.
			if (srcFileDec != null) {
				srcFileDec.close();
			}
			if (srcFile != null) {
				srcFile.close();
			}
			if (outFile != null) {
				outFile.close();
			}
		}

	}

}
