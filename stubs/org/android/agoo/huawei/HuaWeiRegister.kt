// Plain stand-in for the Umeng/agoo Huawei push channel (service not available here): registers nothing.
package org.android.agoo.huawei

import android.content.Context

object HuaWeiRegister {
    @JvmStatic fun register(context: Context) {}
}
