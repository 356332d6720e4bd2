/*
 * Plays back the call recordings that belong to one id passed in the launch extras and lists them
 * with a header for the other party. The presenter is built from that id and asked for records on
 * every resume; showItems then fills the header and hands the list to the adapter. Picking an item
 * stops playback, selects the record in the presenter and resets the seek bar and play button. The
 * seek bar counts whole seconds, and each call to showNoData moves it forward by one second.
 */
package com.mirelor.ui.activity

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.SeekBar
import com.blankj.utilcode.util.LogUtils
import com.mirelor.R
import com.mirelor.base.BaseActivity
import com.mirelor.base.BaseMvpActivity
import com.mirelor.init.PingMeApplication
import com.mirelor.mvpframework.presenter.RecordPresenter
import com.mirelor.ui.adapter.MediaSelectAdapter
import com.mirelor.ui.adapter.RippleRevealAdjuster
import com.mirelor.utils.AppUtils
import com.mirelor.utils.ResourceHelper
import com.mirelor.utils.FormatUtils as StringUtils
import com.mirelor.widget.WrapContentLinearLayoutManager
import app.view.ItemListView
import app.record.CallRecord2
import kotlinx.android.synthetic.main.activity_record_list.*

class RecordListActivity : BaseMvpActivity<RecordPresenter>() , ItemListView  {

    // createPresenter reads the extras with a non-null assertion, so the activity must always be
    // started with a bundle.
    override fun requiresBundle(): Boolean = true

    override fun createPresenter(): RecordPresenter {
        // The key matches the one written by start; if the key is missing the id is the empty
        // string, but if the extras are missing this throws.
        val recordId = intent.extras!!.getString("-RECORD-ID-", "")
        val recordPresenter = RecordPresenter(this, recordId)
        recordPresenter.attachView(this)
        return recordPresenter
    }

    override fun onDestroy() {
        // Playback is stopped before the base class tears the activity down.
        presenter?.stopPlay()
        super.onDestroy()
    }

    override fun getLayoutId() = R.layout.activity_record_list

    override fun bindClickListeners() {
        super.bindClickListeners()
        play.setOnClickListener {
            // A true result is taken to mean playback is now running, so the button shows the stop
            // icon. If the bar was moved while stopped, playback jumps to that second.
            if (presenter?.togglePlay() == true) {
                play.setDrawable(R.drawable.ic_media_stop)
                if (progress.progress != 0) {
                    presenter?.seekTo(progress.progress)
                }
            } else {
                play.setDrawable(R.drawable.ic_media_play)
            }
        }
        progress.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Only user drags seek. Changes made in code, from showNoData or from item
                // selection, only refresh the label, so they do not seek again.
                if (fromUser) {
                    presenter?.seekTo(progress)
                }
                // Progress is in seconds and the formatter takes milliseconds, so a progress of 75
                // is formatted from 75000.
                progressTime.text = StringUtils.formatTimeHms(progress * 1000L)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }

        })
    }

    override fun initViews() {
        super.initViews()
        getTitleBar()?.text = ""

        recyclerView.layoutManager = WrapContentLinearLayoutManager(this)
        recyclerView.setHasFixedSize(true)
        // The adapter is a property initializer, so it already exists when initViews runs, even
        // though it is declared below.
        recyclerView.adapter = adapter
        play.addAdjuster(RippleRevealAdjuster(ResourceHelper.getColor(R.color.text_primary)))
    }

    // Any selection, including a null one, first stops playback and then resets the bar to 0 and
    // the button to its play icon.
    private val adapter = MediaSelectAdapter(this, object : MediaSelectAdapter.SelectListener {
        override fun onItemSelected(record: CallRecord2?) {
            presenter?.stopPlay()
            if (record != null) {
                presenter?.selectRecord(record)
                endTime.text = StringUtils.formatTimeHms(record.recordLong)
                // recordLong is in milliseconds; for example 125400 gives a max of 125, so the
                // last partial second is dropped.
                progress.max = (record.recordLong / 1000).toInt()
                play.isEnabled = true
            } else {
                endTime.text = StringUtils.formatTimeHms(0)
                progress.max = 0
                play.isEnabled = false
            }
            progress.progress = 0
            play.setDrawable(R.drawable.ic_media_play)
        }
    })

    // Contact names are resolved in list order only until the first match. Records after it keep
    // whatever toName they already had.
    override fun showItems(result: MutableList<CallRecord2>) {
        LogUtils.w(result)
        var found = false

        // The header shows the first record whose number resolves to a contact name
        for (record in result) {
            val contactManager = PingMeApplication.mApp.contactManager
            val name = contactManager.getContactName(record.toTelCode, record.toNumber)
            record.toName = name
            if (StringUtils.isBlank(name)) {
                continue
            }
            if (!StringUtils.isBlank(record.getDisplayName()) && !StringUtils.isValidXmlChar(record.getDisplayName()[0])) {
                title_brief.text = record.getDisplayName()
                title_brief.setDrawable(R.drawable.bg_ring)
            } else {
                title_brief.text = ""
                AppUtils.setDefaultAvatar(title_brief)
            }
            title_name.text = record.toName
            title_name.visibility = View.VISIBLE
            if (StringUtils.isBlank(record.toTelCode)) {
                title_phone.text = record.toNumber
            } else {
                // For example, a tel code of 44 and a number of 123 are shown as "(+44)123".
                title_phone.text = "(+" + record.toTelCode + ")" + record.toNumber
            }
            found = true
            break
        }
        // No record resolved to a name, so the header falls back to the default avatar and the
        // first record's number. This path reads index 0, so it expects a non-empty list.
        if (!found) {
            title_brief.text = ""
            AppUtils.setDefaultAvatar(title_brief)
            title_name.visibility = View.GONE
            if (StringUtils.isBlank(result[0].toTelCode)) {
                title_phone.text = result[0].toNumber
            } else {
                title_phone.text = "(+" + result[0].toTelCode + ")" + result[0].toNumber
            }
        }
        adapter.setItems(result)
    }

    // Advances the seek bar by one step; at the end it rewinds and toggles the play button
    override fun showNoData() {
        if (progress.max > progress.progress) {
            // The animated setProgress overload exists only from API level N, so older devices set
            // the value directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                progress.setProgress(progress.progress + 1, true)
            } else {
                progress.progress = progress.progress + 1
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                progress.setProgress(0, true)
            } else {
                progress.progress = 0
            }
            // Once progress reaches max, for example 125 of 125, the bar rewinds to 0.
            // performClick then runs the play listener, which calls togglePlay and swaps the icon.
            play.performClick()
        }
    }

    override fun onResumeRefresh() {
        super.onResumeRefresh()
        // Records are reloaded on every resume, not only on first creation.
        presenter?.loadRecords()
    }

    companion object {
        /**
         * The roomId argument is stored under the same key that createPresenter reads as the
         * record id.
         */
        fun start(activity: BaseActivity, roomId: String) {
            val intent = Intent(activity, RecordListActivity::class.java)
            val bundle = Bundle()
            bundle.putString("-RECORD-ID-", roomId)
            intent.putExtras(bundle)
            activity.startActivityForResult(intent, 254)
        }
    }
}
