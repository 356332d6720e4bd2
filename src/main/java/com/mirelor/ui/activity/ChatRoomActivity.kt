/*
 * Opened through newIntent or openChatRoom. These pack the numbers and flags into extras under the
 * keys that createPresenter reads back, with "" and false as defaults. The activity is the
 * ChatRoomPresenter's MessageView. initViews registers it with EventBus and the presenter's
 * receiver, then loads the room info and the first page. The presenter's callbacks either reload
 * page 0 or push messages into the MessageAdapter. The adapter's listener forwards clears, speech
 * requests and removals back to the presenter. onDestroy undoes the registrations and releases the
 * adapter.
 */
package com.mirelor.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.view.MessageView
import com.coorchice.library.SuperTextView
import com.mirelor.R
import com.mirelor.been.ImageMediaVO
import com.mirelor.been.ProfileVO
import com.mirelor.been.SpeechToTextVO
import com.mirelor.been.ZipVO
import com.mirelor.base.BaseMvpActivity
import com.mirelor.greendao.entry.MessageVO
import com.mirelor.init.PingMeApplication
import com.mirelor.mvpframework.presenter.ChatRoomPresenter
import com.mirelor.ui.adapter.MessageAdapter
import com.mirelor.utils.NotificationHelper2
import com.mirelor.widget.WrapContentLinearLayoutManager
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * One conversation between an own number and another: its messages (newest at the bottom), a
 * text box that sends an SMS or a free message, and a photo button that sends an MMS.
 */
class ChatRoomActivity : BaseMvpActivity<ChatRoomPresenter>(), MessageView {
    companion object {
        fun newIntent(fromNumber: String, fromTelCode: String, otherFullNumber: String, toNumber: String, toTelCode: String,
                      ownFullNumber: String, isFree: Boolean, isTeam: Boolean): Intent {
            val bundle = Bundle()
            // These keys are plain strings shared with createPresenter and initViews. If one is
            // renamed only here, its read falls back to the default.
            bundle.putString("-FROM_NUMBER-", fromNumber)
            bundle.putString("-FROM_TEL_CODE-", fromTelCode)
            bundle.putString("-OTHER_FULL_NUMBER-", otherFullNumber)
            bundle.putString("-TO_NUMBER-", toNumber)
            bundle.putString("-TO_TEL_CODE-", toTelCode)
            bundle.putString("-OWN_FULL_NUMBER-", ownFullNumber)
            bundle.putBoolean("-FREE-", isFree)
            bundle.putBoolean("-TEAM-", isTeam)
            return Intent(PingMeApplication.mApp, ChatRoomActivity::class.java).putExtras(bundle)
        }

        fun openChatRoom(activity: Activity, fromNumber: String, fromTelCode: String, otherFullNumber: String, toNumber: String,
                         toTelCode: String, ownFullNumber: String, isFree: Boolean, isTeam: Boolean) {
            activity.startActivity(newIntent(fromNumber, fromTelCode, otherFullNumber, toNumber, toTelCode, ownFullNumber, isFree, isTeam))
        }
    }

    private val adapter: MessageAdapter = MessageAdapter(this, object : MessageAdapter.MessageListener {
        override fun onClear() {
            presenter?.showProfile()
        }

        override fun onSpeechUpdate(url: String, language: String, adapterPosition: Int) {
            presenter?.speechToText(url, language, adapterPosition)
        }

        override fun onItemRemoved(index: Int, item: MessageVO) {
            // The adapter's current item count is passed with the removed item, and the next call
            // deletes the message itself.
            presenter?.deleteChatRoomHistoryItem(adapter.itemCount, item)
            presenter?.deleteMessage(item)
        }
    })

    override fun getLayoutId() = R.layout.activity_chat_room

    override fun requiresBundle() = true

    override fun createPresenter(): ChatRoomPresenter {
        val args = getBundleArgs()
        // The argument order differs from newIntent, with the tel code before the number here, so
        // the two are linked only by the keys.
        return ChatRoomPresenter(this, args.getString("-FROM_TEL_CODE-", ""), args.getString("-FROM_NUMBER-", ""),
            args.getString("-OTHER_FULL_NUMBER-", ""), args.getString("-TO_TEL_CODE-", ""), args.getString("-TO_NUMBER-", ""),
            args.getString("-OWN_FULL_NUMBER-", ""), args.getBoolean("-FREE-", false), args.getBoolean("-TEAM-", false))
            .apply { attachView(this@ChatRoomActivity) }
    }

    override fun initViews() {
        super.initViews()
        findViewById<SuperTextView>(R.id.title_text).text = getBundleArgs().getString("-OTHER_FULL_NUMBER-", "")
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        // Position 0 is the newest message, drawn at the bottom next to the text box.
        recyclerView.layoutManager = WrapContentLinearLayoutManager(this).apply { reverseLayout = true }
        recyclerView.adapter = adapter
        // Paired with the unregister in onDestroy.
        EventBus.getDefault().register(this)
        presenter?.registerReceiver()
        // initChatRoomInfo answers through showZip, which then calls loadDialogList.
        presenter?.initChatRoomInfo()
        // Page 0 is loaded with false here and again in showMessagePage. Pushed messages and
        // setRefreshing2 load it with true.
        presenter?.loadMessages(0, false)
    }

    override fun bindClickListeners() {
        super.bindClickListeners()
        findViewById<SuperTextView>(R.id.sendMessage).setOnClickListener {
            val text = findViewById<EditText>(R.id.text)
            // The presenter sends nothing for a blank text, and the box keeps what was typed.
            if (text.text.toString().isNotBlank()) {
                // The text is trimmed before it is sent, and the box is cleared only after a
                // non-blank send.
                presenter?.sendMessage(text.text.toString().trim())
                text.setText("")
            }
        }
        findViewById<TextView>(R.id.selectPhoto).setOnClickListener {
            // The picker is told whether this is a push room. A null presenter counts as false.
            SelectPhotoActivity.launch(this, presenter?.isPushRoom() == true)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request 254 with result 263 and non-null data is handled. Each returned photo is
        // sent on its own, in list order.
        if (requestCode == 254 && resultCode == 263 && data != null) {
            data.extras?.getParcelableArrayList<ImageMediaVO>("photos")?.forEach { presenter?.sendImage(it) }
        }
    }

    override fun onDestroy() {
        adapter.release()
        // This unregister pairs with the register in initViews. The presenter's receiver is
        // removed before super.onDestroy.
        EventBus.getDefault().unregister(this)
        presenter?.unregisterReceiverSafely()
        super.onDestroy()
    }

    /** A pushed message: one of this room is read in with the first page, one of another room is notified. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun notifyNewMessageEvent(event: MessageVO) {
        if (event.roomId == presenter?.roomId()) presenter?.loadMessages(0, true)
        else NotificationHelper2.showMessageNotification(event)
    }

    override fun showZip(vo: ZipVO, refresh: Boolean, loadMore: Boolean) {
        // The room's months are known now, so the server's messages can be fetched.
        presenter?.loadDialogList()
    }

    override fun showMessagePage(b: Boolean, data: List<MessageVO>) {
        // The page that arrived is ignored, and page 0 is read again with false.
        presenter?.loadMessages(0, false)
    }

    override fun setRefreshing2(b: Boolean) {
        // A message was stored (true) or its sending ended (false): the first page is read again.
        presenter?.loadMessages(0, true)
    }

    override fun appendMessages(data: List<MessageVO>) {
        // appendMessages and showMessage always add to the list. Only showMessagesAt with i == 0
        // replaces the list.
        adapter.addMessages(data.toMutableList())
    }

    override fun showMessagesAt(data: List<MessageVO>, i: Int) {
        if (i == 0) adapter.setMessages(data.toMutableList()) else adapter.addMessages(data.toMutableList())
    }

    override fun showMessage(vo: MessageVO) {
        adapter.addMessages(mutableListOf(vo))
    }

    override fun showSpeechText(vo: SpeechToTextVO, position: Int) {
        adapter.updateSpeechText(vo.text, vo.url, position)
    }

    override fun showProfile(vo: ProfileVO) {
        // The profile data is not used, and the profile update screen is opened instead.
        UpdateYourProfileActivity.start(this)
    }
}
