/*
 * Holds a list of strings, which is empty by default, with no further logic.
 */
package com.mirelor.been

data class BlackListVO(
    var list: List<String> = ArrayList()
)
