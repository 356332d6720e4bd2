package com.mirelor.ui.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.view.Choreographer
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.LogUtils
import com.mirelor.R
import com.mirelor.base.BaseActivity
import com.mirelor.base.BaseMvpActivity
import com.mirelor.been.AccountInfo
import com.mirelor.been.CountryInfo
import com.mirelor.been.ImageMediaVO
import com.mirelor.been.ProfileVO
import com.mirelor.been.SpeechToTextVO
import com.mirelor.greendao.entry.MessageVO
import com.mirelor.init.PingMeApplication
import com.mirelor.mvpframework.presenter.SendMessagePresenter
import com.mirelor.ui.adapter.MessageAdapter
import com.mirelor.ui.adapter.RippleRevealAdjuster
import com.mirelor.utils.AppUtils
import com.mirelor.utils.KeyboardHeightWatcher
import com.mirelor.utils.NotificationHelper2
import com.mirelor.utils.ResourceHelper
import com.mirelor.utils.FormatUtils as StringUtils
import com.mirelor.widget.ActionPopupWindow
import com.mirelor.widget.OnItemClickListener2
import com.mirelor.widget.SelectPhonePopup
import com.mirelor.widget.SimpleTextWatcher
import com.mirelor.widget.WrapContentLinearLayoutManager
import app.view.ProfileView as SendMessageView
import app.dialog.MessageDialogBuilder as AlertDialogBuilder
import app.event.AfterChatRoomEvent
import kotlinx.android.synthetic.main.activity_send_message.*
import logging.Logger
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import com.mirelor.utils.FormatUtils as StringUtils2

/**
 * The screen has two text fields: edit holds the recipient number and text holds the message body.
 * Most presenter calls take the trimmed recipient as the key for the chat history.
 */
@SuppressLint("SetTextI18n")
class  SendMessageActivity : BaseMvpActivity<SendMessagePresenter>(),SendMessageView {
    companion object Launcher {
        /**
         * When to is null, a null string is stored, getString("-TO-") returns null and onPostInit
         * leaves the recipient field unchanged.
         */
        fun start(activity: Activity,free: Boolean,to: String? = null) {
            val intent= Intent(activity,SendMessageActivity::class.java)
            val bundle= Bundle()
            bundle.putBoolean("-FREE_TAG-",free)
            bundle.putString("-TO-",to)
            intent.putExtras(bundle)
            // The request code 254 is matched in onActivityResult, "-FREE_TAG-" is read back in
            // createPresenter and "-TO-", the recipient if one is given, in onPostInit.
            activity.startActivityForResult(intent, 254)
        }
    }
    /**
     * Both flags are read once, when the activity object is constructed, so later changes to the
     * cached handshake values are not seen by this screen.
     */
    private val enableContacts=PingMeApplication.mApp.cacheDaoManager.handShaking.enableContacts
    private val enablePhoneContacts=PingMeApplication.mApp.cacheDaoManager.handShaking.enablePhoneContacts

    /**
     * The adapter callbacks call getPresenterOf only when they fire, so building the adapter
     * before the presenter exists is fine.
     */
    private val adapter=MessageAdapter( this, object :MessageAdapter.MessageListener{
        override fun onClear() {
            getPresenterOf()?.loadProfile()
        }

        override fun onSpeechUpdate(url: String, language: String, position: Int) {
            getPresenterOf()?.speechToText(url,language,position)
        }

        override fun onItemRemoved(position: Int, vo: MessageVO) {
            removeMessage(vo)
        }

    }) //消息

    /**
     * Assigned in initViews with reverseLayout on, so item 0 sits at the bottom; showMessages
     * scrolls to position 0 for that reason.
     */
    private lateinit var linearLayoutManager:WrapContentLinearLayoutManager

    override fun getLayoutId()= R.layout.activity_send_message

    override fun requiresBundle()=true

    override fun getKeyboardHideMode()=BaseActivity.KeyboardHideMode.Above

    /**
     * Returns the nullable presenter, and every caller uses ?. on it, so calls made while no
     * presenter is set do nothing.
     */
    private fun getPresenterOf():SendMessagePresenter?{
        return presenter
    }

    override fun createPresenter(): SendMessagePresenter {
        // The free flag defaults to false when the launching bundle lacks "-FREE_TAG-".
        val presenter= SendMessagePresenter(this,getBundleArgs().getBoolean("-FREE_TAG-",false))
        presenter.attachView(this)
        return presenter
    }


    /**
     * Errors are only logged; nothing is shown to the user.
     */
    override fun onErrorMessage(throwable: Throwable, errorCode: Int, message: String) {
        Logger.e(throwable)
    }

    override fun initViews() {
        super.initViews()
        // Registration with EventBus and the presenter receiver is undone in onDestroy by
        // unregister and unregisterReceiver2.
        EventBus.getDefault().register(this)
        getPresenterOf()?.registerReceiver()
        getTitleBar()?.text= ResourceHelper.getString(R.string.send_message_activity_title)
        title_text.visibility= View.VISIBLE
        contact.addAdjuster(RippleRevealAdjuster(R.color.orange))
        linearLayoutManager= WrapContentLinearLayoutManager(this).apply { reverseLayout = true }
        recyclerView.layoutManager=linearLayoutManager
        recyclerView.setHasFixedSize(true)
        recyclerView.adapter=adapter
        contact.setDrawable(ResourceHelper.getDrawable(R.drawable.ic_action_content_group))
        val callPin=PingMeApplication.mApp.userSessionManager.queryUser().callpin
        LogUtils.t("enablePhoneContacts $enablePhoneContacts ,callPin $callPin")
        // Either contacts flag is enough, but the user must also have a non-empty call pin. For
        // example, enablePhoneContacts true with callPin "" hides the button. INVISIBLE keeps its
        // layout space.
        if((enableContacts|| enablePhoneContacts) && StringUtils2.isNotEmpty(callPin)){
            contact.visibility= View.VISIBLE
        }else{
            contact.visibility= View.INVISIBLE
        }
    }

    override fun onPostInit() {
        // In free mode the recipient field is disabled, so the recipient can only come back from
        // the contact list opened through contactHolder.
        if (getPresenterOf()?.getFreeMode() == true){
            title_text.text = ResourceHelper.getString(R.string.tab_main_free)
            edit.setHint(R.string.text_no_free_messages)
            edit.isFocusable=false
            edit.isEnabled=false
            sendMessage.setDrawable(R.drawable.ic_action_location_place)
            if (getPresenterOf()?.getFreeMode() == true){
                contactHolder.setOnClickListener {
                    ContactListActivity.start(this,true,hostNumber.text.toString().replace("+",""))
                }
            }
        }else{
            title_text.text = ResourceHelper.getString(R.string.tab_main_sms)
            // The recipient hint depends on whether phone contacts are enabled.
            if (enablePhoneContacts){
                edit.setHint(R.string.real_number)
            }else{
                edit.setHint(R.string.to_hint)
            }

            sendMessage.setDrawable(R.drawable.ic_action_location_place)
        }
        // Setting the recipient text fires any TextWatcher already attached to edit, which reloads
        // that chat's history.
        getBundleArgs().getString("-TO-")?.let { edit.setText(it) }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)//主线程接收
    fun notifyNewMessageEvent(event: MessageVO) {
        val key=event.roomId
        // The event's roomId is compared with the key built from the current recipient. A match
        // reloads this chat from start time 0, with updatedFromDatabase true. Messages for any
        // other room become a system notification instead.
        if (key== getPresenterOf()?.buildMessageKey(from = edit.text.toString().trim())){
            getPresenterOf()?.loadChatRoomHistory(edit.text.toString().trim(),0,true)
        }else{
            NotificationHelper2.showMessageNotification(event)
        }
    }

    private fun removeMessage(vo : MessageVO){
        // The adapter's item count is read before the message is deleted, and the history item is
        // removed before the message itself.
        getPresenterOf()?.deleteChatRoomHistoryItem(adapter.itemCount,vo,edit.text.toString().trim())
        getPresenterOf()?.deleteMessage(vo)
    }

    override fun bindClickListeners() {
        super.bindClickListeners()
        selectPhoto.setOnClickListener { v->
            if (StringUtils.isBlank(edit.text.toString())){
                AlertDialogBuilder(this)
                        .setIcon(R.drawable.ic_warning_black_24dp)
                        .setMessageRes(if  (getPresenterOf()?.getFreeMode() == true) R.string.no_free_messages else R.string.no_messages)
                        .setConfirmListener(null)
                        .create().show()
            }else{
                SelectPhotoActivity.launch(this,getPresenterOf()?.getFreeMode() == true)
            }
        }
        edit.addTextChangedListener(object : SimpleTextWatcher(){
            override fun afterTextChanged(s: Editable) {
                super.afterTextChanged(s)
                // Runs on every edit, so each keystroke reloads history for the partial number,
                // without the database-update flag.
                getPresenterOf()?.loadChatRoomHistory(s.toString().trim(),0,false)
            }
        })
        contact.setOnClickListener { v->
            ContactListActivity.start(this,getPresenterOf()?.getFreeMode() == true,hostNumber.text.toString().replace("+",""))
        }
        hostNumber.setOnClickListener { v->
            val listener= object : OnItemClickListener2<String> {
                override fun onItemClick(item: String) {
                    getPresenterOf()?.setHostPhone(item)
                }
            }
            // The popup gets the presenter's phone list and the current host phone; choosing an
            // item hands it to setHostPhone.
            val popup= SelectPhonePopup(this, listener, getPresenterOf()?.getPhoneList()!!, getPresenterOf()?.getHostPhone()!!)
            ActionPopupWindow.showPopup(popup)
        }
        sendMessage.setOnClickListener { v->
            val text= this.text.text.toString().trim()
            val where= edit.text.toString().trim()
            // The body is checked before the recipient, so when both are blank only the toast
            // appears.
            when {
                StringUtils.isBlank(text) -> {
                    //非空检查
                    AppUtils.showToast(R.string.text_message_is_required)
                }
                StringUtils.isBlank(where)-> {
                    //非空检查
                    AlertDialogBuilder(this)
                            .setIcon(R.drawable.ic_warning_black_24dp)
                            .setMessageRes(if  (getPresenterOf()?.getFreeMode() == true) R.string.no_free_messages else R.string.no_messages)
                            .setConfirmListener(null)
                            .create().show()
                }
                else -> {
                    getPresenterOf()?.sendMessage(where, text)
                    // Only the body is cleared after sending; the recipient stays, so the same
                    // chat remains open.
                    this@SendMessageActivity.text.setText("")
                }
            }
        }

        KeyboardHeightWatcher.attachWithListener(findViewById(android.R.id.content),object : KeyboardHeightWatcher.OnKeyboardListener {
            override fun onKeyboardShown() {

            }

            override fun onKeyboardHidden() {
                // Any views in hostList are dropped each time the keyboard closes.
                hostList.removeAllViews()
            }

        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode== 254){
            // Result 262 with data carries the chosen account. Its telCode becomes the country
            // code only in free mode and only when non-empty.
            if (resultCode == 262 && data!=null){
                val account=data.extras!!.getSerializable("&SELECT_NUMBER\$") as AccountInfo
                LogUtils.w(account)
                if (getPresenterOf()?.getFreeMode() == true && StringUtils2.isNotEmpty(account.telCode)){
                    getPresenterOf()?.setCountryCode(account.telCode)
                }
                getPresenterOf()?.showAccountPhone(account)
            }else if (resultCode == 263 && data!=null){
                // With no recipient, the returned photos are dropped without sending.
                if (StringUtils.isBlank(edit.text.toString())){
                    return
                }
                val photos=data.getExtras()!!.getParcelableArrayList<ImageMediaVO>("photos")!!
                val size=photos.size
                for (i in 0 until size) {
                    // Sends are spread over frames, 100 ms apart: with three photos, photo 0 goes
                    // at 0 ms, photo 1 at 100 ms and photo 2 at 200 ms. Each callback reads the
                    // recipient when it runs, not when it was scheduled.
                    Choreographer.getInstance().postFrameCallbackDelayed({
                        getPresenterOf()?.sendImage(edit.text.toString().trim(),photos[i])
                    },i*100L)
                }
            }else if (resultCode == 264){
                getPresenterOf()?.loadCountryInfo()
            } else if (resultCode == 262){
                finish()
            }
        }

    }

    override fun onBackPressed() {
        // Other subscribers are told the chat screen is being left before the activity finishes.
        EventBus.getDefault().post(AfterChatRoomEvent())
        super.onBackPressed()
    }

    override fun onDestroy() {
        // Teardown releases the adapter, drops the EventBus subscription and unregisters the
        // presenter receiver, all before super.onDestroy.
        adapter.release()
        EventBus.getDefault().unregister(this)
        getPresenterOf()?.unregisterReceiver2()
        super.onDestroy()
    }

    override fun setRefreshing(refresh: Boolean) {
        // The refresh flag is passed as updatedFromDatabase for the current recipient, starting
        // from time 0.
        getPresenterOf()?.loadChatRoomHistory(phone = edit.text.toString().trim(),startTime = 0,updatedFromDatabase = refresh)
    }

    override fun showMessages(result: MutableList<MessageVO>) {
        adapter.setMessages(result)
        // The scroll is posted so it runs after the RecyclerView has handled the new list.
        recyclerView.post {
            recyclerView.scrollToPosition(0)
        }
    }

    override fun showStatusText(number: String) {
        // Writing into the recipient field also triggers the history reload from the text watcher.
        edit.setText(number)
    }

    override fun showPhoneNumber(phone: String, tel: String, fromMenu: Boolean) {
        hostNumber.text="+$phone"
        // History is reloaded because the host number changed, even though the recipient did not.
        getPresenterOf()?.loadChatRoomHistory(edit.text.toString().trim(),0,false)
        telCode.text="+$tel"
        if (fromMenu){
            // The country code can be changed only when the number came from the menu; otherwise
            // any earlier click listener is removed.
            telCode.setOnClickListener { v ->
                SelectCountryActivity.launchWithCodes(this,ResourceHelper.getString(R.string.title_activity_select_country),getPresenterOf()!!.getSmsTelCodes())
            }
        }else{
            telCode.setOnClickListener(null)
        }
    }

    override fun showSpeechText(result: SpeechToTextVO, position: Int) {
        // The transcribed text and audio url replace the speech state of the item at that adapter
        // position.
        adapter.updateSpeechText(result.text, result.url, position)
    }

    override fun onResumeRefresh() {
        // Host phones are fetched again on every resume, so numbers added elsewhere appear.
        getPresenterOf()?.loadHostPhoneList()
    }

    override fun showCountry(result: CountryInfo) {
        telCode.text="+${result.telCode}"
    }

    override fun showMessage(message: MessageVO) {
        // A single new message is appended through the same list-based adapter call.
        adapter.addMessages(mutableListOf(message))
    }

    override fun showProfile(it: ProfileVO) {
        // Receiving a profile only logs it and opens the profile update screen.
        LogUtils.w(it)
        UpdateYourProfileActivity.start(this)
    }

}
