package app.visibility

import kotlin.reflect.jvm.internal.impl.descriptors.j1_2
import kotlin.reflect.jvm.internal.impl.descriptors.k1_2

object PackageVisibility : k1_2(
    "package",
    false
) {
    override fun b(): String {
        return "public/*package*/"
    }

    // 0 for the same visibility, otherwise 1 or -1
    override fun a(visibility: k1_2): Int? {
        // Compares by identity, so only this singleton gives 0; ProtectedAndPackageVisibility
        // compares with == instead.
        return if (this === visibility) {
            0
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
