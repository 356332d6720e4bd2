/*
 * A MelteRexAdapter that always renders through PhoneListPresenter and returns the phone at that
 * renderer's selected position.
 */
package com.mirelor.ui.adapter

import com.blankj.utilcode.util.LogUtils
import com.mirelor.base.BaseActivity
import com.mirelor.been.MelteRex
import app.phonelist.PhoneListPresenter as MelteRexRenderer

class SelectableMelteRexAdapter(activity: BaseActivity, listener: MelteRexAdapter.MelteRexListener) :
    MelteRexAdapter(activity, listener) {

    init {
        // Replaces the MelteRexListAdapter that the superclass built with its default mode 1.
        renderer = MelteRexRenderer(activity, this)
    }

    fun getSelectedPhone(): MelteRex? {
        val position = (renderer as MelteRexRenderer).getSelectedPosition()
        LogUtils.t(position)
        // A negative selected position means nothing is selected and yields null.
        return if (position < 0) null else listVO!!.virtualPhones[position]
    }
}
