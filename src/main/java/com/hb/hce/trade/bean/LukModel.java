/*
 * Carries one valid LUK as loaded by PBOCDataImpl.loadLukModel. toString omits appId and prints
 * luk through Object.toString, so it shows an array identity, not key bytes.
 */
package com.hb.hce.trade.bean;

public class LukModel
{
  public int lukId;
  
  public String appId;
  
  public String cardNumber;
  
  public String atc;
  
  public byte[] luk;
  
  public String lukDispersionParam;
  
  public String expiryDate;
  
  @Override
  public String toString()
  {
    return "HCE_LUKModel [_id=" + this.lukId + ", " + 
      "HCE_CARD_NUM=" + this.cardNumber + ", " + "ATC=" + this.atc + ", " + 
      "LUK=" + this.luk + ", " + "LUK_DISPERSION_PARAM=" + this.lukDispersionParam + ", " + 
      "EX_DATE=" + this.expiryDate + "]";
  }
}
