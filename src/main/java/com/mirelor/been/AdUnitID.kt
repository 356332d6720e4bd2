package com.mirelor.been

/** The ad unit ids the handshake names; read only by the ad code. */
data class AdUnitID(var banner: String = "", var interstitial: String = "", var rewarded: String = "") {
    /** The banner unit ids of the account screen (1), the in-call screen (2) and the rates screen (3). */
    var bannerUnitId1: String = ""
    var bannerUnitId2: String = ""
    var bannerUnitId3: String = ""
}
