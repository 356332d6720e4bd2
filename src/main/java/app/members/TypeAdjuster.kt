/*
 * A hook that can rewrite a computed type for a class id; IdentityTypeAdjuster returns the
 * computed type unchanged.
 */
package app.members

import ea.b_2
import kotlin.reflect.jvm.internal.impl.types.l0_2

interface TypeAdjuster {
    fun adjustType(classId: b_2, computedType: l0_2): l0_2

    object IdentityTypeAdjuster : TypeAdjuster {
        override fun adjustType(classId: b_2, computedType: l0_2): l0_2 {
            return computedType
        }
    }
}
