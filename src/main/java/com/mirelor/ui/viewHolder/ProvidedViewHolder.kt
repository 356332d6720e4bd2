package com.mirelor.ui.viewHolder

import android.view.LayoutInflater
import android.view.View
import com.mirelor.base.BaseActivity
import com.mirelor.widget.ViewClickListener
import provider.ProvidedViewProvider
import providerdefault.DefaultProvidedView
import providerimpl.TitleProvidedView
import recyclerbase.BaseViewHolder

/**
 * Holder whose layout and binding are both delegated to one provider.
 */
class ProvidedViewHolder(activity: BaseActivity, view: View) : BaseViewHolder(activity, view) {
    companion object {
        /**
         * A single provider instance serves every row, and each call receives that row's
         * mItemView, so the provider must not keep per-row state.
         */
        private val PROVIDER: ProvidedViewProvider = DefaultProvidedView()
        fun getProvider() = PROVIDER
        fun create(activity: BaseActivity): ProvidedViewHolder {
            val view = LayoutInflater.from(activity).inflate(getProvider().provideViewLayout(), null)
            return ProvidedViewHolder(activity, view)
        }
    }

    fun show(index: Int, title: String, listener: ViewClickListener) {
        PROVIDER.show(index, title, listener, mItemView)
    }

    /**
     * The title is applied only when the provider is a TitleProvidedView. Otherwise this call does
     * nothing.
     */
    fun setTitle(title: String) {
        val provider = PROVIDER
        if (provider is TitleProvidedView) {
            provider.applyTitle(title, mItemView)
        }
    }
}
