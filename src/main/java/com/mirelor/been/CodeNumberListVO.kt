/*
 * Wraps a read-only list of CodeNumber records, defaulting to an empty list.
 */
package com.mirelor.been

data class CodeNumberListVO(
    var numbers: List<CodeNumber> = listOf()
)
