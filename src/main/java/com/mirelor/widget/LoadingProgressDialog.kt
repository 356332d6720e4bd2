/*
 * Shows and hides one full-screen loading dialog fragment through static calls that take an
 * Activity. Each call first checks that the activity is alive and finds any existing instance by a
 * fixed fragment tag. Pending fragment transactions are then run at once, so later lookups see the
 * change. The dialog inflates a layout with an animated arc indicator and, on resume, stretches
 * its window to fill the screen with content anchored at the bottom.
 */
package com.mirelor.widget

import android.annotation.SuppressLint
import android.app.Activity
import android.app.DialogFragment
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.wang.avi.AVLoadingIndicatorView
import com.mirelor.R
import com.mirelor.utils.AppUtils
import logging.Logger

class LoadingProgressDialog : DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Sets a title-less style with the progress_dialog theme; this has to happen in onCreate,
        // before the dialog is created.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.progress_dialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.progress_dialog_view, container)
        // The indicator gets ArcIndicator and starts as soon as the view is inflated.
        view.findViewById<AVLoadingIndicatorView>(R.id.load)
            .setIndicator(ArcIndicator())
        view.findViewById<AVLoadingIndicatorView>(R.id.load).show()
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * 设置 dialog 的宽度铺满整个屏幕
     */
    override fun onResume() {
        super.onResume()

        val window = dialog.window
        var layoutParams = window?.attributes
        if (window != null) {
            window.setBackgroundDrawableResource(2131099655)
        }

        layoutParams?.gravity = Gravity.BOTTOM

        layoutParams?.run {
            width = WindowManager.LayoutParams.MATCH_PARENT
        }

        layoutParams?.run {
            height = WindowManager.LayoutParams.MATCH_PARENT
        }

        // Clearing the decor view padding lets the MATCH_PARENT content reach the window edges.
        window?.decorView?.setPadding(0, 0, 0, 0)

        // Assigning the attributes back applies the gravity and size changes to the window.
        window?.attributes = layoutParams
    }

    companion object {
        /**
         * Argument key under which newInstance stores the cancelable flag.
         */
        private val cancelableKey = "cancelable"
        /**
         * Fragment tag shared by show, dismiss and isShowing to find the single instance.
         */
        val tag = "progress_dialog"

        private fun newInstance(cancelable: Boolean): LoadingProgressDialog {
            val args = Bundle()
            args.putBoolean(cancelableKey, cancelable)
            val dialog = LoadingProgressDialog()
            dialog.arguments = args
            // isCancelable decides whether back press or an outside touch can dismiss the dialog.
            dialog.isCancelable = cancelable
            return dialog
        }

        @Synchronized
        fun show(activity: Activity) {
            showWithCancelable(activity = activity, cancelable = true)
        }

        fun showLoading(activity: Activity) = show(activity)
        fun dismissLoading(activity: Activity) = dismiss(activity)

        @SuppressLint("CommitTransaction")
        @Synchronized
        fun showWithCancelable(activity: Activity, cancelable: Boolean) {
            if (!AppUtils.isActivityAlive(activity)) return
            val fm = activity.fragmentManager
            val ft = fm.beginTransaction()
            // Any fragment under this tag must be a LoadingProgressDialog, or the cast throws. An
            // existing one is removed in the same transaction that adds the new one, so at most
            // one stays added.
            val prev = fm.findFragmentByTag(tag)
            if (prev != null) {
                val df = prev as LoadingProgressDialog?
                df?.also {
                    ft.remove(it)
                }
            }
            // commitAllowingStateLoss doesn't throw after the activity has saved its state.
            // executePendingTransactions applies the commit at once, and any exception it raises
            // is logged and ignored.
            ft.add(newInstance(cancelable), tag).commitAllowingStateLoss()
            try {
                fm.executePendingTransactions()
            } catch (ignored: Exception) {
                Logger.e(ignored)
            }
        }

        @Synchronized
        fun dismiss(activity: Activity) {
            if (!AppUtils.isActivityAlive(activity)) {
                Logger.log("该 activity 没有正在运行")
                return
            }
            val fm = activity.fragmentManager
            val fragment = fm.findFragmentByTag(tag)
            // dismissAllowingStateLoss also works after state is saved, and running pending
            // transactions right after lets isShowing return false straight away.
            if (fragment != null) {
                (fragment as LoadingProgressDialog).dismissAllowingStateLoss()
            }
            try {
                fm.executePendingTransactions()
            } catch (e: NullPointerException) {
                Logger.e(e)
            } catch (e: RuntimeException) {
                Logger.e(e)
            }
        }

        @Synchronized
        fun isShowing(activity: Activity): Boolean {
            if (!AppUtils.isActivityAlive(activity)) {
                return false
            }
            val fm = activity.fragmentManager
            return fm.findFragmentByTag(tag) != null
        }
    }
}
