/*
 * Dial-pad screen: keypad presses edit a PhoneEditText, and each change either searches contacts
 * or reloads recent calls through CallLogPresenter. The presenter's results return through the
 * RateView callbacks and fill SearchResultAdapter. Tapping a result or getting a prefilled number
 * goes through OnContactClickListener, which either passes an international number to
 * analyzeNumber or writes the number into the field. animateDialer shows or hides the dialer panel
 * with a circular reveal or a slide, and the two listener classes set the panel's final visibility
 * and icon. EventBus registration starts in onResumeRefresh and ends in onDestroy, and the
 * subscribed events reload the recents or the balance.
 */
package com.mirelor.ui.activity

import android.animation.Animator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.Choreographer
import android.view.View
import android.view.ViewAnimationUtils
import androidx.fragment.app.DialogFragment
import com.blankj.utilcode.util.LogUtils
import com.mirelor.R
import com.mirelor.base.BaseMvpActivity
import com.mirelor.been.AccountInfo
import com.mirelor.been.CountryInfo
import com.mirelor.been.QRatesVO
import com.mirelor.init.PingMeApplication
import com.mirelor.mvpframework.presenter.CallLogPresenter
import com.mirelor.ui.adapter.KeyPadAdapter
import com.mirelor.ui.adapter.SearchResultAdapter
import com.mirelor.ui.fragment.AccountOptionsDialog
import com.mirelor.utils.AppUtils
import com.mirelor.utils.NewMsgDialogs
import com.mirelor.utils.PhoneUtils
import com.mirelor.utils.ResourceHelper
import com.mirelor.utils.ScreenUtils
import com.mirelor.utils.FormatUtils as StringUtils
import com.mirelor.widget.ItemListEditor
import com.mirelor.widget.PhoneEditText
import com.mirelor.widget.WrapContentGridLayoutManager
import com.mirelor.widget.WrapContentLinearLayoutManager
import app.view.RateView
import app.dialog.MessageDialogBuilder as AlertDialogBuilder
import app.event.BalanceEvent
import app.event.CloudChangedEvent
import bootstrap.ContactChangeEvent
import kotlinx.android.synthetic.main.activity_phone_call.*
import logging.Logger
import app.model.CallRecord
import model.Contact
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.dao.manager.UserSettingsStore
import com.mirelor.utils.FormatUtils as StringUtils2

@SuppressLint("SetTextI18n")
class KeypadActivity : BaseMvpActivity<CallLogPresenter>(), RateView {
    private lateinit var mContactLayoutManager: WrapContentLinearLayoutManager
    private lateinit var mOnClickContactListener: OnContactClickListener
    private lateinit var mHomeAdapter: SearchResultAdapter
    /**
     * True while the dialer panel is meant to be shown. animateDialer sets it when an animation
     * starts, and the phone_dialer button uses it to choose between dialing and revealing the
     * panel.
     */
    private var dialerVisible = true
    private lateinit var keyPadAdapter: KeyPadAdapter

    /**
     * Both contact flags are read once, when the activity is constructed. onResume combines them
     * with the call PIN to show or hide the contact button.
     */
    private val enableContacts =
        PingMeApplication.mApp.cacheDaoManager.handShaking.enableContacts
    private val enablePhoneContacts =
        PingMeApplication.mApp.cacheDaoManager.handShaking.enablePhoneContacts

    /**
     * If the common-use agreement is already stored, the popup opens at once. Otherwise a privacy
     * dialog comes first, and only its confirm button opens the popup and records the agreement.
     */
    private fun checkAndShowAccountPopup(location: IntArray, recentVO: CallRecord) {
        if (UserSettingsStore.isCommonUseAgreed()) {
            showAccountPopup(location, recentVO)
        } else {
            AlertDialogBuilder(this)
                .setIcon(AppUtils.getAppIcon())
                .setImageSize(
                    ResourceHelper.getDimensionPixelSize2(R.dimen.default_icon_size),
                    ResourceHelper.getDimensionPixelSize2(R.dimen.default_icon_size)
                )
                .setContent(NewMsgDialogs.buildPrivacyTip(this, R.string.commonly_use_agree_tips))
                .setPositiveButton(R.string.btn_confirm) { dialog, _ ->
                    showAccountPopup(location, recentVO)
                    UserSettingsStore.setCommonUseAgreed(true)
                    dialog.dismiss()
                }.setCancelButton(null)
                .create()
                .show()
        }
    }

    /**
     * Splits the record's phone into a country code and the rest. With a space, "+1 5550100" gives
     * telCode "1" and phone "5550100". Without a space, the code comes from
     * formatInternationalNumber and the whole string, minus any "+", becomes the phone.
     */
    private fun showAccountPopup(location: IntArray, recentVO: CallRecord) {
        val callNumber = recentVO.phone
        var codeNum: String =
            StringUtils.formatInternationalNumber(callNumber, recentVO.destCountry)

        var phoneNumber = recentVO.phone
        if (phoneNumber.contains(" ")) {
            codeNum = phoneNumber.substring(0, phoneNumber.indexOf(" "))
            phoneNumber = phoneNumber.substring(phoneNumber.indexOf(" ") + 1)
        }

        val accountInfo = AccountInfo()
        accountInfo.telCode = codeNum.replace("+", "").trim()
        accountInfo.phone = phoneNumber.replace("+", "").trim()
        // Only location[1] is passed on. newInstance may return null, and then no popup appears.
        val popupFragment = AccountOptionsDialog.newInstance(accountInfo, location[1])
        popupFragment?.setStyle(DialogFragment.STYLE_NORMAL, R.style.PopupDialog)
        popupFragment?.show(supportFragmentManager, "NewOrAddCloudPopupFragment")
    }

    /**
     * A blank field asks the presenter for the closest recent call instead of dialing. Otherwise
     * the number goes to startCall with forceCall, which is false from qRate and true from
     * phone_dialer.
     */
    private fun dialNumber(forceCall: Boolean) {
        val number = editText.phoneNumber
        if (StringUtils.isBlank(number)) {
            presenter?.loadClosestRecent()

        } else {
            presenter?.startCall(number, forceCall)
        }

    }

    /**
     * The presenter is attached to this view before it is returned, so its callbacks can reach the
     * RateView methods below.
     */
    override fun createPresenter(): CallLogPresenter {
        val presenter = CallLogPresenter(this)
        presenter.attachView(this)
        return presenter
    }

    override fun showNumber(number: String) {
        keyPadAdapter.setBalance(number)
    }

    /**
     * Registration is guarded because this can run more than once while the activity lives, and
     * EventBus rejects registering the same subscriber twice. The cached user balance is then
     * shown with two decimals.
     */
    override fun onResumeRefresh() {
        super.onResumeRefresh()
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        presenter?.checkBluetoothPermission()
        presenter?.cleanMissedCalls()

        val lastBalance = PingMeApplication.mApp.userSessionManager.queryUser().balance
        keyPadAdapter.setBalance(StringUtils.formatTwoDecimals(lastBalance.toFloat()))

    }

    override fun requiresBundle(): Boolean {
        return true
    }

    override fun showRates(result: QRatesVO, number: String, fromRecent: Boolean) {
        ChooseLineActivity.launch(this, result, number, null, fromRecent)
    }

    /**
     * A null record leaves the field unchanged.
     */
    override fun showRate(record: CallRecord?) {
        if (record != null)
            editText.fillNumber(record.phone)
    }

    /**
     * Errors are only logged; the user sees nothing.
     */
    override fun onErrorMessage(throwable: Throwable, errorCode: Int, message: String) {
        Logger.e(throwable)
    }

    /**
     * After the list is replaced, a pending "-NEW_PHONE_NUMBER-" flag replays a contact click with
     * the stored "-K_NUMBER-" and "-SHOULD_REBUILD-" values. onNumberChanged sets the flag back to
     * false once the field is blank.
     */
    override fun showRateList(result: List<CallRecord>) {
        mHomeAdapter.setItems(result.toMutableList())
        if (getBundleArgs().getBoolean("-NEW_PHONE_NUMBER-", false)) {
            val number = getBundleArgs().getString("-K_NUMBER-", "")
            val rebuild = getBundleArgs().getBoolean("-SHOULD_REBUILD-", false)
            mOnClickContactListener.onContactClick(number, rebuild)
        }
    }

    /**
     * telCode "44" shows as "+44".
     */
    override fun showCountry(result: CountryInfo) {
        Logger.log("onGetCountryInfoSuccess:$result")
        countryCode.text = "+" + result.telCode
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun notifyEvent(event: ContactChangeEvent) {
        LogUtils.t("ContactChangeEvent")
        presenter?.loadAllRecent()
    }

    /**
     * Only the 254/260 request-result pair is handled, and a null data intent is ignored. When
     * data is present, its extras must hold a QRatesVO under "-QRatesVO-", or the !! throws.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 254 && resultCode == 260) {
            data?.let {
                val extras = it.extras
                val rates = extras?.getParcelable<QRatesVO>("-QRatesVO-")!!
                InCallActivity.start(rates)
            }
        }

    }

    /**
     * This pairs with the registration in onResumeRefresh.
     */
    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGetAllRecent(event: CloudChangedEvent) {
        LogUtils.t("CloudChangedEvent")
        presenter?.loadAllRecent()
    }

    /**
     * setIntent makes getIntent return the new intent, and the number handling then matches the
     * end of initViews. A "+" number that PhoneUtils parses is replaced by its nationalNumber, so
     * only an unparsed "+" number reaches analyzeNumber. Any other value, including an empty
     * string, is written into the field.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        var number = getBundleArgs().getString("-K_NUMBER-", "")
        if (number.startsWith("+")) {
            val parsedNumber = PhoneUtils.parsePhoneNumber(number)
            if (parsedNumber != null) {
                number = parsedNumber.nationalNumber.toString()
            }
        }
        if (!StringUtils.isBlank(number)) {
            // Each branch runs on a frame callback at least 200 ms later, not inline.
            if (number.startsWith("+")) {
                Choreographer.getInstance().postFrameCallbackDelayed(
                    { presenter?.analyzeNumber(number) }, 200
                )
            } else {
                Choreographer.getInstance().postFrameCallbackDelayed(
                    { editText.setText(number) }, 200
                )
            }

        } else {
            Choreographer.getInstance().postFrameCallbackDelayed({ editText.setText(number) }, 200)
        }
    }

    /**
     * When the event asks for a query, the presenter fetches the balance. Otherwise the cached
     * user balance is shown with two decimals.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReCheckBalance(event: BalanceEvent) {
        if (event.shouldQuery())
            presenter?.checkBalance()
        else {
            val lastBalance =
                PingMeApplication.mApp.userSessionManager.queryUser().balance
            keyPadAdapter.setBalance(StringUtils.formatTwoDecimals(lastBalance.toFloat()))
        }
    }

    /**
     * Country info and recents reload on every resume. The contact button needs at least one
     * contact flag and a non-empty call PIN. INVISIBLE keeps the button's layout space when it is
     * hidden.
     */
    override fun onResume() {
        super.onResume()
        presenter?.loadCountryInfo()
        presenter?.loadAllRecent()
        val callPin =
            PingMeApplication.mApp.userSessionManager.queryUser().callpin
        // The log says only whether the PIN is empty or set, never its value.
        LogUtils.t("enablePhoneContacts $enablePhoneContacts ,callPin ${if (callPin.isNullOrEmpty()) "empty" else "set"}")
        if ((enableContacts || enablePhoneContacts) && StringUtils2.isNotEmpty(callPin)) {
            contact.visibility = View.VISIBLE
        } else {
            contact.visibility = View.INVISIBLE
        }
    }

    /**
     * Results are dropped once the field is blank, so a late search reply cannot cover the recent
     * list that onNumberChanged reloads.
     */
    override fun showContactList(result: List<Contact>) {
        val editText = editText.text.toString().trim()
        if (!StringUtils.isBlank(editText)) {
            mHomeAdapter.setSearchResults(result.toMutableList(), editText)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_phone_call
    }

    override fun bindClickListeners() {
        super.bindClickListeners()
        countryCode.setOnClickListener {
            SelectCountryActivity.start(
                this@KeypadActivity,
                ResourceHelper.getString2(R.string.call_phone)
            )
        }
        editText.setOnNumberChangedListener(object : PhoneEditText.OnNumberChangedListener {

            override fun onParseNumber(number: String) {
                presenter?.analyzeNumber(number)
            }

            // A blank field clears the new-number flag so that showRateList will not replay a
            // click, then reloads the recents. Any other text runs a contact search.
            override fun onNumberChanged(number: String) {
                if (StringUtils.isBlank(number)) {
                    val bundle = getBundleArgs()
                    bundle.putBoolean("-NEW_PHONE_NUMBER-", false)
                    intent.putExtras(bundle)
                    presenter?.loadAllRecent()
                } else {
                    presenter?.searchContact(number)
                }
            }

            // Clearing the field brings back the country label and reloads its value.
            override fun clear() {
                countryCode.visibility = View.VISIBLE
                presenter?.loadCountryInfo()
            }
        })
        hideDialer.setOnClickListener { animateDialer(false) }
        // The check uses isEmpty, so a field of spaces passes here and dialNumber's blank branch
        // handles it.
        qRate.setOnClickListener {
            if (TextUtils.isEmpty(editText.text.toString())) {
                AppUtils.showToast(R.string.input_phone_number)
                return@setOnClickListener
            }
            dialNumber(false)
        }
        // If the panel is shown and the field is empty, a toast appears. If the panel is hidden,
        // it opens whatever the field holds. If the panel is shown with text, the call is placed
        // with forceCall true. Exceptions from either path are logged.
        phone_dialer.setOnClickListener {
            if (TextUtils.isEmpty(editText.text.toString())) {
                if (dialerVisible) {
                    AppUtils.showToast(R.string.input_phone_number)
                    return@setOnClickListener
                }
            }
            try {
                if (dialerVisible) dialNumber(true) else animateDialer(true)
            } catch (e: Exception) {
                Logger.e(e)
            }
        }
        contact.setOnClickListener {
            ContactActivity.start(this, ResourceHelper.getString2(R.string.lbl_dial))
        }
    }

    /**
     * The code moves into the field, so the separate label is hidden. telCode "44" with phone
     * "7700" fills "+44 7700", and a blank phone fills "+44".
     */
    override fun showSelected(telCode: String, phone: String) {
        countryCode.visibility = View.GONE
        if (StringUtils.isBlank(phone)) {
            editText.fillNumber("+$telCode")
        } else {
            editText.fillNumber("+$telCode $phone")
        }
    }

    override fun initViews() {
        super.initViews()
        // A number starting with "+" is left to analyzeNumber. Any other number shows the label
        // and, with shouldRebuild, loses a leading code: label "+44" and number "447700" fail the
        // "+44" test, match "44", and give "7700".
        mOnClickContactListener = object : OnContactClickListener {
            override fun onContactClick(number: String, shouldRebuild: Boolean) {
                var phone = number
                if (number.startsWith("+")) {
                    presenter?.analyzeNumber(number)
                } else {
                    countryCode.visibility = View.VISIBLE
                    if (shouldRebuild) {
                        // Strip the shown country code (with or without its "+") from the number
                        val code = countryCode.text.toString().replace(" ", "")
                        if (number.startsWith(code)) {
                            phone = number.replaceFirst(code, "").trim()
                        } else {
                            val subCode = code.substring(1)
                            if (number.startsWith(subCode)) {
                                phone = number.replaceFirst(code.substring(1), "").trim()
                            }
                        }
                        editText.fillNumber(phone)
                    } else {
                        editText.fillNumber(number)
                    }
                }

                // Picking a number also brings a hidden dialer back up.
                if (!dialerVisible) {
                    animateDialer(true)
                }
            }
        }
        // For results that are not call-log entries, the country label is emptied and reloaded
        // before the click is forwarded.
        mHomeAdapter = SearchResultAdapter(this, object : SearchResultAdapter.SearchListener { override fun onSearch(phone: String, isCallLog: Boolean, shouldRebuild: Boolean) {
            if (!isCallLog) {
                countryCode.text = ""
                presenter?.loadCountryInfo()
            }
            mOnClickContactListener.onContactClick(phone, shouldRebuild)
        } },
            object : ItemListEditor<CallRecord> {
                // insertItem adds the normalized number to the blacklist, setItem removes it
                // again, and removeItem deletes the recent record.
                override fun insertItem(pos: Int, member: CallRecord) {
                    val address = member.phone
                    val number = PhoneUtils.normalizePhoneNumber(address)
                    presenter?.addToBlacklist(number)
                }

                override fun removeItem(pos: Int, member: CallRecord) {

                    presenter?.deleteRecent(member)
                }

                override fun setItem(pos: Int, member: CallRecord) {
                    val address = member.phone
                    val number = PhoneUtils.normalizePhoneNumber(address)
                    presenter?.removeFromBlacklist(number)
                }
            },
            object : SearchResultAdapter.AddClickListener {
                override fun onAddClick(location: IntArray, recentVO: CallRecord) {
                    val callNumber = recentVO.phone
                    var codeNum: String =
                        StringUtils.formatInternationalNumber(callNumber, recentVO.destCountry)

                    var phoneNumber = recentVO.phone

                    if (phoneNumber.contains(" ")) {
                        codeNum = phoneNumber.substring(0, phoneNumber.indexOf(" "))
                        phoneNumber = phoneNumber.substring(phoneNumber.indexOf(" ") + 1)
                    }

                    val accountInfo = AccountInfo()
                    accountInfo.telCode = codeNum.replace("+", "").trim()
                    accountInfo.phone = phoneNumber.replace("+", "").trim()
                    // The popup is built from the record by checkAndShowAccountPopup, after the
                    // agreement check.
                    checkAndShowAccountPopup(location, recentVO)
                }
            })

        mContactLayoutManager =
            WrapContentLinearLayoutManager(this)


        contactList.layoutManager = mContactLayoutManager
        contactList.setHasFixedSize(true)
        contactList.adapter = mHomeAdapter
        // Digits and signs are appended to the field. A "+" sign hides the country label because
        // the code will now be typed.
        keyPadAdapter = KeyPadAdapter(this, object : KeyPadAdapter.KeyPadListener {
            override fun onDigitClick(digit: Int) {
                editText.appendDigit(digit)
            }

            override fun onAmountSelected(sign: String) {
                editText.appendSign(sign)
                if (sign == "+")
                    countryCode.visibility = View.GONE
            }

            // Removes one character; a blank field is left alone.
            override fun onDone() {

                val text = editText.text.toString()
                if (StringUtils.isBlank(text))
                    return
                editText.deleteChar()
            }

            // Opens RechargeActivity rather than clearing the field.
            override fun onClear() {
                RechargeActivity.start(
                    this@KeypadActivity,
                    ResourceHelper.getString2(R.string.call_phone)
                )
            }
        }, true)

        keypad.layoutManager =
            WrapContentGridLayoutManager(this, 3)
        keypad.setHasFixedSize(true)
        keypad.adapter = keyPadAdapter
        // The title comes from "-K_FROM-", defaulting to the dial label.
        titleBar?.setText(getBundleArgs().getString("-K_FROM-", ResourceHelper.getString2(R.string.lbl_dial)))
        // The prefilled number goes through the same parse-and-defer steps as in onNewIntent.
        var number = getBundleArgs().getString("-K_NUMBER-", "")

        LogUtils.t("number $number")
        if (number.startsWith("+")) {
            val parsedNumber = PhoneUtils.parsePhoneNumber(number)
            if (parsedNumber != null) {
                number = parsedNumber.nationalNumber.toString()
            }
        }
        if (!StringUtils.isBlank(number)) {
            if (number.startsWith("+")) {
                Choreographer.getInstance().postFrameCallbackDelayed(
                    { presenter?.analyzeNumber(number) }, 200
                )
            } else {
                Choreographer.getInstance().postFrameCallbackDelayed(
                    { editText.setText(number) }, 200
                )
            }

        } else {
            Choreographer.getInstance().postFrameCallbackDelayed({ editText.setText(number) }, 200)
        }


    }

    /**
     * hideDialer's visibility changes at once, while the panel moves over 300 ms. The reveal is
     * centered on the bottom middle with a radius of max(width/2, height): a width of 1080 and a
     * height of 900 give 900. The circle grows from 0 to show the panel and shrinks to 0 to hide
     * it.
     */
    private fun animateDialer(visible: Boolean) {
        hideDialer.visibility = if (visible) View.VISIBLE else View.GONE
        if (AppUtils.supportsCircularReveal()) {
            val radius = if (dialer.measuredWidth / 2 > dialer.height) dialer.measuredWidth / 2
            else dialer.height

            val anim: Animator = if (visible) ViewAnimationUtils.createCircularReveal(
                dialer,
                dialer.measuredWidth / 2,
                dialer.measuredHeight,
                0f,
                radius.toFloat()
            ) else ViewAnimationUtils.createCircularReveal(
                dialer,
                dialer.measuredWidth / 2,
                dialer.measuredHeight,
                radius.toFloat(),
                0F
            )
            anim.addListener(CircularRevealAnimatorListener(visible, this))
            anim.duration = 300.toLong()
            anim.start()
        } else {
            // The panel's top is set to screenHeight - y * process, so a screen of 1920, a panel
            // height of 800 and a process of 0.5 give a top of 1520. Hiding runs process
            // backwards, from 1 to 0.
            val y = dialer.measuredHeight
            val valueAnimator = ValueAnimator.ofFloat(0f, 1f)
            val screenWH = ScreenUtils.getScreenSize()
            valueAnimator.addUpdateListener { animation ->
                var process = animation.animatedValue as Float
                process = if (visible) process else 1 - process
                dialer.layout(
                    0,
                    (screenWH[1] - y * process).toInt(),
                    screenWH[0],
                    screenWH[1]

                )
            }
            valueAnimator.addListener(SlideAnimatorListener(visible, this))
            valueAnimator.duration = 300.toLong()
            valueAnimator.start()
        }
        // This is set as the animation starts, not when it ends, so a tap during the 300 ms
        // already sees the new state.
        dialerVisible = visible

    }

    /**
     * Implemented in initViews, and used by search clicks and by showRateList.
     */
    interface OnContactClickListener {
        fun onContactClick(number: String, shouldRebuild: Boolean)
    }

    companion object {
        // Opens the keypad; "from" becomes the title, "number" is prefilled
        fun start(activity: Activity, from: String, number: String) {
            // Both keys are read by initViews and onNewIntent.
            val intent = Intent(activity, KeypadActivity::class.java)
            val bundle = Bundle()
            bundle.putString("-K_FROM-", from)
            bundle.putString("-K_NUMBER-", number)
            intent.putExtras(bundle)
            activity.startActivity(intent)
        }
    }

}
