/*
 * Provides static runtime services for the card framework in plain Java: transient arrays become
 * ordinary heap arrays, transactions do nothing, and memory queries only validate their argument.
 * register stores an AID that getAID later returns, so getAID yields null until register has run.
 */
package javacard.framework;

public final class JCSystem 
{

public static byte isTransient(Object theObj)
{
	return 0;
}

public static boolean[] makeTransientBooleanArray(short length, byte event)
    throws NegativeArraySizeException, SystemException
{
	return (boolean[])_makeTransientArray(length, event, (byte)(JC_BOOLEAN_CLASS));
}

public static byte[] makeTransientByteArray(short length, byte event)
    throws NegativeArraySizeException, SystemException
{
	// The clear event plays no part; the result is a normal zero-filled byte array.
	return new byte[length];
}

public static short[] makeTransientShortArray(short length, byte event)
    throws NegativeArraySizeException, SystemException
{
	return (short[])_makeTransientArray(length, event, (byte)(JC_SHORT_CLASS));
}

public static Object[] makeTransientObjectArray(short length, byte event)
    throws NegativeArraySizeException, SystemException
{
	return (Object[])_makeTransientArray(length, event, (byte)(JC_OBJECT_CLASS));
}

public static short getAvailableMemory(byte memoryType)
    throws SystemException
{
	// Unknown memory types raise SystemException reason 1; the three known ones report 0
	// available.
	switch (memoryType){
	case MEMORY_TYPE_PERSISTENT:
	case MEMORY_TYPE_TRANSIENT_RESET:
	case MEMORY_TYPE_TRANSIENT_DESELECT:	break;
	default:
		SystemException.throwIt((short) 0x01);
	}
	
	return 0;
}

public static void requestObjectDeletion()
    throws SystemException
{
}

public static void beginTransaction()
    throws TransactionException
{
	
}

public static void commitTransaction()
    throws TransactionException
{
	
}

public static void abortTransaction()
    throws TransactionException
{
	
}

public static byte getTransactionDepth()
{
	// Depth is always 1, so callers that open a transaction only at depth 0, such as
	// OwnerPIN.update, never call beginTransaction.
	return 1;
}

public static native short getUnusedCommitCapacity();

public static native short getMaxCommitCapacity();

public static boolean isObjectDeletionSupported()
{
	return true;
}

public static short getVersion()
{
	return (short) 0x0202;
}

public static AID getAID()
{
	return aid;
}

public static Shareable getAppletShareableInterfaceObject(AID oServerAID, byte bParam)
{
	return null;
}

public static AID lookupAID(byte[] buffer, short bOffset,
							  byte bLength)
{
	return null;
}

public static native boolean isAppletActive(AID theApplet);

public static native AID getPreviousContextAID();

public static byte getAssignedChannel()
{
	// The channel comes from the native APDU.getCLAChannel, which already returns a byte.
	return (byte)APDU.getCLAChannel();
}


static final byte JC_BOOLEAN_CLASS = 10;
static final byte JC_BYTE_CLASS	= 11;
static final byte JC_SHORT_CLASS = 12;
static final byte JC_OBJECT_CLASS = 14;

/**
 * Allocates an array of the given length whose element class matches classtype.
 */
private static Object _makeTransientArray(short type, byte trEvent, byte classtype)
	throws SystemException
{
	// Boolean and object codes get matching arrays; every other code, including JC_SHORT_CLASS,
	// falls to a short array.
	switch (classtype){
	case JC_BOOLEAN_CLASS:	return new boolean[type];
	case JC_OBJECT_CLASS:	return new Object[type];
	default:	return new short[type];
	}
}

public static void register(byte[] buffer,short offset,short len){
      // len is narrowed to byte, so 300 becomes 44; the AID constructor then rejects anything
      // outside 5..16 and leaves aid unchanged when it throws.
      aid = new AID(buffer,offset,(byte) len);
   }




public static final byte CLEAR_ON_DESELECT = 2;
public static final byte CLEAR_ON_RESET = 1;
public static final byte MEMORY_TYPE_PERSISTENT = 0;
public static final byte MEMORY_TYPE_TRANSIENT_DESELECT = 2;
public static final byte MEMORY_TYPE_TRANSIENT_RESET = 1;
public static final byte NOT_A_TRANSIENT_OBJECT = 0;

/**
 * Set only by register; null before then.
 */
public static AID aid;


private static native Applet checkSharingRules(AID clientAID);
private static native boolean deAllocateTheGarbageObject(byte memoryType);

JCSystem(){
    	
   }

}
