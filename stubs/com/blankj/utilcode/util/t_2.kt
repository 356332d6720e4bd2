// Stand-in for a blankj utilcode device check that the app reaches only by its short name t_2
// (library not served; DialerFragment skips the circular reveal when i() is true). No such device
// quirk is known here, so i() reports none.
package com.blankj.utilcode.util

object t_2 {
    @JvmStatic fun i(): Boolean = false
}
