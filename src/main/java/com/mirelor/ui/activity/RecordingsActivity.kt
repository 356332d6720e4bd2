/*
 * Shows recording briefs from the local record store in a list. The layout manager and adapter are
 * created once as fields and attached in initViews. Each onResume queries the briefs again through
 * subscribeKeyed under the "getRecordingsHistory" key. The list goes to adapter.setRecords, and
 * errors go to Logger.e.
 */
package com.mirelor.ui.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import com.coorchice.library.SuperTextView
import com.mirelor.R.id
import com.mirelor.base.BaseActivity
import com.mirelor.init.PingMeApplication
import com.mirelor.ui.adapter.RecordAdapter
import com.mirelor.utils.ResourceHelper
import com.mirelor.widget.MyRecyclerView
import com.mirelor.widget.WrapContentLinearLayoutManager
import io.reactivex.Observable
import logging.Logger

class RecordingsActivity : BaseActivity() {
	
	
	private val layoutManager: WrapContentLinearLayoutManager = WrapContentLinearLayoutManager(this@RecordingsActivity)
	private val adapter: RecordAdapter = RecordAdapter(this@RecordingsActivity)
	
	override fun getLayoutId(): Int = 2131492912
	
	override fun initViews() {
		super.initViews()
		findViewById<SuperTextView>(id.title_text).visibility           = View.VISIBLE
		findViewById<SuperTextView>(id.title_text).text                 = ResourceHelper.getString(2131689922)
		getTitleBar()?.text                  = ResourceHelper.getString(2131690506)
		findViewById<MyRecyclerView>(id.recyclerView).layoutManager      = layoutManager
		findViewById<MyRecyclerView>(id.recyclerView).setHasFixedSize(true)
		findViewById<MyRecyclerView>(id.recyclerView).adapter            = adapter
	}
	
	override fun onResume() {
		super.onResume()
		// Querying on every resume makes the list pick up recordings added while the screen was in
		// the background.
		subscribeKeyed("getRecordingsHistory", Observable.create {
			it.onNext(PingMeApplication.mApp.recordDaoManager.queryBriefs())
		}, adapter::setRecords, Logger::e)
	}
	
	companion object Launcher {
		/**
		 * The screen is opened with no extras and request code 254.
		 */
		fun start(activity: Activity) {
			val intent = Intent(activity, RecordingsActivity::class.java)
			activity.startActivityForResult(intent, 254)
		}
	}
}
