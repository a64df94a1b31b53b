/*
 * Maps an interface's simple name to an implementation class name read from a properties resource
 * at the classpath root. The file is loaded on the first lookup and cached in this instance, so
 * each Config object reads it once. A missing file or key raises a checked Exception, and the
 * class name comes back trimmed.
 */
package com.seltarix.enc.hsm.util;

import java.io.InputStream;
import java.util.Properties;

/**
 * 加密机接口与实现类的对应关系，读取类路径根下的 encHsm.properties（接口简单类名=实现类全名）
 */
public class Config {
    private static final String CONFIG_FILE = "/encHsm.properties";
    private Properties properties;

    public synchronized String getProperties(String simpleName) throws Exception {
        // A load that throws leaves properties null, so the next call tries the file again; the
        // stream is closed even when load fails.
        if (properties == null) {
            Properties p = new Properties();
            InputStream in = Config.class.getResourceAsStream(CONFIG_FILE);
            if (in == null) {
                throw new Exception("配置文件不存在：" + CONFIG_FILE);
            }
            try {
                p.load(in);
            } finally {
                in.close();
            }
            properties = p;
        }
        String className = properties.getProperty(simpleName);
        if (className == null) {
            throw new Exception("没有配置加密机接口的实现：" + simpleName);
        }
        return className.trim();
    }
}
