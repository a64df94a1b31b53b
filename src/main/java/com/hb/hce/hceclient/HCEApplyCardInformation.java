/*
 * Plain data holder for a card application: public fields carry the applicant's contact details,
 * identity document and requested card type and product, with the document kind taken from the
 * nested enum.
 */
package com.hb.hce.hceclient;

public class HCEApplyCardInformation{
	public String applicantName;
	public CardHolderIDTypes cardHolderIdType;
	public String cardHolderIdNumber;
	public String mobileNumber;
	public String email;
	public String address;
	public String deliveryAddress;
	public HCEPaymentCard.CardType cardType;
	public String cardProductCode;
	public String applicationReference;

	public enum CardHolderIDTypes {
		ID_CARD, PASSPORT, HONGKONG_MACAU_PASS, MTP, RESIDENCE_PERMIT_FOR_FOREIGNERS, TEMPORARY_ID_CARD,
		HOUSEHOLD_REGISTER,MILITARY_OFFICER_CARD, SOLDIER_CARD, POLICE_OFFICER_CERTIFICATE, ARMED_POLICE_CERTIFICATE
	}
}
