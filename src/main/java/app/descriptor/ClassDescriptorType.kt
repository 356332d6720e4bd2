/*
 * Wraps a class descriptor as a type provider whose type is the descriptor's default type, read
 * again on every access.
 */
package app.descriptor

import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor
import kotlin.reflect.jvm.internal.impl.types.SimpleType

open class ClassDescriptorType(
    classDescriptor: ClassDescriptor,
    original: ClassDescriptorType?
) : TypeProvider, ClassDescriptorProvider {

    final override val classDescriptor: ClassDescriptor = classDescriptor

    private val descriptor: ClassDescriptor = classDescriptor

    override val type: SimpleType
        get() = classDescriptor.defaultType

    /**
     * Two instances are equal exactly when their descriptors are equal, and hashCode uses the same
     * descriptor, so set and map lookups agree with equals.
     */
    override fun equals(other: Any?): Boolean {
        return classDescriptor == (other as? ClassDescriptorType)?.classDescriptor
    }

    override fun hashCode(): Int {
        return classDescriptor.hashCode()
    }

    override fun toString(): String {
        return "Class{$type}"
    }
}
