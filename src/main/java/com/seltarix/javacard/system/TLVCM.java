/*
 * Stores card manager TLV values in the static baCPLC array and picks the action in setValue by
 * the tag at offset 2. Four tags write a fixed-length value from offset 5 into fixed places in
 * baCPLC, tag 79 sets the card manager AID from offset 4, and any other tag goes to GemTLV.
 */
package com.seltarix.javacard.system;

import javacard.framework.ISOException;
import javacard.framework.Util;

public class TLVCM
  extends GemTLV
{
  public static final short CPLC_INIT_SIZE = 18;
  public static final short FABINIT_LENGTH = 16;
  public static final short FABINIT_OFFSET = 21;
  public static final short INIT_LENGTH = 16;
  public static final short INIT_OFFSET = 13;
  public static final short OFFSET_CPLC_DATA = 3;
  public static final short PERSO_LENGTH = 8;
  public static final short PERSO_OFFSET = 37;
  public static final short PRE_PERSO_LENGTH = 8;
  public static final short PRE_PERSO_OFFSET = 29;
  public static final short SIZE = 45;
  public static final short TAG_AID = 79;
  public static final short TAG_CPLC = -24705;
  public static final short TAG_FABINIT = -24725;
  public static final short TAG_INIT = 258;
  public static final short TAG_PERSO = -24730;
  public static final short TAG_PRE_PERSO = -24729;
  public static byte[] baCPLC;
  
  @Override
  protected short setValue(byte[] baValue, short sLength)
    throws ISOException
  {
    short sLengthTLV;
    short sOffset;
    switch (Util.getShort(baValue, (short)2))
    {
    case -24730: 
      sLengthTLV = 8;
      sOffset = 37;
      break;
    case -24729: 
      sLengthTLV = 8;
      sOffset = 29;
      break;
    case -24725: 
      sLengthTLV = 16;
      sOffset = 21;
      break;
    case 258: 
      sLengthTLV = 16;
      sOffset = 13;
      break;
    case 79: 
      return RegistryMgr.getCardManager().setAID(baValue, (short)4);
    default:
      return super.setValue(baValue, sLength);
    }
    // Example: tag -24730 needs exactly 8 bytes, which land at baCPLC offsets 37 to 44; arrayCopy
    // returns 45, equal to SIZE.
    if (sLength != sLengthTLV) {
      GSystem.throwISOExceptionWrongData();
    }
    return Util.arrayCopy(baValue, (short)5, baCPLC, sOffset, sLength);
  }
  
  public TLVCM()
  {
    // baTLV keeps the array baCPLC holds at construction, so baCPLC must be set before any
    // instance is built.
    baTLV = baCPLC;
  }
}
