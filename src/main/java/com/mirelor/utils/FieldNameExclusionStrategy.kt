/*
 * Tells Gson to skip every field, in any class, whose name exactly equals the given name; no class
 * is skipped whole, and each checked field name is logged.
 */
package com.mirelor.utils

import com.coorchice.library.utils.LogUtils
import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes

class FieldNameExclusionStrategy(private val fieldName: String) : ExclusionStrategy {

    override fun shouldSkipClass(clazz: Class<*>?): Boolean {
        return false
    }
    override fun shouldSkipField(f: FieldAttributes): Boolean {
        LogUtils.i("name ${f.name}")
        return (f.name == fieldName)
    }
}
