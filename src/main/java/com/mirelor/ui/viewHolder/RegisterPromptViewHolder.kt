/*
 * Shows a prompt text that opens registration when tapped. bindText sets the text and a click
 * listener. onRegisterClick acts only while the session manager reports a guest user: it starts
 * RegisterActivity with the app name, then calls onBackPressed on the host if closeOnRegister was
 * set. For a registered user the tap does nothing.
 */
package com.mirelor.ui.viewHolder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.mirelor.R
import com.mirelor.base.BaseActivity
import com.mirelor.init.PingMeApplication
import com.mirelor.ui.activity.RegisterActivity
import com.mirelor.utils.ResourceHelper
import recyclerbase.BaseViewHolder

class RegisterPromptViewHolder(
    activity: BaseActivity,
    view: View,
    private val closeOnRegister: Boolean
) : BaseViewHolder(activity, view) {

    private fun onRegisterClick(v: View) {
        if (PingMeApplication.getInstance().userSessionManager.isGuest()) {
            RegisterActivity.launcher.start(this.getHostActivity(), ResourceHelper.getString2(R.string.app_name))
            // The back press follows the start call, so with closeOnRegister the current screen
            // leaves as registration opens.
            if (this.closeOnRegister) {
                this.getHostActivity().onBackPressed()
            }
        }
    }

    fun bindText(text: String) {
        getContentView().findViewById<TextView>(R.id.text).setText(text)
        getContentView().findViewById<TextView>(R.id.text)
            .setOnClickListener(object : View.OnClickListener {

                override fun onClick(v: View) {
                    onRegisterClick(v)
                }
            })
    }


    companion object Factory {
        fun create(activity: BaseActivity, parent: ViewGroup, closeOnRegister: Boolean): RegisterPromptViewHolder {
            val contentView: View = LayoutInflater.from(activity).inflate(
                R.layout.cell_register_prompt,
                parent,
                false
            )
            return RegisterPromptViewHolder(
                activity,
                contentView,
                closeOnRegister
            )
        }
    }
}
