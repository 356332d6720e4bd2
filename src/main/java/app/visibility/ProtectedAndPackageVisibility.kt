package app.visibility

import kotlin.reflect.jvm.internal.impl.descriptors.j1_2
import kotlin.reflect.jvm.internal.impl.descriptors.k1_2

object ProtectedAndPackageVisibility : k1_2(
    "protected_and_package",
    true
) {
    override fun b(): String {
        return "protected/*protected and package*/"
    }

    // 0 for an equal visibility, null when not comparable, otherwise 1 or -1
    override fun a(visibility: k1_2): Int? {
        return if (this == visibility) {
            0
        } else if (visibility === j1_2.b_2.c) {
            null
        } else if (j1_2.a.b(visibility)) {
            1
        } else {
            -1
        }
    }

    override fun d(): k1_2 {
        return j1_2.g_2.c
    }
}
