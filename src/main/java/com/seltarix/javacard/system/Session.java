/*
 * Runs a security domain's secure channel for SCP '01' and '02'. INITIALIZE UPDATE, through
 * openSecureChannel or openSecureChannel_SCP02, picks a key set, derives session ENC, MAC and (for
 * '02') KEK keys into shared static transient keys, and builds the card response with the card
 * cryptogram. EXTERNAL AUTHENTICATE, in verifyExternalAuthenticate, checks the host cryptogram and
 * C-MAC and stores the agreed level in sSecureLevel. Later commands go through unwrap_check and
 * unwrap_final, which verify the chained C-MAC and decrypt data when ENC is set. The
 * INIT_UPDATE_DONE and EXTERNAL_DONE bits enforce the order INITIALIZE UPDATE, then EXTERNAL
 * AUTHENTICATE, then wrapped commands; cipher, MAC and key objects are static and shared by all
 * instances.
 */
package com.seltarix.javacard.system;

import android.util.Log;

import com.seltarix.javacardx.crypto.CipherCBC;
import com.seltarix.javacardx.crypto.CipherDES;
import com.seltarix.javacardx.crypto.CipherECB;
import com.seltarix.javacardx.crypto.GDESKey;
import com.seltarix.javacardx.crypto.SignatureDES;

import javacard.framework.AID;
import javacard.framework.APDU;
import javacard.framework.CardRuntimeException;
import javacard.framework.ISO7816;
import javacard.framework.ISOException;
import javacard.framework.Util;
import javacard.security.KeyBuilder;
import javacard.security.Signature;

import javacardx.crypto.Cipher;

import org.globalplatform.SecureChannel;

import visa.openplatform.OPSystem;
import visa.openplatform.ProviderSecurityDomain;

/**
 * Secure Channel Protocol '01' and '02' support of a security domain. This
 * class represents one secure channel per instance.
 */

public class Session implements ProviderSecurityDomain, SecureChannel {

	/**
	 * Stored in oSD.bSCP and returned in the INITIALIZE UPDATE response right after the key
	 * version, at OFFSET_STAG + 1.
	 */
	public static final byte SCP_VALUE_01 = 0x01;

	public static final byte SCP_VALUE_02 = 0x02;

	/**
	 * Session key length.
	 */
	static final short KEY_LENGTH = 16;

	/**
	 * C-MAC bit of the security level.
	 */
	static final short MAC = 1;

	/**
	 * Decryption bit of the security level.
	 */
	private static final short ENC = 2;

	/**
	 * MAC and ENC.
	 */
	private static final short MAC_ENC = 3;

	/**
	 * Maximum command data length under secure messaging.
	 */
	private static final short MAX_DATA_SECURE_CHANNEL = 240 + 8;
	
	/**
	 * Mask clearing the secure messaging bit of the class byte.
	 */
	private static final byte CLEAR_SECURE_MESSAGING = (byte) 0xFB;

	/**
	 * Mask clearing the logical channel bits of the class byte.
	 */
	public static final short MASK_LOGICAL_CHANNEL = (short) 0xFFFC;

	/**
	 * Secure messaging bit of the class byte.
	 */
	public static final short SECURE_MESSAGING = 0x0004;

	/**
	 * Bit State for INITIALIZE UPDATE done.
	 */
	public static final short INIT_UPDATE_DONE = 0x0010;

	/**
	 * Bit State for EXTERNAL AUTHENTICATE done.
	 */
	public static final short EXTERNAL_DONE = 0x0020;

	private static final short VALID_EXTERNAL_AUTH = (short) 0x00FC;

	// Logical channel accepted by the secure channel
	public static final byte CHANNEL_NB = 1;

	/**
	 * Padding delimiter.
	 */
	private static final byte PAD_START = (byte) 0x80;

	/**
	 * Written into the channel argument by unwrap_final to flag a structure error, so that all the
	 * checks end in one throw.
	 */
	private static final byte CHANNEL_ERROR = (byte) 0x08;

	/**
	 * Secure channel buffer for session key derivation data.
	 */
	private static final short OFFSET_RANDOM_SESSION_KEY = 33;

	/**
	 * Secure channel buffer for the CR random initial ICV.
	 */
	private static final short OFFSET_RANDOM_ICV = 224;

	/**
	 * Secure channel buffer receiving a derived session key.
	 */
	private static final short OFFSET_KEK = 224 + 16;

	/**
	 * DES block size: encrypted lengths must be multiples of it, and the SCP '02' pad search looks
	 * at most PADDING - 1 bytes back.
	 */
	private static final byte PADDING = 8;

	private static final short STAG_SIZE = 2;

	/**
	 * Card challenge at 17..24; under SCP '02' its first two bytes are overwritten by the sequence
	 * counter.
	 */
	private static final short OFFSET_CR = 17;

	private static final short SIZE_RANDOM = (short) 8;

	private static final short OFFSET_DIVERSIFICATION = 5;

	/**
	 * CPLC bytes at 7..14 plus the two AID bytes at 5..6 fill the 10-byte diversification field
	 * 5..14, ending at OFFSET_STAG.
	 */
	private static final short OFFSET_CPLC_DATA = 7;

	/**
	 * Host random is copied to 9..16 so that, with the card random at 17..24, the 16 bytes at
	 * 9..24 form the SCP '01' cryptogram input.
	 */
	private static final short OFFSET_HR_CARD_CRYPTO = 9;

	private static final short CRYPTOGRAM_LENGTH = 8;

	private static final short OFFSET_STAG = 15;

	private static final short OFFSET_CRYPTOGRAM = 25;

	private static final short MAC_LENGTH = 8;

	/**
	 * Response data length: 10 diversification bytes, key version, SCP byte, 8 challenge bytes and
	 * 8 cryptogram bytes give 28.
	 */
	private static final byte LENGTH_EXPECTED = 28;

	private static final short AID_LENGTH = 2;

	private static final short SIZE_CPLC_DATA = 8;

	private static final short DIVERSIFICATION_CPLC_DATA = 10;

	private static final short INVALID_SECURITY = (short) 0x02;

	private static final short OFFSET_COPY_AID = 33;

	/**
	 * Status of the secure channel state.
	 */
	public short sSecureLevel;

	/**
	 * Set once the secure channel has been closed.
	 */
	public byte bSessionReset;

	/**
	 * Shared by every instance; INITIALIZE UPDATE sets its key and ICV, and EXTERNAL AUTHENTICATE
	 * and unwrap_final continue the chaining.
	 */
	public static SignatureDES oMac = (SignatureDES) Signature.getInstance(Signature.ALG_DES_MAC8_ISO9797_M2, true);

	public static CipherECB oDerivation = (CipherECB) Cipher.getInstance(Cipher.ALG_DES_ECB_NOPAD, true);

	public static CipherCBC oCipher = (CipherCBC) Cipher.getInstance(Cipher.ALG_DES_CBC_NOPAD, true);

	/**
	 * Three-key triple DES key that receives a decrypted PUT KEY key so that its check value can
	 * be computed.
	 */
	public static GDESKey oKeyVerify = (GDESKey) KeyBuilder.buildKey(KeyBuilder.TYPE_DES_TRANSIENT_RESET, KeyBuilder.LENGTH_DES3_3KEY, false);

	/**
	 * S-MAC session key, derived at INITIALIZE UPDATE and cleared by both closeSecureChannel
	 * methods.
	 */
	public static GDESKey oKeyMac = (GDESKey) KeyBuilder.buildKey(KeyBuilder.TYPE_DES_TRANSIENT_RESET, KeyBuilder.LENGTH_DES3_2KEY, false);

	/**
	 * S-ENC session key; it signs the card and host cryptograms and decrypts command data under
	 * ENC.
	 */
	public static GDESKey oKeyAuthEnc = (GDESKey) KeyBuilder.buildKey(KeyBuilder.TYPE_DES_TRANSIENT_RESET, KeyBuilder.LENGTH_DES3_2KEY, false);

	/**
	 * Session KEK derived only by the SCP '02' path; KEK operations swap it in when getSCP() is
	 * '02'.
	 */
	public static GDESKey oKeyKek = (GDESKey) KeyBuilder.buildKey(KeyBuilder.TYPE_DES_TRANSIENT_RESET, KeyBuilder.LENGTH_DES3_2KEY, false);

	// MAC algorithm of SCP '02'
	public static SignatureDES oMac_scp2 = (SignatureDES) Signature.getInstance((byte) 20, true);

	/**
	 * Session KEK.
	 */
	public CoreDES oKEK;

	/**
	 * Owning security domain that supplies key sets, the try counter and limit, the SCP value and
	 * optional tag 00CF data.
	 */
	public OPApplet oSD;

	/**
	 * Picks the shared CBC engine for a key whose sAlgo is 0x82 and the ECB engine for any other,
	 * then initialises it with key and mode. The returned object is shared, so a later call
	 * re-initialises it.
	 */
	public static CipherDES getCipher(CoreDES key, byte mode) {
		CipherDES decipher = oDerivation;
		if (key.sAlgo == (byte) 0x82) {
			decipher = oCipher;
		}
		decipher.init(key, mode);
		return decipher;
	}

	/**
	 * Checks if the logical channel is open.
	 * 
	 * @param level
	 *            the level of security needed.
	 */
	public synchronized void isOpen(short bChannel, short level) {
		// Passes only on channel 1, when the context user matches getUserID(), and when
		// sSecureLevel has at least one bit of level set; otherwise condition of use.
		if (bChannel != 0x01 || OPApplet.oCMContext.sUserID != Session.getUserID() || (sSecureLevel & level) == 0) {
			GSystem.throwISOExceptionConditionOfUse();
		}
	}

	/**
	 * Sets the current user ID in the card manager context.
	 */
	public static void setUserID() {
		// Claims the card manager context; if a different non-zero user already holds it, the call
		// fails before the ID is stored.
		CMContext sContext = OPApplet.oCMContext;
		short sUserIDAux;
		if (sContext.sUserID != (sUserIDAux = getUserID()) && sContext.sUserID != 0)
			GSystem.throwISOExceptionConditionOfUse();
		sContext.sUserID = sUserIDAux;
	}

	public static short getUserID() {
		return 0;
	}

	/**
	 * Requires an open channel, since isOpen throws otherwise. It clears S-MAC and S-ENC, zeroes
	 * user and level, and sets bSessionReset so that unwrap_check later sends a command still
	 * flagged for secure messaging into unwrap_final, where isOpen rejects it.
	 */
	@Override
	public synchronized void closeSecureChannel(byte bChannelID)
			throws javacard.framework.CardRuntimeException {
		isOpen(bChannelID, (byte) (EXTERNAL_DONE | INIT_UPDATE_DONE));
		oKeyMac.clearKey();
		oKeyAuthEnc.clearKey();
		OPApplet.oCMContext.sUserID = sSecureLevel = 0;
		bSessionReset = 1;
	}

	/**
	 * Quiet variant used by resetSecurity: it returns without action when nothing is open, and
	 * also clears the KEK and check-value keys, but leaves bSessionReset untouched.
	 */
	public synchronized void closeSecureChannel() throws javacard.framework.CardRuntimeException {
		if (OPApplet.oCMContext.sUserID != Session.getUserID() || (sSecureLevel & (EXTERNAL_DONE | INIT_UPDATE_DONE)) == 0)
			return;
		oKeyMac.clearKey();
		oKeyAuthEnc.clearKey();
		oKeyKek.clearKey();
		
		oKeyVerify.clearKey();


		OPApplet.oCMContext.sUserID = sSecureLevel = 0;

	}

	/**
	 * PUT KEY support.
	 */
	@Override
	public boolean decryptVerifyKey(byte bChannel, APDU oAPDU, short sOffset) throws javacard.framework.CardRuntimeException {
		// Expected layout at sOffset: key type, key length L, L encrypted key bytes, check-value
		// length 3, then 3 check-value bytes. The key is decrypted in place with the KEK. bChannel
		// is reused below to hold L.
		byte[] baAPDU = oAPDU.getBuffer();
		isOpen(bChannel, EXTERNAL_DONE);
		CipherDES oDecipher = getCipher(oKEK, javacardx.crypto.Cipher.MODE_DECRYPT);

		if (getSCP() == 0x02) {
			oDecipher.key = oKeyKek;
		}

		byte bKeyType;
		try {
			// key length follows the key type
			bChannel = baAPDU[(short) (sOffset + 1)];
			bKeyType = baAPDU[sOffset];
			sOffset += 2;
			// key data, check value length and 3 bytes check value must fit in the buffer
			if (bChannel <= 0 || (short) (sOffset + bChannel + 4) > (short) baAPDU.length) {
				GSystem.throwISOExceptionWrongData();
			}
			oDecipher.doFinal(baAPDU, sOffset, bChannel, baAPDU, sOffset);
			// Key type 0x80 returns right after decryption without a check value; any exception
			// while decrypting or loading the key becomes wrong data.
			if (bKeyType == (byte) 0x80) {
				return true;
			}
			oKeyVerify.setKeyAsTriple(baAPDU, sOffset, bChannel);
		} catch (Throwable e) {
			GSystem.throwISOExceptionWrongData();
		}
		sOffset += bChannel;
		if (baAPDU[sOffset] != (byte) 0x03) { // key check value length
			GSystem.throwISOExceptionWrongData();
		}

		// The decrypted key is used to encrypt, and the key is accepted only when doFinalICV over
		// the 3 supplied check-value bytes returns 0.
		oCipher.init(oKeyVerify, Cipher.MODE_ENCRYPT);
		return (oCipher.doFinalICV(baAPDU, (short) (sOffset + 1), (short) 3) == 0);

	}

	/**
	 * Encrypts the 16 derivation bytes at 33..48 with oRoot into 240..255, loads that result into
	 * oKey, and returns the next element of the key chain. Nesting two calls therefore derives ENC
	 * from the first element and MAC from the second, and yields the third as the KEK.
	 */
	public static CoreDES setSessionKey(CoreDES oRoot, GDESKey oKey, byte[] baBuffer) {
		getCipher(oRoot, Cipher.MODE_ENCRYPT).doFinal(baBuffer, OFFSET_RANDOM_SESSION_KEY, KEY_LENGTH, baBuffer, OFFSET_KEK);
		oKey.setKey(baBuffer, OFFSET_KEK);
		return (CoreDES) oRoot.oNext;
	}

	/**
	 * Handles INITIALIZE UPDATE and returns 1 once the response is built. Under SCP '02' it
	 * delegates entirely to openSecureChannel_SCP02.
	 */
	public synchronized short openSecureChannel(APDU oAPDU) throws javacard.framework.CardRuntimeException {

		byte[] baAPDU = oAPDU.getBuffer();
		// main key set
		KeySet oKeySelected = oSD.oKeyRoot;
		CoreKey oKeyElement;
		SignatureDES.des_8bytekey = 0;
		// 256-byte scratch copy of the APDU buffer; derivation writes at 240..255 of the copy, and
		// the whole buffer is copied back afterwards.
		byte[] baBuffer = new byte[255 + 1];
		oSD.bSCP = SCP_VALUE_02;
		if (getSCP() == 0x02) {
			return openSecureChannel_SCP02(oAPDU);
		}

		// The try counter holds the count in its low byte and the negated count in its high byte.
		// For example, 0xFB05 gives low byte 5 and high byte -5, so the check passes; a count of 0
		// or a mismatched high byte fails with crypto not verified.
		short sTryLimit;
		// try counter in the low byte, its negation in the high byte
		if ((byte) (sTryLimit = oSD.sTryCounter) < (byte) 1 || (byte) sTryLimit != (short) -(sTryLimit >> 8)) {
			GSystem.throwISOExceptionCryptoNotVerified();
		}
		// check P1
		if ((sTryLimit = baAPDU[ISO7816.OFFSET_P1]) < 0) {
			GSystem.throwISOExceptionIncorrectP1P2();
		}

		// Only an 8-byte host random is accepted.
		if (baAPDU[ISO7816.OFFSET_LC] != SIZE_RANDOM) {
			GSystem.throwISOExceptionWrongLength();
		}
		setUserID();
		// card random
		OPApplet.processRandom(baAPDU, OFFSET_CR, SIZE_RANDOM);

		try {
			// P1 is the key version to select; 0 picks the last key set in the list.
			if (sTryLimit != 0) {
				// get Key Set
				oKeySelected = oKeySelected.getElement(sTryLimit);
			} else {
				// select the last Key Set
				while (oKeySelected.oNext != null) {
					oKeySelected = oKeySelected.oNext;
				}
			}
			oKeyElement = oKeySelected.oRoot;

			// check that the key element referenced by P2 exists
			for (short i = 1; i <= (short) (((short) baAPDU[ISO7816.OFFSET_P2]) - 1); i++) {
				// P2 = 3 runs two steps and checks that the first two key elements exist; P2 of 0
				// or 1 skips the loop.
				if (oKeyElement == null) {
					GSystem.throwISOExceptionIncorrectP1P2();
				}
				oKeyElement = oKeyElement.getNext();
			}
			// save the command for later use
			System.arraycopy(baAPDU, 0, baBuffer, 0, baAPDU.length);

			// ENC ( S-ENC ), then MAC ( S-MAC ); the following key is the KEK
			oKEK = Session.setSessionKey(Session.setSessionKey((CoreDES) oKeySelected.oRoot, oKeyAuthEnc, baBuffer), oKeyMac, baBuffer);
			// A KEK with algorithm 0 ends the exchange here, before the buffer is restored,
			// leaving the try counter and sSecureLevel unchanged.
			if (oKEK.sAlgo == 0)
				return 0;
		} catch (NullPointerException oException) {
			GSystem.throwISOExceptionDataNotFound();
		} catch (ClassCastException oException) {
			GSystem.throwISOExceptionConditionOfUse();
		}
		// restore initial command
		System.arraycopy(baBuffer, 0, baAPDU, 0, baAPDU.length);
		// copy the host random
		OPApplet.copyAPDUToAPDU(ISO7816.OFFSET_CDATA, OFFSET_HR_CARD_CRYPTO, SIZE_RANDOM, APDU.apdu);
		// copy the initialization vector: host random + card random
		OPApplet.copyAPDUToAPDU(OFFSET_HR_CARD_CRYPTO, OFFSET_RANDOM_ICV, (short) (SIZE_RANDOM + SIZE_RANDOM), APDU.apdu);
		// generate the card cryptogram
		oMac.init(oKeyAuthEnc, Signature.MODE_SIGN);
		// Card cryptogram: a MAC with S-ENC over host random and card random (9..24), written to
		// 25..32. The same 16 bytes were first saved at 224..239 to seed the chaining values.
		oMac.sign(baAPDU, OFFSET_HR_CARD_CRYPTO, (short) (SIZE_RANDOM + SIZE_RANDOM), baAPDU, OFFSET_CRYPTOGRAM);

		// Written after the cryptogram, because the key version and SCP byte at 15..16 overlap the
		// host random copy at 9..16.
		baAPDU[OFFSET_STAG] = (byte) oKeySelected.sID;
		baAPDU[OFFSET_STAG + 1] = SCP_VALUE_01;

		// Without tag 00CF data, the diversification field is two AID bytes at 5..6 plus CPLC data
		// at 7..14; otherwise 10 bytes of the tag from offset 3 are used.
		if (oSD.baTag00CF == null) {
			OPSystem.getCPLCData(oAPDU, OFFSET_CPLC_DATA, DIVERSIFICATION_CPLC_DATA, SIZE_CPLC_DATA);
			byte[] baAID = AID.Aid.getAid();
			Util.arrayCopyNonAtomic(baAID,
					(short) (baAID.length - AID_LENGTH),
					baAPDU,
					OFFSET_DIVERSIFICATION,
					AID_LENGTH);
		}
		else{
			Util.arrayCopyNonAtomic(oSD.baTag00CF, (short) 3, baAPDU, OFFSET_DIVERSIFICATION, DIVERSIFICATION_CPLC_DATA);
		}
		// processSecurity returns this Lc value, 28, as the outgoing length.
		baAPDU[ISO7816.OFFSET_LC] = LENGTH_EXPECTED;

		// Each INITIALIZE UPDATE uses up one try; a successful EXTERNAL AUTHENTICATE restores the
		// limit.
		oSD.setTryCounter((byte) (oSD.sTryCounter - 1));

		// Only this state lets verifyExternalAuthenticate pass isOpen.
		sSecureLevel = INIT_UPDATE_DONE;
		oCipher.init(oKeyAuthEnc, javacardx.crypto.Cipher.MODE_ENCRYPT);

		// SCP '01' chaining: the MAC starts from the host random at 224 and the cipher from the
		// card random at 232. verifyExternalAuthenticate reads both back with getICV.
		oMac.setICV(baAPDU, OFFSET_RANDOM_ICV);
		oCipher.setICV(baAPDU, (short) (OFFSET_RANDOM_ICV + SIZE_RANDOM));
		return 1;
	}

	/**
	 * Checks and strips secure messaging from the command in the APDU buffer. Any failure closes
	 * the channel before the exception is rethrown.
	 */
	public void unwrap_final(byte channel, APDU oAPDU) throws javacard.framework.CardRuntimeException {
		try {
			isOpen(channel, EXTERNAL_DONE);
			// Authenticated with neither MAC nor ENC, so the command is left as it is.
			if (sSecureLevel == EXTERNAL_DONE) {
				return;
			}
			byte[] baAPDU = oAPDU.getBuffer();
			// structure checking

			short sLC = baAPDU[ISO7816.OFFSET_LC];
			// Lc is read unsigned; with fewer than 8 bytes there is no room for the MAC.
			if ((sLC & 0xFF) < MAC_LENGTH) {
				channel = CHANNEL_ERROR;
			}
			// substract the mac
			sLC = (short) ((sLC & 0xFF) - MAC_LENGTH);

			// data length check
			if (sLC > MAX_DATA_SECURE_CHANNEL) {
				channel = CHANNEL_ERROR;
			}

			// odd data length check
			if ((sSecureLevel & ENC) != 0) {
				// Encrypted data must be whole DES blocks; for example, 16 bytes pass and 12 fail.
				if (sLC % PADDING != 0) {
					channel = CHANNEL_ERROR;
				}
			}

			if (channel == CHANNEL_ERROR) {
				ISOException.throwIt(ISO7816.SW_SECURITY_STATUS_NOT_SATISFIED);
			}
			if (sLC != 0 && (sSecureLevel & ENC) != 0) {
				oCipher.init(oKeyAuthEnc, Cipher.MODE_DECRYPT);
				short sLengthClear = sLC;
				// SCP '01' decrypts to OFFSET_LC, so the first clear byte replaces Lc as the clear
				// data length. SCP '02' decrypts in place at OFFSET_CDATA, and the length comes
				// from the padding.
				oCipher.doFinal(baAPDU, ISO7816.OFFSET_CDATA, sLC, baAPDU, (SCP_VALUE_02 != getSCP()) ? ISO7816.OFFSET_LC : ISO7816.OFFSET_CDATA);
				if (SCP_VALUE_02 == getSCP()) {
					// remove pad
					short sDataLength = sLC;
					// Scans back from the last decrypted byte for the 0x80 pad start. For example,
					// with 16 encrypted bytes holding 10 data bytes, 0x80 and five zeros, the scan
					// stops at sDataLength 11, so Lc becomes 10. After 7 steps without 0x80 it
					// stops anyway.
					for (byte i = 0; (!(PAD_START == baAPDU[(short) (sDataLength + ISO7816.OFFSET_LC)])) && (!(i == (PADDING - 1))); i++) {
						--sDataLength;
					}
					baAPDU[ISO7816.OFFSET_LC] = (byte) (sDataLength - 1);
				}
				sLC = (short) (baAPDU[ISO7816.OFFSET_LC] & 0xFF);
				// move the MAC behind the decrypted data
				OPApplet.copyAPDUToAPDU((short) (sLengthClear + ISO7816.OFFSET_CDATA), (short) (sLC + ISO7816.OFFSET_CDATA), (short) MAC_LENGTH, APDU.apdu);
				// The MAC, which sat after the ciphertext, now sits right after the clear data,
				// and Lc covers data plus MAC so the verify call finds it.
				baAPDU[ISO7816.OFFSET_LC] = (byte) (sLC + MAC_LENGTH);
			}
			// check MAC
			if (SCP_VALUE_02 == getSCP()) {
				// Verifies the MAC at the end of the command and keeps the result as the chaining
				// value for the next command.
				oMac_scp2.verifyAndKeepICV(baAPDU, (short) (ISO7816.OFFSET_CDATA + sLC));
			} else {
				oMac.verifyAndKeepICV(baAPDU, (short) (ISO7816.OFFSET_CDATA + sLC));
			}

			// Rebuild command header without secure messaging
			baAPDU[ISO7816.OFFSET_CLA] &= CLEAR_SECURE_MESSAGING;
			// Lc now reports only the clear data length, without the MAC.
			baAPDU[ISO7816.OFFSET_LC] = (byte) sLC;
		} catch (CardRuntimeException oException) {
			closeSecureChannel((byte) 0x01);
			throw oException;
		}
	}

	// Unwrap command
	@Override
	public void unwrap(byte bChannelID, APDU oAPDU) throws javacard.framework.CardRuntimeException {
		SignatureDES.des_8bytekey = (byte) 0x00;
		byte[] baAPDU = oAPDU.getBuffer();
		// A result of 0 means the command needs no unwrapping.
		if (unwrap_check(baAPDU, bChannelID) == 0) {
			return;
		}

		unwrap_final(bChannelID, oAPDU);
	}

	// EXTERNAL AUTHENTICATE command
	@Override
	public void verifyExternalAuthenticate(byte bChannelID, APDU oAPDU) throws javacard.framework.CardRuntimeException {
		SignatureDES.des_8bytekey = 0;
		// Checks EXTERNAL AUTHENTICATE after INITIALIZE UPDATE. Any failure closes the channel and
		// rethrows.
		try {
			isOpen(bChannelID, INIT_UPDATE_DONE);
			byte[] baAPDU = oAPDU.getBuffer();
	
			// P1 is the requested level: 0, 1 (MAC) or 3 (MAC and ENC). ENC alone (2), any other
			// bit, or a non-zero P2 is rejected.
			byte bSecurityLevel = (byte) baAPDU[ISO7816.OFFSET_P1];
			// check P1P2
			if (((short) (bSecurityLevel & ~(MAC | ENC)) != 0) || bSecurityLevel == ENC || baAPDU[ISO7816.OFFSET_P2] != 0) {
				GSystem.throwISOExceptionIncorrectP1P2();
			}
			// Data must be the 8-byte host cryptogram followed by the 8-byte C-MAC.
			if (baAPDU[ISO7816.OFFSET_LC] != (short) (CRYPTOGRAM_LENGTH + MAC_LENGTH)) {
				GSystem.throwISOExceptionWrongLength();
			}
	
			// clean the logical channel of the class
			baAPDU[ISO7816.OFFSET_CLA] &= MASK_LOGICAL_CHANNEL;
			// Authenticate Host :
			// save the chaining values
			oCipher.getICV(baAPDU, (short) (OFFSET_RANDOM_ICV + SIZE_RANDOM));
			SignatureDES oSign = oMac;
			// Writes the chaining values set by INITIALIZE UPDATE back to 224..239, so the host
			// cryptogram is a MAC over those 16 bytes with the still-loaded S-ENC key.
			oSign.getICV(baAPDU, OFFSET_RANDOM_ICV);
			// compute the host cryptogram
			oSign.sign(baAPDU, OFFSET_RANDOM_ICV, (short) (SIZE_RANDOM + SIZE_RANDOM), baAPDU, OFFSET_RANDOM_ICV);
			oSD.bSCP = SCP_VALUE_02;
	
			if (SCP_VALUE_02 == getSCP()) {
				oSign = oMac_scp2;
			}
	
			// Re-keying with S-MAC comes after the host cryptogram was signed into 224..231, so
			// the comparison still sees that result.
			oSign.init(oKeyMac, javacard.security.Signature.MODE_VERIFY);
			if (Util.arrayCompare(baAPDU, OFFSET_RANDOM_ICV, baAPDU, ISO7816.OFFSET_CDATA, CRYPTOGRAM_LENGTH) != 0) {
				GSystem.throwISOExceptionCryptoNotVerified();
			}
			// verify the command MAC
			short sLength = (short) (ISO7816.OFFSET_CDATA + CRYPTOGRAM_LENGTH);
			// Verifies the MAC over the header and cryptogram (13 bytes) with the chaining value
			// kept for later commands.
			oSign.verifyAndKeepICV(baAPDU, sLength);
			// restart the MAC chaining over the command header and cryptogram
			if (SCP_VALUE_02 == getSCP()) {
				// SCP '02' steps the key set's sequence counter and restarts the MAC chain over
				// those same 13 bytes.
				oKEK.incCounter();
				oSign.init(oKeyMac, javacard.security.Signature.MODE_VERIFY);
				oSign.update(baAPDU, (short) 0, sLength);
			}
			oSD.setTryCounter(oSD.bTryLimit);
			// For example, P1 = 3 gives 0x23; getSecurityLevel reports that as 0x83.
			sSecureLevel = (short) (bSecurityLevel | EXTERNAL_DONE);
		} catch (CardRuntimeException oException) {
			closeSecureChannel((byte) 0x01);
			throw oException;
		}
	}

	/**
	 * Dispatches INITIALIZE UPDATE (0x50) and EXTERNAL AUTHENTICATE (0x82) for CLA 0x80 or 0x84 on
	 * any logical channel. It returns the outgoing length: 1 after EXTERNAL AUTHENTICATE, and the
	 * Lc set by INITIALIZE UPDATE (28 on success).
	 */
	@Override
	public short processSecurity(APDU oAPDU) throws javacard.framework.ISOException {
		byte[] baAPDU = oAPDU.getBuffer();
		byte bArgs = 1;
		byte bState;

		bState = (byte) (baAPDU[ISO7816.OFFSET_CLA] & MASK_LOGICAL_CHANNEL);
		if (bState != (byte) 0x84 && bState != (byte) 0x80) {
			ISOException.throwIt(ISO7816.SW_CLA_NOT_SUPPORTED);
		}

		switch (baAPDU[ISO7816.OFFSET_INS]) {

		// EXTERNAL AUTHENTICATE
		case (byte) 0x82:
			// EXTERNAL AUTHENTICATE must carry the secure messaging bit, since its C-MAC is
			// verified.
			if ((baAPDU[ISO7816.OFFSET_CLA] & SECURE_MESSAGING) != SECURE_MESSAGING) {
				ISOException.throwIt(ISO7816.SW_CLA_NOT_SUPPORTED);
			}
			oAPDU.setIncomingAndReceive();
			// In card manager states above 7, the requested level must include the MAC bit.
			if (OPSystem.getCardManagerState() > 7) {
				// check P1P2
				if ((byte) (baAPDU[ISO7816.OFFSET_P1] & SCP_VALUE_01) == 0) {
					GSystem.throwISOExceptionConditionOfUse();
				}

			}
			// verify secure channel
			verifyExternalAuthenticate((byte) 0x01, oAPDU);
			break;

		// INITIALIZE UPDATE
		case 0x50:
			oAPDU.setIncomingAndReceive();
			openSecureChannel(oAPDU);

			// Outgoing Data = SW's
			bArgs = baAPDU[ISO7816.OFFSET_LC];
			break;

		default:
			ISOException.throwIt(ISO7816.SW_INS_NOT_SUPPORTED);
			break;
		}
		return bArgs;
	}

	/**
	 * Leaves responses unprotected and reports their length unchanged.
	 */
	@Override
	public short wrap(byte[] baAPDU, short sOffset, short sLength) throws java.lang.ArrayIndexOutOfBoundsException, javacard.framework.ISOException {
		return sLength;
	}

	/**
	 * Decides whether unwrap_final must run: 0 means pass the command through as plain, 1 means
	 * unwrap it. Any rejection closes the channel and rethrows.
	 */
	public short unwrap_check(byte[] baAPDU, byte channel) throws javacard.framework.ISOException {
		byte bSecurityLevel;
	
		try {
			bSecurityLevel = getSecurityLevel();
	
			// Case with no channel in progress: a plain CLA passes, and a secure messaging CLA
			// with leftover state is refused.
			if (bSecurityLevel == 0 && sSecureLevel != INIT_UPDATE_DONE) {
				if ((baAPDU[ISO7816.OFFSET_CLA] & SECURE_MESSAGING) == 0) {
					return 0;
				}
				if (sSecureLevel != 0) {
					ISOException.throwIt(ISO7816.SW_SECURITY_STATUS_NOT_SATISFIED);
				}
				if (bSessionReset == 0) {
					return 0;
				}
			} else if ((baAPDU[ISO7816.OFFSET_CLA] & SECURE_MESSAGING) != 0) {
				// Authenticated without MAC (level 0x80), secure messaging commands are refused;
				// with a MAC level, only channel 1 is accepted.
				if (bSecurityLevel == (byte) 0x80) {
					ISOException.throwIt(ISO7816.SW_CONDITIONS_NOT_SATISFIED);
				}
				if (channel != 0x01) {
					ISOException.throwIt(ISO7816.SW_SECURITY_STATUS_NOT_SATISFIED);
				}
			} else {
				// A plain CLA passes only when no MAC or ENC was agreed; once MAC is active, every
				// command must be wrapped.
				if (bSecurityLevel == (byte) 0x80) {
					return 0;
				}
				ISOException.throwIt(ISO7816.SW_CONDITIONS_NOT_SATISFIED);
			}
			return 1;
		} catch (ISOException oException) {
			closeSecureChannel((byte) 0x01);
			throw oException;
		}
	}

	// Unwrap commands
	@Override
	public short unwrap(byte[] baAPDU, short sOffset, short sLength) throws javacard.framework.ISOException {
		// Works on the global APDU and returns header plus clear data length; for example, Lc 10
		// gives 15.
		if (unwrap_check(baAPDU, (byte) 0x01) != 0) {
			unwrap_final((byte) 0x01, GSystem.oAPDU);
		}
		return (short) ((baAPDU[ISO7816.OFFSET_LC] & 0xFF) + ISO7816.OFFSET_CDATA);
	}

	public void checkSecurityDomainState() {
		Log.e("hjs", "dd");
	}

	@Override
	public synchronized short decryptData(byte[] baBuffer, short sOffset, short sLength) {

		// Only the JCRE entry-point buffer is accepted. The data is decrypted in place with the
		// KEK and must be whole 8-byte blocks.
		if (!GSystem.isJcreEntryPoint(baBuffer)) {
			ISOException.throwIt(ISO7816.SW_SECURITY_STATUS_NOT_SATISFIED);
		}
		checkSecurityDomainState();
		if ((sSecureLevel & EXTERNAL_DONE) == 0) {
			ISOException.throwIt(ISO7816.SW_CONDITIONS_NOT_SATISFIED);
		}
		if (sLength % PADDING != 0) {
			ISOException.throwIt(ISO7816.SW_WRONG_LENGTH);
		}
		CipherDES oDecipher = getCipher(oKEK, javacardx.crypto.Cipher.MODE_DECRYPT);
		if (getSCP() == 0x02) {
			oDecipher.key = oKeyKek;
		}
		return oDecipher.doFinal(baBuffer, sOffset, sLength, baBuffer, sOffset);
	}

	@Override
	public synchronized short encryptData(byte[] baBuffer, short sOffset, short sLength) {

		// Encrypts in place with the KEK; under SCP '02' the cipher's key is replaced by the
		// derived session KEK.
		checkSecurityDomainState();
		if ((sSecureLevel & EXTERNAL_DONE) == 0) {
			ISOException.throwIt(ISO7816.SW_SECURITY_STATUS_NOT_SATISFIED);
		}
		CipherDES oDecipher = getCipher(oKEK, javacardx.crypto.Cipher.MODE_ENCRYPT);
		if (getSCP() == 0x02) {
			oDecipher.key = oKeyKek;
		}
		return oDecipher.doFinal(baBuffer, sOffset, sLength, baBuffer, sOffset);
	}

	@Override
	public void resetSecurity() {
		// Any exception from closing is swallowed, so a reset never fails.
		try {
			closeSecureChannel();
		} catch (Exception oException) {
		}
	}

	/**
	 * Maps sSecureLevel to the reported level: ENC to 0x02, MAC to 0x01, and authentication done
	 * to 0x80.
	 */
	@Override
	public byte getSecurityLevel() {
		byte bSecurityLevel = 0;
		if ((sSecureLevel & (ENC)) != 0) {
			bSecurityLevel = (byte) 0x02;
		}
		if ((sSecureLevel & (MAC)) != 0) {
			bSecurityLevel |= 0x01;
		}
		if ((sSecureLevel & (EXTERNAL_DONE)) != 0) {
			bSecurityLevel |= (byte) 0x80;
		}
		return bSecurityLevel;
	}

	public byte getSCP() {
		return oSD.bSCP;
	}

	/**
	 * Unlike getCipher, this always uses the shared CBC engine, whatever the key's algorithm.
	 */
	public static CipherDES getCipher_SCP2(CoreDES key, byte mode) {

		CipherDES decipher = oCipher;

		decipher.init(key, mode);
		return decipher;
	}

	/**
	 * Same derivation as setSessionKey, but always in CBC, returning the next key element.
	 */
	public static CoreDES setSessionKey_SCP2(CoreDES oRoot, GDESKey oKey, byte[] baBuffer) {
		getCipher_SCP2(oRoot, Cipher.MODE_ENCRYPT).doFinal(baBuffer, OFFSET_RANDOM_SESSION_KEY, KEY_LENGTH, baBuffer, OFFSET_KEK);
		oKey.setKey(baBuffer, OFFSET_KEK);
		return (CoreDES) oRoot.oNext;
	}

	/**
	 * SCP '02' INITIALIZE UPDATE. It uses the same try counter and key set selection as SCP '01',
	 * but builds derivation data from the sequence counter and also derives a session KEK.
	 */
	public synchronized short openSecureChannel_SCP02(APDU oAPDU) throws javacard.framework.CardRuntimeException {
		byte[] baAPDU = oAPDU.getBuffer();
		KeySet oKeySelected = oSD.oKeyRoot;
		byte[] baAlg32Length = null;
		SignatureDES.des_8bytekey = 0;
		short sTryLimit;
		// try counter in the low byte, its negation in the high byte
		if ((byte) (sTryLimit = oSD.sTryCounter) < (byte) 1 || (byte) sTryLimit != (short) -(sTryLimit >> 8)) {
			GSystem.throwISOExceptionCryptoNotVerified();
		}
		// check P1P2
		if (baAPDU[ISO7816.OFFSET_P1] > 111) {
			GSystem.throwISOExceptionIncorrectP1P2();
		}
		if ((sTryLimit = baAPDU[ISO7816.OFFSET_P1]) < 0) {
			GSystem.throwISOExceptionIncorrectP1P2();
		}
		if (baAPDU[ISO7816.OFFSET_P2] != 0) {
			GSystem.throwISOExceptionIncorrectP1P2();
		}
		if (baAPDU[ISO7816.OFFSET_LC] != 8) {
			GSystem.throwISOExceptionWrongLength();
		}
		// card random
		OPApplet.processRandom(baAPDU, OFFSET_CR, SIZE_RANDOM);
		try {
			// select Key Set
			if (sTryLimit != 0) {
				oKeySelected = oKeySelected.getElement(sTryLimit);
			} else {
				while (oKeySelected.oNext != null) {
					oKeySelected = oKeySelected.oNext;
				}
			}
			// sequence counter in front of the card random
			if (sTryLimit == 0) {
				// The counter is read from the third key element. If that is missing, the next key
				// set is tried until none is left; a null key set then fails further down as data
				// not found.
				while (true) {
					try {
						short counter;
						CoreDES coreTemp = ((CoreDES) (oKeySelected.oRoot.getNext().getNext()));
						counter = (short) (coreTemp.getCounter());
						Util.setShort(baAPDU, OFFSET_CR, counter);
						break;
					} catch (NullPointerException npe) {
						oKeySelected = oKeySelected.oNext;
						if (oKeySelected == null) {
							break;
						}
					}
				}
			} else {
				Util.setShort(baAPDU,
						OFFSET_CR,
						(short) ((CoreDES) (oKeySelected.oRoot.getNext().getNext())).getCounter());
			}
			Util.arrayFillNonAtomic(baAPDU, OFFSET_RANDOM_SESSION_KEY, KEY_LENGTH, (byte) 0);
			// Derivation block at 33..48 is 01, a constant, the two counter bytes, then zeros. The
			// second byte is 0x82 for S-ENC, 0x01 for S-MAC and 0x81 for the KEK.
			baAPDU[OFFSET_RANDOM_SESSION_KEY] = (byte) 0x01;
			// derivation constant
			baAPDU[(short) (OFFSET_RANDOM_SESSION_KEY + 1)] = (byte) 0x82;
			// sequence counter
			baAPDU[(short) (OFFSET_RANDOM_SESSION_KEY + 2)] = baAPDU[OFFSET_CR];
			baAPDU[(short) (OFFSET_RANDOM_SESSION_KEY + 3)] = baAPDU[(short) (OFFSET_CR + 1)];

			// DK-ENC 82h, DK-MAC 01h, DK-KEK 81h

			// ENC ( S-ENC )
			oKEK = Session.setSessionKey_SCP2((CoreDES) oKeySelected.oRoot, oKeyAuthEnc, baAPDU);

			// MAC ( S-MAC )
			baAPDU[(short) (OFFSET_RANDOM_SESSION_KEY + 1)] = 0x01;

			// oKEK now points to the third key element, from which the session KEK is derived
			// below.
			oKEK = Session.setSessionKey_SCP2(oKEK, oKeyMac, baAPDU);

			byte[] baTemp = new byte[8];
			baTemp[0] = 0x20;
			baTemp[1] = 0x21;
			baTemp[2] = 0x22;
			baTemp[3] = 0x23;
			baTemp[4] = 0x24;
			baTemp[5] = 0x25;
			baTemp[6] = 0x26;
			baTemp[7] = 0x27;
			// Sized 16, the length of the host challenge plus the counter and card random.
			baAlg32Length = new byte[baTemp.length + 8];

			// Lays out the host challenge at 49..56 and the counter with card random at 57..64,
			// then keeps a copy in baAlg32Length.
			Util.arrayCopyNonAtomic(baAPDU, ISO7816.OFFSET_CDATA, baAPDU, (short) 49, SIZE_RANDOM);
			Util.arrayCopyNonAtomic(baAPDU, (short) 17, baAPDU, (short) (49 + baTemp.length), (short) 8);
			Util.arrayCopyNonAtomic(baAPDU, (short) 49, baAlg32Length, (short) 0, (short) baAlg32Length.length);
			oMac_scp2.init(oKeyMac, javacard.security.Signature.MODE_SIGN);

			// MAC over the host challenge and the counter with card random
			oMac_scp2.sign(baAPDU, (short) 49, (short) baAlg32Length.length, baAPDU, (short) 224);
			// kek generation
			baAPDU[(short) (34)] = (byte) 0x81;
			// Only the derived oKeyKek is kept; the returned next element is not used.
			Session.setSessionKey_SCP2(oKEK, oKeyKek, baAPDU);
		} catch (NullPointerException oException) {
			GSystem.throwISOExceptionDataNotFound();
		} catch (ClassCastException oException) {
			GSystem.throwISOExceptionConditionOfUse();
		}
		// copy the counter and card random
		OPApplet.copyAPDUToAPDU(OFFSET_CR, OFFSET_RANDOM_ICV, (short) 16, APDU.apdu);
		// generate the card cryptogram
		oMac.init(oKeyAuthEnc, Signature.MODE_SIGN);
		// Card cryptogram: a MAC with S-ENC over the 16 bytes at 49..64, written to 25..32.
		oMac.sign(baAPDU, (short) (49), (short) 16, baAPDU, OFFSET_CRYPTOGRAM);
		baAPDU[OFFSET_STAG] = (byte) oKeySelected.sID;
		baAPDU[OFFSET_STAG + 1] = SCP_VALUE_02;
		if (oSD.baTag00CF == null) {
			OPSystem.getCPLCData(oAPDU, OFFSET_CPLC_DATA, DIVERSIFICATION_CPLC_DATA, SIZE_CPLC_DATA);
			// Without tag 00CF data, the two diversification bytes at 5..6 are the last two bytes
			// of the saved challenge copy.
			Util.arrayCopyNonAtomic(baAlg32Length, (short) (baAlg32Length.length - AID_LENGTH), baAPDU, OFFSET_DIVERSIFICATION, AID_LENGTH);
		}
		else{
			Util.arrayCopyNonAtomic(oSD.baTag00CF, (short) 3, baAPDU, OFFSET_DIVERSIFICATION, DIVERSIFICATION_CPLC_DATA);
			byte[] baSelectedAPI = GSystem.getSelected().getBuffer();
			// With tag 00CF data, its first two copied bytes are replaced by the last two bytes of
			// the selected object's buffer.
			Util.arrayCopyNonAtomic(baSelectedAPI, (short) (baSelectedAPI.length - AID_LENGTH), baAPDU, OFFSET_DIVERSIFICATION, AID_LENGTH);
		}

		baAPDU[ISO7816.OFFSET_LC] = LENGTH_EXPECTED;
		oSD.setTryCounter((byte) (oSD.sTryCounter - 1));

		sSecureLevel = INIT_UPDATE_DONE;
		oCipher.init(oKeyAuthEnc, javacardx.crypto.Cipher.MODE_ENCRYPT);
		// SCP '02' chaining: the MAC starts from the counter and card random at 57, and the cipher
		// from the host challenge at 49.
		oMac.setICV(baAPDU, (short) 57);
		oCipher.setICV(baAPDU, (short) 49);

		return 1;
	}
}
