package com.hb.hce.trade.bean;

import com.hb.hce.bean.TLVObject;

import java.io.Serializable;
import java.util.Map;

/**
 * Flat card snapshot built by PBOCDataImpl.toCardData; the byte arrays hold hex-decoded database
 * strings.
 */
public class CardData implements Serializable {
	public byte[] KEY_CHECK_BYTES;
	
	public int cardStatusCode;
	
	public byte[] CARD_NUMBER_BYTES;
	
	public String cardNumber;
	
	public byte[] SESSION_KEY_BYTES;
	
	public byte[] TRACK_BYTES;
	
	public byte[] TLV_DATA;
	
	public byte[] AMOUNT_BUFFER;
	
	public String atcValue;
	
	public byte[] DISPERSION_PARAM;
	
	public String issuerName;
	
	public byte[] KEY_BYTES;
	
	public String issuerId;
	
	public String cardId;
	
	public byte[] COUNTER_BYTES;
	
	public byte[] SIG_BYTES;
	
	/**
	 * Overwritten by toCardData with the record's tag 9F27 value, so this default only holds for
	 * instances built directly.
	 */
	public String defaultCode = "80";
	
	public byte[] RAW_CERTIFICATE;
	
	public byte[] RAW_AID;
	
	public String cardHolderName;
	
	public byte[] RAW_APPCODE;
	
	public byte[] PAN2_BYTES;
	
	public byte[] C_HOLDER_DATA;
	
	public Map<String, TLVObject> tlvObjects;
	
	/**
	 * Sum of the lengths in tlvObjects; it starts at zero and toCardData adds to it, so reusing an
	 * instance would double-count.
	 */
	public int tlvLength = 0;
	
	public String bankCode;
	
	public String bankName;
	
	public String merchantId;
	
	public String cardSerial;
	
	public String cardTypeCode;
	
	public String cardAlias;
	
	public String cardBrand;
	
	public byte[] PIN_BYTES;
	
	public byte[] PIN_KEY_BYTES;
}
