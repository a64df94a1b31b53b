/*
 * Stand-in for the Sophix hot-fix SDK's reflection helper (com.taobao.sophix.e.g) that the given
 * com.taobao.sophix.e.j calls: a(Class, String, Class...) finds a declared method on the class or a
 * superclass and makes it accessible.
 */
package com.taobao.sophix.e;

import java.lang.reflect.Method;

public class g {
    public static Method a(Class<?> clazz, String name, Class<?>... parameterTypes) throws NoSuchMethodException {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                Method m = c.getDeclaredMethod(name, parameterTypes);
                m.setAccessible(true);
                return m;
            } catch (NoSuchMethodException e) {
                // look in the superclass
            }
        }
        throw new NoSuchMethodException(name + " not found in " + clazz);
    }
}
