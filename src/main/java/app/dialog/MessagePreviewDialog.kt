package app.dialog

import android.app.Dialog
import androidx.viewpager.widget.ViewPager
import com.mirelor.base.BaseActivity
import com.mirelor.greendao.entry.MessageVO

/**
 * Full-screen preview of every picture in the chat's messages (each message's media is a
 * comma-separated list), opened on the tapped one; a tap on a picture closes it.
 */
class MessagePreviewDialog(
    private val activity: BaseActivity,
    private val media: String,
    private val messages: List<MessageVO>
) {
    fun createDialog(): Dialog {
        val dialog = Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        val paths = messages.flatMap { it.media.orEmpty().split(",") }.filter { it.isNotBlank() }
        val pager = ViewPager(activity)
        pager.adapter = ImagePagerAdapter(paths) { dialog.dismiss() }
        pager.currentItem = paths.indexOf(media).coerceAtLeast(0)
        dialog.setContentView(pager)
        return dialog
    }
}
