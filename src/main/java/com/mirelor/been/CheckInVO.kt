package com.mirelor.been

/** The balance after a check-in bonus, and the text that tells of it. */
data class CheckInVO(var aftercredit: String = "0", var bonusHint: String = "")
