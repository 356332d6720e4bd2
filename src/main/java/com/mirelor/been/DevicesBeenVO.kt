/*
 * Describes one device record with its versions, hardware identifiers, recent IP, last-use date
 * and status.
 */
package com.mirelor.been

/**
 * Every property has a default, so a no-argument constructor exists, and equality compares all
 * sixteen fields.
 */
data class DevicesBeenVO(
    var clientTag: String = "",
    var appVersion: String = "",
    var systemVersion: String = "",
    var model: String = "",
    var platform: String = "",
    var phoneModel: String = "",
    var recentIP: String = "",
    var lastUseDate: String = "",
    var status: Int = 0,
    var imei: String = "",
    var WLANMAC: String = "",
    var BTMAC: String = "",
    var deviceId: String = "",
    var clientName: String = "",
    var isMyDevice: Boolean = false,
    var version: String = ""
)
