/*
 * Walks from the object's runtime class up to, but excluding, Object. At each level it checks the
 * generic superclass first, then the generic interfaces in declaration order, and returns the
 * first concrete type argument found. Example: class A extends B<List<Foo>> yields the
 * parameterized List<Foo>.
 */
package com.calsalia.app.maia.network.util;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * 取回调对象(如new HttpResponse<Foo>(){})声明的第一个泛型实参，取不到时按String处理
 */
public class GenericTypeUtils {

    public static Type getFirstGenericType(Object obj) {
        for (Class<?> clazz = obj.getClass(); clazz != null && clazz != Object.class; clazz = clazz.getSuperclass()) {
            Type type = firstArgument(clazz.getGenericSuperclass());
            for (Type itf : clazz.getGenericInterfaces()) {
                // Interfaces are consulted only when the superclass gave nothing; the first match
                // is kept.
                if (type == null) {
                    type = firstArgument(itf);
                }
            }
            if (type != null) {
                return type;
            }
        }
        // String.class, which MapNormalResonseFunction returns as raw text.
        return String.class;
    }

    private static Type firstArgument(Type type) {
        if (type instanceof ParameterizedType) {
            // Only the first argument is read; a raw supertype is not a ParameterizedType, so it
            // yields null.
            Type arg = ((ParameterizedType) type).getActualTypeArguments()[0];
            // 未确定的类型变量(如T)视为取不到
            if (arg instanceof Class || arg instanceof ParameterizedType) {
                return arg;
            }
        }
        return null;
    }
}
