package com.mirelor.widget

import android.view.ViewGroup
import androidx.fragment.app.FragmentManager

/**
 * A [androidx.fragment.app.j_2] that notifies its listener once, the first time [e] has run.
 */
abstract class UpdateAwarePagerAdapter(fm: FragmentManager, private val onUpdateFinishedListener: OnUpdateFinishedListener) : androidx.fragment.app.j_2(fm) {
    /**
     * Notified once, after the first call of [e].
     */
    fun interface OnUpdateFinishedListener {
        fun onUpdateFinished()
    }

    /**
     * Per instance, so a new adapter notifies again; the flag is set only after the listener
     * returns.
     */
    private var finishNotified = false
    override fun e(container: ViewGroup) {
        super.e(container)
        if (!finishNotified) {
            onUpdateFinishedListener.onUpdateFinished()
            finishNotified = true
        }
    }
}
