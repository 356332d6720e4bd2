/*
 * Pairs a list of CloudContactVO records with a nextStartTime string; both default to empty.
 */
package com.mirelor.been

data class CloudContactList(
    var addressBookList: MutableList<CloudContactVO> = mutableListOf(),
    var nextStartTime: String = ""
)
