/*
 * Holds four string tags, each empty by default, and toString prints all four.
 */
package com.mirelor.been

class ZipVO {
    var tag1: String = ""
    var tag2: String = ""
    var tag3: String = ""
    var tag4: String = ""

    override fun toString(): String {
        return "ZipVO(tag1='$tag1', tag2='$tag2', tag3='$tag3', tag4='$tag4')"
    }
}
