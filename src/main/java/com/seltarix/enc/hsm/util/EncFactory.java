/*
 * Hands out one cached implementation per interface. The interface's simple name is looked up
 * through Config.getProperties to get a class name. That class is instantiated by reflection on
 * the first request and reused on later calls for that interface.
 */
package com.seltarix.enc.hsm.util;

import java.util.HashMap;
import java.util.Map;

/**
 * 获取加密机接口实例的工厂类
 */
public class EncFactory {
    private static final Map<String, Object> cache = new HashMap<String, Object>();

    private static final Config config = new Config();

    /**
     * 获取加密机的接口的实例
     *
     * @param c 加密机接口的类型
     * @param <T>
     * @return 接口的实例对象
     * @throws Exception
     */
    @SuppressWarnings("unchecked")
    public static <T> T getInstance(Class<T> c) throws Exception {
        if (!c.isInterface()) {
            throw (new Exception("param c must be a interface!"));
        }
        String name = c.getName();
        String simpleName = c.getSimpleName();
        // The cache key is the full name, but the config lookup uses the simple name.
        if (!cache.containsKey(name)) {
            String className = config.getProperties(simpleName);
            Object obj = Class.forName(className).newInstance();
            cache.put(name, obj);
        }
        return (T) cache.get(name);
    }
}
