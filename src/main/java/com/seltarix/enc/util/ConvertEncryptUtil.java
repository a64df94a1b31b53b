package com.seltarix.enc.util;

import com.seltarix.enc.util.enums.Arithmetic;
import com.seltarix.enc.util.enums.FeedBack;
import com.seltarix.enc.util.enums.Padding;

import javax.crypto.Cipher;

/**
 * Moves ciphertext from one symmetric algorithm, mode, padding and key to another.
 */
public class ConvertEncryptUtil {
    /**
     * 格式转加密
     *
     * @param oriArithmetic    老算法类型
     * @param oriFeedBack      老分组链接模式
     * @param oriPadding       老填充模式
     * @param oriKey           老密钥
     * @param oriIV            老初始向量
     * @param targetArithmetic 新算法类型
     * @param targetFeedBack   新分组链接模式
     * @param targetPadding    新填充模式
     * @param targetKey        新密钥
     * @param targetIV         新初始向量
     * @param data             要加解密的数据
     * @return
     * @throws Exception
     */
    public static byte[] convertEncrypt(Arithmetic oriArithmetic,
                                        FeedBack oriFeedBack,
                                        Padding oriPadding,
                                        byte[] oriKey,
                                        byte[] oriIV,
                                        Arithmetic targetArithmetic,
                                        FeedBack targetFeedBack,
                                        Padding targetPadding,
                                        byte[] targetKey,
                                        byte[] targetIV,
                                        byte[] data
    ) throws Exception {
        // Decrypts with the original settings first, then re-encrypts the plaintext under the
        // target settings. A failure in either step propagates and nothing partial is returned.
        // Both steps go through CipherUtil.cipher, so a null feedBack or padding defaults
        // independently on each side.
        byte[] tmp = CipherUtil.cipher(oriKey, data, Cipher.DECRYPT_MODE, oriArithmetic, oriFeedBack, oriPadding, oriIV);
        return CipherUtil.cipher(targetKey, tmp, Cipher.ENCRYPT_MODE, targetArithmetic, targetFeedBack, targetPadding, targetIV);
    }

    /**
     * 通过KeyIndex 获取密钥
     *
     * @param oriArithmetic    老算法类型
     * @param oriFeedBack      老分组链接模式
     * @param oriPadding       老填充模式
     * @param orikeyIndex      老密钥索引
     * @param oriIV            老初始向量
     * @param targetArithmetic 新算法类型
     * @param targetFeedBack   新分组链接模式
     * @param targetPadding    新填充模式
     * @param targetkeyIndex   新密钥索引
     * @param targetIV         新初始向量
     * @param data             要加解密的数据
     * @return
     * @throws Exception
     */
    public static byte[] convertEncryptWithKeyIndex(Arithmetic oriArithmetic,
                                                    FeedBack oriFeedBack,
                                                    Padding oriPadding,
                                                    String orikeyIndex,
                                                    byte[] oriIV,
                                                    Arithmetic targetArithmetic,
                                                    FeedBack targetFeedBack,
                                                    Padding targetPadding,
                                                    String targetkeyIndex,
                                                    byte[] targetIV,
                                                    byte[] data
    ) throws Exception {
        // Both keys are read as hex strings from configuration before any cipher work starts.
        byte[] oriKey = HexBinary.decode(ConfigUtil.getProperties(orikeyIndex));
        byte[] targetKey = HexBinary.decode(ConfigUtil.getProperties(targetkeyIndex));
        return convertEncrypt(oriArithmetic, oriFeedBack, oriPadding, oriKey, oriIV, targetArithmetic, targetFeedBack, targetPadding, targetKey, targetIV, data);
    }

}
