/*
 * DES key that loads its value from a key block, keeps a chain link to the next key, and counts
 * uses up to a saturating limit.
 */
package com.seltarix.javacard.system;

import com.seltarix.javacardx.crypto.GDESKey;

import javacard.framework.APDU;
import javacard.framework.ISO7816;
import javacard.framework.ISOException;
import javacard.security.KeyBuilder;

public class CoreDES extends GDESKey implements CoreKey
{
  public short sAlgo;
  public CoreKey oNext;
  public short sCounter=0;

  public CoreDES(short sLength)
  {
    super(sLength, KeyBuilder.TYPE_DES);
  }

  public short setValue(byte[] abKey, short sOffset, Session oSecure) throws ISOException
  {
    short Temp;
    byte bKeyLength;
    if(!PutKey.isSpeedPersoEnabled())
    {
      byte bOldValue = abKey[sOffset];
      // Type bytes 0x80 to 0x82 are rewritten to 0x81 for decryptVerifyKey, and only 0x80 is
      // restored; the check below accepts only 0x80, so 0x81 and 0x82 are refused there.
      if((short)abKey[(short)sOffset]<=(byte)0x82 && (short)abKey[sOffset]>=(byte)0x80)
        abKey[sOffset]=(byte)0x81;
      else
        ISOException.throwIt((short)0x9484);
        if(!oSecure.decryptVerifyKey((byte)1,GSystem.oAPDU,sOffset))
        ISOException.throwIt(ISO7816.SW_SECURITY_STATUS_NOT_SATISFIED);
        if(bOldValue==(byte)0x80)
          abKey[sOffset]=bOldValue;
    }
    {
      if((Temp=abKey[sOffset])!=(byte)0x80) GSystem.throwISOExceptionWrongData();
      sAlgo=Temp;
      if((Temp=(short)(getSize() >> 3))!=(bKeyLength = abKey[(short)(sOffset+1)])) GSystem.throwISOExceptionWrongData();
      setKey(abKey,(short)(sOffset+2));
      // With sOffset 5 and a 16-byte key, 3 bytes from offset 24 are appended at abKey[4] and 27
      // is returned.
      OPApplet.copyAPDUToAPDU((short)(sOffset+bKeyLength+3),abKey[4],(short)3,APDU.apdu);
      abKey[4]+=3;
      sCounter=0;//重置计数器
      return (short)(sOffset+(bKeyLength)+6);
    }
  }

  public CoreKey getNext()
  {
    return oNext;
  }

  public void setNext(CoreKey oKey)
  {
    oNext = oKey;
  }

  public void incCounter()
  {
    // Saturates, so getCounter can detect an exhausted key and refuse it.
    if(sCounter!=Short.MAX_VALUE)
      sCounter++;
  }
  public short getCounter()
  {
    if(sCounter==Short.MAX_VALUE) GSystem.throwISOExceptionConditionOfUse();
    return sCounter;
  }
}
