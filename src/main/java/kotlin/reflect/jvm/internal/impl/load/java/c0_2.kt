/*
 * Looks up a value of type T for a fully qualified name by passing the name and the states map to
 * JavaNullabilityAnnotations.find. The lookup runs through a memoized function from its own
 * storage manager, so each name is resolved once per instance.
 */
package kotlin.reflect.jvm.internal.impl.load.java

import names.FqName
import names.JavaNullabilityAnnotations
import storage.MemoizedFunction
import storage.StorageManager

class c0_2<T> (states: Map<FqName, T>) : b0_2<T> {
    private val c: StorageManager = StorageManager("Java nullability annotation states")
    private val b: Map<FqName, T> = states
    private val d: MemoizedFunction<FqName, T>

    init {
        this.d = this.c.createMemoizedFunction { JavaNullabilityAnnotations.find(it, b()) }
    }

    override fun a(fqName: FqName): T {
        return this.d.`invoke`(fqName)
    }

    fun b(): Map<FqName, T> {
        return b
    }
}
