// Stand-in for blankj utilcode's RegexUtils (library not served by the registry): the e-mail check only.
package com.blankj.utilcode.util

object RegexUtils {
    private val EMAIL = Regex("^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$")

    @JvmStatic fun isEmail(input: CharSequence?): Boolean = input != null && EMAIL.matches(input)
}
