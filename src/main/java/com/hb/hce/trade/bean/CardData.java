/*
 * Serializable holder that PBOCDataImpl.toCardData fills from one stored card record. Byte-array
 * fields receive hex-decoded columns and String fields receive columns as text. tlvObjects indexes
 * the parsed tag/length list by upper-case tag, and tlvLength sums those lengths. Serializing an
 * instance requires the TLVObject values to be serializable as well.
 */
package com.hb.hce.trade.bean;

import com.hb.hce.bean.TLVObject;

import java.io.Serializable;
import java.util.Map;

public class CardData implements Serializable {
	public byte[] keyCheckBytes;
	
	public int cardStatusCode;
	
	public byte[] cardNumberBytes;
	
	public String cardNumber;
	
	public byte[] sessionKeyBytes;
	
	public byte[] trackBytes;
	
	public byte[] tlvData;
	
	public byte[] expiryBytes;
	
	public String atcValue;
	
	public byte[] dispersionParam;
	
	public String issuerName;
	
	public byte[] keyBytes;
	
	public String issuerId;
	
	public String lukBytes;
	
	public byte[] counterBytes;
	
	public byte[] signatureBytes;
	
	/**
	 * Initial value only: toCardData overwrites it with the record's tag9f27 column, even when
	 * that column is null.
	 */
	public String defaultCode = "80";
	
	public byte[] rawCertificate;
	
	public byte[] rawAid;
	
	public String cardHolderName;
	
	public byte[] rawAppCode;
	
	public byte[] pan2Bytes;
	
	public byte[] cardHolderData;
	
	public Map<String, TLVObject> tlvObjects;
	
	public int tlvLength = 0;
	
	public String bankCode;
	
	public String bankName;
	
	public String merchantId;
	
	public String cardSerial;
	
	public String cardTypeCode;
	
	public String cardAlias;
	
	public String cardBrand;
	
	public byte[] pinBytes;
	
	public byte[] pinKeyBytes;
}
