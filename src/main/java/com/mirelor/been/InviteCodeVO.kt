package com.mirelor.been

/**
 * The account's invite code and rules; from getInviter, whether an inviter may still be set and
 * the bonus for it.
 */
data class InviteCodeVO(
    var inviteCode: String = "",
    var tip: String = "",
    var inviteRules: String = "",
    var inviteRulesShort: String = "",
    var canSetInviter: Boolean = false,
    var inviteBonus: String = "",
    var setInviterTip: String = ""
)
