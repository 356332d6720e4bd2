/*
 * Runs the dialer page: a number field, a country code, a keypad grid, and a list that shows
 * recent calls when the field is blank and contact matches otherwise. User input goes to the
 * CallLogPresenter, which reports back through the RateView methods (showRateList,
 * showContactList, showCountry, showRates and others) that fill the views. In initViews the
 * fragment hands its ContactClickListener and DialerStateListener to MainActivity, so taps outside
 * this fragment can fill the number, start a call or reopen the keypad panel. EventBus events
 * reload the recents or refresh the balance; registration happens in initViews and ends in
 * onDestroy. dialerShown tracks whether the panel is up and is set only by animateDialer.
 */
package com.mirelor.ui.fragment

import android.animation.ValueAnimator
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewAnimationUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.t_2
import com.mirelor.been.AccountInfo
import com.mirelor.been.CountryInfo
import com.mirelor.been.QRatesVO
import com.mirelor.init.PingMeApplication
import com.mirelor.mvpframework.presenter.CallLogPresenter
import com.mirelor.ui.activity.ChooseLineActivity
import com.mirelor.ui.activity.InCallActivity
import com.mirelor.ui.activity.MainActivity
import com.mirelor.ui.activity.RechargeActivity
import com.mirelor.ui.activity.SelectCountryActivity
import com.mirelor.ui.adapter.KeyPadAdapter
import com.mirelor.ui.adapter.RippleRevealAdjuster
import com.mirelor.ui.adapter.SearchResultAdapter
import com.mirelor.utils.AppUtils
import com.mirelor.utils.FormatUtils
import com.mirelor.utils.GuideBuilder
import com.mirelor.utils.NewMsgDialogs
import com.mirelor.utils.PhoneUtils
import com.mirelor.utils.ResourceHelper
import com.mirelor.widget.GuideView
import com.mirelor.widget.ItemListEditor
import com.mirelor.widget.PhoneEditText
import com.mirelor.widget.WrapContentGridLayoutManager
import com.mirelor.widget.WrapContentLinearLayoutManager
import app.view.RateView
import app.dialog.MessageDialogBuilder as AlertDialogBuilder
import app.event.BalanceEvent
import app.event.CloudChangedEvent
import bootstrap.ContactChangeEvent
import app.event.ReceiveEvent
import kotlinx.android.synthetic.main.fragment_contact.*
import logging.Logger
import app.model.CallRecord
import model.Contact
import recyclerbase.BaseMvpFragment
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.dao.manager.UserSettingsStore
import java.util.Objects

class DialerFragment : BaseMvpFragment<CallLogPresenter>(), RateView {
    private lateinit var keyPadAdapter: KeyPadAdapter
    private lateinit var homeAdapter: SearchResultAdapter
    private lateinit var contactClickListener: ContactClickListener
    private lateinit var contactLayoutManager: WrapContentLinearLayoutManager
    private lateinit var guideView: GuideView
    /**
     * Filled from MainActivity in initViews only while still null, so a listener given earlier
     * through setMainListener is kept; each call on it is skipped while it is null.
     */
    private var mainListener: MainActivity.PanelCallback? = null
    private var themeColor = 0
    /**
     * Starts true; animateDialer sets it to the requested state as soon as the animation starts,
     * and contact taps read it to decide whether the panel must be reopened first.
     */
    private var dialerShown = true
    /**
     * Assigned in initViews and also handed to MainActivity there; reading it before initViews has
     * run throws, and only this class can replace it.
     */
    lateinit var callDialerStateListener: DialerStateListener
        private set

    override fun getLayoutId(): Int = 2131492982

    /**
     * Attaches this fragment as the presenter's view right after construction, so every result
     * comes back through the RateView methods below.
     */
    override fun createPresenter(): CallLogPresenter =
        CallLogPresenter(getBaseActivity()).also { presenter -> presenter.attachView(this) }


    override fun setListeners() {
        countryCode.setOnClickListener {
            SelectCountryActivity.launcher.start(getBaseActivity(), ResourceHelper.getString(2131690208))
        }
        editText.setOnNumberChangedListener(object : PhoneEditText.OnNumberChangedListener {
            override fun onNumberChanged(number: String) {
                // A blank field brings back the full recent list; any other typed text triggers a
                // contact search whose matches arrive in showContactList.
                if (FormatUtils.isBlank(number)) {
                    getPresenter()?.loadAllRecent()
                } else {
                    if ((number.length < 5 || qRate.visibility != View.GONE) && number.length < 5) {
                        // the visibility is only read here
                        qRate.visibility
                    }
                    getPresenter()?.searchContact(number)
                }
            }

            override fun onNumberPasted(number: String) {
                // Pasted text goes to analyzeNumber instead of a search, the same route a contact
                // number starting with + takes in onContactClick.
                getPresenter()?.analyzeNumber(number)
            }

            override fun clear() {
                // Clearing the field brings back the separate country code, which a typed + or a
                // full international number hides, and reloads it from the presenter.
                countryCode.visibility = View.VISIBLE
                getPresenter()?.loadCountryInfo()
            }
        })
        // MainActivity is told before the animation runs, and the fragment then slides or shrinks
        // the panel itself.
        hideDialer.setOnClickListener {
            mainListener?.onPanelToggled(false)
            animateDialer(false)
        }
        qRate.setOnClickListener {
            // An empty field only shows a toast; otherwise the click goes through the same
            // onCallClick that MainActivity holds, with flag false.
            if (TextUtils.isEmpty(editText.text.toString())) {
                AppUtils.showToast(2131690594)
                return@setOnClickListener
            }
            callDialerStateListener.onCallClick(false)
        }
    }

    override fun initViews() {
        super.initViews()
        countryCode.addAdjuster(
            RippleRevealAdjuster(ResourceHelper.getColor(2131099727))
        )
        hideDialer.addAdjuster(
            RippleRevealAdjuster(ResourceHelper.getColor(2131099727))
        )
        qRate.addAdjuster(
            RippleRevealAdjuster(ResourceHelper.getColor(2131099727))
        )
        hideDialer.setDrawable(ResourceHelper.getDrawable(2131558500))
        // themeColor is handed to the privacy tip built in confirmRecentCall.
        themeColor = 2131690163


        // Falls back to MainActivity's panel callback only when none was set through
        // setMainListener; the cast throws if the host activity is not a MainActivity.
        if (isMainListenerNull) {
            mainListener = (activity as MainActivity).providePanelCallback()
        }
        contactClickListener = object : ContactClickListener {
            // Numbers starting with + are parsed by the presenter; others are put into the field
            // with the country code shown. With flag true, a leading code matching the shown one
            // is cut off: with +44 shown, the number 44 20 7946 fails the first test, matches 44
            // (the code without its first character) and becomes 20 7946 after the trim.
            override fun onContactClick(number: String, flag: Boolean) {
                var mobileNumber = number
                if (number.startsWith("+")) {
                    getPresenter()?.analyzeNumber(number)
                } else {
                    countryCode.visibility = View.VISIBLE
                    if (flag) {
                        val telCode = countryCode.text.toString().replace(" ", "")
                        if (number.startsWith(telCode)) {
                            mobileNumber = number.replaceFirst(telCode, "").trim()
                        } else {
                            val telCode1 = telCode.substring(1)
                            if (number.startsWith(telCode1)) {
                                val telCode2 = telCode.substring(1)
                                mobileNumber = number.replaceFirst(telCode2, "").trim()
                            }
                        }
                        editText.setPhoneText(mobileNumber)
                    } else {
                        editText.setPhoneText(number)
                    }
                }
                // A tap while the panel is hidden reopens it, so the number just filled in can be
                // seen.
                if (!dialerShown) {
                    mainListener?.onPanelToggled(true)
                    animateDialer(true)
                }
            }
        }
        (activity as MainActivity).setContactClickListener(contactClickListener)
        homeAdapter = SearchResultAdapter(
            getBaseActivity(),
            object : SearchResultAdapter.SearchListener {
                // When z is false the country code text is blanked and reloaded before the number
                // is filled in; z1 becomes the flag of onContactClick, which decides whether the
                // shown code is stripped.
                override fun onSearch(phone: String, z: Boolean, z1: Boolean) {
                    LogUtils.t(phone, z, z1)
                    if (!z) {
                        countryCode.text = ""
                        getPresenter()?.loadCountryInfo()
                    }
                    contactClickListener.onContactClick(phone, z1)
                }
            },
            object : ItemListEditor<CallRecord> {
                // In this editor insertItem adds the record's normalized number to the blacklist
                // and setItem removes it again; the index argument is not read by any of the three
                // methods.
                override fun insertItem(i1: Int, recentVO: CallRecord) {
                    LogUtils.t("RecentVO $recentVO")
                    val number = recentVO.phone

                    val phone = PhoneUtils.normalizePhoneNumber(number)

                    LogUtils.t("phone $phone")
                    getPresenter()?.addToBlacklist(phone)
                }

                override fun setItem(i1: Int, recentVO: CallRecord) {
                    LogUtils.t("RecentVO $recentVO")
                    val number = recentVO.phone
                    val phone = PhoneUtils.normalizePhoneNumber(number)
                    LogUtils.t("phone $phone")
                    getPresenter()?.removeFromBlacklist(phone)
                }

                // Deletion goes to the presenter, which is expected to send the new list back
                // through showRateList.
                override fun removeItem(i1: Int, recentVO: CallRecord) {
                    getPresenter()?.deleteRecent(recentVO)
                }
            },
            object : SearchResultAdapter.AddClickListener {
                // The add button on a recent row goes through confirmRecentCall, which may first
                // show the privacy tip before the popup.
                override fun onAddClick(location: IntArray, recentVO: CallRecord) {
                    val number = recentVO.phone
                    val destCountry = recentVO.destCountry
                    var telCode = FormatUtils.formatInternationalNumber(number, destCountry)
                    var phoneNumber = recentVO.phone
                    if (phoneNumber.contains(" ")) {
                        telCode = phoneNumber.substring(0, phoneNumber.indexOf(" "))
                        phoneNumber = phoneNumber.substring(phoneNumber.indexOf(" ") + 1)
                    }
                    val info = AccountInfo()
                    info.telCode = telCode.replace("+", "").trim()
                    info.phone = phoneNumber.replace("+", "").trim()
                    confirmRecentCall(location, recentVO)
                }
            })
        contactLayoutManager = WrapContentLinearLayoutManager(getBaseActivity())
        contactList.layoutManager = contactLayoutManager
        contactList.setHasFixedSize(true)
        contactList.adapter = homeAdapter
        // onClear on this keypad opens RechargeActivity with the same title string the country
        // picker uses; digits and signs are appended to the field.
        keyPadAdapter = KeyPadAdapter(
            getBaseActivity(),
            object : KeyPadAdapter.KeyPadListener {
                override fun onClear() {
                    RechargeActivity.launcher.start(
                        getBaseActivity(),
                        ResourceHelper.getString(2131690208)
                    )
                }

                override fun onDigitClick(i1: Int) {
                    editText.appendDigit(i1)
                }

                // Typing + hides the separate country code, because the number now carries its own
                // code.
                override fun onAmountSelected(sign: String) {
                    editText.appendSign(sign)
                    if (sign == "+") {
                        countryCode.visibility = View.GONE
                    }
                }

                // onDone removes the last character of the field and does nothing when the field
                // is blank.
                override fun onDone() {
                    val number = editText.text.toString()
                    if (FormatUtils.isBlank(number)) {
                        return
                    }
                    editText.deleteLastChar()
                }
            },
            true
        )
        // Keys are laid out three per row.
        keypad.layoutManager = WrapContentGridLayoutManager(getBaseActivity(), 3)
        keypad.setHasFixedSize(true)
        keypad.adapter = keyPadAdapter

        callDialerStateListener = object : DialerStateListener {
            override fun onDialerShow(show: Boolean) {
                animateDialer(true)
            }

            override fun onRateSelected(q: QRatesVO) {
                InCallActivity.start(q)
            }

            // With a blank number the presenter is asked for the closest recent call instead of
            // calling; otherwise the call starts with the given flag.
            override fun onCallClick(flag: Boolean) {
                val phoneNumber = editText.phoneNumber
                if (FormatUtils.isBlank(phoneNumber)) {
                    getPresenter()?.loadClosestRecent()
                } else {
                    getPresenter()?.startCall(phoneNumber, flag)
                }
            }

            // Reports the state last requested from animateDialer, which may still be
            // mid-animation.
            override fun isDialerShown(): Boolean = dialerShown
        }
        (activity as MainActivity).setCallDialerStateListener(callDialerStateListener)
        // Paired with the unregister in onDestroy; each handler below runs on the main thread.
        EventBus.getDefault().register(this)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // A guide covers the whole window: it leaves with the dialer's page.
        if (!isVisibleToUser && ::guideView.isInitialized) guideView.hide()
    }

    override fun onResumeRefresh() {
        super.onResumeRefresh()
        // The presenter checks for a new balance while the stored balance2 is shown right away,
        // formatted to two decimals.
        getPresenter()?.checkBalance()
        val balance = PingMeApplication.mApp.userSessionManager.queryUser().balance2
        keyPadAdapter.setBalance(FormatUtils.formatTwoDecimals(balance.toFloat()))
        // Starts the guide chain: country code, then qRate, then keypad; not again while one shows.
        if (UserSettingsStore.shouldShowDialerGuide() && !(::guideView.isInitialized && guideView.isAttachedToWindow)) {
            showCountryCodeGuide()
        }
    }

    override fun startPresenter() {
        // Loads the country code and the recent list once the presenter is ready; both arrive
        // through showCountry and showRateList.
        getPresenter()?.loadCountryInfo()
        getPresenter()?.loadAllRecent()
    }

    /**
     * Presenter errors are only logged; the views keep what they showed.
     */
    override fun onError(throwable: Throwable, i1: Int, message: String) {
        Logger.e(throwable)
    }

    /**
     * Cloud, contact and receive events all do the same thing: reload the recent list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun cloudChangedEvent(cloudChangedEvent: CloudChangedEvent) {
        getPresenter()?.loadAllRecent()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun contactChangeEvent(contactChangeEvent: ContactChangeEvent) {
        LogUtils.t("ContactChangeEvent")
        getPresenter()?.loadAllRecent()
    }

    /**
     * The transition options are null while mainListener is unset; z is passed through to
     * ChooseLineActivity unchanged.
     */
    override fun showRates(result: QRatesVO, number: String, z: Boolean) {
        ChooseLineActivity.launch(
            getBaseActivity(), result, number, mainListener?.makeTransitionOptions(), z
        )
    }


    /**
     * A null record leaves the field unchanged.
     */
    override fun showRate(recentVO: CallRecord?) {
        if (recentVO != null) {
            editText.setPhoneText(recentVO.phone)
        }
    }

    /**
     * The adapter gets a new mutable copy, so later changes to the presenter's list do not reach
     * it.
     */
    override fun showRateList(result: List<CallRecord>) {
        homeAdapter.setItems(result.toMutableList())
    }

    override fun showCountry(result: CountryInfo) {
        Logger.info("onGetCountryInfoSuccess:$result")
        // Adds + before the code, so telCode 44 shows as +44; onContactClick reads this text back
        // to strip the code from numbers.
        countryCode.text = "+" + result.telCode
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGetAllRecent(receiveEvent: ReceiveEvent) {
        getPresenter()?.loadAllRecent()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReCheckBalance(balanceEvent: BalanceEvent) {
        // shouldQuery picks between a fresh check by the presenter and reformatting the stored
        // balance2, as onResumeRefresh does.
        if (balanceEvent.shouldQuery()) {
            getPresenter()?.checkBalance()
        } else {
            val balance = PingMeApplication.mApp.userSessionManager.queryUser().balance2
            keyPadAdapter.setBalance(FormatUtils.formatTwoDecimals(balance.toFloat()))
        }
    }

    override fun showContactList(result: MutableList<Contact>) {
        // Matches are shown only while the field still has text, so a search that returns after
        // the field was cleared does not replace the recents.
        val s = editText.text.toString().trim()
        if (!FormatUtils.isBlank(s)) {
            homeAdapter.setSearchResults(result, s)
        }
    }

    /**
     * The presenter's string is put on the keypad as is, without the two-decimal formatting used
     * for balance2.
     */
    override fun showNumber(result: String) {
        keyPadAdapter.setBalance(result)
    }

    /**
     * True while no panel callback is set; initViews uses it to decide whether to ask MainActivity
     * for one.
     */
    val isMainListenerNull: Boolean
        get() = !Objects.nonNull(mainListener)

    fun setMainListener(mainListener: MainActivity.AccountListener) {
        this.mainListener = mainListener
    }

    /**
     * Fills the field with the full international number and hides the separate code: telCode 44
     * with phone 2079 gives +44 2079, and a blank phone gives just +44.
     */
    override fun showSelected(telCode: String, phone: String) {
        countryCode.visibility = View.GONE
        if (FormatUtils.isBlank(phone)) {
            editText.setPhoneText("+" + telCode)
        } else {
            editText.setPhoneText("+$telCode $phone")
        }
    }

    /**
     * With circular reveal supported and t_2.i() false, the card grows from or shrinks to the
     * middle of its bottom edge over 300 ms, and CircularRevealListener sets its visibility;
     * otherwise the card is slid by laying it out again on each frame.
     */
    private fun animateDialer(show: Boolean) {
        if (AppUtils.supportsCircularReveal() && !t_2.i()) {
            val dialerView = dialer
            // The radius is the larger of half the measured width and the height: a card 1080 wide
            // and 700 high gives max(540, 700) = 700.
            val radius =
                if (dialerView.measuredWidth / 2 > dialerView.height) dialerView.measuredWidth / 2
                else dialerView.height

            val animator =
                if (show) {
                    ViewAnimationUtils.createCircularReveal(
                        dialerView,
                        dialerView.measuredWidth / 2,
                        dialerView.measuredHeight,
                        0f,
                        radius.toFloat()
                    )
                } else {
                    ViewAnimationUtils.createCircularReveal(
                        dialerView,
                        dialerView.measuredWidth / 2,
                        dialerView.measuredHeight,
                        radius.toFloat(),
                        0f
                    )
                }
            animator.addListener(CircularRevealListener(show, this))
            animator.duration = 300
            animator.start()
        } else {
            // Each frame puts the card's top at the root's bottom minus height times the fraction:
            // with a height of 800, a fraction of 0.25 puts the top 200 px above the bottom. The
            // visibility is not changed on this path.
            val height = dialer.measuredHeight
            val animator = ValueAnimator.ofFloat(0f, 1f)
            animator.addUpdateListener { animation ->
                val value = animation.animatedValue as Float
                val fraction = if (show) { // animate the dialer appear
                    // Slide the dialer up
                    value
                } else { // animate to hide dialer
                    // Slide the dialer down
                    1 - value
                }
                dialer.layout(
                    0,
                    (requireView().bottom - height * fraction).toInt(),
                    requireView().measuredWidth,
                    requireView().bottom
                )
            }
            animator.duration = 300
            animator.start()
        }
        // Set as the animation starts, so isDialerShown reports the target state during the 300
        // ms.
        dialerShown = show
    }

    /**
     * Splits the record's number into code and phone: with a space, +44 2079 gives telCode 44 and
     * phone 2079, both with + removed and trimmed; without a space the code comes from
     * formatInternationalNumber with the destination country. The dialog is given the second
     * element of location.
     */
    private fun showNewOrAddCloudPopup(location: IntArray, recentVO: CallRecord) {
        val number = recentVO.phone
        val destCountry = recentVO.destCountry
        var telCode = FormatUtils.formatInternationalNumber(number, destCountry)
        var phoneNumber = recentVO.phone
        if (phoneNumber.contains(" ")) {
            telCode = phoneNumber.substring(0, phoneNumber.indexOf(" "))
            phoneNumber = phoneNumber.substring(phoneNumber.indexOf(" ") + 1)
        }
        val info = AccountInfo()
        info.telCode = telCode.replace("+", "").trim()
        info.phone = phoneNumber.replace("+", "").trim()
        val df = AccountOptionsDialog.newInstance(
            info, location[1]
        )
        df?.setStyle(0, 2131755218)
        // Showing needs an attached activity; without one nothing shows.
        if (activity != null && df != null) {
            df.show(activity!!.supportFragmentManager, "NewOrAddCloudPopupFragment")
        }
    }

    private fun confirmRecentCall(location: IntArray, recentVO: CallRecord) {
        // The privacy tip appears until its positive button is pressed once; after that the popup
        // opens directly. Cancelling the tip opens nothing.
        if (UserSettingsStore.isCloudTipConfirmed()) {
            showNewOrAddCloudPopup(location, recentVO)
        } else {
            val builder = AlertDialogBuilder(getBaseActivity())
                .setStyle(AppUtils.getDialogStyle())
            builder.setImageSize(
                ResourceHelper.getDimensionPixelSize(2131165214),
                ResourceHelper.getDimensionPixelSize(2131165214)
            )
                .setContent(NewMsgDialogs.buildPrivacyTip(getBaseActivity(), themeColor))
                .setPositiveButton(2131690173) { dialog, which ->
                    showNewOrAddCloudPopup(location, recentVO)
                    UserSettingsStore.setCloudTipConfirmed(true)
                    dialog.dismiss()
                }
                .setCancelButton(null)
                .create().show()
        }
    }

    private fun showKeypadGuide() {
        // The last guide anchors on the keypad's child at index 9, the first key of the fourth row
        // in the three-column grid. It has no click listener, so the chain ends here.
        val overlayView = keypad.getChildAt(9)
        val customView = GuideBuilder.createGuideText(
            context, ResourceHelper.getString(2131690196), Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM
        )
        val builder = GuideBuilder.createBuilder(context, overlayView, customView)

        // Set the position of the tooltip view near the anchor view
        builder.setDirection(GuideView.GuidePosition.RIGHT_TOP)

        // guideView holds the guide showing; a tap hides the guide tapped.
        guideView = builder.build()

        guideView.show()
    }

    /**
     * First guide of the chain. Tapping it clears the stored flag at once, so later resumes skip
     * the whole chain even if the later guides were never tapped.
     */
    private fun showCountryCodeGuide() {
        val customView = GuideBuilder.createGuideText(
            context, ResourceHelper.getString(2131690292), Gravity.CENTER_HORIZONTAL or Gravity.TOP
        )
        val builder = GuideBuilder.createBuilder(context, countryCode, customView)

        builder.setDirection(GuideView.GuidePosition.RIGHT_BOTTOM)

        guideView =
            builder.setOnclickListener {
                showQRateGuide()
                UserSettingsStore.setShowDialerGuide(false)
            }.build()

        guideView.show()
    }

    /**
     * Second guide; tapping it moves on to the keypad guide, which then replaces guideView.
     */
    private fun showQRateGuide() {
        val customView = GuideBuilder.createGuideText(
            context, ResourceHelper.getString(2131690605), Gravity.CENTER_HORIZONTAL or Gravity.TOP
        )
        val builder = GuideBuilder.createBuilder(context, qRate, customView)

        // Set the position of the tooltip view near the anchor view
        builder.setDirection(GuideView.GuidePosition.LEFT_BOTTOM)

        guideView =
            builder.setOnclickListener {
                showKeypadGuide()
            }.build()

        guideView.show()

    }

    /**
     * Implemented in initViews and handed to MainActivity; flag true makes onContactClick strip a
     * matching country code.
     */
    interface ContactClickListener {
        fun onContactClick(number: String, flag: Boolean)
    }

    /**
     * Implemented in initViews as callDialerStateListener; the qRate click also calls
     * onCallClick(false) on it.
     */
    interface DialerStateListener {
        fun onDialerShow(show: Boolean)
        fun onRateSelected(result: QRatesVO)
        fun onCallClick(flag: Boolean)
        fun isDialerShown(): Boolean
    }

}
