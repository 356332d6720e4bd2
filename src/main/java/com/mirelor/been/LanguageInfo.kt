/*
 * Holds a language code with its English and Chinese names.
 */
package com.mirelor.been

class LanguageInfo {

    var code: String = ""
    var usName: String = "" // 英文名
    var zhName: String = "" //中文名

    override fun toString(): String {
        return "code: $code, usName: $usName, zhName: $zhName"
    }

}
