package com.mirelor.mvpframework.presenter

import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import app.record.CallRecord2
import app.view.ItemListView
import com.mirelor.base.BaseActivity
import com.mirelor.init.PingMeApplication
import io.reactivex.Observable
import logging.Logger
import recyclerbase.BasePresenter

/**
 * The recordings of one call room: they come from recordDaoManager, and the selected one plays
 * through a MediaPlayer that ticks the view (showNoData) once a second while it plays.
 */
class RecordPresenter(activity: BaseActivity, private val roomId: String) : BasePresenter<ItemListView>(activity) {
    private var record: CallRecord2? = null
    private var player: MediaPlayer? = null
    private val handler = Handler(Looper.getMainLooper())
    private val tick = object : Runnable {
        override fun run() {
            view()?.showNoData()
            handler.postDelayed(this, 1000)
        }
    }

    fun loadRecords() {
        if (!isViewAttached) return
        activity.subscribeKeyed(
            "loadRecords",
            Observable.fromCallable { PingMeApplication.mApp.recordDaoManager.queryHistory(roomId) },
            { list -> if (list.isNotEmpty()) view()?.showItems(list) },
            { Logger.e(it) }
        )
    }

    fun selectRecord(record: CallRecord2) {
        this.record = record
    }

    /** Starts the selected recording, or stops the one playing; true when it now plays. */
    fun togglePlay(): Boolean {
        if (player != null) {
            stopPlay()
            return false
        }
        val path = record?.path ?: return false
        return try {
            player = MediaPlayer().also { player = it }.apply {
                setDataSource(path)
                setOnCompletionListener { stopPlay() }
                prepare()
                start()
            }
            handler.postDelayed(tick, 1000)
            true
        } catch (e: Exception) {
            Logger.e(e)
            stopPlay()
            false
        }
    }

    /** Moves playback to the given second. */
    fun seekTo(seconds: Int) {
        player?.seekTo(seconds * 1000)
    }

    fun stopPlay() {
        handler.removeCallbacks(tick)
        player?.release()
        player = null
    }
}
