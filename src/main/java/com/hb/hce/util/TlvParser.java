/*
 * Splits byte arrays in a tag-length-value layout into lists of TLVObject entries. A one-element
 * int array is a shared read cursor that readTag and readLength advance, so each parse method
 * walks its input once, front to back. parseTagLength reads consecutive tag and length headers
 * with no value bytes between them. parseTlvData reads length and value pairs with no tags. In
 * both, each entry's offset is the sum of the lengths before it.
 */
package com.hb.hce.util;

import com.hb.hce.bean.TLVObject;

import java.util.ArrayList;
import java.util.List;

/**
 * tlv工具类
 *
 */
public class TlvParser {

    /**
     * 一级一级解析TAG
     */
    public static List<TLVObject> parseTagLength(byte[] data) throws Exception {
        if (data != null && data.length > 0) {
            int[] differ = new int[1];
            List<TLVObject> tlvArray = new ArrayList<TLVObject>();
            int dataLeft = data.length - differ[0];
            int dataOffset = 0;
            // Looping while more than one byte remains leaves a single trailing byte unread; a
            // header cut short raises ArrayIndexOutOfBoundsException. For 9F 02 06 5F 2A 02 the
            // entries are 9F02 with length 6 at offset 0, then 5F2A with length 2 at offset 6.
            while (dataLeft > 1) {
                TLVObject tlv = new TLVObject();
                tlv.setOffset(dataOffset);
                byte[] tag = readTag(data, differ);
                int len = readLength(data, differ);
                dataOffset += len;

                String s = HandleData.bytesToHexString1(tag);
                tlv.setTag(s);
                tlv.setLength(len);
                tlvArray.add(tlv);

                dataLeft = data.length - differ[0];

            }
            return tlvArray;

        } else {
            throw new Exception("TLV格式数据为null或数据长度等于0");
        }
    }

    /**
     * 获取tag字节
     *
     * @param data
     * @param differ
     * @return byte[]
     */
    private static byte[] readTag(byte[] data, int[] differ) {
        byte[] tag;
        // A first byte whose low five bits are all set marks a two-byte tag; such tags are always
        // taken as exactly two bytes.
        if ((data[differ[0]] & 0x1f) == 0x1f) { // 二字节TAG
            tag = new byte[2];
            for (int j = 0; j < 2; j++) {
                tag[j] = data[differ[0] + j];
            }
            differ[0] += 2;
        } else { // 单字节TAG
            tag = new byte[1];
            tag[0] = data[differ[0]];
            differ[0] += 1;
        }
        return tag;
    }

    /**
     * 获取数据长度
     */
    private static int readLength(byte[] data, int[] differ) {
        int len;
        // With the top bit set, the low seven bits count the length bytes that follow, read high
        // byte first: 81 C8 gives 200 and 82 01 00 gives 256. Otherwise the byte itself is the
        // length, 0..127.
        if (((data[differ[0]] & 0xFF) >>> 7 & 0xFF) == 1) { // 计算长度占用字节数
            int tmpv = (data[differ[0]] & 0x7f);
            differ[0]++;
            len = 0;
            for (int k = 0; k < tmpv; k++) {
                len = len + ((data[differ[0]] & 0xff) << 8 * (tmpv - k - 1));
                differ[0]++;
            }
        } else {
            len = data[differ[0]] & 0xff;
            differ[0]++;
        }
        return len;
    }

    /**
     * 二级解析TAG下数据
     */
    public static List<TLVObject> parseTlvData(byte[] data) throws Exception {

        if (data != null && data.length > 0) {
            int[] differ = new int[1];
            List<TLVObject> tlvArray = new ArrayList<TLVObject>();
            int dataLeft = data.length - differ[0];
            int dataOffset = 0;
            while (dataLeft > 1) {
                TLVObject tlv = new TLVObject();
                tlv.setOffset(dataOffset);
                int len = readLength(data, differ);
                dataOffset += len;
                // The value bytes are copied straight after their length, so a length running past
                // the end of data throws ArrayIndexOutOfBoundsException.
                byte[] dataBytes = new byte[len];
                for (int i = 0; i < len; i++) {
                    dataBytes[i] = data[differ[0]];
                    differ[0]++;
                }
                tlv.setLength(len);
                tlv.setData(dataBytes);

                tlvArray.add(tlv);

                dataLeft = data.length - differ[0];

            }
            return tlvArray;

        } else {
            throw new Exception("TLV格式数据为null或数据长度等于0");
        }

    }
}
