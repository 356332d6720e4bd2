/*
 * Holds the invite and affiliate hints and the affiliate page URL.
 */
package com.mirelor.been

data class InviteInfoVO(var inviteHint: String = "", var affiliateHint: String = "",
    var affiliateUrl: String = "")
