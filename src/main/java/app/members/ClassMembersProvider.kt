/*
 * Answers member lookups for a class descriptor: functions by name, constructors, supertypes and
 * nested class names.
 */
package app.members

import ea.f_2
import kotlin.reflect.jvm.internal.impl.descriptors.d_2
import kotlin.reflect.jvm.internal.impl.descriptors.e_2
import kotlin.reflect.jvm.internal.impl.descriptors.x0_2
import kotlin.reflect.jvm.internal.impl.types.e0_2

interface ClassMembersProvider {
    fun getFunctions(name: f_2, classDescriptor: e_2): Collection<x0_2>

    fun getConstructors(classDescriptor: e_2): Collection<d_2>

    fun getSupertypes(classDescriptor: e_2): Collection<e0_2>

    fun getNestedClassNames(classDescriptor: e_2): Collection<f_2>

    /**
     * This default returns an empty list for every query. Callers therefore see a class with no
     * added functions, constructors, supertypes or nested names, and never receive null.
     */
    object EmptyMembersProvider : ClassMembersProvider {
        override fun getFunctions(
            name: f_2,
            classDescriptor: e_2
        ): Collection<x0_2> {
            return emptyList()
        }

        override fun getConstructors(classDescriptor: e_2): Collection<d_2> {
            return emptyList()
        }

        override fun getSupertypes(classDescriptor: e_2): Collection<e0_2> {
            return emptyList()
        }

        override fun getNestedClassNames(classDescriptor: e_2): Collection<f_2> {
            return emptyList()
        }
    }
}
