/*
 * Holds a page of VerificationPhone items and a nextPage string, both empty by default.
 */
package com.mirelor.been

import java.util.ArrayList

data class VerificationPhoneVO(var list: MutableList<VerificationPhone> = ArrayList(), var nextPage: String = "")
