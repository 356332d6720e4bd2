/*
 * Pairs a type with its text as a serializable value with generated equality.
 */
package com.mirelor.been

import java.io.Serializable

data class PlanBriefBean(
    //类型
    var type: String = "",
    //描述
    var text: String = ""
) : Serializable {
    companion object {
        private const val serialVersionUID = 1L
    }
}
