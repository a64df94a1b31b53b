/*
 * Encrypts and decrypts whole files in ECB mode by streaming them through the hardware security
 * module one buffer-sized read at a time. Each read becomes its own dataEncrypt or dataDecrypt
 * call, and the result is appended to the output file. Only the chunk that needs it uses the
 * caller's padding; the others use NOPADDING. Before any data is written, a missing output
 * directory is created and an existing output file is replaced. The key may be an Integer index or
 * a byte[] blob, which is sent with the DEK key type.
 */
package com.seltarix.enc.hsm.impl.tass;

import cn.tass.hsmApi.financial.CardIssue;

import com.seltarix.enc.hsm.enums.AlgonrithMode;
import com.seltarix.enc.hsm.enums.KeyType;
import com.seltarix.enc.hsm.enums.PaddingType;
import com.seltarix.enc.hsm.enums.SessionKeyType;
import com.seltarix.enc.hsm.inte.FileHsm;
import com.seltarix.enc.hsm.util.HsmConnection;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件加解密类
 */
public class FileHsmTass implements FileHsm {
	/**
	 * 设置读取源文件缓冲区大小
	 */
	private int bufferSize = 1024;

	/**
	 * 文件加密
	 * 
	 * @param key
	 *            密钥[整数索引或byte[]]
	 * @param paddingType
	 *            填充方式
	 * @param srcFileName
	 *            源文件名称
	 * @param outFileName
	 *            生成的加密文件名称
	 * @throws Exception
	 *             任何异常
	 */
	public void encrypt(Object key, PaddingType paddingType,
			String srcFileName, String outFileName) throws Exception {
		// The connection is obtained before the source file is checked, so a missing connection
		// fails first.
		CardIssue api = (CardIssue) HsmConnection.getConnection();

		InputStream fileIn = null;
		OutputStream fileOut = null;
		byte dataByte[] = null;
		// Set once a chunk has been padded. If it is still false after the loop, every read was a
		// multiple of 8, which includes an empty file.
		boolean isPadding = false;
		File srcFile = new File(srcFileName);
		File outFile = new File(outFileName);

		if (!srcFile.exists()) {
			throw new Exception("源文件不存在！");
		}
		// 判断文件目录是否存在，不存在则创建相应的文件夹
		String dirPath = outFile.getParent();
		if (dirPath != null) {
			File d = new File(dirPath);
			if (!d.exists()) {
				d.mkdirs();
			}
		}
		// 目标文件已存在则删除后重新创建
		if (outFile.exists()) {
			outFile.delete();
		}
		// The output is recreated empty, so nothing from an earlier run survives if encryption
		// stops partway.
		outFile.createNewFile();
		// An empty input, encrypted with the caller's padding, yields a padding-only final block.
		byte[] psByte = new byte[0];
		try {
			// 读取要加密的文件
			fileIn = new FileInputStream(srcFileName);
			// 生成的加密后的文件
			fileOut = new FileOutputStream(outFileName);
			// A full 1024-byte read is whole DES blocks and goes out unpadded. A 1500-byte file
			// gives 1024 bytes unpadded, then 476 bytes padded; a 2048-byte file gives two
			// unpadded chunks plus a trailing padding block.
			dataByte = new byte[bufferSize];
			int readLen;
			if (key instanceof Integer) {
				while ((readLen = fileIn.read(dataByte)) > 0) {
					byte[] fileBytes = new byte[readLen];
					System.arraycopy(dataByte, 0, fileBytes, 0, readLen);
					// 加密结果同时作为下一次读取的缓冲区
					if (readLen % 8 != 0) {
						dataByte = api.dataEncrypt(AlgonrithMode.ECB.value,
								(int) key, null,
								SessionKeyType.NO_SESSION_KEY.value, null,
								paddingType.value, fileBytes, null);
						isPadding = true;
					} else {
						dataByte = api.dataEncrypt(AlgonrithMode.ECB.value,
								(int) key, null,
								SessionKeyType.NO_SESSION_KEY.value, null,
								PaddingType.NOPADDING.value, fileBytes, null);
					}
					fileOut.write(dataByte);
				}
				// This adds the trailing block so the ciphertext always ends in a padded block
				// that decrypt can strip.
				if (!isPadding) {
					dataByte = api.dataEncrypt(AlgonrithMode.ECB.value,
							(int) key, null,
							SessionKeyType.NO_SESSION_KEY.value, null,
							paddingType.value, psByte, null);
					fileOut.write(dataByte);
				}
			} else {
				// Same chunking as the index branch, but the key blob is passed along with
				// KeyType.DEK.
				while ((readLen = fileIn.read(dataByte)) > 0) {
					byte[] fileBytes = new byte[readLen];
					System.arraycopy(dataByte, 0, fileBytes, 0, readLen);
					if (readLen % 8 != 0) {
						dataByte = api.dataEncrypt(AlgonrithMode.ECB.value,
								(byte[]) key, KeyType.DEK.value, null,
								SessionKeyType.NO_SESSION_KEY.value, null,
								paddingType.value, fileBytes, null);
						isPadding = true;
					} else {
						dataByte = api.dataEncrypt(AlgonrithMode.ECB.value,
								(byte[]) key, KeyType.DEK.value, null,
								SessionKeyType.NO_SESSION_KEY.value, null,
								PaddingType.NOPADDING.value, fileBytes, null);
					}
					fileOut.write(dataByte);
				}
				if (!isPadding) {
					dataByte = api.dataEncrypt(AlgonrithMode.ECB.value,
							(byte[]) key, KeyType.DEK.value, null,
							SessionKeyType.NO_SESSION_KEY.value, null,
							paddingType.value, psByte, null);
					fileOut.write(dataByte);
				}
			}
		} finally {
			// The input is closed before the output. If closing the input throws, the output
			// stream is left open.
			if (fileIn != null) {
				fileIn.close();
			}
			if (fileOut != null) {
				fileOut.close();
			}
		}
	}

	/**
	 * 文件解密
	 * 
	 * @param key
	 *            密钥[整数索引或byte[]]
	 * @param paddingType
	 *            填充方式
	 * @param srcFileName
	 *            源文件名称
	 * @param outFileName
	 *            生成的解密文件名称
	 * @throws Exception
	 *             任何异常
	 */
	public void decrypt(Object key, PaddingType paddingType,
			String srcFileName, String outFileName) throws Exception {
		CardIssue api = (CardIssue) HsmConnection.getConnection();
		InputStream fileIn = null;
		OutputStream fileOut = null;
		byte dataByte[] = null;
		File srcFile = new File(srcFileName);
		File outFile = new File(outFileName);
		if (!srcFile.exists()) {
			throw new Exception("源文件不存在！");
		}
		// 判断文件目录是否存在，不存在则创建相应的文件夹
		String dirPath = outFile.getParent();
		if (dirPath != null) {
			File d = new File(dirPath);
			if (!d.exists()) {
				d.mkdirs();
			}
		}
		// 目标文件已存在则删除后重新创建
		if (outFile.exists()) {
			outFile.delete();
		}
		outFile.createNewFile();
		// Counts down the bytes not yet read, so the chunk that brings the count to 0 is treated
		// as the last. For example, a 2056-byte file reads 1024 (1032 left), 1024 (8 left), then 8
		// (0 left), and only that last chunk uses the caller's padding type. An empty source never
		// enters the loop and leaves an empty output.
		long fileSize = srcFile.length();
		try {
			// 读取要解密的文件
			fileIn = new FileInputStream(srcFileName);
			// 生成的解密后的文件
			fileOut = new FileOutputStream(outFileName);
			// Reads of 1024 bytes line up with encrypt's output, where every full plaintext chunk
			// maps to exactly 1024 unpadded ciphertext bytes.
			dataByte = new byte[bufferSize];
			int readLen;
			if (key instanceof Integer) {
				while ((readLen = fileIn.read(dataByte)) > 0) {
					fileSize = fileSize - readLen;
					byte[] fileBytes = new byte[readLen];
					System.arraycopy(dataByte, 0, fileBytes, 0, readLen);
					// 只有最后一块按指定方式去除填充，解密结果同时作为下一次读取的缓冲区
					if (fileSize == 0) {
						dataByte = api.dataDecrypt(AlgonrithMode.ECB.value,
								(int) key, null,
								SessionKeyType.NO_SESSION_KEY.value, null,
								paddingType.value, fileBytes, null);
					} else {
						dataByte = api.dataDecrypt(AlgonrithMode.ECB.value,
								(int) key, null,
								SessionKeyType.NO_SESSION_KEY.value, null,
								PaddingType.NOPADDING.value, fileBytes, null);
					}
					// Output is written only when the device returned data; a null result is
					// skipped without error.
					if (dataByte != null) {
						fileOut.write(dataByte);
					}
				}
			} else {
				while ((readLen = fileIn.read(dataByte)) > 0) {
					fileSize = fileSize - readLen;
					byte[] fileBytes = new byte[readLen];
					System.arraycopy(dataByte, 0, fileBytes, 0, readLen);
					// Same countdown and padding choice as the index branch, using the key blob
					// with KeyType.DEK.
					if (fileSize == 0) {
						dataByte = api.dataDecrypt(AlgonrithMode.ECB.value,
								(byte[]) key, KeyType.DEK.value, null,
								SessionKeyType.NO_SESSION_KEY.value, null,
								paddingType.value, fileBytes, null);
					} else {
						dataByte = api.dataDecrypt(AlgonrithMode.ECB.value,
								(byte[]) key, KeyType.DEK.value, null,
								SessionKeyType.NO_SESSION_KEY.value, null,
								PaddingType.NOPADDING.value, fileBytes, null);
					}
					if (dataByte != null) {
						fileOut.write(dataByte);
					}
				}
			}
		} finally {
			if (fileIn != null) {
				fileIn.close();
			}
			if (fileOut != null) {
				fileOut.close();
			}
		}
	}

}
