/*
 * Carries a bonus held as a string, defaulting to "0".
 */
package com.mirelor.been

data class RegisterBonusVO(var bonus:String="0")
