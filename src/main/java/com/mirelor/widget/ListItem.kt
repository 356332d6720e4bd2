/*
 * Holds one list row: a title looked up once from a string resource id, a click type, a checked
 * flag that only the class can change, and start and end indents; the shorter constructors default
 * to unchecked with zero indents.
 */
package com.mirelor.widget

import com.mirelor.utils.ResourceHelper

class ListItem {
    val title: String?
    val type: ViewClickListener
    var isChecked: Boolean
        private set
    val checked: Boolean get() = isChecked
    val endIndent: Int
    val startIndent: Int

    constructor(textId: Int, type: ViewClickListener) : this(textId, type, false)
    constructor(textId: Int, type: ViewClickListener, isChecked: Boolean) : this(textId, type, isChecked, 0, 0)
    constructor(textId: Int, type: ViewClickListener, isChecked: Boolean, startIndent: Int, endIndent: Int) {
        title = ResourceHelper.getString2(textId)
        this.type = type
        this.isChecked = isChecked
        this.endIndent = endIndent
        this.startIndent = startIndent
    }
}
