/*
 * Looks up a hex key string by key index in a properties resource loaded once into a static cache
 * shared by every caller. Lookups are synchronized, and a failed load is retried on the next call.
 * A missing index, or one whose value is blank, throws a checked Exception, and values come back
 * trimmed.
 */
package com.seltarix.enc.util;

import java.io.InputStream;
import java.util.Properties;

/**
 * 读取本地密钥文件 encKey.properties（随主代码发布在类路径根下）：密钥索引=十六进制密钥，
 * RSA 密钥为 "公钥指数,私钥指数,模数"
 */
public class ConfigUtil {
    private static final String KEY_FILE = "/encKey.properties";
    private static Properties properties;

    public static synchronized String getProperties(String keyIndex) throws Exception {
        if (properties == null) {
            Properties p = new Properties();
            InputStream in = ConfigUtil.class.getResourceAsStream(KEY_FILE);
            if (in == null) {
                throw new Exception("密钥文件不存在：" + KEY_FILE);
            }
            try {
                p.load(in);
            } finally {
                in.close();
            }
            properties = p;
        }
        String value = properties.getProperty(keyIndex);
        if (value == null || value.trim().length() == 0) {
            throw new Exception("密钥索引不存在：" + keyIndex);
        }
        return value.trim();
    }
}
