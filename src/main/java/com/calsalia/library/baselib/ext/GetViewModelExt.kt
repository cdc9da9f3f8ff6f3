/*
 * Finds the ViewModel class among generic superclass arguments, walking up from the object's
 * runtime class.
 */
package com.calsalia.library.baselib.ext

import androidx.lifecycle.ViewModel
import java.lang.reflect.ParameterizedType

/**
 * 取obj所在类（或其父类）泛型参数中的ViewModel类型
 */
@Suppress("UNCHECKED_CAST")
fun <VM> getVmClazz(obj: Any): VM {
    var clazz: Class<*>? = obj.javaClass
    while (clazz != null) {
        val type = clazz.genericSuperclass
        if (type is ParameterizedType) {
            type.actualTypeArguments.forEach {
                // The first argument that is a ViewModel subclass wins; if no class up the chain
                // has one, the function throws IllegalArgumentException.
                if (it is Class<*> && ViewModel::class.java.isAssignableFrom(it)) return it as VM
            }
        }
        clazz = clazz.superclass
    }
    throw IllegalArgumentException("no ViewModel type argument on ${obj.javaClass.name}")
}
