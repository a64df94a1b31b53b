package com.seltarix.enc.util;

import com.seltarix.enc.util.enums.Hash;

import java.io.FileInputStream;
import java.security.MessageDigest;

/**
 * this utility class helps you finish the digesting task by using a hash
 * arithmetic
 * 
 * 
 */
public class DigestUtil {

	/**
	 * digest the data byte array
	 * 
	 * @param arithmetic
	 *            the hash arithmetic, see more details in {@link Hash}
	 * @param data
	 *            the byte array data needed digests
	 * @return the digest byte array
	 * 
	 * @throws Exception
	 *             if some exception occur
	 */
	public static byte[] doDigest(Hash arithmetic, byte[] data) throws Exception {
		// The enum constant's name is used directly as the algorithm name, so each Hash constant
		// must spell a name MessageDigest recognises.
		MessageDigest md = MessageDigest.getInstance(arithmetic.name());
		return md.digest(data);
	}
	
	/**
	 * digest the file
	 * 
	 * @param arithmetic
	 *            the hash arithmetic, see more details in {@link Hash}
	 * @param fileName
	 *            the file needed digesting
	 * @return byte array digested
	 * 
	 * @throws Exception
	 */
	public static byte[] doFileDigest(Hash arithmetic, String fileName) throws Exception {
		FileInputStream in = null;
		try {
			in = new FileInputStream(fileName);

			MessageDigest md = MessageDigest.getInstance(arithmetic.name());

			// The file is hashed in 1 MiB chunks, so large files are never held in memory whole.
			byte[] buffer = new byte[1048576];
			int len;
			while ((len = in.read(buffer)) > 0) {
				md.update(buffer, 0, len);
			}

			return md.digest();
		} catch (Exception e) {
			// Exceptions are rethrown unchanged; the catch exists only so the finally block closes
			// the stream.
			throw e;
		} finally {
			if (in != null)
				in.close();
		}
	}
}
