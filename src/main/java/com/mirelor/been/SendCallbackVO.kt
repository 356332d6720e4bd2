/*
 * Carries a single tip string, which is empty unless supplied.
 */
package com.mirelor.been

data class SendCallbackVO(var tip: String = "")
