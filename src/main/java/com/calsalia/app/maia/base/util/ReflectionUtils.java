/*
 * Reflection helper for calling declared methods by class name.
 */
package com.calsalia.app.maia.base.util;

import java.lang.reflect.Method;

/**
 * 反射工具类
 */
public class ReflectionUtils {

    /**
     * 调用className类中声明的方法，失败时返回null
     */
    public static Object invokeMethod(Object target, String className, String methodName, Class<?>[] types, Object... args) {
        try {
            // getDeclaredMethod finds only methods declared on className itself, not inherited
            // ones; setAccessible lets private ones be called. Pass a null target for static
            // methods.
            Method method = Class.forName(className).getDeclaredMethod(methodName, types);
            method.setAccessible(true);
            return method.invoke(target, args);
        } catch (Exception e) {
            // Exceptions thrown inside the invoked method also land here, so null is ambiguous
            // with a void or null result.
            LogUtils.e(e);
            return null;
        }
    }
}
