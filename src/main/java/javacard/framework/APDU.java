/*
 * Emulates the card-side command and response buffer for host card emulation. setBuffer copies an
 * incoming command into commandApdu, applet code reads it through getBuffer and
 * setIncomingAndReceive, and the send methods build a response of data plus a two-byte status
 * word. Each response goes to Contents.hos.sendResponseApdu and is recorded with
 * Contents.addApduList. The no-argument setOutgoingAndSend depends on setsendbytesLen having set
 * responseOff and responseLen, and on the static SW.
 */
package javacard.framework;

import com.seltarix.icm.hcelib.util.Contents;
import com.hb.hce.util.HandleData;

public final class APDU {
	   
	    public static final byte PROTOCOL_T0 = (byte) 0x00;
	    public static final byte PROTOCOL_T1 = (byte) 0x01;
	    public static final byte PROTOCOL_MEDIA_DEFAULT = (byte) 0x00;
	    public static final byte PROTOCOL_MEDIA_USB = (byte) 0xA0;
	    public static final byte PROTOCOL_MEDIA_CONTACTLESS_TYPE_A = (byte) 0x80;
	    public static final byte PROTOCOL_MEDIA_CONTACTLESS_TYPE_B = (byte) 0x90;
	    public static final byte PROTOCOL_MEDIA_MASK = (byte) 0xF0;
	    public static final byte PROTOCOL_TYPE_MASK = (byte) 0x0F;
	    public static final byte STATE_INITIAL = (byte) 0x00;
	    public static final byte STATE_PARTIAL_INCOMING = (byte) 0x01;
	    public static final byte STATE_FULL_INCOMING = (byte) 0x02;
	    public static final byte STATE_OUTGOING = (byte) 0x03;
	    public static final byte STATE_OUTGOING_LENGTH_KNOWN = (byte) 0x04;
	    public static final byte STATE_PARTIAL_OUTGOING = (byte) 0x05;
	    public static final byte STATE_FULL_OUTGOING = (byte) 0x06;
	    
	    
	    /**
	     * Offset and length into commandApdu of the reply data, consumed by setOutgoingAndSend().
	     */
	    public short responseOff = 0;
	    
	    public short responseLen = 0;


	    
	    public void setsendbytesLen(short args0,short args1){
	        this.responseOff = args0;
	        this.responseLen = args1;
	        
	    }
	    
	    
	    // Error state constants 
	    public static final byte STATE_ERROR_NO_T0_GETRESPONSE = (byte) 0xFF;
	    public static final byte STATE_ERROR_T1_IFD_ABORT = (byte) 0xFE;
	    public static final byte STATE_ERROR_IO = (byte) 0xFD;
	    public static final byte STATE_ERROR_NO_T0_REISSUE = (byte) 0xFC;
	    
	    private static final byte SHU_CR_ABORT = (byte) 0xFE;
	    private static final byte SHU_CR_ERROR = (byte) 0xFF;
	    private static final byte SHU_CR_OK = (byte) 0x00;
	    
	    public byte[] realen;
	    
	    private short sInternal;
	    
	    private short sLe;
	    

	    
	    public byte[] getBuffer(){
	        return this.commandApdu;
	    }
	    public byte[] commandApdu;
	    
	    public void setBuffer(byte[] args){
	        // Fixed 270-byte buffer; a longer command throws on the copy, and a shorter one leaves
	        // zero bytes after its end.
	        this.commandApdu = new byte[270];
	        System.arraycopy(args, 0, this.commandApdu, 0, args.length);
	        
	        
	    }
	    
	    private static byte[] successState = {
	        		(byte)0x90,(byte)0x00
	        	};
	    
	    public static byte getProtocol(){
	        // Always reports contactless type A.
	        return (byte) PROTOCOL_MEDIA_CONTACTLESS_TYPE_A;
	    }

	    

	    
	    public static APDU apdu = new APDU();
	    
	    /**
	     * Status word sent by {@link #setOutgoingAndSend()}.
	     */
	    public static short SW = (short) 0x9000;
	    
	    
	    public static native APDU getCurrentAPDU() throws SecurityException;

	    public static native byte[] getCurrentAPDUBuffer() throws SecurityException;

	    public static native byte getCLAChannel();

	    public native short receiveBytes(short index) throws APDUException;

	    /**
	     * Sends the data followed by the status word 90 00.
	     */
	    public void sendBytesLong(byte buffer[], short dataOfset, short length)
	        throws APDUException{
		    
		    // The response is length+2 bytes: buffer from dataOfset for length bytes, then 90 00;
		    // e.g. length 3 gives a 5-byte response.
		    byte bytRam[] = new byte[length+2];
		    System.arraycopy(buffer, dataOfset, bytRam, 0, length);
		    bytRam[length] = (byte) 0x90;
		    bytRam[length+1]= (byte) 0x00;
		    Contents.hos.sendResponseApdu(bytRam);
		    Contents.addApduList(bytRam);
	    }; 

	    public native void sendBytes(short buffer, short length) throws APDUException;

	    public void setOutgoing() throws APDUException{}; 

	    public void setOutgoingLength(short expectedLength) throws APDUException{};

	    public static native void waitExtension() throws APDUException;
	    
	    public native short setOutgoingNoChaining() throws APDUException;

	    /**
	     * Sends bytes of the command buffer followed by the status word 90 00.
	     */
	    public void setOutgoingAndSend(short dataOfset, short length) throws APDUException{
	        
	        if(length>0){
    		    byte bytRam[] = new byte[length+2];
    		    // swBytes[1] stays at Java's default 0, so the status word is 90 00.
    		    byte swBytes[] = new byte[2];
    		    swBytes[0] = (byte) 0x90;
    		    System.arraycopy(commandApdu, dataOfset, bytRam, 0, length);
    		    System.arraycopy(swBytes, 0, bytRam, length, 2);
    		    // Contents.byt keeps the last data response; the status-only branch below leaves
    		    // it unchanged.
    		    Contents.byt = bytRam;
    		    Contents.hos.sendResponseApdu(bytRam);
    		    Contents.addApduList(bytRam);
	        }else{
	            // A zero or negative length sends only 90 00.
	            Contents.hos.sendResponseApdu(successState);
	            Contents.addApduList(successState);
	        }
	    }; 

	    /**
	     * Sends the range set by setsendbytesLen followed by SW.
	     */
	    public void setOutgoingAndSend() throws APDUException{
	        short dataOfset = this.responseOff;
            short length = this.responseLen;
            // SW is static, so a value set by one caller applies to every later response until it
            // is changed.
            short tempSw = this.SW;
	        
	        if(length>0){
	            byte bytRam[] = new byte[length+2];
	            // High byte first: SW 0x6A82 becomes bytes 6A 82.
	            byte sw[] = {(byte) (tempSw>>8),(byte) tempSw};
	            System.arraycopy(commandApdu, dataOfset, bytRam, 0, length);
	            System.arraycopy(sw, 0, bytRam, length, 2);
	            Contents.byt = bytRam;
	            Contents.hos.sendResponseApdu(bytRam);
	            Contents.addApduList(bytRam);
            }else{
	            // With no data, the reply is only the status word from
	            // HandleData.shortToByteArray.
	            Contents.hos.sendResponseApdu(HandleData.shortToByteArray(tempSw));
	            Contents.addApduList(HandleData.shortToByteArray(tempSw));
	        }
	    }

	    public static native short getInBlockSize() ;

	    public static native short getOutBlockSize() ;

	    public native byte getNAD() ;

	    public native byte getCurrentState() ;
	    
	    /**
	     * Returns the Lc byte of the command.
	     */
	    public short setIncomingAndReceive() throws APDUException{
	    	// Masking keeps Lc unsigned, so byte 0x80 gives 128 rather than -128; the command data
	    	// is already in the buffer and nothing more is read here.
	    	return (short) (commandApdu[4] & 0xFF);
	    }
	    
	    /**
	     * Sends the bare 90 00 status word without touching Contents.byt.
	     */
	    public void sendApduToSuccess(){
	        Contents.hos.sendResponseApdu(successState);
	        Contents.addApduList(successState);
	    }
	    
	    
}
