/*
 * Binds one chat message into a list row that can be bound again to other messages, choosing the
 * own or the friend bubble and filling it with images, voice clips, text with links, unrecognised
 * media entries and a send-state indicator. bind is the entry point: it rebuilds each dynamic list
 * from the comma-separated fields of the message and passes voice clips to DownloadManager, whose
 * VoiceDownloadCallback later calls setupVoicePlayer. The holder keeps the current position, the
 * playback listener and a map from clip path to row view, so the adapter's onTick and onStop calls
 * can move or stop the matching seek bar. Long clicks open popup menus anchored at the bubble and
 * the touch point, built from the small listener classes in this package.
 */
package com.mirelor.ui.viewHolder

import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextUtils
import android.text.style.ClickableSpan
import android.util.Patterns
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import com.blankj.utilcode.util.LogUtils
import com.coorchice.library.SuperTextView
import com.wang.avi.AVLoadingIndicatorView
import com.mirelor.R
import com.mirelor.base.BaseActivity
import com.mirelor.greendao.entry.MessageVO
import com.mirelor.init.PingMeApplication
import com.mirelor.ui.activity.ManagerNumberActivity
import com.mirelor.ui.adapter.MessageAdapter
import com.mirelor.utils.AppUtils
import com.mirelor.utils.FormatUtils
import com.mirelor.utils.ResourceHelper
import com.mirelor.utils.ScreenUtils
import com.mirelor.widget.CustomLinkMovementMethod
import com.mirelor.widget.DeviceActionListener
import com.mirelor.widget.ListItem
import com.mirelor.widget.MyTextView
import com.mirelor.widget.OperationHolder
import com.mirelor.widget.RoundedCornerImageView
import app.dialog.PopupMenuBuilder
import image.DrawableLoadListener
import recyclerbase.BaseViewHolder
import download.CacheStrategy
import download.DownloadManager
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale
import kotlin.math.ceil

/**
 * Implements MessageAdapter.ProgressCallback so the adapter can push playback ticks and stops to
 * the holder that shows the clip.
 */
class MessageViewHolder(activity: BaseActivity, itemView: View) :
    BaseViewHolder(activity, itemView), MessageAdapter.ProgressCallback {
    /**
     * Set on every bind and read later by click handlers, spans and seek callbacks, so they all
     * talk to the listener of the latest bind.
     */
    internal var listener: MessageAdapter.PlaybackListener? = null
    /**
     * Maps a local clip path to its inflated audio row; filled in setupVoicePlayer and cleared at
     * the start of each bind because the rows are discarded and rebuilt.
     */
    private val voiceViews = HashMap<String, View>()
    /**
     * Adapter position of the last bind, reported back with play toggles from onStop, onTick and
     * the play button.
     */
    private var position = 0

    /**
     * Reacts only if the stopped clip has a row in this holder; it then reports an empty path with
     * false, so the listener treats playback as stopped for this position.
     */
    override fun onStop(path: String) {
        val view = voiceViews[path]
        if (null != view) {
            listener?.onPlayToggle("", false, position)
        }
    }

    /**
     * Images are laid out at five ninths of the first value from ScreenUtils.getScreenSize(); for
     * example, 1080 gives 600 px. The value is computed once per holder.
     */
    private val maxImageWidth = ScreenUtils.getScreenSize()[0] * 5 / 9

    /**
     * Keeps the aspect ratio at the fixed width: an 800 by 400 drawable at width 600 gets height
     * 600 * 400 / 800 = 300.
     */
    private fun setScaledImage(width: Int, height: Int, view: ImageView, drawable: Drawable) {
        view.layoutParams =
            LinearLayout.LayoutParams(
                maxImageWidth,
                maxImageWidth * height / width
            )
        view.setImageDrawable(drawable)
    }

    /**
     * Starts an asynchronous load. On success the view is resized to the loaded drawable's real
     * dimensions; a failure leaves the placeholder in place.
     */
    private fun loadImage(path: String, view: RoundedCornerImageView) {
        PingMeApplication.instance.imageLoader.load(
            path,
            object : DrawableLoadListener {
                override fun onLoaded(drawable: Drawable?, width: Int, height: Int) {
                    if (null != drawable) {
                        setScaledImage(width, height, view, drawable)
                    }
                }

                override fun onFailed(errorCode: Int) {}
            }
        )
    }

    /**
     * Sizes the view from bounds decoded without pixels, so the row has its final height before
     * the image arrives. options.outWidth must be non-zero, which bind checks before calling this.
     */
    private fun createSizedImageView(path: String, options: BitmapFactory.Options): RoundedCornerImageView {
        val view = RoundedCornerImageView(activity)
        view.layoutParams =
            LinearLayout.LayoutParams(
                maxImageWidth,
                maxImageWidth * options.outHeight / options.outWidth
            )
        // The corner radius is the medium_corner dimension minus 3 px, with a 1 px bottom-right
        // corner; both image builders use the same shape.
        view.setRadius((ResourceHelper.getDimensionPixelSize(R.dimen.medium_corner) - 3).toFloat())
        view.setRightBottomRadius(1f)
        view.setImageDrawable(ResourceHelper.getDrawable(R.drawable.placeholder))
        loadImage(path, view)
        return view
    }

    /**
     * Used when the real size is not known, as for remote URLs. The view starts square at
     * maxImageWidth until loadImage resizes it.
     */
    private fun createDefaultImageView(path: String): RoundedCornerImageView {
        val view = RoundedCornerImageView(activity)
        view.layoutParams = LinearLayout.LayoutParams(maxImageWidth, maxImageWidth)
        view.setRadius((ResourceHelper.getDimensionPixelSize(R.dimen.medium_corner) - 3).toFloat())
        view.setRightBottomRadius(1f)
        view.setImageDrawable(ResourceHelper.getDrawable(R.drawable.placeholder))
        loadImage(path, view)
        return view
    }

    /**
     * Returns true for any OperationHolder, so the long click is consumed even when the path is
     * blank and no menu appears. Other views return false and let the click pass on.
     */
    private fun showMediaMenu(path: String, v: View): Boolean {
        if (v is OperationHolder) {
            if (!FormatUtils.isBlank(path)) {
                // Zero-filled before getLocationInWindow. The menu is anchored by the left, top,
                // right and bottom of the view in window coordinates, plus the last touch point
                // held by OperationHolder.
                val location = IntArray(2)
                location[1] = 0
                location[0] = location[1]
                v.getLocationInWindow(location)
                val builder = PopupMenuBuilder(activity)
                    .setLocation(
                        intArrayOf(
                            location[0],
                            location[1],
                            location[0] + v.getMeasuredWidth(),
                            location[1] + v.getMeasuredHeight(),
                            v.touchX,
                            v.touchY
                        )
                    )
                builder.addItem(ListItem(R.string.copy_text, CopyPathListener(path)))
                builder.create().show()
            }
            return true
        }
        return false
    }

    /**
     * Rewrites the whole row each time: every optional part is either rebuilt or hidden, and the
     * text long-click handlers left from a previous message are cleared before being set again.
     */
    fun bind(
        data: MessageVO,
        position: Int,
        currentVoicePath: String,
        progressMap: HashMap<String, Int>,
        listener: MessageAdapter.PlaybackListener
    ) {
        // Drops the rows of the previous message, so onTick and onStop cannot move seek bars that
        // no longer belong to this binding.
        voiceViews.clear()
        this.position = position
        this.listener = listener
        if (data.isMySelf) {
            LogUtils.w(data)
            mItemView.findViewById<View>(R.id.friendHolder).visibility = View.GONE
            mItemView.findViewById<View>(R.id.myselfHolder).visibility = View.VISIBLE
            // When both media fields are blank the image strip is hidden; otherwise the strip is
            // rebuilt below, with local files taking priority over remote URLs.
            if (FormatUtils.isBlank(data.media) && FormatUtils.isBlank(data.mediaLocal)) {
                mItemView.findViewById<View>(R.id.myselfImageList).visibility = View.GONE
                mItemView.findViewById<OperationHolder>(R.id.myself).setNoImageStyle()
            } else {
                mItemView.findViewById<LinearLayout>(R.id.myselfImageList).visibility =
                    View.VISIBLE
                mItemView.findViewById<LinearLayout>(R.id.myselfImageList).removeAllViews()
                // Empty fields stay empty lists because split(",") on an empty string would give
                // one empty entry; "a.jpg,b.jpg" becomes two entries.
                var localMedia: MutableList<String> = ArrayList(10)
                if (!TextUtils.isEmpty(data.mediaLocal)) {
                    localMedia = data.mediaLocal.split(",").toMutableList()
                }
                var media: MutableList<String> = ArrayList(10)
                if (!TextUtils.isEmpty(data.media)) {
                    media = data.media.split(",").toMutableList()
                }
                // Remote URLs are shown here only when there are no local paths, or below when a
                // local file turns out to be missing.
                if (localMedia.isNotEmpty()) {
                    var remoteShown = false
                    for (filePath in localMedia) {
                        val options = BitmapFactory.Options()
                        options.inJustDecodeBounds = true
                        // With inJustDecodeBounds set, decodeFile fills only outWidth and
                        // outHeight and returns no bitmap, so checking a file allocates no pixel
                        // memory.
                        BitmapFactory.decodeFile(filePath, options)
                        LogUtils.t(
                            "local outHeight " + options.outHeight + " outWidth " + options.outWidth
                        )
                        if (options.outWidth == 0) {
                            //localPath 已经丢失
                            if (media.isNotEmpty() && !remoteShown) {
                                // The remote images are shown once in place of the missing local
                                // files. Only the lost local paths are cleared, in memory and in the
                                // stored record, so later binds show the stored URLs.
                                remoteShown = true
                                data.mediaLocal = ""
                                PingMeApplication.instance.messageDaoManager.clearMedia(data.getId())

                                // All remote URLs are added at once at the first missing file. For
                                // example, with two local paths where only the second is missing,
                                // the first local image is shown followed by every remote image.
                                for (piece in media) {
                                    mItemView.findViewById<LinearLayout>(R.id.myselfImageList)
                                        .addView(createDefaultImageView(piece))
                                }
                            }
                        } else {
                            mItemView.findViewById<LinearLayout>(R.id.myselfImageList)
                                .addView(createSizedImageView(filePath, options))
                        }
                    }
                } else if (media.isNotEmpty()) {
                    // With no local paths, each remote URL is shown at the default square size.
                    for (filePath in media) {
                        mItemView.findViewById<LinearLayout>(R.id.myselfImageList)
                            .addView(createDefaultImageView(filePath))
                    }
                }
                // Applied whenever the strip is used, even if every local file was missing and
                // there was no remote URL to show instead.
                mItemView.findViewById<OperationHolder>(R.id.myself).setImageStyle()
            }
            if (!FormatUtils.isBlank(data.voice)) {
                val layout = mItemView.findViewById<LinearLayout>(R.id.myselfVoiceList)
                bindVoiceList(layout, position, data, currentVoicePath, progressMap, true)
            } else {
                mItemView.findViewById<View>(R.id.myselfVoiceList).visibility = View.GONE
            }
            // Clears any long-click handler left from the previous message; only text with a link
            // gets one again below.
            mItemView.findViewById<TextView>(R.id.myselfText).setOnLongClickListener(null)
            mItemView.findViewById<TextView>(R.id.myselfText).isLongClickable = false
            if (FormatUtils.isBlank(data.content)) {
                mItemView.findViewById<View>(R.id.myselfText).visibility = View.GONE
            } else {
                mItemView.findViewById<View>(R.id.myselfText).visibility = View.VISIBLE
                // The same colour is used for the whole own-message text and for its link span.
                val linkText = ResourceHelper.getColor(R.color.myselfTextLinkColor)
                mItemView.findViewById<TextView>(R.id.myselfText).setTextColor(linkText)

                // Only the first URL match is examined, and it becomes a link only if it starts
                // with HTTP or WWW in any case; for example, "see example.com" matches but stays
                // plain text.
                val matcher = Patterns.WEB_URL.matcher(data.content)

                if (matcher.find()) {
                    val link = matcher.group(0)

                    if (null != link) {
                        if (link.uppercase(Locale.ROOT).startsWith("HTTP") ||
                            link.uppercase(Locale.ROOT).startsWith("WWW")
                        ) {
                            val spannableString = SpannableString(data.content)
                            val start = data.content.indexOf(link)
                            spannableString.setSpan(
                                LinkSpan(link, linkText),
                                start,
                                start + link.length,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                            mItemView.findViewById<TextView>(R.id.myselfText).text = spannableString
                            // CustomLinkMovementMethod makes the span clickable. The plain-text
                            // paths reset the movement method to null, so a rebound view does not
                            // keep it.
                            mItemView.findViewById<TextView>(R.id.myselfText).movementMethod =
                                CustomLinkMovementMethod.obtain()
                            // Gives the linked text its own long-click menu, using the position
                            // and listener held in the holder fields at the time of the click.
                            mItemView.findViewById<TextView>(R.id.myselfText).setOnLongClickListener {
                                showMessageMenu(
                                    data,
                                    this.position,
                                    this.listener,
                                    mItemView.findViewById<OperationHolder>(R.id.myself),
                                    mItemView.findViewById<LinearLayout>(R.id.friendImageList)
                                )
                            }

                        } else {
                            // A URL match that does not start with HTTP or WWW leaves the text
                            // plain.
                            mItemView.findViewById<TextView>(R.id.myselfText).text = data.content
                            mItemView.findViewById<TextView>(R.id.myselfText).movementMethod = null
                        }
                    }
                } else {
                    mItemView.findViewById<TextView>(R.id.myselfText).text = data.content
                    mItemView.findViewById<TextView>(R.id.myselfText).movementMethod = null
                }
            }
            mItemView.findViewById<OperationHolder>(R.id.myself)
                .setBackgroundResource(R.drawable.bg_message_myself)
            mItemView.findViewById<TextView>(R.id.myselfTime).text =
                FormatUtils.formatRelativeDate(data.timeStamp)
            // Only the low four bits of status are compared. A value of 1 shows the white loading
            // indicator, 2 hides both the indicator and myselfNotSuccess, and any other value
            // shows myselfNotSuccess; for example, 0x21 and 0x01 both count as 1.
            if (1 == (data.status and 0xf)) {
                mItemView.findViewById<AVLoadingIndicatorView>(R.id.load)
                    .setIndicatorColor(ResourceHelper.getColor(R.color.white))
                mItemView.findViewById<ImageView>(R.id.myselfNotSuccess).visibility = View.GONE
                mItemView.findViewById<AVLoadingIndicatorView>(R.id.load).visibility =
                    View.VISIBLE
                mItemView.findViewById<AVLoadingIndicatorView>(R.id.load).show()
            } else {
                mItemView.findViewById<AVLoadingIndicatorView>(R.id.load).visibility = View.GONE
                if (2 == (data.status and 0xf)) {
                    mItemView.findViewById<ImageView>(R.id.myselfNotSuccess).visibility =
                        View.GONE
                } else {
                    mItemView.findViewById<ImageView>(R.id.myselfNotSuccess).visibility =
                        View.VISIBLE
                }
            }
            // Clicking the own bubble asks the listener to pick media for this message.
            mItemView.findViewById<OperationHolder>(R.id.myself)
                .setOnClickListener(MessageClickListener(data, this.listener))
            // The long click passes the own image list, so the copy-image item depends on this
            // row's images.
            mItemView.findViewById<OperationHolder>(R.id.myself).setOnLongClickListener(
                MessageLongClickListener(
                    data,
                    this.position,
                    this.listener,
                    mItemView.findViewById<LinearLayout>(R.id.myselfImageList)
                )
            )
            if (!FormatUtils.isBlank(data.unKnownMedia)) {
                bindUnknownMedia(data)
            } else {
                mItemView.findViewById<View>(R.id.myselfUnknownList).visibility = View.GONE
            }
        } else {
            LogUtils.w(data)
            // For friend messages the unknown-media list is bound before the holders are switched;
            // bindUnknownMedia picks the friend list from data.isMySelf.
            if (!FormatUtils.isBlank(data.unKnownMedia)) {
                bindUnknownMedia(data)
            } else {
                mItemView.findViewById<View>(R.id.friendUnknownList).visibility = View.GONE
            }
            mItemView.findViewById<LinearLayout>(R.id.myselfHolder).visibility = View.GONE
            mItemView.findViewById<LinearLayout>(R.id.friendHolder).visibility = View.VISIBLE

            // Friend images always come from the remote field and all start square.
            if (!FormatUtils.isBlank(data.media)) {
                mItemView.findViewById<LinearLayout>(R.id.friendImageList).visibility =
                    View.VISIBLE
                // Rebuilt from scratch on each bind; "a,b" gives two square views.
                mItemView.findViewById<LinearLayout>(R.id.friendImageList).removeAllViews()
                val media = data.media.split(",")
                for (imagePath in media) {
                    mItemView.findViewById<LinearLayout>(R.id.friendImageList)
                        .addView(createDefaultImageView(imagePath))
                }
                mItemView.findViewById<OperationHolder>(R.id.friend).setImageStyle()
            } else {
                mItemView.findViewById<LinearLayout>(R.id.friendImageList).visibility = View.GONE
                mItemView.findViewById<OperationHolder>(R.id.friend).setNoImageStyle()
            }

            if (!FormatUtils.isBlank(data.voice)) {
                val layout = mItemView.findViewById<LinearLayout>(R.id.friendVoiceList)
                bindVoiceList(layout, position, data, currentVoicePath, progressMap, false)
            } else {
                mItemView.findViewById<View>(R.id.friendVoiceList).visibility = View.GONE
            }

            mItemView.findViewById<TextView>(R.id.friendText).setOnLongClickListener(null)
            mItemView.findViewById<TextView>(R.id.friendText).isLongClickable = false
            // System messages show only the notice label followed by ": ", whatever their content.
            if (data.isFromSystem) {
                mItemView.findViewById<TextView>(R.id.friendText).visibility = View.VISIBLE
                mItemView.findViewById<TextView>(R.id.friendText).text =
                    ResourceHelper.getString(R.string.notice) + ": "
            } else if (FormatUtils.isBlank(data.content)) {
                mItemView.findViewById<View>(R.id.friendText).visibility = View.GONE
            } else {
                mItemView.findViewById<View>(R.id.friendText).visibility = View.VISIBLE
                mItemView.findViewById<TextView>(R.id.friendText).text = data.content

                // A highlight takes precedence over URL detection. If highlightText is not found
                // in the content the span is skipped, but the text is still set as a
                // SpannableString with the link movement method.
                if (!TextUtils.isEmpty(data.highlightText)) {
                    val spannableString = SpannableString(data.content)
                    // For example, content "Open profile now" with highlightText "profile" gives a
                    // span from 5 to 12.
                    val start = data.content.indexOf(data.highlightText)
                    if (start != -1) {
                        val linkText = ResourceHelper.getColor(R.color.linkText)
                        spannableString.setSpan(
                            HighlightSpan(data, linkText),
                            start,
                            start + data.highlightText.length,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    }
                    mItemView.findViewById<TextView>(R.id.friendText).text = spannableString
                    mItemView.findViewById<TextView>(R.id.friendText).movementMethod =
                        CustomLinkMovementMethod.obtain()
                } else {
                    // Follows the same first-match URL rule as the own-message branch, but uses
                    // the linkText colour.
                    val matcher = Patterns.WEB_URL.matcher(data.content)
                    if (matcher.find()) {
                        val link = matcher.group(0)
                        if (null != link) {
                            if (link.uppercase(Locale.ROOT).startsWith("HTTP") ||
                                link.uppercase(Locale.ROOT).startsWith("WWW")
                            ) {
                                val spannableString = SpannableString(data.content)
                                val start = data.content.indexOf(link)
                                val linkText = ResourceHelper.getColor(R.color.linkText)
                                spannableString.setSpan(
                                    LinkSpan(link, linkText),
                                    start,
                                    start + link.length,
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                                )
                                mItemView.findViewById<TextView>(R.id.friendText).text =
                                    spannableString
                                mItemView.findViewById<TextView>(R.id.friendText).movementMethod =
                                    CustomLinkMovementMethod.obtain()
                                mItemView.findViewById<TextView>(R.id.friendText)
                                    .setOnLongClickListener {
                                        showMessageMenu(
                                            data,
                                            this.position,
                                            this.listener,
                                            mItemView.findViewById<OperationHolder>(R.id.friend),
                                            mItemView.findViewById<LinearLayout>(R.id.friendImageList)
                                        )
                                    }
                            } else {
                                mItemView.findViewById<TextView>(R.id.friendText).text = data.content
                                mItemView.findViewById<TextView>(R.id.friendText).movementMethod =
                                    null
                            }
                        }
                    } else {
                        mItemView.findViewById<TextView>(R.id.friendText).text = data.content
                        mItemView.findViewById<TextView>(R.id.friendText).movementMethod = null
                    }
                }
            }

            mItemView.findViewById<OperationHolder>(R.id.friend)
                .setBackgroundResource(R.drawable.bg_message_friend)
            mItemView.findViewById<TextView>(R.id.friendTime).text =
                FormatUtils.formatRelativeDate(data.timeStamp)
            // Only messages without voice get the click and long-click listeners here; for voice
            // messages, VoiceDownloadCallback sets the friend bubble's long click once a clip has
            // downloaded.
            if (FormatUtils.isBlank(data.voice)) {
                mItemView.findViewById<OperationHolder>(R.id.friend)
                    .setOnClickListener(MessageClickListener(data, this.listener))
                mItemView.findViewById<OperationHolder>(R.id.friend)
                    .setOnLongClickListener(
                        MessageLongClickListener(
                            data,
                            this.position,
                            this.listener,
                            mItemView.findViewById<LinearLayout>(R.id.friendImageList)
                        )
                    )
            }
        }
    }

    /**
     * Captures the position and listener at bind time. The image list decides whether a copy-image
     * item is offered.
     */
    inner class MessageLongClickListener(
        private val data: MessageVO,
        private val position: Int,
        private val listener: DeviceActionListener<MessageVO>?,
        private val friendImageList: LinearLayout
    ) : View.OnLongClickListener {
        override fun onLongClick(v: View): Boolean {
            return showMessageMenu(data, position, listener, v, friendImageList)
        }
    }

    /**
     * Builds the bubble popup: copy image when there is no text but images are shown, copy text
     * when there is text, and always delete. Returns true only for an OperationHolder, which
     * consumes the long click.
     */
    fun showMessageMenu(
        data: MessageVO,
        position: Int,
        listener: DeviceActionListener<MessageVO>?,
        v: View,
        friendImageList: LinearLayout
    ): Boolean {
        LogUtils.w(data)
        if (v is OperationHolder) {
            val location = IntArray(2)
            location[1] = 0
            location[0] = location[1]
            v.getLocationInWindow(location)
            LogUtils.w(
                intArrayOf(
                    location[0],
                    location[1],
                    location[0] + v.getMeasuredWidth(),
                    location[1] + v.getMeasuredHeight(),
                    v.touchX,
                    v.touchY
                )
            )

            val builder = PopupMenuBuilder(activity)
                .setLocation(
                    intArrayOf(
                        location[0],
                        location[1],
                        location[0] + v.getMeasuredWidth(),
                        location[1] + v.getMeasuredHeight(),
                        v.touchX,
                        v.touchY
                    )
                )
            // With blank content and an empty image list, neither copy item is added and only
            // delete remains.
            if (FormatUtils.isBlank(data.content) && friendImageList.childCount > 0) {
                builder.addItem(ListItem(R.string.copy_image, SaveImageListener(friendImageList, data, this)))
            } else if (!FormatUtils.isBlank(data.content)) {
                builder.addItem(ListItem(R.string.copy_text, CopyTextListener(data)))
            }

            // Delete goes through ItemActionListener, which calls onItemRemoved only when a
            // listener exists.
            builder.addItem(ListItem(R.string._delete, ItemActionListener(listener, position, data), true))
            builder.create().show()
            return true
        }
        return false
    }

    /**
     * The click is chosen by data.highlightTarget: "profile" calls onClear on the holder's current
     * listener, "numberManage" opens ManagerNumberActivity, and any other value does nothing.
     */
    inner class HighlightSpan(private val mData: MessageVO, private val linkText: Int) :
        ClickableSpan() {
        override fun onClick(widget: View) {
            LogUtils.w(mData)
            if ("profile" == mData.highlightTarget) {
                this@MessageViewHolder.listener?.onClear()
            } else if ("numberManage" == mData.highlightTarget) {
                ManagerNumberActivity.launch(activity)
            }
        }

        /**
         * Draws the highlighted range in the given colour and underlined, on top of the default
         * link styling.
         */
        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)

            ds.color = linkText
            ds.isUnderlineText = true
        }

    }

    /**
     * Opens the matched URL in an external app picked through a chooser.
     */
    inner class LinkSpan(private val url: String, private val linkText: Int) : ClickableSpan() {
        override fun onClick(widget: View) {
            val intent = Intent()
            intent.action = Intent.ACTION_VIEW
            var uri = url
            //HTTP://
            if (!uri.uppercase(Locale.ROOT).startsWith("HTTP")) {
                if (!uri.uppercase(Locale.ROOT).startsWith("HTTPS")) {
                    uri = "http://$uri"
                }
            }

            //统一为小写
            if (uri.uppercase(Locale.ROOT).startsWith("HTTPS")) {
                uri = "https://" + uri.substring("HTTPS://".length)
            } else if (uri.uppercase(Locale.ROOT).startsWith("HTTP")) {
                uri = "http://" + uri.substring("HTTP://".length)
            }

            intent.data = Uri.parse(uri)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // The chooser is started only when some activity can handle the intent; otherwise the
            // click does nothing.
            if (intent.resolveActivity(activity.packageManager) != null) {
                activity.startActivity(Intent.createChooser(intent, ""))
            }
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)

            ds.color = linkText
            ds.isUnderlineText = true
        }
    }

    /**
     * Called from VoiceDownloadCallback with the downloaded local file. It registers the row for
     * onTick and onStop, reads the clip length, and wires the seek bar and play button to the
     * listener.
     */
    internal fun setupVoicePlayer(
        view: View,
        path: String,
        currentVoicePath: String,
        progressMap: HashMap<String, Int>
    ) {
        val seekBar = view.findViewById<SeekBar>(R.id.seek)
        val splayBtn = view.findViewById<MyTextView>(R.id.splay)
        // Applies the default play-state styling first; the playing or paused branch below
        // overrides it.
        splayBtn.setDrawablePaddingLeft(ResourceHelper.getDimensionPixelSize(R.dimen.player_drawble_padding))
        splayBtn.visibility = View.VISIBLE
        splayBtn.setDrawableTint(ResourceHelper.getColor(R.color.text_speech))
        // The row is registered before the player is prepared, so it stays reachable by path even
        // when reading the clip fails below.
        voiceViews[path] = view
        // The player only measures the duration and is released straight after; playback itself is
        // left to the listener.
        val mediaPlayer = MediaPlayer()
        try {
            mediaPlayer.setDataSource(path)
            mediaPlayer.prepare()
        } catch (e: Exception) {
            LogUtils.w(e)
            mediaPlayer.release()
            return
        }
        val start = view.findViewById<TextView>(R.id.start)
        val end = view.findViewById<TextView>(R.id.end)
        // The seek bar works in whole seconds, rounded up: a 2500 ms clip gives max 3, and onTick
        // moves it one step per call.
        val seconds = ceil(mediaPlayer.duration / 1000.0).toInt()
        mediaPlayer.release()
        seekBar.max = seconds
        start.text = "00:00"
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // Every change, including those made from onTick, updates the elapsed label; only user
            // drags are sent on as onSeek.
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    listener?.onSeek(path, progress)
                }
                start.text = FormatUtils.formatTimeHms(progress * 1000L)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }
        })
        end.text = FormatUtils.formatTimeHms(seconds * 1000L)

        // The clip that is playing shows pause. Clicking it stores the current seek position in
        // progressMap before asking the listener to stop.
        if ((path == currentVoicePath)) {
            seekBar.progress = progressMap[path] ?: 0
            splayBtn.setDrawable(R.drawable.ic_pause)
            splayBtn.setDrawableTint(ResourceHelper.getColor(R.color.toolbar))
            splayBtn.setDrawablePaddingLeft(0f)
            splayBtn.setOnClickListener {
                progressMap[path] = seekBar.progress
                listener?.onPlayToggle(path, false, position)
            }
        } else {
            // A clip with saved progress gets its seek bar restored, and the listener is told the
            // same position through onSeek. Clicking play asks the listener to start the clip.
            if (progressMap.containsKey(path)) {
                seekBar.progress = progressMap[path] ?: 0
                listener?.onSeek(path, progressMap[path] ?: 0)
            } else {
                seekBar.progress = 0
            }
            splayBtn.setDrawable(R.drawable.ic_play)
            splayBtn.setDrawableTint(ResourceHelper.getColor(R.color.toolbar))
            splayBtn.setDrawablePaddingLeft(ResourceHelper.getDimensionPixelSize(R.dimen.player_drawble_padding))
            splayBtn.setOnClickListener { listener?.onPlayToggle(path, true, position) }
        }
    }

    /**
     * Forwards a click on the bubble to onPickMedia with the bound message.
     */
    inner class MessageClickListener(
        private val data: MessageVO,
        private val listener: MessageAdapter.PlaybackListener?
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            listener?.onPickMedia(data)
        }
    }

    /**
     * Adds one row per comma-separated entry of unKnownMedia, in the own or friend list according
     * to data.isMySelf. The list is cleared first, so binding again does not duplicate rows.
     */
    private fun bindUnknownMedia(data: MessageVO) {
        val listView = if (data.isMySelf) {
            mItemView.findViewById<LinearLayout>(R.id.myselfUnknownList)
        } else {
            mItemView.findViewById<LinearLayout>(R.id.friendUnknownList)
        }
        listView.removeAllViews()
        listView.visibility = View.VISIBLE
        val list = data.unKnownMedia.split(",").toTypedArray()
        for (value in list) {
            val view =
                LayoutInflater.from(activity).inflate(if (data.isMySelf) R.layout.unknown_media_myself else R.layout.unknown_media_friend, null)
            val textView = view.findViewById<OperationHolder>(R.id.text)
            textView.setText(value)
            listView.addView(view, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            // A click opens the entry with AppUtils.openMedia; a long click offers a copy menu for
            // the entry text through showMediaMenu.
            textView.setOnClickListener { AppUtils.openMedia(activity, value) }
            textView.setLongClickListener { v -> showMediaMenu(value, v) }
        }
    }

    /**
     * Each comma-separated entry of data.voice becomes one audio row, but only when it contains a
     * WEB_URL match; entries without a match are skipped.
     */
    private fun bindVoiceList(
        layout: LinearLayout, position: Int, data: MessageVO,
        currentVoicePath: String,
        progressMap: HashMap<String, Int>,
        isSelf: Boolean
    ) {
        layout.removeAllViews()
        layout.visibility = View.VISIBLE
        val voiceList = data.voice.split(",").toTypedArray()
        for (value in voiceList) {
            val matcher = Patterns.WEB_URL.matcher(value)
            if (matcher.find()) {
                val link = matcher.group(0)
                if (null != link) {
                    //解析语音
                    var voicePath = link
                    // The playable path is the part of the match before the separator string,
                    // while the full match is what is looked up in data.speech.
                    if (link.contains("<->:#@#@#:<->")) {
                        val voicePieces = link.split("<->:#@#@#:<->").toTypedArray()
                        voicePath = voicePieces[0]
                    }
                    var speech = ""
                    // data.speech holds records split by one separator string. The first record
                    // containing the link is split by the field separator, and its second field is
                    // taken as the speech text.
                    if (data.speech.contains(link)) {
                        val speechPieces = data.speech.split("<->:#@#@^@#@#:<->").toTypedArray()
                        speech = speechPieces.firstOrNull { matches ->
                            matches.contains(link)
                        }?.split("<->:#@#@#:<->")?.get(1) ?: ""
                    }
                    // Each row is inflated with no parent and then given full width and
                    // wrap-content height.
                    val view =
                        LayoutInflater.from(activity).inflate(R.layout.audio_message, null)
                    view.layoutParams =
                        LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        )
                    layout.addView(view)

                    // The load indicator stays visible until
                    // VoiceDownloadCallback.onDownloadSuccess hides it, so a failed download
                    // leaves it showing.
                    view.findViewById<AVLoadingIndicatorView>(R.id.load)
                        .visibility = View.VISIBLE
                    view.findViewById<AVLoadingIndicatorView>(R.id.load).show()

                    // Speech has three states: a marker value shows a loading indicator, text
                    // starting with "#Error-Notice#" shows the rest as a notice with the direction
                    // icon, and any other text is shown with the speech tip. Blank speech hides
                    // the text area.
                    if (!FormatUtils.isBlank(speech)) {
                        view.findViewById<RelativeLayout>(R.id.textHolder).visibility =
                            View.VISIBLE
                        if (speech == "com.mirelor->loadingSpeech") {
                            view.findViewById<TextView>(R.id.voiceContent).visibility = View.GONE
                            view.findViewById<SuperTextView>(R.id.notice).visibility = View.GONE
                            view.findViewById<AVLoadingIndicatorView>(R.id.loadingText).visibility = View.VISIBLE
                            view.findViewById<AVLoadingIndicatorView>(R.id.loadingText).show()
                        } else if (speech.startsWith("#Error-Notice#")) {
                            view.findViewById<TextView>(R.id.voiceContent).visibility = View.GONE
                            view.findViewById<AVLoadingIndicatorView>(R.id.loadingText).visibility = View.GONE

                            view.findViewById<SuperTextView>(R.id.notice).setDrawable(R.drawable.ic_direction)
                            view.findViewById<SuperTextView>(R.id.notice).setTextSize(
                                TypedValue.COMPLEX_UNIT_PX, ResourceHelper.getDimensionPixelSize(R.dimen.player_ic_notice_error_size).toFloat()
                            )
                            view.findViewById<SuperTextView>(R.id.notice).text =
                                speech.substring("#Error-Notice#".length)
                        } else {
                            view.findViewById<TextView>(R.id.voiceContent).visibility = View.VISIBLE
                            view.findViewById<TextView>(R.id.voiceContent).text = speech
                            view.findViewById<AVLoadingIndicatorView>(R.id.loadingText).visibility = View.GONE

                            view.findViewById<SuperTextView>(R.id.notice).setDrawable(R.drawable.ic_notice)
                            view.findViewById<SuperTextView>(R.id.notice).setTextSize(
                                TypedValue.COMPLEX_UNIT_PX, ResourceHelper.getDimensionPixelSize(R.dimen.player_ic_notice_size).toFloat()
                            )
                            view.findViewById<SuperTextView>(R.id.notice).text =
                                ResourceHelper.getString(R.string.voice_speech_tip)
                        }
                    } else {
                        view.findViewById<RelativeLayout>(R.id.textHolder).visibility =
                            View.GONE
                    }

                    // The second argument is the decimal hashCode of voicePath joined with the
                    // message timestamp, so the same URL in messages with different timestamps
                    // gives different values. Each row gets its own callback holding the row view
                    // and this bind's state.
                    DownloadManager.getTask(activity).download(
                        CacheStrategy.defaultStrategy(),
                        (voicePath + data.timeStamp).hashCode().toString(),
                        voicePath,
                        VoiceDownloadCallback(
                            view, this, currentVoicePath,
                            progressMap, position, data, voicePath
                        )
                    )
                }
            }
        }
    }

    /**
     * Moves the clip's seek bar one step per call, animated on Android N and later. At the end it
     * resets the listener's seek to 0 and reports playback stopped for this position.
     */
    override fun onTick(path: String) {
        val view = voiceViews[path]
        if (null != view) {
            val seekBar = view.findViewById<SeekBar>(R.id.seek)
            // For example, with max 3 the progress goes 1, 2, 3, and the next tick after 3 resets
            // and stops.
            if (seekBar.max > seekBar.progress) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    seekBar.setProgress(seekBar.progress + 1, true)
                } else {
                    seekBar.progress = seekBar.progress + 1
                }
            } else {
                listener?.onSeek(path, 0)
                listener?.onPlayToggle("", false, position)
            }
        }
    }

    companion object {
        fun create(activity: BaseActivity): MessageViewHolder {
            // Inflated with no parent, so the root's layout parameters from the layout file are
            // not applied and are left to the list.
            val view = LayoutInflater.from(activity).inflate(R.layout.message, null)
            return MessageViewHolder(activity, view)
        }
    }
}
