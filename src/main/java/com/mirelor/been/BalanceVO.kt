/*
 * Holds an account balance as text, "0" when none is given.
 */
package com.mirelor.been

data class BalanceVO(var balance: String = "0")
