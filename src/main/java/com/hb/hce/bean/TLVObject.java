/*
 * Builds TLV byte arrays and, as a Serializable bean, holds one element's tag, length, value and
 * offset. convertTLVData is static and never reads or writes the instance fields; it copies the
 * tag bytes as given, appends a length field of one, two or three bytes, then the value. The
 * getters and setters only store and return what callers put in.
 */
package com.hb.hce.bean;

import java.io.Serializable;

public class TLVObject implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * The tag is held as a String here, while convertTLVData takes the tag as raw bytes.
	 */
	private String tag;// T
	private int length;// L
	private byte[] data;// V
	private int offset;

	/**
	 * 将数据转化为TLV格式的数据
	 * 如果Data的数据长度大于127小于256，那么L前则要加上一个tag字节{81},如果大于255不大于65535则要加上两个字节{82}
	 * 
	 * @return TLV格式的数据，数据为空或过长时返回空数组
	 */
	public static final byte[] convertTLVData(byte[] dataTag, byte[] data) {
		byte[] temp;
		// Null or empty data returns before dataTag is read, so dataTag may be null only in that
		// case; otherwise a null tag throws NullPointerException.
		if (data == null || data.length == 0) {
			return new byte[0];
		}

		// Short form, one length byte equal to the size. Example: tag {0x9F, 0x10} with 5 data
		// bytes gives an array of 2 + 1 + 5 = 8 bytes, the length byte being 0x05.
		if (data.length <= 127) {
			temp = new byte[1 + data.length + dataTag.length];
			System.arraycopy(dataTag, 0, temp, 0, dataTag.length);
			temp[dataTag.length] = (byte) (data.length & 0xFF);
			System.arraycopy(data, 0, temp, dataTag.length + 1, data.length);
		} else if (data.length <= 255) {
			temp = new byte[2 + data.length + dataTag.length];
			System.arraycopy(dataTag, 0, temp, 0, dataTag.length);
			// 0x81 announces one length byte after it. Example: 200 data bytes with a two-byte tag
			// give 2 + 2 + 200 = 204 bytes, with 0x81 0xC8 after the tag.
			temp[dataTag.length] = (byte) (0x81 & 0xFF);
			temp[dataTag.length + 1] = (byte) (data.length & 0xFF);
			System.arraycopy(data, 0, temp, dataTag.length + 2, data.length);

		} else if (data.length <= 65535) {
			temp = new byte[3 + data.length + dataTag.length];
			System.arraycopy(dataTag, 0, temp, 0, dataTag.length);
			temp[dataTag.length] = (byte) (0x82 & 0xFF);
			// Two-byte length written high byte first. Example: 300 data bytes give 0x82 0x01 0x2C
			// after the tag.
			temp[dataTag.length + 1] = (byte) ((data.length >> 8) & 0xFF);
			temp[dataTag.length + 2] = (byte) ((data.length) & 0xFF);
			System.arraycopy(data, 0, temp, dataTag.length + 3, data.length);
		} else {
			// Data longer than 65535 bytes yields an empty array, the same result as empty input,
			// so the return value alone does not tell the two cases apart.
			return new byte[0];
		}

		return temp;
	}


	public byte[] getData() {
		return data;
	}

	public int getLength() {
		return length;
	}

	public int getOffset() {
		return offset;
	}
	public String getTag() {
		return tag;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	public void setLength(int length) {
		this.length = length;
	}
	public void setOffset(int offset) {
		this.offset = offset;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

}
