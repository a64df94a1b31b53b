package com.seltarix.enc.hsm.util;

/**
 * 密钥算法工具类
 */
public class KeyAlgonrithUtil {
    /**
     * <p>返回密钥第0个字节对应的字符，用于判断密钥采用的算法</p>
     *
     * @param key
     * @return 密钥第0个字节对应的字符
     */
    public static char getKeyAlg(byte[] key) {
        // An empty array throws ArrayIndexOutOfBoundsException, and a null key throws
        // NullPointerException.
        return (char) key[0];
    }
}
