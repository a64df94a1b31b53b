/*
 * Changes the global PIN. P2 selects the action: zero resets and unblocks the PIN, while 3 to 15
 * is both the new try limit and a request to install an 8-byte PIN block from the command data
 * after secure channel decryption. The block is checked nibble by nibble, then the PIN is reset,
 * given the new limit and updated within one transaction.
 */
package com.seltarix.javacard.system;

import javacard.framework.APDUException;

import javacard.framework.ISOException;
import javacard.framework.JCSystem;
import javacard.framework.Util;

public class PinChange extends GINS
{
  private static final short PIN_CONTROL = (short)2;
  private static final short DIGIT = (short)9;
  private static final short FILLER = (short)15;
  private static final short PIN_LENGTH_MIN = (short)4;
  private static final short PIN_LENGTH_MAX = (short)12;
  
  public static final byte GLOBAL_PIN_LENGTH = (byte)8;
  public static final short CODE = (short)0x0024;

  
  public PinChange()
  {
    sINS = CODE;
  }


  public synchronized short process(byte[] buffer, short length) throws ISOException{

	short condition = buffer[3];
	byte try_limit = 0;
	short try_counter = 0;
	short shift = (short)4;
	short pin_digit = 0;
	short _pin_digit = 0;
	short byte_position = (short)5;
	



    // A nonzero P2 below 3, negative bytes included, or above 15 is rejected.
    if((condition != 0)&&((condition < (short)3)||(condition > (short)15)))
      GSystem.throwISOExceptionIncorrectP1P2();
    
    if(condition == 0)
      GSystem.globalPIN.resetAndUnblock();
    else
      {

        try{
          // If receiving fails with an APDUException, the length passed in is kept and checked
          // instead.
          length = GSystem.oAPDU.setIncomingAndReceive();
        }catch(APDUException e){	    }

    
        if (length != GLOBAL_PIN_LENGTH)
          GSystem.throwISOExceptionWrongLength();
        getSecureChannel().decryptVerifyKey((byte)1, GSystem.oAPDU, (short)3);

        // PIN block nibbles: control 2, PIN length 4..12, the digits, then filler F
        do
          {
            // After the header, each nibble must be a digit 0-9 while the countdown is positive
            // and 15 once it has run out; length 4, for example, needs 4 digits then 10 fillers.
            _pin_digit = (short)((buffer[byte_position] >> shift) & (short)0xF);
    	
            // Byte 5 holds the header: high nibble the control value 2, low nibble the PIN length
            // 4 to 12, kept in pin_digit as a countdown.
            if((byte_position == (short)5))
              {
                if((shift == (short)4)&&(_pin_digit != PIN_CONTROL))
                  GSystem.throwISOExceptionWrongData();
            	else if(shift == 0)
                  {
                    pin_digit = _pin_digit;
                    if(((pin_digit < PIN_LENGTH_MIN)||(pin_digit > PIN_LENGTH_MAX)))
                      GSystem.throwISOExceptionWrongData();
                  }
              }
    	
      	else if(((((pin_digit > (short)0)&&(_pin_digit > DIGIT))||((pin_digit < (short)1)&&(_pin_digit != FILLER)))))
              GSystem.throwISOExceptionWrongData();
            else
              pin_digit--;
            // shift alternates 4, 0, 4, and the position advances one byte each time shift returns
            // to 4, so the 16 nibbles of bytes 5 to 12 are read.
            shift = (short)(shift ^ (short)4);
            byte_position = (short)((short)(shift >> (short)2) + byte_position);

          }
        while(byte_position < (short)(5 + GLOBAL_PIN_LENGTH));


    
    // PIN MUST ALWAYS BE DIGIT       
      
        JCSystem.beginTransaction();
            

     
        GSystem.globalPIN.resetAndUnblock();
        try_counter = GSystem.globalPIN.getTriesRemaining();
        try_limit = (byte)buffer[3];
        // The limit changes only when the tries remaining after the reset differ from it; for
        // limit 3 the short is built from bytes -3 and 3.
        if(try_counter != try_limit)
          GSystem.ownerPinChangeTryLimit(GSystem.globalPIN, Util.makeShort((byte)(-try_limit), (byte)try_limit));        
        
       
        // All 8 block bytes, header nibbles included, become the new PIN value.
        GSystem.globalPIN.update(buffer,(short)5,(byte)GLOBAL_PIN_LENGTH);
          
        JCSystem.commitTransaction();

      }
    return 0;
  }


}
