package com.mirelor.utils

import com.mirelor.R

/** Images the app's dialogs show. */
object ImageHelper {
    /** The icon of the profile prompts: the app's logo. */
    @JvmStatic fun getDialogImage(): Int = R.mipmap.ic_app_logo
}
