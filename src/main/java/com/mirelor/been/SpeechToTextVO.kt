/*
 * Carries a speech-to-text result as text plus url; two instances are equal only when both strings
 * match, and the hash mixes them with the usual 31 multiplier.
 */
package com.mirelor.been

import androidx.annotation.Keep

/**
 *voice to text
 */
@Keep
data class SpeechToTextVO(
    var text: String = "",
    var url: String = ""
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is SpeechToTextVO) return false

        if (text != other.text) return false
        if (url != other.url) return false

        return true
    }

    override fun hashCode(): Int {
        var result = text.hashCode()
        result = 31 * result + url.hashCode()
        return result
    }
}
