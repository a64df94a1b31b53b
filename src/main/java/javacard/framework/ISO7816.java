package javacard.framework;

/**
 * ISO 7816 command offsets and status words.
 */
public interface ISO7816 {

	byte OFFSET_CLA = 0;
	byte OFFSET_INS = 1;
	byte OFFSET_P1 = 2;
	byte OFFSET_P2 = 3;
	byte OFFSET_LC = 4;
	byte OFFSET_CDATA = 5;

	short SW_NO_ERROR = (short) 0x9000;
	short SW_CRYPTO_NOT_VERIFIED = (short) 0x6300;
	short SW_WRONG_LENGTH = (short) 0x6700;
	short SW_SECURITY_STATUS_NOT_SATISFIED = (short) 0x6982;
	short SW_CONDITIONS_NOT_SATISFIED = (short) 0x6985;
	short SW_WRONG_DATA = (short) 0x6A80;
	short SW_INCORRECT_P1P2 = (short) 0x6A86;
	short SW_DATA_NOT_FOUND = (short) 0x6A88;
	short SW_INS_NOT_SUPPORTED = (short) 0x6D00;
	short SW_CLA_NOT_SUPPORTED = (short) 0x6E00;
}
