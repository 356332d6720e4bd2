/*
 * Holds a mutable list of DevicesBeenVO entries, empty by default.
 */
package com.mirelor.been

data class DevicesVO(
    var deviceList: MutableList<DevicesBeenVO> = mutableListOf()
)
