/*
 * Mutable holder for a Tapjoy key and three ad content names, all starting empty.
 */
package com.mirelor.been

/**
 * tapjoy广告平台key以及广告内容名
 * */
class TapjoyAdUnits {
    var tapjoyId: String = "" // tapjoy平台key值
    var checkInName: String = "" // checkin广告内容名
    var videoName: String = "" //视频内容广告名
    var missionName: String = "" //mission广告内容名

    /**
     * Single quotes make empty values visible.
     */
    override fun toString(): String {
        return "TapjoyAdUnits(tapjoyId='$tapjoyId', checkInName='$checkInName', videoName='$videoName', missionName='$missionName')"
    }


}
