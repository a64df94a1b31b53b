/*
 * Converts between hex text, byte arrays, primitive integers and serialized objects. Most methods
 * are independent static helpers. The hex decoders share HexString2Bytes, which relies on
 * uniteBytes for each character pair. getHexRandomByte and backByte build hex text first and
 * decode it through that same path. Byte order differs between helpers: int2byte and byte2int are
 * little-endian, while intToByteArray, longToByteArray, intTo2byte, byteTo2int and
 * unsigned4BytesToInt are big-endian.
 */
package com.hb.hce.util;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 处理数据资源， 此类包含所有的byte[]类型的数据处理
 *
 */
public class HandleData {
    /**
     * Status word appended by bytearray21; it is neither private nor final, so any change to it
     * alters every later result of that method.
     */
    static byte[] suffixBytes = {(byte) 0x90, (byte) 0x00};

    /**
     * 将两个ASCII字符合成一个字节 如："EF"--> 0xEF
     *
     * @param src0
     *            byte
     * @param src1
     *            byte
     * @return byte
     */

    public static byte uniteBytes(byte src0, byte src1) {
        // Byte.decode parses one hex digit, so a non-hex character throws NumberFormatException.
        // Shifting the high digit left by four leaves its low nibble zero, so the XOR merges the
        // two digits: 'E','F' gives 0xE0 ^ 0x0F = 0xEF.
        byte b0 = Byte.decode("0x" + new String(new byte[] { src0 }))
                .byteValue();
        b0 = (byte) (b0 << 4);
        byte b1 = Byte.decode("0x" + new String(new byte[] { src1 }))
                .byteValue();
        byte ret = (byte) (b0 ^ b1);
        return ret;
    }

    /**
     * 将指定字符串src，以每两个字符分割转换为16进制形式 如："2B44EFD9" --> byte[]{0x2B, 0x44, 0xEF,
     * 0xD9}
     *
     * @param src
     *            String
     * @return byte[]
     */
    public static byte[] HexString2Bytes(String src) {
        byte[] ret = null;
        // Null and empty input both yield null, not an empty array.
        if (src == null || src.equals("")) {
            return null;
        }
        // Integer division drops a trailing odd character: "ABC" decodes to the single byte 0xAB.
        ret = new byte[src.length() / 2];

        byte[] tmp = src.getBytes();
        for (int i = 0; i < (src.length() / 2); i++) {
            ret[i] = uniteBytes(tmp[i * 2], tmp[i * 2 + 1]);
        }
        return ret;
    }

    /**
     * 将APDU的16进制字符串（可含空白）转换为byte[]，如："00A4 0000 02 0010" --> byte[]{0x00, 0xA4, ...}
     *
     * @param apdu
     *            String
     * @return byte[]
     */
    public static byte[] HexStringAPDU2Bytes(String apdu) {
        // Removing every whitespace character lets spaced APDU text decode as one run; null passes
        // through and gives null.
        return HexString2Bytes(apdu == null ? null : apdu.replaceAll("\\s", ""));
    }

    /**
     * 将字符串补0至指定长度，超长时截取，如：("1A", 4, false) --> "001A"，("31", 4, true) --> "3100"
     *
     * @param src
     *            String
     * @param length
     *            目标长度
     * @param right
     *            true在右侧补0，false在左侧补0
     * @return String
     */
    public static String appendString(String src, int length, boolean right) {
        StringBuilder sb = new StringBuilder(src == null ? "" : src);
        // A null source starts empty, so it comes back as all zeros.
        while (sb.length() < length) {
            if (right) {
                sb.append('0');
            } else {
                sb.insert(0, '0');
            }
        }
        // Longer input is cut, keeping the left part when right is true and the right part
        // otherwise, so ("12345", 4, false) gives "2345" and ("12345", 4, true) gives "1234".
        return right ? sb.substring(0, length) : sb.substring(sb.length() - length);
    }

    /**
     * 将16进制字符串转换为int，如："1A" --> 26
     */
    public static int hex2Int(String hex) {
        // Throws NumberFormatException for non-hex text or values above 0x7FFFFFFF.
        return Integer.parseInt(hex, 16);
    }

    /**
     * 获取随机生成的16进制byte[]
     *
     * @param lenght
     *            数组长度
     * @return byte[]
     */

    public static byte[] getHexRandomByte(int lenght) {
        StringBuffer sb = new StringBuffer();
        String string = null;
        SecureRandom random = new SecureRandom();
        for (int i = 0; i < (lenght); i++) {
            // Each random value in 0..255 becomes two zero-padded hex digits, so the string holds
            // 2 × lenght characters; a length of 0 leaves it empty, which HexString2Bytes turns
            // into null.
            string = Integer.toHexString(random.nextInt(256));
            if (string.length() < 2) {
                string = "0" + string;
            }
            sb.append(string);
        }
        return HandleData.HexString2Bytes(sb.toString());
    }

    /**
     * 在byte[]末尾追加状态字 0x9000，data = byte[data.length + 2]
     *
     * @param byte1
     *            byte[]
     * @return byte[]
     */
    public static byte[] bytearray21(byte[] byte1) {
        // The result is two bytes longer than the input and ends in 0x90 0x00.
        byte[] result = new byte[byte1.length + suffixBytes.length];
        // 将数组1拷贝到数组result中
        System.arraycopy(byte1, 0, result, 0, byte1.length);
        // 将状态字拷贝到数组result末尾
        System.arraycopy(suffixBytes, 0, result, byte1.length,
                suffixBytes.length);
        // 返回数组result
        return result;
    }

    /**
     * 将short[]转换成byte[]
     *
     * @param inShort
     * @return byte[]
     */

    public static byte[] shortArraytoByte(short[] inShort) {
        if (inShort != null) {
            byte[] arr = new byte[inShort.length * 2];
            for (int i = 0; i < inShort.length; i++) {
                // Each short fills two consecutive slots, high byte first.
                System.arraycopy(shortToByteArray(inShort[i]), 0, arr, i * 2, 2);
            }
            return arr;
        }
        return null;
    }

    /**
     * 将short转换成byte[]
     *
     * @param s
     * @return byte[]
     */
    public static byte[] shortToByteArray(short s) {
        byte[] byteArray = new byte[2];
        // High byte first: 0x1234 becomes {0x12, 0x34}.
        byteArray[0] = (byte) (s >> 8);
        byteArray[1] = (byte) (s);
        return byteArray;

    }

    /**
     * 将byte数据转换成short类型
     *
     * @param mByte
     * @return short
     */
    public static short byteToShort(byte[] mByte) {
        if (mByte != null) {
            if (mByte.length < 2 && mByte != null) {
                // A one-element array returns that byte sign-extended, so {0x80} gives -128;
                // otherwise only the first two bytes are read, high byte first.
                return mByte[0];
            } else {
                return (short) ((mByte[0] & 0xff) << 8 | (mByte[1] & 0xff));
            }

        } else {
            return 0;
        }
    }

    /**
     * Convert byte[] to hex string.
     *
     * @param src
     *            byte[] data
     * @return hex string
     */
    @SuppressLint("DefaultLocale")
    public static String bytesToHexString1(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder();
        // Null or empty input returns null rather than an empty string.
        if (src == null || src.length <= 0) {
            return null;

        }

        char[] buffer = new char[2];

        for (int i = 0; i < src.length; i++) {
            // The unsigned shift and the mask pick each nibble free of sign bits; 0xAF yields
            // 'a','f', upper-cased at the end to "AF".
            buffer[0] = Character.forDigit((src[i] >>> 4) & 0x0F, 16);
            buffer[1] = Character.forDigit(src[i] & 0x0F, 16);
            stringBuilder.append(buffer);

        }
        return stringBuilder.toString().toUpperCase();

    }

    /**
     * 将byte转换为16进制
     *
     * @param b
     * @return String
     */
    public static String byteToHex(byte b) {
        // Masking with 0xFF keeps negative bytes in 0..255, and the result stays lowercase, unlike
        // bytesToHexString1: 0x0A gives "0a".
        String hex = Integer.toHexString(b & 0xFF);
        if (hex.length() < 2) {
            hex = "0" + hex;
        }
        return hex;
    }

    /**
     * 将Int转byte数组
     *
     * @param num
     * @return byte[]
     */
    public static byte[] int2byte(int num) {
        // Low byte first: 0x12345678 gives {0x78, 0x56, 0x34, 0x12}.
        byte[] arr = { (byte) (num & 0xFF), (byte) ((num >> 8) & 0xFF),
                (byte) ((num >> 16) & 0xFF), (byte) (num >>> 24) };
        return arr;
    }

    /**
     * 对byte数组所有元素按位取反
     *
     * @param bytes
     * @return byte[]
     */
    public static byte[] backByte(byte[] bytes) {
        StringBuffer sb = new StringBuffer();
        String mStr;
        for (int i = 0; i < bytes.length; i++) {
            // ~ on the sign-extended byte yields an int whose last two hex digits are the inverted
            // byte. 0x0F gives "fffffff0", trimmed to "f0", while 0xF0 gives "f", padded to "0f".
            // An empty input ends as null through HexString2Bytes.
            mStr = Integer.toHexString(~bytes[i]);
            if (mStr.length() > 2) {
                mStr = mStr.substring(mStr.length() - 2, mStr.length());
            } else if (mStr.length() < 2) {
                mStr = "0" + mStr;
            }
            sb.append(mStr);
        }

        return HandleData.HexString2Bytes(sb.toString());
    }

    /**
     * 将byte数组转short数组
     *
     * @param data
     * @return short[]
     */
    public static short[] byteArraytoShort(byte[] data) {
        if (data != null) {
            int a;
            // An odd length needs one extra short: {0x01, 0x02, 0x03} gives a = 2 and the result
            // {0x0102, 0x0300}.
            if (data.length % 2 != 0) {
                a = data.length / 2 + 1;
            } else {
                a = data.length / 2;
            }

            short[] arr = new short[a];
            int temp = 0;

            // Each pair is read big-endian by byteToShort; the final single byte of an odd-length
            // array is copied alone into the high byte of the last short.
            for (int i = 0; i < data.length; i += 2) {
                byte[] item = new byte[2];
                if (data.length - i < 2) {
                    System.arraycopy(data, i, item, 0, data.length - i);
                } else {
                    System.arraycopy(data, i, item, 0, 2);
                }

                arr[temp] = byteToShort(item);
                if (temp < a) {
                    temp++;
                }
            }
            return arr;
        }
        return null;
    }

    /**
     * 将byte数组(低位在前)转int
     *
     * @param b
     * @return int
     */
    public static int byte2int(byte[] b) {
        // Low byte first. The 0xFF00 mask drops the sign bits that b[1] << 8 carries when b[1] is
        // negative, so {0x34, 0x12} gives 0x1234 and {0x00, 0xFF} gives 0xFF00, not a negative
        // number.
        return (b[0] & 0xFF) | (b[1] << 8 & 0xFF00);
    }

    /**
     * 将byte数组(高位在前)转为int
     *
     * @param b
     * @return int
     */
    public static int byteTo2int(byte[] b) {
        // Same two-byte reading, high byte first: {0x12, 0x34} gives 0x1234.
        return (b[1] & 0xFF) | ((b[0]) << 8 & 0xFF00);

    }

    /**
     * 将int转2byte数组
     *
     * @param num
     * @return byte[]
     */
    public static byte[] intTo2byte(int num) {
        byte[] b = new byte[2];
        // Only the low 16 bits survive, high byte first: 0x12345 gives {0x23, 0x45}.
        b[1] = (byte) (num & 0xFF);
        b[0] = (byte) ((num >> 8) & 0xFF);

        return b;
    }

    /**
     * 将long转换为byte数组
     *
     * @param l
     * @return byte[]
     */
    public static byte[] longToByteArray(long l) {
        byte[] result = new byte[8];
        for (int i = 0; i < 8; i++) {
            // Index 0 receives the top byte, so the array is big-endian, the reverse of int2byte.
            result[i] = (byte) ((l >>> (8 * (result.length - 1 - i))) & (0xFF));
        }

        return result;
    }

    /**
     * 将int转换为byte数组
     *
     * @param i
     * @return byte[]
     */
    public static byte[] intToByteArray(int i) {
        byte[] result = new byte[4];
        for (int j = 0; j < 4; j++) {
            // Big-endian like longToByteArray: 0x12345678 gives {0x12, 0x34, 0x56, 0x78}.
            result[j] = (byte) ((i >>> (8 * (result.length - 1 - j))) & (0xFF));
        }

        return result;
    }

    /**
     * 将无符号byte转为int
     *
     * @param b
     * @return int
     */
    public static int unsignedByteToInt(byte b) {
        return (int) b & 0xFF;
    }


    /**
     * 将无符号byte数组转换为数值
     *
     * @param buf
     * @param pos
     * @return long
     */
    public static long unsigned4BytesToInt(byte[] buf, int pos) {
        int firstByte = 0;
        int secondByte = 0;
        int thirdByte = 0;
        int fourthByte = 0;
        int index = pos;
        firstByte = (0x000000FF & ((int) buf[index]));
        secondByte = (0x000000FF & ((int) buf[index + 1]));
        thirdByte = (0x000000FF & ((int) buf[index + 2]));
        fourthByte = (0x000000FF & ((int) buf[index + 3]));
        index = index + 4;
        // Reads buf[pos] to buf[pos + 3] high byte first, so buf must hold at least pos + 4 bytes.
        // The combined int may be negative; the long mask restores the unsigned value, so four
        // 0xFF bytes give 4294967295 instead of -1.
        return ((long) (firstByte << 24 | secondByte << 16 | thirdByte << 8 | fourthByte)) & 0xFFFFFFFFL;
    }

    /**
     * 将任意对象转换为byte[]
     *
     * @param obj
     * @return byte[]
     */
    public static byte[] object2Bytearray(Object obj) {
        byte[] objectByte = null;

        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        ObjectOutputStream oos;
        try {
            oos = new ObjectOutputStream(bo);
            // Uses Java serialization; an object that is not Serializable raises an IOException,
            // which is printed and leaves the result null.
            oos.writeObject(obj);
            oos.flush();
            // The bytes are taken after flush so that data buffered in the object stream is
            // included.
            objectByte = bo.toByteArray();
            oos.close();
            bo.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return objectByte;
    }

    /**
     * 将byte数组转为Object
     *
     * @param objBytes
     * @return Object
     */
    public static Object bytearray2Object(byte[] objBytes) {
        Object obj = null;
        try {
            // bytearray to object
            ByteArrayInputStream bi = new ByteArrayInputStream(objBytes);
            ObjectInputStream oi = new ObjectInputStream(bi);

            // Any failure, including an unknown class or corrupt bytes, is printed and returns
            // null, so a failure looks the same as a serialized null.
            obj = oi.readObject();
            oi.close();
            bi.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return obj;
    }

    /**
     * 空格分割卡号，每4位后追加一个空格
     * @param cid
     * @return String
     */
    public static String appendSpace(String cid){
        if (!TextUtils.isEmpty(cid)){
            int index = 0;
            StringBuilder builder = new StringBuilder();
            // Existing spaces are removed before regrouping. Each group, including a short last
            // one, is followed by a space, so "6222021234567" becomes "6222 0212 3456 7 " with a
            // trailing space. Null or empty input is returned unchanged.
            cid = cid.replace(" ",""); //清除所有空格
              for(int i = 0; i < cid.length(); i+=4){
                  index = i+4;
                  if(index > cid.length())
                      index = cid.length();

                  String subStr = cid.substring(i,index);
                  builder.append(subStr+" ");
              }

            cid = builder.toString();

        }
        return cid;
    }

    /**
     * 将指定格式的时间字符串转换为毫秒数，解析失败返回0
     * @param startTime
     * @param dateStrFormat
     * @return long
     */
    public static long date2time(String startTime,String dateStrFormat){
        // The pattern is applied with the default locale and time zone; text that does not match
        // is printed as an error and returns 0.
        SimpleDateFormat sdf = new SimpleDateFormat(dateStrFormat);
        Date d1;
        long result = 0;
        try {
            d1 = sdf.parse(startTime);

            if (d1 != null){
                result = d1.getTime(); //获取毫秒数
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 获取脚本数据获取脚本里面的数据
     * @param source
     * @return byte[]
     */
    public static byte[] getByteArray(String source){
        // getBytes returns a new array, so adjusting target in place leaves source untouched.
        byte[] target = source.getBytes();
        byte[] data = new byte[target.length / 2];
        for (int i = 0; i < data.length; i++){
            // Subtracting 7 from characters above '9' moves 'A'..'F' to 0x3A..0x3F, whose low
            // nibbles are 10..15; lowercase letters land on the same nibbles. "A5" gives 0xA0 |
            // 0x05 = 0xA5. Other characters are not checked, and a trailing odd character is
            // ignored.
            target[i * 2] -= (target[i * 2] > '9') ? 7 : 0;
            target[i * 2 + 1] -= (target[i * 2 + 1] > '9') ? 7 : 0;
            data[i] = (byte) ((target[i * 2] << 4) & 0xF0 | (target[i * 2 + 1]) & 0x0F);
        }
        return data;
    }
}
