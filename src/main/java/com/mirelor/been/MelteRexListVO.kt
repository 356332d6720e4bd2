/*
 * Serializable holder for a list of MelteRex entries, plus the user's own number and hint, forward
 * and voicemail flags and statuses, and a selection index.
 */
package com.mirelor.been

import java.io.Serializable

data class MelteRexListVO(
    var virtualPhones: MutableList<MelteRex> = arrayListOf(),
    var myOwnPhone: String = "",
    var myOwnHint: String = "",
    var canForward : Boolean = false,
    var canVoicemail : Boolean = false,
    var forwardStatus: Int = 0,
    var voicemailStatus: Int = 0,
    var selectIndex: Int = -1,
    var isEmpty: Boolean = false,
    var showMoreVirtualPhones: Boolean = false
) : Serializable {
    companion object {
        private const val serialVersionUID: Long = 1
    }
}
