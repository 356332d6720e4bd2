/*
 * Mutable app record; every field has a default, so a no-argument constructor exists.
 */
package com.mirelor.been

data class App(
    var app: String = "",
    var cnName: String = "",
    var doc_type: String = "",
    var enName: String = "",
    var name: String = "",
    var sort: Int = 0,
    var isHistory: Boolean = false
)
