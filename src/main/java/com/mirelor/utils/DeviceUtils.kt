package com.mirelor.utils

import app.dao.manager.UserSystemInfoHolder

/** This device's id: the one the splash screen stored in UserSystemInfo (also the captcha id). */
object DeviceUtils {
    @JvmStatic val deviceId: String get() = UserSystemInfoHolder.getUserSystemInfo().UNIQUE_DEVICE_ID
}
