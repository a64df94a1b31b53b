/*
 * Byte-array helpers that compare ranges, copy and fill through System.arraycopy and Arrays.fill,
 * and build or store big-endian shorts. The copy, fill and setShort methods return the offset just
 * past what they wrote, so calls can be chained. setShort writes transient arrays directly. For
 * other arrays it wraps its two writes in a transaction when none is open.
 */
package javacard.framework;

import java.util.Arrays;

public class Util {
	
	
	
	Util(){
		
	}
	
	/**
	 * Returns 0 if the ranges are equal, -1 otherwise.
	 */
	public static final byte arrayCompare(byte[] src, short srcOff,byte[] dest, 
										  short destOff, short length)
		throws ArrayIndexOutOfBoundsException, NullPointerException
	{
		
		// An offset past the end of either array returns -1 without comparing any bytes.
		if( (src.length-srcOff < 0) || (dest.length-destOff < 0) )
		{
			return (byte)-1;
		}
		
		// A zero or negative length compares nothing and returns 0.
		for(int i=0; i<length; i++)
		{
			if(src[srcOff+i] != dest[destOff+i])
				return (byte)-1;
		}
		
		return 0x00;
	}
	
	public static final short arrayCopy(byte[] src, short srcOff, byte[] dest,short destOff, short length)
		throws ArrayIndexOutOfBoundsException, NullPointerException, TransactionException
	{
		System.arraycopy(src,srcOff,dest,destOff,length);
	
			return (short)(destOff + length);
		
	}
	
	
	
	public static final short arrayCopyNonAtomic(byte[] src, short srcOff, byte[] dest, short destOff, short length)
	throws ArrayIndexOutOfBoundsException, NullPointerException
	{
		System.arraycopy(src,srcOff,dest,destOff,length);
		return (short)(destOff + length);
	}
	
	public static final short arrayFillNonAtomic(byte[] bArray , short bOff ,short bLen , byte bValue)
	throws ArrayIndexOutOfBoundsException, NullPointerException
    {
		// Arrays.fill takes an exclusive end index, so bOff+bLen fills exactly bLen bytes.
		Arrays.fill(bArray,bOff, bOff+bLen, bValue);
		return (short)(bOff + bLen);
    }
	
	public static final short getShort(byte[] bArray, short sOffset)
	{
		// Masking the low byte with 0xff stops sign extension, so bytes 0x12 and 0xAB give 0x12AB.
		final short sRes = (short)((bArray[(short)sOffset] << 8 )| bArray[(short)(sOffset+1)]& 0xff);
		return sRes;
	}
	
	public static final short makeShort(byte bH, byte bL)
	{
		// For example, bH 0xFF and bL 0x01 give 0xFF01.
		final short sRes = (short)((bH<< 8) | bL & 0x00ff);
		
		return sRes;
	}
	
	/**
	 * Writes sValue big-endian at sOffset and returns sOffset + 2.
	 */
	public static final short setShort(byte[] bArray, short sOffset, short sValue)
	throws TransactionException
	{
		if(JCSystem.isTransient(bArray) != JCSystem.NOT_A_TRANSIENT_OBJECT){
			bArray[sOffset] =(byte)( sValue >> 8);
			bArray[(short)(sOffset+1)] = (byte)sValue;
		}else
		{
			// True when no transaction is open, so this method opens and commits its own; inside
			// an open transaction the writes join it.
			boolean transactionInProgress = (JCSystem.getTransactionDepth() == 0);
			
			try{
				if(transactionInProgress) JCSystem.beginTransaction();
				bArray[sOffset] =(byte)( sValue >> 8);
				bArray[(short)(sOffset+1)] = (byte)sValue;
				if(transactionInProgress) JCSystem.commitTransaction();
			}
			catch(RuntimeException e)
			{
                           // Only a transaction this method began is aborted before the exception
                           // is rethrown.
                           if(transactionInProgress) JCSystem.abortTransaction();
			   throw e;
			}
		}
		return (short)(sOffset + 2); 
	}
  	
  	
	
}
