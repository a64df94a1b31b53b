/*
 * Computes DES and 3DES CBC-style MACs, chaining blocks by hand between Cipher calls. initCipher
 * must run first: it sets per-cipher flags in algorithmInfo, snapshots them in savedStates,
 * allocates a fresh workBuffer, adapts the key through adjustKey when its type differs from the
 * cipher's, and initializes the Cipher. computeMac pads the message, feeds it 8 bytes at a time
 * through processBlocks, and leaves the result to saveState. computeMacAndStore then gets the
 * output length from restoreState and copies the MAC out through loadState. The static ciphers and
 * keyBuffer are shared by every instance.
 */
package com.hb.hce.util.pbocutil;

import android.annotation.SuppressLint;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;
import java.util.HashMap;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import com.hb.hce.trade.StatusWordException;
import com.hb.hce.trade.TradeSession;

public class DesMacEngine {
    private final  byte versionTag=1;
    private final  short headerSize=3;
    private final  short lengthOffset=4;
    private final  short statusOffset=33;
    private final  short maskHigh=240;
    private final  short maskLow=224;
    private final  short padLenA=8;
    private final  short padLenB=8;
    private final  short padLenC=8;
    private final  short keyLenLimit=32;
    private final  short ivOffset=2;
    private final  short flagOne=1;
    private final  short blockLenLimit=16;
    /**
     * Block length used for padding and for workBuffer slices; it is also the full MAC length
     * restoreState yields when algorithmInfo[1] is even.
     */
    private final byte macBlockSize=8;
    private final short maskFc=252;
    private final short countOffset=2;
    public static Cipher derivationCipher;
    public static Cipher encryptCipher;
    public static Cipher scp2MacCipher;
    /**
     * A 19-byte scratch buffer allocated by initCipher: index 0 counts the bytes in the current
     * block, 1..8 hold that block, 9 holds the length given to initBuffer, and 11..18 hold the
     * previous block's ciphertext for chaining and, after a run, the MAC.
     */
    protected byte[] workBuffer;
    /**
     * A 24-byte key rebuilt by adjustKey and copied into tripleKey by processBlocks for the
     * final-block 3DES step; it is static, so it keeps whatever the last adjustKey call on any
     * instance wrote.
     */
    protected static byte[] keyBuffer;
    /**
     * processBlocks sets this to 0x10 on each call before reading it.
     */
    protected static short cipherMode;
    static byte[] tripleKey;
    private static byte defaultFlag 		= 1;
    /**
     * Written to algorithmInfo[0] for the SCP2 and TradeSession.desCipher MACs; 19 has bit 0x10
     * set, so processBlocks sends intermediate blocks straight to doFinal and gives the last block
     * its final-block path.
     */
    public static byte macAlgorithmId		= 19;
    public static String[] cipherNames={"DES/ECB/NoPadding","DES/CBC/NoPadding","DESede/ECB/NoPadding","DESede/CBC/NoPadding"};
    public static byte unusedFlag 		= 0;
    private static byte[] zeroIv = new byte[8];
    /**
     * An all-zero 8-byte IV for the 3DES cipher that processBlocks builds for a final block.
     */
    static IvParameterSpec zeroIvSpec = new IvParameterSpec(zeroIv);
    private StatusWordException tradeError;
    private final  byte tagByte=-5;
    private final short maskF8=248;
    private final byte cipherBlockSize=8;
    private final byte macCountLimit=2;
    public Key keyDerivation;
    public Key keyCipher;
    public Key keyMac;
    public Key keyMacScp2;
    /**
     * The workBuffer snapshot that saveState takes for both macCipher and TradeSession.desCipher
     * and that loadState copies back; the two ciphers overwrite each other's copy.
     */
    private byte[] savedMacState=null;
    public byte[] savedCipherState=null;
	/**
	 * Index 0 holds the flag byte that processBlocks tests for 0x10; index 1 holds the value whose
	 * parity sets the MAC length in restoreState; initCipher sets both for each cipher.
	 */
	public byte[] algorithmInfo;
	/**
	 * Copies of algorithmInfo taken by initCipher and keyed per cipher, so restoreState and
	 * loadState can undo the change computeMac makes to algorithmInfo[0].
	 */
	public HashMap<String, byte[]> savedStates;
	private javax.crypto.Cipher macCipher ;
	/**
	 * Each construction reassigns the three static ciphers, so all instances compare against the
	 * ones built last; if a transformation is unavailable, the exception is swallowed and that
	 * field stays null.
	 */
	public DesMacEngine(){
		keyDerivation	= new SecretKeySpec(new byte[24], "DESede");
		keyCipher		= new SecretKeySpec(new byte[24], "DESede");
		keyMac			= new SecretKeySpec(new byte[24], "DESede");
		keyMacScp2		= new SecretKeySpec(new byte[24], "DESede");
		algorithmInfo	= new byte[2];
		savedStates		= new HashMap<String, byte[]>();
		try {
			macCipher 		= javax.crypto.Cipher.getInstance("DESede/CBC/NoPadding");
			derivationCipher= javax.crypto.Cipher.getInstance("DESede/CBC/NoPadding");
			encryptCipher 	= javax.crypto.Cipher.getInstance("DESede/CBC/NoPadding");
			scp2MacCipher	= javax.crypto.Cipher.getInstance("DES/CBC/NoPadding");
		} catch (NoSuchAlgorithmException e) {
		} catch (NoSuchPaddingException e) {
		}
	}
	/**
	 * Encrypts byteCount = workBuffer[0] + inputLength bytes of input in place and returns
	 * byteCount; callers set workBuffer[0] to 0 first, so the input is staged from index 0 of
	 * inputBuffer. The loop runs once per whole 8-byte block, and each pass encrypts all byteCount
	 * bytes; below 8 bytes nothing is encrypted, but the count is still returned.
	 */
	@SuppressLint("TrulyRandom")
	private short processBlocks(javax.crypto.Cipher mCipher, byte[] input,
			short inputOffset, short inputLength,byte isEnding) {
		byte bytesToFill;
		byte[] inputBuffer = new byte[33*8];
		byte modifiedMode_toggle;
		cipherMode	= 0x10;
		short byteCount;
	    System.arraycopy(workBuffer, 1, inputBuffer, 1 , workBuffer[0]);
        System.arraycopy( input, inputOffset, inputBuffer,  workBuffer[0], inputLength);
    	byteCount = (short)(workBuffer[0] + inputLength);
        bytesToFill = (byte)(byteCount >> 3);
        while (bytesToFill != 0) {
        	bytesToFill	= (byte)(bytesToFill-1);
        	byte cipherFlags = 0;
	        // With bit 0x10 set, the last pass of an ending call gets flag 2 and every other pass
	        // gets flag 1; otherwise the flag stays 0. Flag 1 goes straight to mCipher.doFinal,
	        // while flags 0 and 2 take the mode-0x10 branch below.
	        if ((0x10 & algorithmInfo[0]) != 0) {
	        	if (bytesToFill == 0 && isEnding == 1){
	        		cipherFlags =  (byte)(cipherFlags | 2);
	        	}else {
	        		cipherFlags =  (byte)(cipherFlags | 1);
	        		}
	        }
	        // tripleKey is rebuilt from keyBuffer on every pass, truncated to 24 bytes, and
	        // zero-filled beyond a shorter keyBuffer or entirely when keyBuffer is null.
	        tripleKey= new byte[24];
	        modifiedMode_toggle=(byte)cipherMode;
	        if (keyBuffer!=null){
	        	if (keyBuffer.length>24){
	        		System.arraycopy(keyBuffer, 0, tripleKey, 0, tripleKey.length);
	        	}else{
	        		System.arraycopy(keyBuffer, 0, tripleKey, 0, keyBuffer.length);
	        	}
			}
	        byte[] outBlock = new byte[byteCount];
	        if (cipherFlags != 0 && cipherFlags != 2){
	        	if (cipherFlags == 1){
	        		outBlock = new byte[byteCount];
	        		System.arraycopy(inputBuffer, 0, outBlock, 0 ,byteCount);
	        		try {
	        			outBlock = mCipher.doFinal(outBlock);
	        		} catch (Exception e) {
	        			throw cipherFailure();
	        		}
	        	}
	        }else{
	        	outBlock = new byte[byteCount];
	        	System.arraycopy(inputBuffer, 0, outBlock, 0 ,byteCount);
	        	if (modifiedMode_toggle==0x08){
	        		try {
		        		outBlock = mCipher.doFinal(outBlock);
					} catch (Exception e) {
						throw cipherFailure();
					}
	            }else if (modifiedMode_toggle==0x10){
	            	String algName	= mCipher.getAlgorithm();
	            	if (!algName.contains("DESede")){
	            		// 非3DES的Cipher改用由tripleKey构造的3DES密钥加密
	            		SecretKeySpec remoteKey	= new SecretKeySpec(tripleKey, "DESede");
	            		Cipher mCipher2 = null;
						try {
							mCipher2 = Cipher.getInstance("DESede/CBC/NoPadding");
							// With a zero IV and a single 8-byte block, this equals 3DES ECB on
							// that block; for a 16-byte key K1||K2, adjustKey made keyBuffer
							// K1||K2||K1.
							mCipher2.init(Cipher.ENCRYPT_MODE, remoteKey, zeroIvSpec);
			        		outBlock = mCipher2.doFinal(outBlock);
						} catch (NoSuchAlgorithmException e) {
							throw cipherFailure();
						} catch (NoSuchPaddingException e) {
							throw cipherFailure();
						}catch (Exception e) {
							throw cipherFailure();
						}
	            	}else{
	            		try {
			        		outBlock = mCipher.doFinal(outBlock);
						} catch (Exception e) {
							throw cipherFailure();
						}
	            	}
	            }
	        }
	        // The ciphertext overwrites the input range; in computeMac that range is workBuffer
	        // bytes 1..8.
	        System.arraycopy(outBlock, 0, input, inputOffset, byteCount);
        }

        return byteCount;
	}
	/**
	 * Builds the sw6A80 StatusWordException without throwing it; callers throw the returned value.
	 */
	private StatusWordException cipherFailure() {
		StatusWordException error = new StatusWordException();
		error.setData(error.sw6A80);
		return error;
	}
	// 按Cipher的算法调整密钥长度与类型（DESede/DES）
	public Key adjustKey(javax.crypto.Cipher mCipher, Key mKey) {
		try{
			byte[] mBuff=mKey.getEncoded();
			int keyLen=mBuff.length;
			String pCipherName=mCipher.getAlgorithm();
			String pKeyType=mKey.getAlgorithm();
			// keyBuffer is reset to 24 zero bytes and rebuilt below, and processBlocks later
			// derives its final-block 3DES key from it.
			keyBuffer = new byte[24];
			if (pCipherName.contains("DESede")){		// 3DES Session
				if (pKeyType.equalsIgnoreCase("DESede")){
					if (keyLen==24){

					}else if (keyLen==16){
						System.arraycopy(mBuff, 0, keyBuffer, 0, 8);
						System.arraycopy(mBuff, 8, keyBuffer, 8, 8);
						System.arraycopy(mBuff, 0, keyBuffer, 16, 8);
						mKey = new javax.crypto.spec.SecretKeySpec(keyBuffer, mKey.getAlgorithm());
					}else if (keyLen==8){
						System.arraycopy(mBuff, 0, keyBuffer, 0, 8);
						System.arraycopy(mBuff, 0, keyBuffer, 8, 8);
						System.arraycopy(mBuff, 0, keyBuffer, 16, 8);
					}
				}else if (pKeyType.equalsIgnoreCase("DES")){
					if (keyLen==8){
						System.arraycopy(mBuff, 0, keyBuffer, 0, 8);
						System.arraycopy(mBuff, 0, keyBuffer, 8, 8);
						System.arraycopy(mBuff, 0, keyBuffer, 16, 8);
						mKey = new javax.crypto.spec.SecretKeySpec(keyBuffer, mKey.getAlgorithm());
					}
				}
			}else if (mCipher.getAlgorithm().contains("DES")){		// SingleDES Session
				// For a single-DES cipher, keyBuffer keeps a 24-byte key whole or expands a
				// 16-byte one to K1||K2||K1, while the Cipher gets only the first 8 bytes as a DES
				// key.
				if (keyLen==keyBuffer.length){
					System.arraycopy(mBuff, 0, keyBuffer, 0, keyLen);
				}else if (keyLen==16){
					System.arraycopy(mBuff, 0, keyBuffer,  0, 16);
					System.arraycopy(mBuff, 0, keyBuffer, 16, 8);
				}
				byte[] cutKey	= new byte[8];
				if (pCipherName.contains("DESede")){
					System.arraycopy(mBuff, 0, cutKey, 0, cutKey.length);
					mKey = new javax.crypto.spec.SecretKeySpec(cutKey, "DESede");
				}else if (pCipherName.contains("DES")){
					System.arraycopy(mBuff, 0, cutKey, 0, cutKey.length);
					mKey = new javax.crypto.spec.SecretKeySpec(cutKey, "DES");
				}
			}
		}catch (Exception ebk){
			// Any exception while rebuilding the key is reported as a sw6A80 StatusWordException.
			tradeError = new StatusWordException();
    		tradeError.setData(tradeError.sw6A80);
    		throw tradeError;
		}
		return mKey;
	}

	/**
	 * Ciphers are matched by reference, and the matching snapshot from initCipher must exist. The
	 * return value is the MAC length 8 >> (algorithmInfo[1] % 2): 4 for the derivation and encrypt
	 * ciphers (values 5 and 1), and 8 for the others (6 and 0x14).
	 */
	public short restoreState(javax.crypto.Cipher mCipher) {
		if (mCipher==this.derivationCipher){
			byte[] oState=savedStates.get("oDerivation");
			System.arraycopy(oState, 0, algorithmInfo, 0, oState.length);
		}else if (mCipher==this.encryptCipher){
			byte[] oState=savedStates.get("oCipher");
			System.arraycopy(oState, 0, algorithmInfo, 0, oState.length);
		}else if (mCipher==this.macCipher){
			byte[] oState=savedStates.get("oMac");
			System.arraycopy(oState, 0, algorithmInfo, 0, oState.length);
		}else if (mCipher==this.scp2MacCipher){
			byte[] oState=savedStates.get("oMac_scp2");
			System.arraycopy(oState, 0, algorithmInfo, 0, oState.length);
		}else if (mCipher==TradeSession.desCipher){
			byte[] oState=savedStates.get("MACcalculate");
			System.arraycopy(oState, 0, algorithmInfo, 0, oState.length);
		}
		// macBlockSize is 8, so byteCount is 8; % binds tighter than >>, giving for example 8 >>
		// (5 % 2) = 4.
		short byteCount = (short)((macBlockSize >= 0) ? macBlockSize : (macBlockSize & 7) + 8);
		short blockCount = (short)(byteCount >> algorithmInfo[1] % 2);
		return blockCount;
	}
   	/**
   	 * Chaining restarts from zero because bytes 11..18 are cleared first. Every block but the last
   	 * is chained and encrypted inside the loop; the last block is held back and encrypted after
   	 * the loop, so processBlocks can treat it as final. The result counts 8 for each encrypted
   	 * block.
   	 */
   	public short computeMac(javax.crypto.Cipher mCipher, byte[] input,short inputOffset,short inputLength, byte isEnding) {
    	short byteCount;
		Arrays.fill(workBuffer, (short)1, (short)(1 + macBlockSize), (byte)0);	// 清除当前块
		Arrays.fill(workBuffer, (short)11, (short)(11 + macBlockSize), (byte)0);// 清除计算后mac值
    	byteCount = 0;
    	if (mCipher==null){
    		StatusWordException error = new StatusWordException();
    		error.setData(error.sw6E01);
    		throw error;
    	}
    	byte[] masageBuff	= new byte[256];
    	// The input array is staged from index 0, so inputOffset keeps its meaning in masageBuff;
    	// copyBytes caps the copy at 256 bytes.
    	ByteArrayUtil.copyBytes(input, (short)0, masageBuff, (short)0, (short)input.length);
    	// Appends 0x80 and then zeros up to a multiple of 8: 5 bytes grow to 6 and then 8, 7 bytes
    	// become exactly 8, and 8 bytes become 9 and then 16.
    	masageBuff[inputOffset+inputLength]	= (byte)0x80;
    	inputLength	= (short)(inputLength + 1);
    	int remainder	= inputLength % cipherBlockSize;
    	int padCount	= cipherBlockSize - remainder;
    	if(remainder != 0){
    		for(int s = 0; s < padCount; s++){
    			masageBuff[inputOffset + inputLength + s] = 0;
    		}
    		inputLength = (short)(inputLength + padCount);
    	}
		while (inputLength > 0){
			// workBuffer[0] is the current block's fill level; it is 0 after initBuffer or a
			// previous call, so each pass takes up to 8 bytes.
			int macAlign = (int)workBuffer[0];
			if(macAlign != macBlockSize){
	            short byteDelta  = (short)(macBlockSize - macAlign);
	       		if (inputLength <= byteDelta) {
	                byteDelta  = (short)inputLength;
	            }
	       		ByteArrayUtil.copyBytes(masageBuff, inputOffset, workBuffer, (short)(workBuffer[0]+1), byteDelta);
	            // XOR with the previous ciphertext in 11..18 does the CBC chaining, because each
	            // doFinal restarts from the Cipher's initialized state.
	            for (int index = 0; index < macBlockSize; index++) {
	            	workBuffer[index+1] ^= workBuffer[index+11];
	            }
        		inputLength = (short)(inputLength - byteDelta);
	            inputOffset = (short)(inputOffset + byteDelta);
	            workBuffer[0] = (byte)(workBuffer[0] + byteDelta);		// mark the bytes written to working buffer
	       	}
	    	// If input remains, this block is not the last: it is encrypted in place with isEnding
	    	// 0, and its ciphertext moves to 11..18 as the next chaining value. Otherwise the
	    	// filled block is left for the final step.
	    	if (inputLength != 0){
	    		workBuffer[0] = 0;
		    	byteCount	= (short)(byteCount + this.processBlocks(mCipher, workBuffer,(short)1,macBlockSize, (byte)0));
	            ByteArrayUtil.copyBytes(workBuffer, (short)1, workBuffer, (short)11, macBlockSize);
	    	}else{
	        	// A call made with isEnding 0 clears algorithmInfo[0], so its last block takes
	        	// processBlocks' flag-0 path; restoreState or loadState bring the saved flags
	        	// back.
	        	if(isEnding == 0){
	        		algorithmInfo[0] = 0;
	        		isEnding = 1;
	        	}
		        break;
	        }
		}
	  	if (isEnding == 1){
	  		// lastBlockLen is 8 because the padded length is a multiple of 8, so exactly one block
	  		// is processed with the ending flag.
	  		byte lastBlockLen = workBuffer[0];
	  		workBuffer[0] = 0;
	  		byteCount = (short)(byteCount + this.processBlocks(mCipher, workBuffer,(short)1,lastBlockLen, (byte)isEnding));
	  	}
  		// Puts the final ciphertext into 11..18, where loadState reads the MAC.
  		saveState(mCipher, workBuffer, (short)1);

 		return byteCount;
    	}

    /**
     * Runs an ending computeMac, writes the first maclen bytes of the MAC (4 or 8) to output at
     * outputOffset, and returns maclen; loadState also clears the stored MAC.
     */
    public short computeMacAndStore(javax.crypto.Cipher mCipher,byte[] input, short inputOffset, short inputLength, byte[] output, short outputOffset) {
    	computeMac(mCipher, input, inputOffset, inputLength, (byte)1);
    	short maclen	= restoreState(mCipher);									// 从备份中恢复所需的参数（状态）
    	loadState(mCipher, output, outputOffset,(short)maclen);  				// 加载状态
    	return maclen;
	}

	public void clearMacBuffer() {
    	ByteArrayUtil.fill(workBuffer, (short)11, (short)macBlockSize, (byte)0);	// 清除计算后mac值
		}

	public void initBuffer(Key keyX, int length) {
    	workBuffer[0] = 0;
    	// Index 0 is the block fill count, and index 9 keeps the low byte of length.
    	workBuffer[(11 - 2)] =(byte) length;
	}

	/**
	 * Chooses algorithmInfo by which cipher object mCipher is, snapshots it under that cipher's
	 * savedStates key, and allocates a fresh 19-byte workBuffer; this engine's derivationCipher
	 * and TradeSession.desedeCipher share the oDerivation setup. A cipher that matches no branch
	 * keeps the previous algorithmInfo and workBuffer.
	 */
	public void initCipher(javax.crypto.Cipher mCipher, int keyMode, int mKeyLength, Key mKey, AlgorithmParameterSpec mspec) {
   		if (mCipher==this.derivationCipher || mCipher==TradeSession.desedeCipher){
   			algorithmInfo[1]	= 5;
   			algorithmInfo[0]	= 5;
			byte[] oState=new byte[2];
			System.arraycopy(algorithmInfo, 0, oState, 0, algorithmInfo.length);
			savedStates.put("oDerivation", oState);
			workBuffer	= new byte[19];
			initBuffer(mKey, mKeyLength);
    	}else if (mCipher==this.encryptCipher){
    		algorithmInfo[1]	= 1;
   			algorithmInfo[0]	= 1;
			byte[] oState=new byte[2];
			System.arraycopy(algorithmInfo, 0, oState, 0, algorithmInfo.length);
			savedStates.put("oCipher", oState);

			workBuffer	= new byte[19];
    		ByteArrayUtil.fill(workBuffer, (short)11, (short)macBlockSize, (byte)0);	// 清除计算后mac值
			initBuffer(mKey, mKeyLength);
    	}else if (mCipher==this.macCipher){
    		algorithmInfo[1]	= 0x06;
   			algorithmInfo[0]	= 0x03;
			byte[] oState=new byte[2];
			System.arraycopy(algorithmInfo, 0, oState, 0, algorithmInfo.length);
			savedStates.put("oMac", oState);
			workBuffer	= new byte[19];
    		ByteArrayUtil.fill(workBuffer, (short)11, (short)macBlockSize, (byte)0);	// 清除计算后mac值
			initBuffer(mKey, 0x02);		// initBuffer
    	}else if (mCipher==this.scp2MacCipher){				// SCP2 mac
    		algorithmInfo[1]	= 0x14;
   			algorithmInfo[0]	= macAlgorithmId;
			byte[] oState=new byte[2];
			System.arraycopy(algorithmInfo, 0, oState, 0, algorithmInfo.length);
			savedStates.put("oMac_scp2", oState);
			workBuffer	= new byte[19];
			initBuffer(mKey, 0x02);		// initBuffer
    	}else if (mCipher==TradeSession.desCipher){
    		algorithmInfo[1]=0x14;
			algorithmInfo[0]=macAlgorithmId;
			byte[] oState=new byte[2];
			System.arraycopy(algorithmInfo, 0, oState, 0, algorithmInfo.length);
			savedStates.put("MACcalculate", oState);

			workBuffer= new byte[19];
			initBuffer(mKey, 0x02);		// initBuffer
    	}

	   	// A key whose algorithm differs from the transformation name before '/', such as a DESede
	   	// key for DES/CBC/NoPadding, is rebuilt by adjustKey, which also refreshes keyBuffer.
	   	String pCipherName=mCipher.getAlgorithm();
		if (!pCipherName.split("/")[0].equals(mKey.getAlgorithm())){
			mKey	= adjustKey(mCipher, mKey);
		}

		// A rejected key or parameter spec becomes sw6A80.
		if (mspec==null){
			try {
				mCipher.init(keyMode, mKey);
			} catch (InvalidKeyException e) {
				throw cipherFailure();
			}
		}else {
			try {
				mCipher.init(keyMode, mKey, mspec);
			} catch (InvalidKeyException e) {
				throw cipherFailure();
			} catch (InvalidAlgorithmParameterException e) {
				throw cipherFailure();
			}
		}

	}

	/**
	 * Copies 8 bytes into the MAC slot 11..18 and then snapshots the whole workBuffer: macCipher
	 * and TradeSession.desCipher use savedMacState, encryptCipher uses savedCipherState, and other
	 * ciphers get no snapshot.
	 */
	public void saveState(javax.crypto.Cipher mCipher, byte[] source,short sourceOffset) {
		ByteArrayUtil.copyBytes(source, sourceOffset, workBuffer, (short)11, (short)macBlockSize);
		if (mCipher==macCipher){
 			this.savedMacState	= new byte[workBuffer.length];
			System.arraycopy(workBuffer, 0, savedMacState, 0,  workBuffer.length);

		}else if (mCipher==this.encryptCipher){
 			this.savedCipherState	= new byte[workBuffer.length];
 			System.arraycopy(workBuffer, 0, savedCipherState, 0,  workBuffer.length);
		}else if (mCipher==TradeSession.desCipher){
			this.savedMacState	= new byte[workBuffer.length];
			System.arraycopy(workBuffer, 0, savedMacState, 0,  workBuffer.length);
		}
	}

	/**
	 * Reloads workBuffer from saveState's snapshot and algorithmInfo from initCipher's, so
	 * saveState must have run for macCipher, encryptCipher and desCipher; other ciphers read the
	 * current workBuffer. Then length bytes from slot 11 go to output, and the slot is zeroed.
	 */
	public void loadState(javax.crypto.Cipher mCipher, byte[] output,short outputOffset, short length) {
		if (mCipher==this.macCipher){
			System.arraycopy(savedMacState, 0, workBuffer, 0, savedMacState.length);
			byte[] oState=savedStates.get("oMac");
   			System.arraycopy(oState, 0, algorithmInfo, 0, oState.length);

		}else if (mCipher==this.encryptCipher){
			System.arraycopy(savedCipherState, 0, workBuffer, 0, savedCipherState.length);
			byte[] oState=savedStates.get("oCipher");
   			System.arraycopy(oState, 0, algorithmInfo, 0, oState.length);
		}else if (mCipher==TradeSession.desCipher){
			System.arraycopy(savedMacState, 0, workBuffer, 0, savedMacState.length);
			byte[] oState=savedStates.get("MACcalculate");
   			System.arraycopy(oState, 0, algorithmInfo, 0, oState.length);
		}
		ByteArrayUtil.copyBytes(workBuffer, (short)11, output, outputOffset, length);
    	clearMacBuffer();			// 清除计算后mac值
    }
}
