/*
 * Shows a list of SMS items that SmsPresenter fills through the SmsListView callbacks, plus a
 * popup menu for starting a new paid or free message. initViews creates the adapter and list, and
 * bindClickListeners wires the menu button, both menu entries and the search field. Whenever a
 * list is loaded, the search text decides between a full local load and searchSms. EventBus
 * registration happens once, in onResumeRefresh, and is undone in onDestroy. Its events reload the
 * list, remove items or react to login changes. The popup listHolder opens and closes with a scale
 * animation and also closes when a touch lands outside it.
 */
package com.mirelor.ui.activity

import android.animation.Animator
import android.animation.ValueAnimator
import android.text.Editable
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import com.coorchice.library.utils.LogUtils
import com.mirelor.R
import com.mirelor.base.BaseMvpActivity
import com.mirelor.been.SmsVO
import com.mirelor.init.PingMeApplication
import com.mirelor.mvpframework.presenter.SmsPresenter
import com.mirelor.ui.adapter.RippleRevealAdjuster
import com.mirelor.ui.adapter.SmsAdapter
import com.mirelor.utils.FormatUtils
import com.mirelor.utils.ResourceHelper
import com.mirelor.widget.EmptyAnimatorListener
import com.mirelor.widget.ItemListEditor
import com.mirelor.widget.ListItem
import com.mirelor.widget.MyRecyclerView
import com.mirelor.widget.MyTextView
import com.mirelor.widget.OperationHolder3
import com.mirelor.widget.RegisterPromptDialog
import com.mirelor.widget.SimpleTextWatcher
import com.mirelor.widget.ViewClickListener
import com.mirelor.widget.ViewTouchListener
import com.mirelor.widget.WrapContentLinearLayoutManager
import app.dialog.ListDialogBuilder
import app.view.SmsListView
import app.event.ReCheckEvent
import app.event.RegisterEvent
import app.event.TextEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MessageActivity : BaseMvpActivity<SmsPresenter>(), SmsListView, ViewTouchListener {

    lateinit var mLinearLayoutManager: WrapContentLinearLayoutManager
    /**
     * Assigned only in initViews, so presenter callbacks that arrive before that would hit an
     * uninitialized lateinit property.
     */
    lateinit var mAdapter: SmsAdapter

    companion object {}

    override fun showCount(count: Int) {
        // The presenter's count is passed straight to the adapter as the position to remove.
        mAdapter.removeSmsAt(count)
    }

    override fun showSmsList(result: List<SmsVO>, isFromFirstPage: Boolean) {
        // The first page replaces the current items, and later pages are appended after them.
        if (isFromFirstPage) mAdapter.clearSmsList()
        mAdapter.loadSmsList(result.toMutableList())
    }

    override fun onResumeRefresh() {
        super.onResumeRefresh()
        // The check keeps a repeated resume from registering a second time, which EventBus
        // rejects. It also keeps the touch listener from being added more than once.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
            addTouchListener(this)
        }
    }

    override fun showPage(page: Int) {
        TODO("Not yet implemented")
    }

    override fun showRefreshing(isRefreshing: Boolean) {
        if (isRefreshing) {
            // A true value means the list may be shown: the menu button is enabled and the list
            // loads. A non-blank search term wins over the full local load.
            findViewById<OperationHolder3>(R.id.sms).isEnabled = true
            if (FormatUtils.isBlank(findViewById<EditText>(R.id.search).text.toString())) {
                presenter?.loadLocateSmsOnStart()
            } else presenter?.searchSms(findViewById<EditText>(R.id.search).text.toString())
        } else {
            // Otherwise a register prompt is shown, the menu is disabled and the list is reset.
            RegisterPromptDialog(this, ResourceHelper.getString(R.string.pingMe_string)).showDialog()
            findViewById<OperationHolder3>(R.id.sms).isEnabled = false
            mAdapter.resetSmsList()
        }
    }

    override fun createPresenter(): SmsPresenter {
        val presenter = SmsPresenter(this)
        presenter.attachView(this)
        return presenter
    }

    //更新短信条目
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun notifyReCheckMessageEvent(event: ReCheckEvent) {
        // Same choice as in showRefreshing, but a blank search uses loadLocateSms rather than the
        // start-up load.
        if (FormatUtils.isBlank(findViewById<EditText>(R.id.search).text.toString())) {
            presenter?.loadLocateSms()
        } else presenter?.searchSms(findViewById<EditText>(R.id.search).text.toString())
    }

    //删除聊天室item
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onClearChatRoomEvent(event: TextEvent) {
        mAdapter.removeSmsByRoomId(event.text)
    }

    //解除订阅
    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRegisterEvent(event: RegisterEvent) {
        if (event.isLoggedIn()) {
            // A login goes through showRefreshing(true) to enable the menu and reload. A logout
            // disables the menu and resets the list without showing the prompt dialog.
            showRefreshing(true)
        } else {
            findViewById<OperationHolder3>(R.id.sms).isEnabled = false
            mAdapter.resetSmsList()
        }
    }



    override fun onResume() {
        super.onResume()
        // Runs on every resume, not only the first one.
        presenter?.checkRegisterMessage()
        presenter?.checkWebChatGuide()
    }

    override fun showMessage(result: String) {
        // A blank result hides the web chat entry. Otherwise the entry opens WebViewActivity with
        // the result, and each call replaces the previous click listener.
        if (FormatUtils.isBlank(result)) {
            findViewById<MyTextView>(R.id.webChat).visibility = View.GONE
        } else {
            findViewById<MyTextView>(R.id.webChat).visibility = View.VISIBLE
            findViewById<MyTextView>(R.id.webChat).setOnClickListener { view ->
                WebViewActivity.start(
                    this@MessageActivity,
                    result, ResourceHelper.getString(R.string.webchat_intro_string), ResourceHelper.getString(R.string.pingMe_string)
                )
            }
        }
    }

    override fun getLayoutId() = R.layout.activity_message


    override fun onTouch(ev: MotionEvent, target: View?): Boolean {
        // The hit test compares raw screen coordinates with window locations using strict bounds.
        // For example, with listHolder at (100, 200) and size 300x400, a touch at (250, 350) is
        // inside, but x = 100 is not.
        if (findViewById<LinearLayout>(R.id.listHolder) != null && findViewById<LinearLayout>(R.id.listHolder).visibility == View.VISIBLE) {
            val location = intArrayOf(0, 0)
            findViewById<LinearLayout>(R.id.listHolder).getLocationInWindow(location)
            val inList = location[0] < ev.rawX && location[0] + findViewById<LinearLayout>(R.id.listHolder).measuredWidth > ev.rawX &&
                    location[1] < ev.rawY && location[1] + findViewById<LinearLayout>(R.id.listHolder).measuredHeight > ev.rawY
            // A touch inside the open popup is left unconsumed so its entries still get their
            // clicks.
            if (inList) return false
            else {
                // The location array is reused and now holds the sms view's origin, while the box
                // size still comes from listHolder.
                findViewById<OperationHolder3>(R.id.sms).getLocationInWindow(location)
                val onB = location[0] < ev.rawX && location[0] + findViewById<LinearLayout>(R.id.listHolder).measuredWidth > ev.rawX &&
                        location[1] < ev.rawY && location[1] + findViewById<LinearLayout>(R.id.listHolder).measuredHeight > ev.rawY
                // Any touch outside the popup closes it. The result is true only when the touch
                // also falls in the box measured from the sms view.
                if (onB) {
                    toggleListHolder(false)
                    return true
                } else {
                    toggleListHolder(false)
                    return false
                }
            }
        } else return false
    }

    override fun bindClickListeners() {
        findViewById<OperationHolder3>(R.id.sms).setClickListener {
            // The popup opens only when it is fully GONE. While it is visible or closing, a click
            // closes it.
            toggleListHolder(findViewById<LinearLayout>(R.id.listHolder).visibility == View.GONE)
        }
        findViewById<MyTextView>(R.id.newSms).setOnClickListener {
            toggleListHolder(false)
            // An empty list leads to a dialog whose single entry opens CreateNewNumberActivity,
            // and a non-empty list opens SendMessageActivity in non-free mode.
            if (PingMeApplication.mApp.cacheDaoManager.handShaking.melteRexList.isEmpty()) {
                val builder =
                    ListDialogBuilder(this).setTitle(R.string.after_regist_prompt_string).addItem(
                            ListItem(R.string.register_string, object : ViewClickListener {
                                override fun onClick(view: View?) {
                                    CreateNewNumberActivity.startCreateNewNumber(this@MessageActivity, ResourceHelper.getString(R.string.pingMe_string))
                                }
                            }))
                builder.create().show()
            } else SendMessageActivity.start(this, false)
        }

        findViewById<MyTextView>(R.id.newFree).setOnClickListener {
            toggleListHolder(false)
            // The free message entry needs a phone number. Without one, the dialog offers
            // RegisterActivity; otherwise SendMessageActivity opens in free mode.
            if (FormatUtils.isBlank(PingMeApplication.mApp.cacheDaoManager.handShaking.phone)) {
                val builder =
                    ListDialogBuilder(this).setTitle(R.string.after_regist_email_prompt_string).addItem(
                        ListItem(R.string.registration_string, object : ViewClickListener {
                            override fun onClick(view: View?) {
                                RegisterActivity.start(this@MessageActivity, ResourceHelper.getString(R.string.pingMe_string))
                            }
                        })
                    )
                builder.create().show()
            } else SendMessageActivity.start(this, true)
        }
        findViewById<EditText>(R.id.search).addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable) {
                // Every edit reloads the list. Clearing the field, or leaving only blank text,
                // falls back to the full local list.
                if (!FormatUtils.isBlank(s.toString())) {
                    presenter?.searchSms(s.toString())
                } else {
                    presenter?.loadLocateSms()
                }
            }
        })
    }

    override fun initViews() {
        super.initViews()
        findViewById<OperationHolder3>(R.id.sms).addAdjuster((RippleRevealAdjuster(ResourceHelper.getColor(R.color.colorSmsMain))))

        // The adapter reports item actions back through these callbacks, and each callback is
        // forwarded to the presenter.
        mAdapter = SmsAdapter(this, object : ItemListEditor<SmsVO> {
            override fun removeItem(position: Int, sms: SmsVO) {
                // The type tag comes from isFree, so a free item sends "_Free_" and any other item
                // sends "_SMS_".
                presenter?.deleteSms(
                    position,
                    sms.from,
                    sms.to,
                    if (sms.isFree) "_Free_" else "_SMS_"
                )
            }

            // insertItem and setItem are used here as blacklist add and remove, keyed by the
            // sender.
            override fun insertItem(index: Int, m: SmsVO) {
                LogUtils.i("from " + m.from)
                presenter?.addToBlacklist(m.from)
            }

            override fun setItem(index: Int, m: SmsVO) {
                presenter?.removeFromBlacklist(m.from)
            }

        })
        mLinearLayoutManager = WrapContentLinearLayoutManager(this)
        findViewById<MyRecyclerView>(R.id.recyclerView).layoutManager = mLinearLayoutManager
        findViewById<MyRecyclerView>(R.id.recyclerView).setHasFixedSize(true)
        findViewById<MyRecyclerView>(R.id.recyclerView).adapter = mAdapter

        findViewById<MyTextView>(R.id.newSms).setTextColor(ResourceHelper.getColor(R.color.string_red_holo_500))
        findViewById<MyTextView>(R.id.newFree).setTextColor(ResourceHelper.getColor(R.color.string_red_holo_500))
    }


    private fun toggleListHolder(on: Boolean) {
        // The view becomes visible before the animation starts so the opening scale can be seen.
        // Hiding waits for the animation to end.
        if (on) findViewById<LinearLayout>(R.id.listHolder).visibility = View.VISIBLE
        val listHolder = findViewById<LinearLayout>(R.id.listHolder)
        // The pivot is placed at the configured list width and height, so the popup scales toward
        // or away from that point.
        listHolder.pivotX =
            ResourceHelper.getDimension(R.dimen.sms_list_width)
        listHolder.pivotY =
            ResourceHelper.getDimension(R.dimen.sms_list_height)
        val animator = ValueAnimator.ofFloat(0f, 1f)
        animator.addUpdateListener {
            // The animator always runs from 0 to 1. When closing, the scale is inverted: at a
            // value of 0.25 the popup is at 0.75 scale.
            val ratio: Float = if (on) it.animatedValue as Float
            else 1f - it.animatedValue as Float
            listHolder.scaleX = ratio
            listHolder.scaleY = ratio
        }

        // The open or close animation lasts 170 ms.
        animator.duration = 170L
        animator.addListener(object : EmptyAnimatorListener() {
            override fun onAnimationEnd(animator: Animator) {
                super.onAnimationEnd(animator)
                // Only a closing animation sets GONE, which is the state the sms click listener
                // checks before opening again.
                if (!on) findViewById<LinearLayout>(R.id.listHolder).visibility = View.GONE
            }
        })
        animator.start()
    }


}
