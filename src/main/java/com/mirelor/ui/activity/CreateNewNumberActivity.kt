/*
 * Lets the user browse area codes and pick a new number to subscribe to, driven by
 * AreaCodePresenter through the AreaCodeView callbacks. Each resume reloads the area-code tree
 * into AreaCodeAdapter2. Choosing a code in the adapter asks the presenter for numbers, and
 * showNewNumber feeds them back, enabling the subscribe button only when numbers exist. The screen
 * is registered on EventBus between initViews and onDestroy, so a NumberEvent can make the adapter
 * dispatch its selection again. It is opened for result with request code 254 and closes itself
 * when a child result reports success.
 */
package com.mirelor.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.blankj.utilcode.util.LogUtils
import com.mirelor.R
import com.mirelor.base.BaseMvpActivity
import com.mirelor.been.AreaCodeTreeVO
import com.mirelor.been.NewNumberVO
import com.mirelor.mvpframework.presenter.AreaCodePresenter
import com.mirelor.ui.adapter.AreaCodeAdapter2
import com.mirelor.utils.ResourceHelper
import com.mirelor.widget.WrapContentLinearLayoutManager
import app.event.NumberEvent
import app.view.AreaCodeView
import kotlinx.android.synthetic.main.activity_create_new_number.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CreateNewNumberActivity : BaseMvpActivity<AreaCodePresenter>(), AreaCodeView {

    /**
     * Only return code 400000 is handled: it shows loading and asks the adapter to dispatch its
     * current selection again. Every other code is ignored here.
     */
    override fun onErrorMessage(throwable: Throwable, returnCode: Int, message: String) {
        if (returnCode == 400000) {
            showLoading()
            areaCodeAdapter.dispatchSelection()
        }
    }

    /**
     * The adapter is built with the activity instance at construction time, so it already exists
     * when initViews attaches it. Its selection callback forwards all four code values to the
     * presenter, which may still be null.
     */
    private val areaCodeAdapter = AreaCodeAdapter2(this, object : AreaCodeAdapter2.OnAreaCodeSelectedListener {
        override fun onAreaCodeSelected(telCode: String, code: String, type: String, areaCode: String) {
            presenter?.loadMelteRexByAreaCode(telCode, code, type, areaCode)
        }
    })

    override fun onPostInit() {
        super.onPostInit()
        getTitleBar()?.text = getBundleArgs().getString("-from-", "")
    }

    override fun createPresenter(): AreaCodePresenter? {
        // The presenter is attached to this view before it is returned, so view callbacks can
        // arrive as soon as loading starts.
        val presenter = AreaCodePresenter(this)
        presenter.attachView(this)
        return presenter
    }

    override fun onResumeRefresh() {
        super.onResumeRefresh()
        // Reloading on every resume refreshes the tree after the user returns from another screen.
        presenter?.loadAreaCodes()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun notifyEvent(event: NumberEvent) {
        areaCodeAdapter.dispatchSelection()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request 254 with result code 265 is considered. An absent success flag reads as
        // false and leaves this screen open.
        if (requestCode == 254 && resultCode == 265 && data != null) {
            val bundle: Bundle = data.extras!!
            val success = bundle.getBoolean("success", false)
            if (success) onBackPressed()
        }
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun showAreaCodes(result: AreaCodeTreeVO) {
        LogUtils.w(result)
        areaCodeAdapter.bindAreaCodeTree(result)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_create_new_number
    }

    override fun requiresBundle(): Boolean {
        return true
    }

    override fun bindClickListeners() {
        super.bindClickListeners()
        toVerNum.setOnClickListener {
            // Click is consumed without any action
        }
        subscribe.setOnClickListener { areaCodeAdapter.startPlanChoice() }
    }

    override fun showNewNumber(result: NewNumberVO) {
        LogUtils.w(result)
        // An empty numbers list disables subscribe, yet the adapter still receives the result.
        if (result.numbers.size == 0) {
            subscribe.disable()
        } else {
            subscribe.enable()
        }
        areaCodeAdapter.setNewNumbers(result)
    }

    override fun initViews() {
        super.initViews()
        EventBus.getDefault().register(this)

        title_text.visibility = View.VISIBLE
        title_text.text = ResourceHelper.getString2(R.string.search_number)
        subscribe.text = ResourceHelper.getString2(R.string.subscribe)

        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = WrapContentLinearLayoutManager(this)
        recyclerView.adapter = areaCodeAdapter
        rl_tip.visibility = View.GONE
    }

    companion object {
        /**
         * Supplies the "-from-" argument that requiresBundle demands and that onPostInit reads
         * into the title bar, then launches with request code 254.
         */
        fun startCreateNewNumber(activity: Activity, from: String) {
            val intent = Intent(activity, CreateNewNumberActivity::class.java)
            val bundle = Bundle()
            bundle.putString("-from-", from)
            intent.putExtras(bundle)
            activity.startActivityForResult(intent, 254)
        }
    }
}
