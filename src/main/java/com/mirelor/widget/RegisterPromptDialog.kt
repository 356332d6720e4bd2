/*
 * Shows a message dialog. Its OK button closes it and starts the register screen with the stored
 * whereFrom, and its cancel button only closes it.
 */
package com.mirelor.widget

import android.app.Activity
import android.content.DialogInterface
import app.dialog.MessageDialogBuilder
import com.mirelor.ui.activity.RegisterActivity
import com.mirelor.utils.ResourceHelper

class RegisterPromptDialog : BottomDialog {
    /**
     * The dialog built by showDialog, which is a different object from this BottomDialog;
     * dismissDialog closes only this one.
     */
    private var dialog: BottomDialog? = null
    val activity: Activity
    val whereFrom: String

    constructor(context: Activity, themeResId: Int, whereFrom: String) : super(context, themeResId) {
        activity = context
        this.whereFrom = whereFrom
    }

    constructor(context: Activity, whereFrom: String) : this(context, 0, whereFrom)

    private fun onRegisterClick(di: DialogInterface, i: Int) {
        di.dismiss()
        RegisterActivity.launcher.start(activity, whereFrom)
    }

    private fun onCancelClick(di: DialogInterface, i: Int) {
        di.dismiss()
    }

    fun dismissDialog() {
        if (dialog != null) dialog!!.dismiss()
    }

    fun showDialog() {
        // Each call builds a new dialog and replaces the stored reference, so dismissDialog
        // reaches only the latest one.
        dialog = MessageDialogBuilder(context).setOkButton { di: DialogInterface, i: Int -> onRegisterClick(di, i) }
            .setCancelButton { di: DialogInterface, i: Int -> onCancelClick(di, i) }
            .setMessage(ResourceHelper.getString2(2131690111)).create()
        if (dialog != null) dialog!!.show()
    }
}
