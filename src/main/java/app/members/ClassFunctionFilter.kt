/*
 * Decides, for each function of a class, whether that function is accepted. AllowAllFunctionFilter
 * accepts every function. ExcludeAnnotatedFunctionFilter rejects a function when the s call on its
 * annotations, given FunctionAnnotations.excludedAnnotation(), returns true.
 */
package app.members

import kotlin.reflect.jvm.internal.impl.descriptors.e_2
import kotlin.reflect.jvm.internal.impl.descriptors.x0_2

interface ClassFunctionFilter {

    fun accept(classDescriptor: e_2, functionDescriptor: x0_2): Boolean

    object AllowAllFunctionFilter : ClassFunctionFilter {
        override fun accept(classDescriptor: e_2, functionDescriptor: x0_2): Boolean {
            return true
        }
    }

    object ExcludeAnnotatedFunctionFilter : ClassFunctionFilter {
        override fun accept(classDescriptor: e_2, functionDescriptor: x0_2): Boolean {
            return !functionDescriptor.getAnnotations().s(FunctionAnnotations.excludedAnnotation())
        }
    }
}
