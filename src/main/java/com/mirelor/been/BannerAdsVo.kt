package com.mirelor.been

/** The ad units the server enables; read only by the native bodies of MainActivity. */
data class BannerAdsVo(var adUnits: List<String> = ArrayList())
