/*
 * Lists the user's devices through DevicePresenter and lets a long press on a row delete that
 * device. The list is reloaded on each resume and again after each deletion, with the presenter's
 * answer handed to the adapter that backs the RecyclerView.
 */
package com.mirelor.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.coorchice.library.SuperTextView
import com.mirelor.R
import com.mirelor.base.BaseMvpActivity
import com.mirelor.been.DevicesBeenVO
import com.mirelor.been.DevicesVO
import com.mirelor.mvpframework.presenter.DevicePresenter
import com.mirelor.ui.adapter.DeviceListAdapter
import com.mirelor.utils.ResourceHelper
import com.mirelor.widget.DeviceActionListener
import com.mirelor.widget.MyRecyclerView
import com.mirelor.widget.WrapContentLinearLayoutManager
import app.view.DeviceView

class ManageDevicesActivity : BaseMvpActivity<DevicePresenter>(), DeviceView {

    /**
     * Built while the activity is constructed; a long press passes the row position and item to
     * the presenter, whose answer comes back in showDeviceCount.
     */
    private val adapter: DeviceListAdapter = DeviceListAdapter(this, object : DeviceActionListener<DevicesBeenVO> {

        override fun onItemLongClick(position: Int, m: DevicesBeenVO) {
            presenter?.deleteDevice(position, m)
        }
    })

    override fun onResumeRefresh() {
        super.onResumeRefresh()

        presenter?.loadDevices()
    }

    override fun showDevices(result: DevicesVO) {
        adapter.setDevices(result)
    }

    /**
     * Removes the row at once, then reloads the whole list so the adapter ends up matching what
     * the presenter returns.
     */
    override fun showDeviceCount(position: Int) {
        adapter.removeDevice(position)
        presenter?.loadDevices()
    }

    override fun createPresenter(): DevicePresenter {
        val tsPresenter = DevicePresenter(this)
        tsPresenter.attachView(this)
        return tsPresenter
    }

    override fun getLayoutId(): Int {
        return 2131492912
    }

    override fun initViews() {
        super.initViews()

        getTitleBar()?.setText(ResourceHelper.getString2(2131690506))
        findViewById<SuperTextView>(R.id.title_text).visibility = View.VISIBLE
        findViewById<SuperTextView>(R.id.title_text).text = ResourceHelper.getString2(2131689760)

        findViewById<MyRecyclerView>(R.id.recyclerView).layoutManager = WrapContentLinearLayoutManager(this)
        // setHasFixedSize tells the RecyclerView that changes to its items don't change its own
        // size, so removals don't make it lay itself out again.
        findViewById<MyRecyclerView>(R.id.recyclerView).setHasFixedSize(true)
        findViewById<MyRecyclerView>(R.id.recyclerView).adapter = adapter
    }

    companion object {
        /**
         * Passes an empty bundle and request code 254, the same code InviteCodeActivity.openWith
         * uses.
         */
        fun openWith(activity: Activity) {
            val intent = Intent(activity, ManageDevicesActivity::class.java)
            val bundle = Bundle()
            intent.putExtras(bundle)
            activity.startActivityForResult(intent, 254)
        }
    }
}
