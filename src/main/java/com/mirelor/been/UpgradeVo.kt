package com.mirelor.been

/** A newer app version: its name, download link and size in bytes. */
class UpgradeVo {
    var version: String = ""
    var upgradelink: String = ""
    private var size: Long = 0

    fun getSize(): Long = size
}
