package com.mirelor.widget

import android.view.ViewGroup
import androidx.fragment.app.FragmentManager

/**
 * A FragmentPagerAdapter that notifies its listener once, the first time [finishUpdate] has run.
 */
abstract class UpdateAwarePagerAdapter(fm: FragmentManager, private val onUpdateFinishedListener: OnUpdateFinishedListener) : androidx.fragment.app.FragmentPagerAdapter(fm) {
    /**
     * Notified once, after the first call of [finishUpdate].
     */
    fun interface OnUpdateFinishedListener {
        fun onUpdateFinished()
    }

    /**
     * Per instance, so a new adapter notifies again; the flag is set only after the listener
     * returns.
     */
    private var finishNotified = false
    override fun finishUpdate(container: ViewGroup) {
        super.finishUpdate(container)
        if (!finishNotified) {
            onUpdateFinishedListener.onUpdateFinished()
            finishNotified = true
        }
    }
}
