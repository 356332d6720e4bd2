/*
 * Lets the user choose a new number by country, province and area code. The AreaCodePresenter
 * loads the area-code tree into AreaCodeAdapter. When the adapter reports a selection, the
 * presenter is asked for numbers, and showNewNumber enables subscribe only if some came back.
 * Picks happen in WheelPickerDialogs opened from the adapter's pick listeners. The select
 * callbacks store each chosen position so the next dialog opens there. The activity is registered
 * on EventBus from initViews until onDestroy, and a NumberEvent makes the adapter refresh its
 * selection.
 */
package com.mirelor.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import app.dialog.WheelPickerDialog
import app.event.NumberEvent
import app.view.AreaCodeView
import com.blankj.utilcode.util.LogUtils
import com.mirelor.R
import com.mirelor.base.BaseMvpActivity
import com.mirelor.been.AreaCodeTreeVO
import com.mirelor.been.Country
import com.mirelor.been.NewNumberVO
import com.mirelor.been.ProvinceV2 as Province
import com.mirelor.mvpframework.presenter.AreaCodePresenter
import com.mirelor.ui.adapter.AreaCodeAdapter
import com.mirelor.utils.ResourceHelper
import com.mirelor.widget.OnItemClickListener2
import com.mirelor.widget.WrapContentLinearLayoutManager
import kotlinx.android.synthetic.main.rent_number_2.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CreateNewNumberActivity2 : BaseMvpActivity<AreaCodePresenter>(), AreaCodeView {

    /**
     * Last picked wheel positions, starting at 0. Only the select callbacks write them, and
     * buildDialog reads them as the initial position.
     */
    var countryIndex = 0
    var provinceIndex = 0
    var typeIndex = 0
    override fun onResumeRefresh() {
        super.onResumeRefresh()
        // The area-code tree is reloaded each time this refresh hook runs, but only while a
        // presenter exists.
        presenter?.let {
            presenter?.loadAreaCodes()
        }
    }

    override fun requiresBundle() = true

    override fun onErrorMessage(t: Throwable, code: Int, msg: String) {
        // Only error code 400000 is handled here; it shows a loading state and re-notifies the
        // adapter's selection, and other codes are ignored.
        if (code == 400000) {
            showLoading3()
            adapter.notifyAreaCodeSelected()
        }
    }

    override fun onPostInit() {
        super.onPostInit()

        // The title comes from the "-from-" extra and is empty when that extra is absent.
        getTitleBar()?.text = getBundleArgs().getString("-from-", "")
    }


    override fun createPresenter() = AreaCodePresenter(this).apply {
        attachView(this@CreateNewNumberActivity2)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun notifyEvent(event: NumberEvent) {
        adapter.notifyAreaCodeSelected()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request 254 with result 265 is handled, and the activity closes itself only when
        // "success" is true. The returned intent must carry extras, or the !! throws.
        if (requestCode == 254 && resultCode == 265 && data != null) {
            if (data.extras!!.getBoolean("success", false)) {
                onBackPressed()
            }
        }
    }

    override fun getLayoutId() = R.layout.rent_number_2

    override fun onDestroy() {
        // Unregistering pairs with the register call in initViews, so the bus keeps no reference
        // to a destroyed activity.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun showAreaCodes(result: AreaCodeTreeVO) {
        LogUtils.w(result)
        adapter.setAreaCodeTree(result)
    }

    override fun bindClickListeners() {
        super.bindClickListeners()

        toVerNum.setOnClickListener {
        }

        subscribe.setOnClickListener {
            // The adapter decides what the current selection is and reports it through the
            // listener defined below.
            adapter.confirmSelection()
        }
    }

    override fun showNewNumber(result: NewNumberVO) {
        LogUtils.w(result)
        // For example, zero numbers returned disables subscribe, while one or more enables it.
        if (result.numbers.size == 0) {
            subscribe.disable()
        } else {
            subscribe.enable()
        }
        adapter.setNewNumber(result)
    }

    /**
     * Built with the instance, so the adapter exists before initViews. Null parts of a selection
     * become "" via orEmpty before they reach loadMelteRexByAreaCode.
     */
    private val adapter = AreaCodeAdapter(this, object : AreaCodeAdapter.AreaCodeSelectedListener {
        override fun onAreaCodeSelected(telCode: String?, code: String?, type: String?, areaCode: String?) {
            presenter?.loadMelteRexByAreaCode(telCode.orEmpty(), code.orEmpty(), type.orEmpty(), areaCode.orEmpty())
        }
    })

    override fun initViews() {
        super.initViews()
        // Registration has to happen before a NumberEvent can be delivered to notifyEvent.
        EventBus.getDefault().register(this)
        rl_tip.visibility = View.GONE
        title_text.visibility = View.VISIBLE
        title_text.text = ResourceHelper.getString(R.string.add_number)
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = WrapContentLinearLayoutManager(this)
        recyclerView.adapter = adapter
        adapter.setCountryListener(object : AreaCodeAdapter.CountryPickListener {
            override fun onPickCountry(list: List<Country?>, onItemClickListener: OnItemClickListener2<Int>?) {
                LogUtils.w(list)
                val names: MutableList<String> = ArrayList()
                for (item in list) {
                    // Every entry must be non-null, or the !! throws while building the names.
                    names.add(item!!.name)
                }
                val alert = WheelPickerDialog(
                    this@CreateNewNumberActivity2,
                    names,
                    CountrySelectCallback(this@CreateNewNumberActivity2, onItemClickListener!!)
                )
                // The dialog opens at the last picked country position.
                alert.buildDialog(countryIndex).show()
            }
        })
        adapter.setProvinceListener(object : AreaCodeAdapter.ProvincePickListener {
            override fun onPickProvince(list: List<Province?>, onItemClickListener: OnItemClickListener2<Int>?) {
                LogUtils.w(list)
                val names: MutableList<String> = ArrayList()
                for (item in list) {
                    names.add(item!!.name)
                }
                val alert = WheelPickerDialog(
                    this@CreateNewNumberActivity2,
                    names,
                    ProvinceSelectCallback(this@CreateNewNumberActivity2, onItemClickListener!!)
                )
                // The dialog opens at the last picked province position.
                alert.buildDialog(provinceIndex).show()
            }

        })
        adapter.setAreaCodeListener(object : AreaCodeAdapter.AreaCodePickListener {
            override fun onPickAreaCode(list: List<String?>, onItemClickListener: OnItemClickListener2<Int>?) {
                LogUtils.w(list)
                val names: MutableList<String> = ArrayList()
                for (item in list) {
                    names.add(item!!)
                }
                val alert = WheelPickerDialog(
                    this@CreateNewNumberActivity2,
                    names,
                    TypeSelectCallback(this@CreateNewNumberActivity2, onItemClickListener!!)
                )
                // Area-code picks are stored in typeIndex through TypeSelectCallback.
                alert.buildDialog(typeIndex).show()
            }
        })
    }

    companion object {
        fun start(activity: Activity, from: String) {
            val intent = Intent(activity, CreateNewNumberActivity2::class.java)
            val bundle = Bundle()
            bundle.putString("-from-", from)
            intent.putExtras(bundle)
            // The caller receives this screen's result under request code 254, the same code
            // ContactListActivity.start uses.
            activity.startActivityForResult(intent, 254)
        }
    }
}
