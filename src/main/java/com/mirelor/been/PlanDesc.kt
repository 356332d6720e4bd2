/*
 * A titled list of item strings, serializable; items start as an empty ArrayList.
 */
package com.mirelor.been

import java.io.Serializable

data class PlanDesc(
    //选项
    var items: MutableList<String> = ArrayList(),
    //标题
    var title: String = ""
) : Serializable {
    companion object {
        private const val serialVersionUID = 1L
    }
}
