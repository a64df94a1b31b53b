/*
 * Holds fixed-size arrays that BufferUtil allocates once per instance, each with the same second
 * argument, 2. Sixteen byte arrays range from 2 to 256 bytes, and one short array has 15 elements.
 * Nothing here resizes them, so any code writing into a field must stay within the length given at
 * its declaration.
 */
package com.hb.hce.trade.bean;

import com.hb.hce.trade.BufferUtil;

public class PBOCBuffers {
	public byte[] amountBuffer = BufferUtil.newByteArray((short)4, (byte)2);
	
	public byte[] currencyBuffer = BufferUtil.newByteArray((short)6, (byte)2);
	
	public byte[] countBuffer = BufferUtil.newByteArray((short)2, (byte)2);
	
	public byte[] dateBuffer = BufferUtil.newByteArray((short)4, (byte)2);
	
	public byte[] statusBuffer = BufferUtil.newByteArray((short)2, (byte)2);
	
	public byte[] sequenceBuffer = BufferUtil.newByteArray((short)6, (byte)2);
	
	public byte[] terminalBuffer = BufferUtil.newByteArray((short)6, (byte)2);

	public byte[] merchantBuffer = BufferUtil.newByteArray((short)6, (byte)2);

	public byte[] typeBuffer = BufferUtil.newByteArray((short)4, (byte)2);

	public byte[] keyBuffer = BufferUtil.newByteArray((short)16, (byte)2);
	
	public byte[] lengthBuffer = BufferUtil.newByteArray((short)2, (byte)2);
	
	public byte[] cryptogramBuffer = BufferUtil.newByteArray((short)8, (byte)2);
	
	public byte[] macBuffer = BufferUtil.newByteArray((short)16, (byte)2);
	
	public byte[] certBuffer = BufferUtil.newByteArray((short)18, (byte)2);

	public short[] shortBuffer = BufferUtil.newShortArray((short)15, (byte)2);
	
	/**
	 * 201 bytes, the only odd length among these arrays.
	 */
	public byte[] recordBuffer = BufferUtil.newByteArray((short)201, (byte)2);
	
	public byte[] responseBuffer = BufferUtil.newByteArray((short)256, (byte)2);
}
