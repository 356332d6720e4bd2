package com.mirelor.widget

import app.dialog.BasePopup

/** Shows a popup built on BasePopup. */
object PopupManager {
    @JvmStatic
    fun show(popup: BasePopup) {
        ActionPopupWindow.showPopup(popup)
    }
}
