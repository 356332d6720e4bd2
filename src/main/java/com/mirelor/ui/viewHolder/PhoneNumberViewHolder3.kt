/*
 * Binds one phone-number row in a list by filling the inflated phone_number_item3 layout from a
 * caller type, a fee string, several flags and an optional app name. The caller type first sets
 * the base look: own number, anonymous, or a new number with fee and date. The app name then picks
 * either the subscribe/app layout or the tag layout built by the local setTag. Last, the phone
 * object wires the envelope action and isNeedSelectDelete sets the swipe position. Views are
 * looked up with findViewById on every call, and clicks go to the caller's ViewClickListener
 * except the envelope, which opens VerifyAppHelperActivity.
 */
package com.mirelor.ui.viewHolder

import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import app.dao.manager.UserSettingsStore
import com.coorchice.library.SuperTextView
import com.mirelor.R
import com.mirelor.base.BaseActivity
import com.mirelor.been.MelteRex
import com.mirelor.ui.activity.VerifyAppHelperActivity
import com.mirelor.utils.ResourceHelper
import com.mirelor.utils.FormatUtils as StringUtils
import com.mirelor.widget.MyTextView
import com.mirelor.widget.SwipeLinearLayout
import com.mirelor.widget.ViewClickListener
import recyclerbase.BaseViewHolder

/**
 * Holds no state of its own: what a row shows comes from the bind arguments and from
 * UserSettingsStore flags read during the call.
 */
class PhoneNumberViewHolder3(activity: BaseActivity, view: View) :
    BaseViewHolder(activity, view) {


    /**
     * Order of steps matters because later steps overwrite earlier ones: the envelope is hidden
     * first and only the app branch shows it again, and setTag's tag settings are then overridden
     * when isNeedSelectDelete is true. clickListener receives the clicked View, so the caller
     * tells selectDelete, subscribe and faceHolder apart by that view.
     */
    fun bind(
        phone: MelteRex?,
        number: String,
        monthRent: String,
        isCallerId: Boolean,
        type: CallerType,
        clickListener: ViewClickListener,
        isNeedSelectDelete: Boolean,
        isNeedCheck: Boolean,
        app: String,
        state: Int
    ) {

        // Reset first so a reused row does not keep the envelope from an earlier bind.
        itemView.findViewById<ImageView>(R.id.envelope).visibility = View.GONE
        when (type) {
            CallerType.Myself -> {
                itemView.findViewById<LinearLayout>(R.id.mySelfTag).visibility = View.VISIBLE
                itemView.findViewById<LinearLayout>(R.id.content).visibility = View.GONE
                itemView.findViewById<SuperTextView>(R.id.phone).setShowState2(true)
                // The delete control is disabled here; a listener set by an earlier bind stays
                // attached, but a disabled view does not deliver clicks.
                itemView.findViewById<MyTextView>(R.id.selectDelete).setDrawable(R.drawable.ic_disable_delete)
                itemView.findViewById<MyTextView>(R.id.selectDelete).isEnabled = false
                itemView.findViewById<SuperTextView>(R.id.phone).text = number
                // Own-number and anonymous rows use the wider T50W left padding, while the
                // new-number branch uses T34W.
                itemView.findViewById<SuperTextView>(R.id.phone).setPadding(
                    ResourceHelper.getDimensionPixelSize2(R.dimen.T50W),
                    0,
                    0,
                    0
                )
            }
            // Shows a fixed label, so the number argument is ignored for anonymous rows.
            CallerType.Anonymous -> {
                itemView.findViewById<LinearLayout>(R.id.mySelfTag).visibility = View.GONE
                itemView.findViewById<LinearLayout>(R.id.content).visibility = View.GONE
                itemView.findViewById<SuperTextView>(R.id.phone).text = ResourceHelper.getString2(R.string.anonymous)
                itemView.findViewById<SuperTextView>(R.id.phone).setShowState2(true)
                itemView.findViewById<MyTextView>(R.id.selectDelete).setDrawable(R.drawable.ic_disable_delete)
                itemView.findViewById<MyTextView>(R.id.selectDelete).isEnabled = false
                itemView.findViewById<SuperTextView>(R.id.phone).setPadding(
                    ResourceHelper.getDimensionPixelSize2(R.dimen.T50W),
                    0,
                    0,
                    0
                )
            }
            else -> {
                // Reached only for NewPhoneNumber, since the enum has three values; this is the
                // only branch that shows the content block and reads monthRent.
                itemView.findViewById<LinearLayout>(R.id.mySelfTag).visibility = View.GONE
                itemView.findViewById<LinearLayout>(R.id.content).visibility = View.VISIBLE
                itemView.findViewById<SuperTextView>(R.id.phone).setShowState2(false)
                itemView.findViewById<SuperTextView>(R.id.phone).setPadding(
                    ResourceHelper.getDimensionPixelSize2(R.dimen.T34W),
                    0,
                    0,
                    0
                )
                itemView.findViewById<SuperTextView>(R.id.phone).text = number

                // monthRent must hold at least one "@@@" separator because index 1 is read; for
                // "5.00@@@monthly" fee gets "5.00" and date gets "monthly", and anything after a
                // second separator is not shown.
                val feeStrList = monthRent.split("@@@")
                itemView.findViewById<SuperTextView>(R.id.fee).text = feeStrList[0]
                itemView.findViewById<SuperTextView>(R.id.date).text = feeStrList[1]

                // The icon reflects check mode only; the control stays enabled in both modes and
                // forwards every click, unlike subscribe and faceHolder, which ignore clicks while
                // isNeedCheck is true.
                if (isNeedCheck)
                    itemView.findViewById<MyTextView>(R.id.selectDelete).setDrawable(R.drawable.type_userlist_updown)
                else
                    itemView.findViewById<MyTextView>(R.id.selectDelete).setDrawable(R.drawable.ic_user_check2)
                itemView.findViewById<MyTextView>(R.id.selectDelete).isEnabled = true
                itemView.findViewById<MyTextView>(R.id.selectDelete).setOnClickListener {
                    clickListener.onClick(it)
                }
            }
        }

        // A non-empty app name switches to the app layout whatever the caller type chose above:
        // tags are hidden, and the app name and envelope are shown.
        if (!StringUtils.isNullOrEmpty(app)) {
            itemView.findViewById<LinearLayout>(R.id.tagList).visibility = View.GONE
            itemView.findViewById<SuperTextView>(R.id.phone).setShowState(false)
            itemView.findViewById<SuperTextView>(R.id.appName).visibility = View.VISIBLE
            itemView.findViewById<SuperTextView>(R.id.appName).text = app
            itemView.findViewById<ImageView>(R.id.envelope).visibility = View.VISIBLE
            // The plain phone colors are set here because the caller-id styling below is applied
            // only in the no-app branch.
            itemView.findViewById<SuperTextView>(R.id.phone).solid = ResourceHelper.getColor2(R.color.white)
            itemView.findViewById<SuperTextView>(R.id.phone).setTextColor(ResourceHelper.getColor2(R.color.textColor))
            // state 0 shows the subscribe button in place of the fee; any other value shows the
            // fee instead.
            if (state == 0) {
                itemView.findViewById<MyTextView>(R.id.subscribe).visibility = View.VISIBLE
                itemView.findViewById<MyTextView>(R.id.subscribe).text =
                    "+ " + ResourceHelper.getString2(R.string.subscribe)
                itemView.findViewById<MyTextView>(R.id.subscribe).setOnClickListener {
                    if (!isNeedCheck) clickListener.onClick(it)
                }
                itemView.findViewById<SuperTextView>(R.id.fee).visibility = View.GONE
            } else {
                itemView.findViewById<MyTextView>(R.id.subscribe).visibility = View.GONE
                itemView.findViewById<SuperTextView>(R.id.fee).visibility = View.VISIBLE
            }
        } else {
            itemView.findViewById<MyTextView>(R.id.subscribe).visibility = View.GONE
            itemView.findViewById<SuperTextView>(R.id.appName).visibility = View.GONE
            itemView.findViewById<SuperTextView>(R.id.fee).visibility = View.VISIBLE
            itemView.findViewById<SuperTextView>(R.id.phone).setShowState(true)
            // faceHolder gets its listener only in the no-app branch, and in check mode its clicks
            // are dropped.
            itemView.findViewById<FrameLayout>(R.id.faceHolder).setOnClickListener {
                if (!isNeedCheck) clickListener.onClick(it)
            }
            // tagList shows only when the number is the caller id or the type is NewPhoneNumber.
            // For NewPhoneNumber the forward tag is visible if either setting is on; otherwise,
            // and for other types, it is INVISIBLE, so it keeps its space in the row.
            fun setTag() {
                if (!isCallerId && type != CallerType.NewPhoneNumber) {
                    itemView.findViewById<LinearLayout>(R.id.tagList).visibility = View.GONE
                } else {
                    itemView.findViewById<LinearLayout>(R.id.tagList).visibility = View.VISIBLE
                    //是否是本机号
                    if (isCallerId) {
                        itemView.findViewById<MyTextView>(R.id.callIdTag).visibility = View.VISIBLE
                    } else {
                        itemView.findViewById<MyTextView>(R.id.callIdTag).visibility = View.GONE
                    }
                    //是否是已转移
                    if (type == CallerType.NewPhoneNumber) {
                        //判断是否是VOIP语音邮箱
                        if (UserSettingsStore.isForwardMissedCallTag || UserSettingsStore.isVoiceMailEnabled) {
                            itemView.findViewById<MyTextView>(R.id.forwardTag).visibility = View.VISIBLE
                        } else {
                            itemView.findViewById<MyTextView>(R.id.forwardTag).visibility = View.INVISIBLE
                        }

                        // Text and colors are written only when a flag is true; when both flags
                        // are false the tag is INVISIBLE, so stale text is not seen.
                        if (UserSettingsStore.isForwardMissedCallTag) {
                            itemView.findViewById<MyTextView>(R.id.forwardTag).text =
                                ResourceHelper.getString2(R.string.missedCalls)
                            itemView.findViewById<MyTextView>(R.id.forwardTag).setTextColor(
                                ResourceHelper.getColor2(R.color.colorRed2)
                            )
                            itemView.findViewById<MyTextView>(R.id.forwardTag).setStrokeColor(
                                ResourceHelper.getColor2(R.color.colorRed2)
                            )
                        }

                        // Runs after the missed-call styling, so with both settings on, the tag
                        // shows the voice mail text in themeColor2.
                        if (UserSettingsStore.isVoiceMailEnabled) {
                            itemView.findViewById<MyTextView>(R.id.forwardTag).text =
                                ResourceHelper.getString2(R.string.voiceMail)
                            itemView.findViewById<MyTextView>(R.id.forwardTag).setTextColor(
                                ResourceHelper.getColor2(R.color.themeColor2)
                            )
                            itemView.findViewById<MyTextView>(R.id.forwardTag).setStrokeColor(
                                ResourceHelper.getColor2(R.color.themeColor2)
                            )
                        }
                    } else {
                        itemView.findViewById<MyTextView>(R.id.forwardTag).visibility = View.INVISIBLE
                    }
                }
            }

            // Runs before the checks below so that they can override its results.
            setTag()

            //是否已被屏蔽
            if (isNeedSelectDelete)
                // Applied after setTag, so a row in this state never shows the caller-id tag even
                // when isCallerId is true.
                itemView.findViewById<MyTextView>(R.id.callIdTag).visibility = View.GONE

            //是否是本机号
            if (isCallerId && !isNeedSelectDelete) {
                // isNeedSelectDelete takes priority over isCallerId: the highlighted callerBg
                // style is used only when both conditions hold.
                itemView.findViewById<SuperTextView>(R.id.phone).solid = ResourceHelper.getColor2(R.color.callerBg)
                itemView.findViewById<SuperTextView>(R.id.phone).setTextColor(ResourceHelper.getColor2(R.color.white))
                itemView.findViewById<SuperTextView>(R.id.phone).setDrawable(R.drawable.ic_user_check)
            } else {
                itemView.findViewById<SuperTextView>(R.id.phone).solid = ResourceHelper.getColor2(R.color.white)
                itemView.findViewById<SuperTextView>(R.id.phone).setTextColor(ResourceHelper.getColor2(R.color.textColor))

                // Hides the forward tag again, overriding what setTag chose, and marks the number
                // with ic_hidden.
                if (isNeedSelectDelete) {
                    itemView.findViewById<SuperTextView>(R.id.phone).setDrawable(R.drawable.ic_hidden)
                    itemView.findViewById<MyTextView>(R.id.forwardTag).visibility = View.INVISIBLE
                } else {
                    itemView.findViewById<SuperTextView>(R.id.phone).setDrawable(R.drawable.ic_user_check2)
                }
            }
        }

        // The envelope action is wired only when phone is non-null, and its data comes from phone
        // rather than from the number and app arguments.
        if (phone != null)
            itemView.findViewById<ImageView>(R.id.envelope).setOnClickListener {

                // Passes code, app, telCode + phone and numberType from the MelteRex object to the
                // helper activity.
                VerifyAppHelperActivity.start(
                    activity,
                    phone.code,
                    phone.app,
                    phone.telCode + phone.phone,
                    phone.numberType
                )
            }

        // Set on every bind so a reused row does not keep the swipe position from an earlier item:
        // 0 for select-delete rows, 1 otherwise.
        if (isNeedSelectDelete) {
            itemView.findViewById<SwipeLinearLayout>(R.id.holder).slideTo(0)
        } else {
            itemView.findViewById<SwipeLinearLayout>(R.id.holder).slideTo(1)
        }
    }

    /**
     * bind handles Myself and Anonymous by name and NewPhoneNumber through its else branch; setTag
     * also checks NewPhoneNumber for tagList and forwardTag.
     */
    enum class CallerType {
        Myself, NewPhoneNumber, Anonymous
    }

    companion object {
        /**
         * Inflates with a null parent, so the layout_* attributes on the layout's root are not
         * turned into LayoutParams at inflation time.
         */
        fun create(activity: BaseActivity): PhoneNumberViewHolder3 = PhoneNumberViewHolder3(
            activity, LayoutInflater
                .from(activity).inflate(R.layout.phone_number_item3, null)
        )
    }
}
