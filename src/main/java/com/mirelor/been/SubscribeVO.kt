/*
 * Holds a hint, a needSetPhone flag defaulting to false, and profileStatus defaulting to 1.
 */
package com.mirelor.been

data class SubscribeVO(var subHint: String = "", var needSetPhone: Boolean = false, var profileStatus: Int = 1)
