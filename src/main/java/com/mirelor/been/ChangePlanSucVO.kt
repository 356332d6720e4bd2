/*
 * Holds two mutable hint strings, both defaulting to empty strings.
 */
package com.mirelor.been

data class ChangePlanSucVO(var planHint:String="",var successHint:String="")
