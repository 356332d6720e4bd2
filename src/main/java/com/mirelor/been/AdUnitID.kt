package com.mirelor.been

/** The ad unit ids the handshake names; read only by the ad code. */
data class AdUnitID(var banner: String = "", var interstitial: String = "", var rewarded: String = "")
