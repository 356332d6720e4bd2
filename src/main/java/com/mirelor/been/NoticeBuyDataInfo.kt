/*
 * Tracks counts and flags that decide when a buy-data notice or dialog may appear. The text notice
 * moves hasShownTextCount through the steps 0, 30 and 150 so each threshold fires once.
 */
package com.mirelor.been

import com.mirelor.init.PingMeApplication
import com.mirelor.utils.FormatUtils as StringUtils

class NoticeBuyDataInfo {
    var hasShowToBuyData: Boolean = false
    var hasShowDate: String = ""
    var clickLater: Int = 0
    var clickGetIt: Int = 0
    var hasShowIntroducing: Boolean = false
    var hasShownTextCount = 0
    var textCount = 0
    var callCount = 0
    var checkinCount = 0

    /**
     * At 0 with textCount 35 it returns true and records 30; it then waits for 150; from 150 on it
     * always returns false.
     */
    fun shouldShowBuyDataNoticeAfterText(): Boolean {
        var shouldShowNotice: Boolean
        when (hasShownTextCount) {
            0 -> run{
                shouldShowNotice = textCount >= 30
                if (shouldShowNotice) {
                    hasShownTextCount = 30
                }
            }
            30 -> run {
                shouldShowNotice = textCount >= 150
                if (shouldShowNotice) {
                    hasShownTextCount = 150
                }
            }
            else -> shouldShowNotice = false
        }

        return shouldShowNotice
    }

    /**
     * Returns false if already shown today or either click count reached 3; otherwise the cached
     * handshake setting decides.
     */
    fun shouldShowDialog(): Boolean {
        val currentDate = StringUtils.getCurrentDate()
        return if (hasShowDate == currentDate) {
            false
        } else if (clickLater >= 3 || clickGetIt >= 3) {
            false
        } else {
            val settings = PingMeApplication.mApp.cacheDaoManager.handShaking
            return settings.enableEsimPopup
        }
    }
}
