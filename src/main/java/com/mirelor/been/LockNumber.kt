package com.mirelor.been

/** A verification-code number locked for an app, and its subscription status. */
data class LockNumber(var app: String = "", var phone: String = "", var telCode: String = "",
    var subStatus: Int = 0)
