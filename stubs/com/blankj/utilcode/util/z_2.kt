// Stand-in for a blankj utilcode helper that the app reaches only by its short name z_2
// (library not served); SmsPresenter only logs e() next to the unread count: here the thread name.
package com.blankj.utilcode.util

object z_2 {
    @JvmStatic fun e(): Any = Thread.currentThread().name
}
