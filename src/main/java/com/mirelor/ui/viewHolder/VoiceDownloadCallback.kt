/*
 * Finishes an audio row once its clip has downloaded: the spinner is hidden, the holder's
 * setupVoicePlayer receives the local file, and long clicks on the voice bubble, and on the friend
 * bubble through it, open a menu with delete and speech-selection items. Choosing an option in
 * ZipSelectPopup reports the clip's voicePath, the chosen item's tag2 and the position to the
 * holder's listener. A failed download is only logged.
 */
package com.mirelor.ui.viewHolder

import android.view.View
import com.wang.avi.AVLoadingIndicatorView
import com.mirelor.R
import com.mirelor.greendao.entry.MessageVO
import com.mirelor.widget.ActionPopupWindow
import com.mirelor.widget.ListItem
import com.mirelor.widget.OperationHolder
import com.mirelor.widget.OnItemClickListener2
import com.mirelor.widget.ViewClickListener
import com.mirelor.widget.ZipSelectPopup
import com.mirelor.been.ZipVO
import app.dialog.PopupMenuBuilder
import logging.Logger
import download.DownloadTask
import downloadlistener.DownloadListener
import java.io.File

/**
 * Holds the row view and the bind-time state handed over by bindVoiceList; position and data are
 * the ones captured when the download started.
 */
class VoiceDownloadCallback(
    private val view: View,
    private val viewHolder: MessageViewHolder,
    private val currentVoicePath: String,
    private val progressMap: HashMap<String, Int>,
    private val position: Int,
    private val data: MessageVO,
    private val voicePath: String
) : DownloadListener {
    override fun onDownloadSuccess(task: DownloadTask?, outFile: File) {
        Logger.i("onDownload Success path:$outFile")
        view.findViewById<AVLoadingIndicatorView>(R.id.load).hide()

        viewHolder.setupVoicePlayer(
            view, outFile.absolutePath, currentVoicePath,
            progressMap
        )

        // Long clicks on the friend bubble are forwarded to the voice bubble, so both open the
        // same voice menu.
        viewHolder.mItemView.findViewById<OperationHolder>(R.id.friend)
            .setOnLongClickListener { view.findViewById<OperationHolder>(R.id.bg).performLongClick() }

        view.findViewById<OperationHolder>(R.id.bg)
            .setOnLongClickListener { v -> showVoiceMenu(v) }
    }

    /**
     * Only logs the failure; the row keeps its loading indicator, and no player or long-click menu
     * is set up.
     */
    override fun onDownloadFailed(task: DownloadTask?, errorType: Int, msg: String) {
        Logger.e("onDownload Failed errorType:$errorType msg:$msg")
    }

    /**
     * Anchors the menu at the voice bubble rather than at v. The delete item goes to the holder's
     * current listener, and the speech item opens a selection popup.
     */
    private fun showVoiceMenu(v: View): Boolean {
        val location = IntArray(2)
        location[1] = 0
        location[0] = location[1]
        val voiceHolder = view.findViewById<OperationHolder>(R.id.bg)
        voiceHolder.getLocationInWindow(location)
        val builder = PopupMenuBuilder(viewHolder.activity)
            .setLocation(
                intArrayOf(
                    location[0],
                    location[1],
                    location[0] + voiceHolder.measuredWidth,
                    location[1] + voiceHolder.measuredHeight,
                    voiceHolder.touchX,
                    voiceHolder.touchY
                )
            )
        builder.addItem(
            ListItem(
                R.string._delete, object : ViewClickListener {
                    override fun onClick(v: View?) {
                        viewHolder.listener?.onItemRemoved(
                            position,
                            data
                        )
                    }
                },
                true
            )
        )
        builder.addItem(
            ListItem(
                R.string.select_speech,
                object : ViewClickListener {
                    override fun onClick(v: View?) {
                        ActionPopupWindow.showPopup(
                            ZipSelectPopup(viewHolder.activity,
                                ZipSelectListener(voicePath, viewHolder, position)))
                    }
                }
            )
        )
        builder.create().show()
        return true
    }

    /**
     * Reports the selected item's tag2 for this clip through the holder's current listener.
     */
    class ZipSelectListener(
        private val voicePath: String,
        private val viewHolder: MessageViewHolder,
        private val position: Int
    ) : OnItemClickListener2<ZipVO> {
        override fun onItemClick(item: ZipVO) {
            Logger.d("select voice: $voicePath")
            viewHolder.listener?.onSpeechUpdate(voicePath, item.tag2, position)
        }

    }
}
