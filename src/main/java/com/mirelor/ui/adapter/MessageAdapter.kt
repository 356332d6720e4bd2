/*
 * Shows chat messages and plays their audio clips through a single shared MediaPlayer. The
 * playback position for each file path is kept in progressMap in whole seconds. While a clip
 * plays, a Handler posts itself a tick every second, adds one to that path's count and calls
 * onTick on every registered ProgressCallback; these callbacks are the bound view holders. Each
 * bind gives its holder a PlaybackListener whose play, seek, preview, speech and removal actions
 * change the adapter's shared state and pass some events on to the outer MessageListener. A
 * message's speech is one string, split into entries by one separator, and each entry into a url
 * part and a text part by another.
 */
package com.mirelor.ui.adapter

import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Build
import android.os.Handler
import android.os.Message
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.LogUtils
import com.mirelor.base.BaseActivity
import com.mirelor.greendao.entry.MessageVO
import com.mirelor.ui.viewHolder.MessageViewHolder
import com.mirelor.utils.FormatUtils
import com.mirelor.widget.DeviceActionListener
import app.dialog.MessagePreviewDialog
import io.reactivex.Observable
import logging.Logger
import app.rx.SchedulerProvider
import java.io.File
import java.io.FileInputStream

/**
 *消息 列表 Adapter
 */
class MessageAdapter(private val activity: BaseActivity, private val listener: MessageListener) : RecyclerView.Adapter<MessageViewHolder>() {
    /**
     * View holders are added here on bind and removed on recycle; they receive tick and stop
     * notices for the playing path.
     */
    private val progressCallbacks = mutableListOf<ProgressCallback>()

    //广播维护所有的位置记录 key path,value progress
    private val progressMap = hashMapOf<String, Int>()
    /**
     * Replaced on every play toggle, after release has stopped the previous player.
     */
    private var mediaPlayer: MediaPlayer? = null

    private var messages: MutableList<MessageVO> = ArrayList()
    /**
     * Path of the clip now playing, or empty when nothing plays; it is the key for progressMap and
     * is passed to holders on bind.
     */
    private var currentPath = ""//保存当前path key

    private val handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                // The holders are notified first, then the next tick is queued and a second is
                // counted. The first tick is sent when playback starts, so a clip started from a
                // stored 5 reads 6 at once and 7 one second later.
                123654 -> {
                    progressCallbacks.forEach {
                        it.onTick(currentPath)
                    }
                    sendEmptyMessageDelayed(123654, 1000)
                    progressMap[currentPath] = (progressMap[currentPath] ?: 0) + 1
                    Logger.debug("updateProgress $currentPath: ${progressMap[currentPath]}")
                }
            }
        }
    }

    fun setMessages(list: MutableList<MessageVO>) {
        this.messages = list
        notifyDataSetChanged()
    }

    /**
     * Entries whose id matches an existing message copy their status, time stamp and content onto
     * that message and are dropped from the incoming list; the rest are appended. For example,
     * with existing ids 1 and 2 and incoming ids 2 and 3, message 2 is updated and 3 is appended.
     */
    fun addMessages(list: MutableList<MessageVO>) {
        if (list.isNotEmpty()) {
            if (this.messages.isEmpty()) {
                setMessages(list)
            } else {
                // Only the list is copied: the matching runs on the io scheduler and updates the
                // shared message objects in place, while the append and refresh run on the ui
                // scheduler.
                val snapshot = ArrayList(this.messages)
                Observable.create<List<MessageVO>> { listener ->
                    val iterator = list.iterator()
                    while (iterator.hasNext()) {
                        val dataRecord = iterator.next()
                        snapshot.forEach { recordVO ->
                            // 两份数据如果存在相同的ID
                            if (dataRecord.id == recordVO.id) {
                                recordVO.status = dataRecord.status // 需要更新status
                                recordVO.timeStamp = dataRecord.timeStamp
                                recordVO.content = dataRecord.content
                                // 更新后, 从新数据中删除该条
                                iterator.remove()
                            }
                        }
                    }
                    listener.onNext(list)
                }.subscribeOn(SchedulerProvider.io()).observeOn(SchedulerProvider.ui()).subscribe({
                    this.messages.addAll(it)
                    notifyDataSetChanged()
                }, {
                    LogUtils.w(it)
                })
            }
        }
    }

    /**
     * 为特定 存储字段m
     *  @param text 后端返回的字符串
     *  @param url 前端此时发送的图片的url 只是用于替换的时候做匹配
     *  @param position 第几条消息
     */
    fun updateSpeechText(text: String, url: String, position: Int) {
        // Rebuilds the speech string entry by entry, putting the separator back between entries so
        // their number and order stay the same. Each entry that contains url keeps its url part
        // and gets text as its new text part; every other entry is copied unchanged.
        val result = messages[position].speech
        var speeches = result.split("<->:#@#@^@#@#:<->")
        val buffer = StringBuffer()
        for (i in speeches.indices) {
            if (i != 0) {
                buffer.append("<->:#@#@^@#@#:<->")
            }
            if (speeches[i].contains(url))
                buffer.append(speeches[i].split("<->:#@#@#:<->")[0] + "<->:#@#@#:<->$text")
            else
                buffer.append(speeches[i])
        }
        messages[position].speech = buffer.toString()
        notifyItemChanged(position)
    }

    /**
     * Stops the tick loop and the player; exceptions thrown while stopping are logged rather than
     * passed on.
     */
    fun release() {
        try {
            handler.removeMessages(123654)
            mediaPlayer?.stop()
            mediaPlayer?.release()
        } catch (e: Exception) {
            Logger.error(e)
        }
    }

    override fun getItemCount(): Int = messages.size

    override fun onBindViewHolder(p0: MessageViewHolder, position: Int) {
        val message = messages[position]
        // currentPath and progressMap let the holder show which clip is playing and how far it has
        // got.
        p0.bind(messages[position],
            position,
            currentPath,
            progressMap,
            object : PlaybackListener {
                override fun onPlayToggle(path: String, play: Boolean, position: Int) {
                    LogUtils.t("OnOperationListener path $path")
                    try {
                        // The old player is always released first, so at most one clip plays and a
                        // toggle with play false simply stops it.
                        release()
                        if (play) {
                            //当前path非空并且播放路径与当前路径不一致 需要刷新一遍
                            if (FormatUtils.isBlank(currentPath).not() && currentPath != path)
                                progressCallbacks.forEach { listener ->
                                    listener.onStop(currentPath)
                                }
                            currentPath = path
                            mediaPlayer = MediaPlayer()
                            mediaPlayer?.isLooping = false
                            //保存播放音频流类型
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                                mediaPlayer?.setAudioAttributes(AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build())
                            else
                                mediaPlayer?.setAudioStreamType(AudioManager.STREAM_MUSIC)

                            // The player reads from the file descriptor, and the stream is closed
                            // once the source is set.
                            FileInputStream(File(path)).use { fis ->
                                mediaPlayer?.setDataSource(fis.fd)
                            }
                            // 准备完成回调
                            mediaPlayer?.setOnPreparedListener {
                                if (progressMap[currentPath] ?: 0 != 0)//偏移播放
                                    // A stored offset is in seconds; for example, 12 seeks to
                                    // 12000 ms.
                                    mediaPlayer?.seekTo(progressMap[currentPath]!! * 1000)
                                mediaPlayer?.start()
                                handler.sendEmptyMessage(123654)
                            }
                            // 播放结束回调
                            mediaPlayer?.setOnCompletionListener {
                                // At the end of a clip its count goes back to 0, so the next play
                                // starts from the beginning; then the holders are told it stopped,
                                // the current path is cleared and the ticks end.
                                progressMap[currentPath] = 0
                                progressCallbacks.forEach { listener ->
                                    listener.onStop(currentPath)
                                }
                                currentPath = ""
                                handler.removeMessages(123654)
                            }
                            // prepare blocks the calling thread while the file is opened.
                            mediaPlayer?.prepare()
                        } else {//不播放
                            // The player was already released above; the stored seconds are kept,
                            // so the next play resumes from that point.
                            currentPath = ""
                            handler.removeMessages(123654)
                        }
                    } catch (e: Exception) {
                        Logger.error(e)
                    }
                    // The toggled row is redrawn even when playback failed to start.
                    notifyItemChanged(position)
                }

                override fun onClear() {
                    this@MessageAdapter.listener.onClear()
                }

                override fun onSeek(path: String, pos: Int) {
                    // Only the playing clip is moved; other paths just store the value for their
                    // next start. pos is in seconds, as the seek bar counts them.
                    if (path == currentPath)
                        mediaPlayer?.seekTo(pos * 1000)
                    progressMap[path] = pos
                }

                override fun onPickMedia(data: MessageVO) {
                    LogUtils.w(data)
                    LogUtils.w(messages)
                    // A preview opens only for a message that has media. It gets every message
                    // with media, in list order, and starts at the first media of the tapped
                    // message.
                    if (FormatUtils.isBlank(data.media)) return
                    val imageMessages: MutableList<MessageVO> = mutableListOf()
                    messages.forEach {
                        if (FormatUtils.isBlank(it.media).not())
                            imageMessages.add(it)
                    }
                    MessagePreviewDialog(
                        this@MessageAdapter.activity,
                        FormatUtils.getFirstMedia(data.media),
                        imageMessages
                    ).createDialog().show()
                }

                // Writes the loading marker into the text part of the captured message. If the url
                // is already present, every entry's text part is replaced, not just that url's.
                // Otherwise a new url entry is appended, with no leading separator when the speech
                // is blank. The outer listener is then asked to fetch the text.
                override fun onSpeechUpdate(url: String, language: String, position: Int) {
                    val speech = StringBuffer()
                    if (message.speech.contains(url)) {
                        val speeches = message.speech.split("<->:#@#@^@#@#:<->")
                        for (i in speeches.indices) {
                            if (i != 0) {
                                speech.append("<->:#@#@^@#@#:<->")
                            }
                            if (speeches[i].contains("<->:#@#@#:<->"))
                                speech.append(speeches[i].split("<->:#@#@#:<->")[0] + "<->:#@#@#:<->com.wetalkapp->loadingSpeech")
                            else
                                speech.append(speeches[i] + "<->:#@#@#:<->com.wetalkapp->loadingSpeech")
                        }
                    } else {
                        if (FormatUtils.isBlank(message.speech)) {
                            speech.append(url + "<->:#@#@#:<->com.wetalkapp->loadingSpeech")
                        } else {
                            speech.append("<->:#@#@^@#@#:<->" + url + "<->:#@#@#:<->com.wetalkapp->loadingSpeech")
                        }
                    }
                    message.speech = speech.toString()
                    notifyItemChanged(position)
                    listener.onSpeechUpdate(url, language, position)
                }

                override fun onItemRemoved(position: Int, m: MessageVO) {
                    // Positions that no longer exist in the list are ignored.
                    if (messages.isNotEmpty() && messages.size > position) {
                        messages.removeAt(position)
                        this@MessageAdapter.notifyDataSetChanged()
                        this@MessageAdapter.notifyItemRangeChanged(position, messages.size - position)
                        listener.onItemRemoved(position, m)
                    }
                }
            }
        )
        // The holder receives ticks and stop notices until it is recycled.
        progressCallbacks.add(p0)
    }

    override fun onCreateViewHolder(p0: ViewGroup, p1: Int): MessageViewHolder {
        return MessageViewHolder.create(activity)
    }

    override fun onViewRecycled(holder: MessageViewHolder) {
        super.onViewRecycled(holder)
        progressCallbacks.remove(holder)
    }

    interface MessageListener : DeviceActionListener<MessageVO> {

        fun onClear()

        fun onSpeechUpdate(url: String, language: String, adapterPosition: Int)
    }

    /**
     * Because it extends MessageListener, each per-row object also has to implement clear, speech
     * update and removal, which it passes on to the outer listener.
     */
    interface PlaybackListener : MessageListener {
        fun onPlayToggle(path: String, play: Boolean, position: Int)
        fun onSeek(path: String, position: Int)
        fun onPickMedia(data: MessageVO)
    }

    /**
     * onTick is called once per second with the playing path; onStop is called when that path
     * stops or another path starts.
     */
    interface ProgressCallback {
        fun onTick(path: String)
        fun onStop(path: String)
    }
}
