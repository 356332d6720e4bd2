/*
 * Runs a screen for a verification number inside a BaseActivity and implements LockVerifyView, so
 * the presenter pushes results in and user actions go back out. showLockVerification stores the
 * LockVerificationVO in lockVerification, fills the labels and then asks the presenter for the SMS
 * list, which comes back through showSmsList. Click handlers set up in bindClickListeners pass
 * sends, refreshes, number resets and subscriptions to the presenter. Callbacks such as
 * showSentState and showConfirmDialog then update the views. Handlers that read lockVerification
 * with !! assume showLockVerification has already stored a value.
 */
package app.briveto.manager

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import app.dao.manager.UserSettingsStore
import app.dialog.MessageDialogBuilder as AlertDialogBuilder
import app.dialog.MessageDialogBuilder
import app.dialog.PopupMenuBuilder

import strategy.LockVerifyView

import com.blankj.utilcode.util.LogUtils
import com.coorchice.library.SuperTextView
import com.mirelor.R
import com.mirelor.base.BaseActivity
import com.mirelor.been.CountryInfo
import com.mirelor.been.LockNumber
import com.mirelor.been.LockVerificationVO
import com.mirelor.been.SmsInfo
import com.mirelor.been.VerifySmsListVO
import com.mirelor.init.PingMeApplication
import com.mirelor.mvpframework.presenter.VerificationSmsPresenter
import com.mirelor.ui.activity.SelectCountryActivity
import com.mirelor.utils.AppUtils
import com.mirelor.utils.FormatUtils
import com.mirelor.utils.ResourceHelper
import com.mirelor.widget.BottomDialog
import com.mirelor.widget.CenteredImageSpan
import com.mirelor.widget.CustomLinkMovementMethod
import com.mirelor.widget.ListItem
import com.mirelor.widget.MyNestedScrollView
import com.mirelor.widget.MyTextView
import com.mirelor.widget.OperationHolder
import com.mirelor.widget.RentInfoPopup
import com.mirelor.widget.ViewClickListener
import com.mirelor.widget.WebLinkSpan

import com.mirelor.utils.FormatUtils as StringChecks

import java.util.regex.Matcher
import java.util.regex.Pattern

/**
 * The lint suppression covers the labels built by string concatenation, such as the area code and
 * the "(+code)number" phone text.
 */
@SuppressLint("SetTextI18n")
class LockVerifyScreen(
    private val activity: BaseActivity,
    private val presenter: VerificationSmsPresenter?
) : LockVerifyView {

    /**
     * Stays null until showLockVerification runs. showConfirmDialog changes its number's subStatus
     * to 1 in place, which makes canSubscribe return false from then on.
     */
    private var lockVerification: LockVerificationVO? = null
    /**
     * Keeps the subscribe prompt so that a repeat call to showSubscribeDialog can dismiss the old
     * one before building a new one.
     */
    private var dialog: BottomDialog? = null


    override fun getLayoutId(): Int = 2131492938

    /**
     * The try-new-number row starts hidden and only appears when the presenter calls
     * setTryNewNumberVisible(true).
     */
    override fun initViews() {
        activity.findViewById<SuperTextView>(R.id.title_text).visibility = View.VISIBLE
        activity.findViewById<SuperTextView>(R.id.title_text).text = ResourceHelper.getString2(2131690091)
        activity.findViewById<LinearLayout>(R.id.tryNewNumber).visibility = View.GONE
    }

    override fun bindClickListeners() {
        activity.findViewById<MyTextView>(R.id.nextNumber).setOnClickListener {
            //切換號碼確認
            presenter?.resetNumber()
        }

        // The receive and send tabs mirror each other. The active tab takes one colour as its fill
        // and the other as its text, the inactive tab takes them swapped, and only the matching
        // panel stays visible.
        activity.findViewById<SuperTextView>(R.id.stv_receive).setOnClickListener {
            activity.findViewById<SuperTextView>(R.id.stv_receive)
                .setSolid(ResourceHelper.getColor2(2131099913))
            activity.findViewById<SuperTextView>(R.id.stv_receive)
                .setTextColor(ResourceHelper.getColor2(2131099674))
            activity.findViewById<SuperTextView>(R.id.stv_send).setSolid(ResourceHelper.getColor2(2131099674))
            activity.findViewById<SuperTextView>(R.id.stv_send)
                .setTextColor(ResourceHelper.getColor2(2131099913))
            activity.findViewById<LinearLayout>(R.id.ll_receive).visibility = View.VISIBLE
            activity.findViewById<MyNestedScrollView>(R.id.ll_send).visibility = View.GONE
        }

        activity.findViewById<SuperTextView>(R.id.stv_send).setOnClickListener {
            activity.findViewById<SuperTextView>(R.id.stv_send)
                .setSolid(ResourceHelper.getColor2(2131099913))
            activity.findViewById<SuperTextView>(R.id.stv_send)
                .setTextColor(ResourceHelper.getColor2(2131099674))
            activity.findViewById<SuperTextView>(R.id.stv_receive).setSolid(ResourceHelper.getColor2(2131099674))
            activity.findViewById<SuperTextView>(R.id.stv_receive)
                .setTextColor(ResourceHelper.getColor2(2131099913))
            activity.findViewById<MyNestedScrollView>(R.id.ll_send).visibility = View.VISIBLE
            activity.findViewById<LinearLayout>(R.id.ll_receive).visibility = View.GONE
        }

        // The picker opens only when the number offers more than one SMS country code. With one
        // code, or none, a tap does nothing and the label keeps what showLockVerification set.
        activity.findViewById<SuperTextView>(R.id.stv_area).setOnClickListener {
            val lockNumber = lockVerification!!.number
            val smsTelCodeList = lockNumber.smsTelCodeList
            if (smsTelCodeList.size > 1) {
                val s = ResourceHelper.getString2(2131689772)
                SelectCountryActivity.launchWithCodes(activity, s, smsTelCodeList)
            }
        }

        activity.findViewById<MyTextView>(R.id.tv_send_msg).setOnClickListener {
            val phone = activity.findViewById<EditText>(R.id.et_toPhone).text.toString()
            val message = activity.findViewById<EditText>(R.id.et_typing).text.toString()

            // The message is checked first, so with both fields empty only the message dialog
            // appears. Both dialogs mark the SMS tip as confirmed when OK is pressed.
            when {
                TextUtils.isEmpty(message) -> {
                    val builder = MessageDialogBuilder(activity)
                    builder.setMessageRes(2131690336)
                        .setPositiveButton(com.mirelor.R.string.ok) { dialog, _ ->
                            UserSettingsStore.setSmsTipConfirmed(true)
                            dialog.dismiss()
                        }
                        .create()
                        .show()
                }

                TextUtils.isEmpty(phone) -> {
                    MessageDialogBuilder(activity)
                        .setMessageRes(2131690335)
                        .setPositiveButton(com.mirelor.R.string.ok) { dialog, _ ->
                            UserSettingsStore.setSmsTipConfirmed(true)
                            dialog.dismiss()
                        }
                        .create()
                        .show()
                }

                lockVerification != null -> {
                    // The send button stays disabled until the presenter calls showSentState,
                    // which always turns it back on.
                    setSendButtonEnabled(false)
                    // Removes every "+" from the area label and puts the digits in front of the
                    // typed number. For example, "+1" and "5551234" give "15551234".
                    val areaTxt = activity.findViewById<SuperTextView>(R.id.stv_area)
                        .text.toString().replace("+", "")
                    val id = areaTxt + phone
                    // The SMS goes out from the verification number's full phone to the combined
                    // recipient, tagged with the number's app.
                    presenter?.sendCodeSms(
                        lockVerification!!.number.phone,
                        id,
                        message,
                        lockVerification!!.number.app
                    )
                }
            }
        }

        // 租约类按钮点击处理逻辑
        activity.findViewById<MyTextView>(R.id.subscribe).setOnClickListener {
            // Both subscribe buttons open the same rent popup.
            showRentPopup()
        }

        activity.findViewById<MyTextView>(R.id.tv_subscribe).setOnClickListener {
            showRentPopup()
        }

        // Back does not close the screen directly. showSubscribeDialog either offers a
        // subscription or finishes the activity.
        activity.findViewById<SuperTextView>(R.id.back_button).setOnClickListener {
            showSubscribeDialog()
        }

        activity.findViewById<MyTextView>(R.id.refresh).setOnClickListener {
            presenter?.loadSmsListOnce()
        }

        activity.findViewById<SuperTextView>(R.id.copy).setOnClickListener {
            // The copy runs only when the phone label has text. It copies the stored phone rather
            // than the label, with the telCode prefix cut off and spaces removed. For example,
            // phone "86138 0000" with telCode "86" becomes "1380000".
            val isEmpty = FormatUtils.isEmpty(activity.findViewById<MyTextView>(R.id.phone).text.toString())
            if (!isEmpty) {
                val myClipboard = PingMeApplication.getInstance()
                    .getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val number = lockVerification?.number?.phone?.substring(
                    lockVerification?.number?.telCode?.length!!
                )
                val myClip =
                    ClipData.newPlainText("text", number?.replace(" ", ""))
                myClipboard.setPrimaryClip(myClip)
                AppUtils.showToast(2131689586)
            }
        }
    }

    /**
     * Uses INVISIBLE rather than GONE, so the three holders keep their layout space while hidden.
     */
    private fun hideTips() {
        activity.findViewById<LinearLayout>(R.id.tipHolder).visibility = View.INVISIBLE
        activity.findViewById<LinearLayout>(R.id.tipHolderSend).visibility = View.INVISIBLE
        activity.findViewById<LinearLayout>(R.id.menuHolderSend).visibility = View.INVISIBLE
    }

    private fun showTips() {
        activity.findViewById<LinearLayout>(R.id.tipHolder).visibility = View.VISIBLE
        activity.findViewById<LinearLayout>(R.id.tipHolderSend).visibility = View.VISIBLE
        activity.findViewById<LinearLayout>(R.id.menuHolderSend).visibility = View.VISIBLE
    }

    // The number can still be subscribed: allowed, not yet subscribed and the presenter is idle
    private fun canSubscribe(): Boolean {
        // With no verification loaded, the safe calls give null and both comparisons fail, so the
        // result is false.
        return lockVerification?.number?.canSub == 1 &&
                presenter != null && !presenter.isWaiting() &&
                lockVerification?.number?.subStatus == 0
    }

    /**
     * Colour and enabled state change together, so the button always looks the way it behaves.
     */
    private fun setSendButtonEnabled(enabled: Boolean) {
        if (enabled) {
            activity.findViewById<MyTextView>(R.id.tv_send_msg).setSolid(ResourceHelper.getColor2(2131099664))
            activity.findViewById<MyTextView>(R.id.tv_send_msg).isEnabled = true
        } else {
            activity.findViewById<MyTextView>(R.id.tv_send_msg).setSolid(ResourceHelper.getColor2(2131099651))
            activity.findViewById<MyTextView>(R.id.tv_send_msg).isEnabled = false
        }
    }

    private fun showSmsMenu(info: SmsInfo, holder: OperationHolder): Boolean {
        // Builds the menu anchor from the holder's window position. The array holds left, top,
        // right, bottom, then the last touch point recorded by the holder.
        val location = intArrayOf(0, 0)
        holder.getLocationInWindow(location)
        val bounds = intArrayOf(
            location[0],
            location[1],
            location[0] + holder.measuredWidth,
            location[1] + holder.measuredHeight,
            holder.touchX,
            holder.touchY
        )
        LogUtils.w(bounds)
        val builder = PopupMenuBuilder(activity).setLocation(bounds)
        // The copy item is added only for SMS with text. The menu is shown even when it has no
        // items.
        if (StringChecks.hasText(info.text)) {
            builder.addItem(ListItem(2131689584, object : ViewClickListener {
                override fun onClick(view: View) {
                    val myClipboard = PingMeApplication.getInstance()
                        .getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    val myClip = ClipData.newPlainText("text", info.text)
                    myClipboard.setPrimaryClip(myClip)
                }
            }))
        }
        builder.create().show()
        // Returning true consumes the long press, so no click fires after it.
        return true
    }

    /**
     * Does nothing until a verification is loaded. With telCode "44" and phone "447700900123", the
     * popup shows "(+44)7700900123". Confirming subscribes the full phone for its app, then closes
     * the popup.
     */
    private fun showRentPopup() {
        if (lockVerification != null) {
            val telCode = lockVerification!!.number.telCode
            val phone = lockVerification!!.number.phone.substring(lockVerification!!.number.telCode.length)
            val subRent = lockVerification!!.number.subRent
            val codeRate = lockVerification!!.number.codeRate
            RentInfoPopup.show(
                activity,
                "(+" + telCode + ")" + phone,
                subRent,
                codeRate,
                object : RentInfoPopup.PopupConfirmListener {
                    override fun onConfirm(popupWindow: PopupWindow) {
                        presenter?.subscribeVerificationPhone(
                            lockVerification!!.number.app,
                            lockVerification!!.number.phone
                        )
                        popupWindow.dismiss()
                    }
                })
        }
    }

    override fun showLockVerification(result: LockVerificationVO) {
        LogUtils.w(result)
        lockVerification = result
        // The send tab and its panel exist only for numbers that allow code SMS. Otherwise both
        // are removed from the layout.
        if (result.number.canSendCodeSms) {
            activity.findViewById<SuperTextView>(R.id.stv_send).visibility = View.VISIBLE
            activity.findViewById<MyNestedScrollView>(R.id.ll_send).visibility = View.VISIBLE
        } else {
            activity.findViewById<SuperTextView>(R.id.stv_send).visibility = View.GONE
            activity.findViewById<MyNestedScrollView>(R.id.ll_send).visibility = View.GONE
        }

        val smsTelCode = lockVerification?.number?.smsTelCodeList
        // Sets the area label to the first code in the list. An empty list leaves the label as it
        // was.
        if (smsTelCode!!.size > 0) {
            activity.findViewById<TextView>(R.id.stv_area).text =
                "+${lockVerification?.number?.smsTelCodeList?.get(0)}"
        }

        if (canSubscribe()) {
            showTips()
        } else {
            hideTips()
        }

        // An unsubscribed number gets a plain label. A subscribed one gets an icon placed after
        // the number.
        if (result.number.subStatus == 0) {
            activity.findViewById<MyTextView>(R.id.phone)
                .text =
                "(+" + result.number.telCode + ")" + result.number.phone.substring(result.number.telCode.length)
        } else {
            // Three trailing spaces are added so the image span can take the last one. For
            // example, "(+1)5551234   " has length 14, and the icon covers index 13 to 14.
            val str = "(+" + result.number.telCode + ")" + result.number.phone.substring(
                result.number.telCode.length
            ) + "   "
            val spannableString = SpannableString(str)
            val length = spannableString.length

            // The drawable is given its intrinsic size as bounds, because an image span needs
            // bounds before it can draw.
            val drawable: Drawable =
                ResourceHelper.getDrawable2(2131558741)
            drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)

            // 使用 CenteredImageSpan 来创建跨度，实现图标中心对齐
            val imageSpan = CenteredImageSpan(drawable)

            // 将跨度应用到字符串末尾
            spannableString.setSpan(
                imageSpan,
                length - 1,
                length,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )

            // 将带有图标的字符串设置到 TextView 中
            activity.findViewById<MyTextView>(R.id.phone).text = spannableString
            // A subscribed number has subStatus other than 0, so canSubscribe was already false
            // and the tips stay hidden.
            hideTips()
        }

        // The fee text and both sub-tip labels come from the number, with the same prefix on the
        // receive and send panels.
        activity.findViewById<TextView>(R.id.fee).text = result.number.tip
        activity.findViewById<SuperTextView>(R.id.subTips).text =
            ResourceHelper.getString2(2131690035) + ": " + result.number.subTip
        activity.findViewById<SuperTextView>(R.id.subTipsSend).text =
            ResourceHelper.getString2(2131690035) + ": " + result.number.subTip
        // The SMS list is requested only after lockVerification is set, so showSmsList's
        // canSubscribe check sees the current number.
        presenter?.loadSmsList()
    }

    /**
     * Showing the row also resets the nextNumber button's fill colour.
     */
    override fun setTryNewNumberVisible(b: Boolean) {
        if (b) {
            activity.findViewById<MyTextView>(R.id.nextNumber)
                .setSolid(ResourceHelper.getColor2(2131099893))
            activity.findViewById<LinearLayout>(R.id.tryNewNumber).visibility = View.VISIBLE
        } else {
            activity.findViewById<LinearLayout>(R.id.tryNewNumber).visibility = View.GONE
        }
    }

    override fun showSmsList(result: VerifySmsListVO) {
        // The list is cleared before the empty check, so an empty result leaves no old rows and
        // does not touch the try-new-number row.
        activity.findViewById<LinearLayout>(R.id.smsList).removeAllViews()
        if (result.smsList.isEmpty()) return

        // Once any SMS has arrived, the option to try a new number is hidden.
        setTryNewNumberVisible(false)

        LogUtils.t(
            lockVerification?.number?.canSub,
            presenter?.isWaiting(),
            lockVerification?.number?.subStatus
        )
        // The tips are checked again because the presenter's waiting state may have changed since
        // showLockVerification.
        if (canSubscribe()) showTips() else hideTips()

        for (info in result.smsList) {
            // Each row is inflated without a parent. addView then gives it MATCH_PARENT width (-1)
            // and WRAP_CONTENT height (-2).
            val inflate = LayoutInflater.from(activity).inflate(2131493083, null)
            val tvContent = inflate.findViewById<TextView>(com.mirelor.R.id.content)
            val tvTime = inflate.findViewById<TextView>(R.id.sms_time)
            val holder = inflate.findViewById<OperationHolder>(R.id.operation_holder)

            tvContent.text = info.text

            val text = info.text

            val txtColor2 = ResourceHelper.getColor2(2131099725)
            // A long press on the row holder opens the copy menu anchored at that row.
            holder.setOnLongClickListener {
                showSmsMenu(info, holder)
            }

            // The pattern is picked by a substring test. "https" is checked before "http" because
            // every https text also contains "http". Text with neither uses the "www" pattern.
            val regex = if (text.contains("https")) {
                "https?://[-A-Za-z0-9+&@#/%?=~_|!:,.;]+[-A-Za-z0-9+&@#/%=~_|]"
            } else if (text.contains("http")) {
                "http?://[-A-Za-z0-9+&@#/%?=~_|!:,.;]+[-A-Za-z0-9+&@#/%=~_|]"
            } else {
                "www[-A-Za-z0-9+&@#/%?=~_|!:,.;]+[-A-Za-z0-9+&@#/%=~_|]"
            }
            val p: Pattern = Pattern.compile(regex)
            val m: Matcher = p.matcher(info.text)

            // Only the first match is turned into a link. Any later URLs in the same SMS stay
            // plain text.
            if (m.find()) {
                val link = m.group()
                // A match that contains neither "http" nor "www" is shown as plain text without a
                // movement method.
                if (link.contains("http") || link.contains("www")) {
                    val formattedText = SpannableString(text)
                    // The span runs from the link's first index in the text to that index plus the
                    // link length.
                    val startIndex: Int = text.indexOf(link)
                    val endIndex: Int = startIndex + link.length
                    formattedText.setSpan(
                        WebLinkSpan(activity, link, txtColor2),
                        startIndex,
                        endIndex,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    tvContent.text = formattedText
                    // Link rows also open the menu from a long press on the text itself, not only
                    // on the holder.
                    tvContent.setOnLongClickListener {
                        showSmsMenu(info, holder)
                    }
                    tvContent.movementMethod = CustomLinkMovementMethod.obtain() as CustomLinkMovementMethod
                } else {
                    tvContent.text = text
                    tvContent.movementMethod = null
                }
            } else {
                tvContent.text = text
                tvContent.movementMethod = null
            }

            // The row shows the SMS date as given, then is added to the end of the list.
            tvTime.text = info.date
            activity.findViewById<LinearLayout>(R.id.smsList)
                .addView(inflate, LinearLayout.LayoutParams(-1, -2))
        }
    }

    override fun showConfirmDialog() {
        AlertDialogBuilder(activity)
            .setIcon(2131558870)
            .setMessageRes(2131690033)
            .setPositiveButton(com.mirelor.R.string.ok, { dialog, _ ->
                dialog?.dismiss()
                // The phone label is rebuilt with the same trailing icon used for subscribed
                // numbers in showLockVerification, without waiting for a reload.
                if (lockVerification != null) {
                    val telCode = lockVerification!!.number.telCode
                    val page =
                        "(+" + telCode + ")" + lockVerification!!.number.phone.substring(lockVerification!!.number.telCode.length) + "   "
                    val spannableString = SpannableString(page)
                    val length = spannableString.length

                    val drawable: Drawable? =
                        ResourceHelper.getDrawable2(2131558741)
                    drawable!!.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
                    val imageSpan = CenteredImageSpan(drawable)
                    spannableString.setSpan(
                        imageSpan,
                        length - 1,
                        length,
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                    activity.findViewById<MyTextView>(R.id.phone).text = spannableString

                    val number1: LockNumber? = lockVerification?.number
                    // Marking the number subscribed in place makes canSubscribe false. After this,
                    // showSubscribeDialog finishes the screen instead of prompting.
                    number1?.subStatus = 1
                }
                activity.findViewById<LinearLayout>(R.id.tryNewNumber).visibility = View.GONE
                hideTips()
                // The try-new-number row and the tips are hidden before the activity is refreshed.
                AppUtils.refreshActivity(activity)
            })
            .create().show()
    }

    /**
     * true shows the sent panel and a dialog that cannot be cancelled, then checks the tips again
     * and hides the try-new-number row. false only hides the panel. Both paths re-enable the send
     * button that the send handler disabled.
     */
    override fun showSentState(b: Boolean) {
        if (b) {
            activity.findViewById<LinearLayout>(R.id.ll_sent).visibility = View.VISIBLE
            AlertDialogBuilder(activity)
                .setIcon(2131558870)
                .setMessageRes(2131690680)
                .setNegativeButton(com.mirelor.R.string.ok, { dialog, _ -> dialog.dismiss() }, false)
                .setCancelable(false)
                .create()
                .show()
            if (canSubscribe()) {
                showTips()
            } else {
                hideTips()
            }
            setTryNewNumberVisible(false)
        } else {
            activity.findViewById<LinearLayout>(R.id.ll_sent).visibility = View.GONE
        }
        setSendButtonEnabled(true)
    }

    override fun showSubscribeDialog() {
        // The prompt is offered only while the number can still be subscribed. In every other case
        // the activity finishes at once.
        if (lockVerification != null && canSubscribe()) {
            // Any earlier prompt is dismissed first, so repeated back presses do not stack
            // dialogs.
            if (dialog != null) {
                dialog!!.dismiss()
            }
            dialog = null
            dialog = AlertDialogBuilder(activity)
                .setIcon(2131558866)
                .setMessageRes(2131689930)
                .setPositiveButton(2131690012, { dialog, _ ->
                    if (null != dialog) dialog.dismiss()
                    showRentPopup()
                }, 2131099729)
                .setNegativeButton(2131690475, { dialog, _ ->
                    if (null != dialog) dialog.dismiss()
                    activity.finish()
                }, true).create()
            if (dialog != null) {
                dialog!!.show()
            }
        } else {
            activity.finish()
        }
    }

    override fun showCountry(countryInfo: CountryInfo) {
        // Writes the chosen code with a leading "+", which the send handler strips again before
        // building the recipient.
        activity.findViewById<SuperTextView>(R.id.stv_area).text = "+${countryInfo.telCode}"
    }
}
