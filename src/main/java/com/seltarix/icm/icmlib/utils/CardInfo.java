/*
 * Holds one card's account and balance fields as strings plus two int type fields, and can be
 * passed between Android components as a Parcelable. writeToParcel writes 20 strings and 2 ints in
 * the same order as the full constructor's parameters. CREATOR reads them back in that order,
 * relying on Java's left-to-right evaluation of arguments. The type field is never written, so it
 * comes back as "". getCardType sets cardType from substrings of an AID.
 */
package com.seltarix.icm.icmlib.utils;

import android.os.Parcel;
import android.os.Parcelable;

public class CardInfo implements Parcelable {
	/**
	 * String fields default to "" rather than null. Values read from a parcel can still be null if
	 * null was written.
	 */
	public String accNo="";
	public String accSeqNo="";
	public String fivefive="";
	public String curFlag="";
	public String amount="";
	public String contractNo="";
	public String personID="";
	public int    iCardType=0;
	public String twotrack="";
	public String cardvilddate="";
	public String SEID="";
	public String APID="";
	public String ewalletbalance="";
	public String primarybalance="";
	public String storageMedium="";
	public String rechargeLimit="";
	public String cvn2="";
	public String atr="";
	public String branchId="";
	public String twotwo="";
	public String DF31="";
	public String type="";
	public int    cardType;

	/**
	 * Leaves every field at its default: "" for strings, 0 for ints.
	 */
	public CardInfo() {
	}

	public CardInfo(String accNo, String accSeqNo, String fivefive, String curFlag, String amount, String contractNo,
			String personID, int iCardType, String twotrack, String cardvilddate, String sEID, String aPID,
			String ewalletbalance, String primarybalance, String storageMedium, String rechargeLimit, String cvn2,
			String atr, String branchId, String twotwo,int cardType,String DF31) {
		super();
		this.accNo = accNo;
		this.accSeqNo = accSeqNo;
		this.fivefive = fivefive;
		this.curFlag = curFlag;
		this.amount = amount;
		this.contractNo = contractNo;
		this.personID = personID;
		this.iCardType = iCardType;
		this.twotrack = twotrack;
		this.cardvilddate = cardvilddate;
		SEID = sEID;
		APID = aPID;
		this.ewalletbalance = ewalletbalance;
		this.primarybalance = primarybalance;
		this.storageMedium = storageMedium;
		this.rechargeLimit = rechargeLimit;
		this.cvn2 = cvn2;
		this.atr = atr;
		this.branchId = branchId;
		this.twotwo = twotwo;
		this.cardType = cardType;
		this.DF31 = DF31;

	}

	/**
	 * Prints every field except storageMedium, twotwo and type. After atr, the last three fields
	 * are appended without commas.
	 */
	@Override
	public String toString() {
		return "SDCardInfo:accNo=" + accNo + ","
				+ "accSeqNo=" + accSeqNo + ","
				+ "fivefive=" + fivefive + ","
				+ "curFlag=" + curFlag + ","
				+ "amount=" + amount + ","
				+ "contractNo=" + contractNo + ","
				+ "personID=" + personID + ","
				+ "iCardType=" + iCardType + ","
				+ "twotrack=" + twotrack + ","
				+ "cardvilddate=" + cardvilddate + ","
				+ "SEID=" + SEID + ","
				+ "APID=" + APID + ","
				+ "ewalletbalance=" + ewalletbalance + ","
				+ "primarybalance=" + primarybalance + ","
				+ "rechargeLimit=" + rechargeLimit + ","
				+ "cvn2=" + cvn2 + ","
				+ "atr=" + atr + 
				"branchiId=" + branchId+ 
				"cardType="+cardType +
				"DF31"+DF31;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		dest.writeString(accNo);
		dest.writeString(accSeqNo);
		dest.writeString(fivefive);
		dest.writeString(curFlag);
		dest.writeString(amount);

		dest.writeString(contractNo);
		dest.writeString(personID);
		dest.writeInt(iCardType);
		dest.writeString(twotrack);
		dest.writeString(cardvilddate);

		dest.writeString(SEID);
		dest.writeString(APID);
		dest.writeString(ewalletbalance);
		dest.writeString(primarybalance);
		dest.writeString(storageMedium);

		dest.writeString(rechargeLimit);
		dest.writeString(cvn2);
		dest.writeString(atr);
		dest.writeString(branchId);
		dest.writeString(twotwo);

		dest.writeInt(cardType);
		dest.writeString(DF31);


	}

	public static final Parcelable.Creator<CardInfo> CREATOR = new Parcelable.Creator<CardInfo>() {
		public CardInfo createFromParcel(Parcel source) {
			// Each read feeds the next constructor parameter. The two readInt calls sit at the
			// iCardType and cardType positions.
			return new CardInfo(source.readString(),
					source.readString(),
					source.readString(),
					source.readString(),
					source.readString(),

					source.readString(),
					source.readString(),
					source.readInt(),
					source.readString(),
					source.readString(),

					source.readString(),
					source.readString(),
					source.readString(),
					source.readString(),
					source.readString(),

					source.readString(),
					source.readString(),
					source.readString(),
					source.readString(),
					source.readString(),
					source.readInt(),
					source.readString()
			);
		}

		public CardInfo[] newArray(int size) {
			return new CardInfo[size];
		}
	};  

	/**
	 * CREDIT shares 0 with the default value of cardType. On a fresh CardInfo, a failed match
	 * therefore still reads as CREDIT.
	 */
	public final static int CREDIT = 0;
	public final static int DEBINT = 1;
	public final static int ECASH = 6;
	/**
	 * Checks are made in order and the first match wins: an AID containing both "010101" and
	 * "010102" becomes DEBINT. If nothing matches, cardType is left unchanged. A null AID throws
	 * NullPointerException.
	 */
	public static void getCardType(String AID, CardInfo cardInfo) {
		if (AID.contains("010101"))
			cardInfo.cardType = CardInfo.DEBINT;
		else if (AID.contains("010102"))
			cardInfo.cardType = CardInfo.CREDIT;
		else if (AID.contains("010106"))
			cardInfo.cardType = CardInfo.ECASH;
	}

}
