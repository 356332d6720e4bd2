/*
 * Generic base holding a list of items and a next-page string.
 */
package com.mirelor.been

abstract class ListVO<T> {
    var list: List<T> = ArrayList()
    var nextPage: String = ""
}
