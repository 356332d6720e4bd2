/*
 * Shows one phone-number row whose layout depends on PhoneNumberType: the user's own number, an
 * anonymous number or a new number. The type decides whether the section title, forward label and
 * unsubscribe area are visible. The selection flag then sets text colors, the SuperTextView show
 * state and the background. Taps on the number and on the unsubscribe area go to the same
 * ViewClickListener, which can tell them apart only by the view it receives.
 */
package com.mirelor.ui.viewHolder

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.coorchice.library.SuperTextView
import com.mirelor.R
import com.mirelor.base.BaseActivity
import com.mirelor.ui.adapter.RippleRevealAdjuster
import com.mirelor.utils.ResourceHelper.Companion.getColor2
import com.mirelor.utils.ResourceHelper.Companion.getString2
import com.mirelor.widget.ViewClickListener
import app.dao.manager.UserSettingsStore
import recyclerbase.BaseViewHolder

class PhoneNumberViewHolder(activity: BaseActivity, view: View) :
    BaseViewHolder(activity, view) {
    /**
     * NewPhoneNumber is handled by the else branch in bind.
     */
    enum class PhoneNumberType {
        Myself, NewPhoneNumber, Anonymous
    }

    init {
        // The adjuster is added once at construction, so repeated binds do not add more.
        view.findViewById<SuperTextView>(R.id.content).addAdjuster(RippleRevealAdjuster(2131099727))
    }

    fun bind(
        number: String,
        monthRent: String,
        isSelect: Boolean,
        type: PhoneNumberType,
        clickListener: ViewClickListener
    ) {
        // Every branch sets the visibility of the title, unsubscribe area and forward label, so a
        // recycled row does not carry over another type's visibility.
        when (type) {
            // The own-number row always shows its title, with the forward label and unsubscribe
            // area hidden.
            PhoneNumberType.Myself -> {
                view.findViewById<TextView>(R.id.title).visibility = View.VISIBLE
                view.findViewById<LinearLayout>(R.id.unsubscribe).visibility = View.GONE
                view.findViewById<TextView>(R.id.forward).visibility = View.GONE
            }

            PhoneNumberType.Anonymous -> {
                // Only the first item shows the section title
                if (adapterPosition == 0) {
                    view.findViewById<TextView>(R.id.title).visibility = View.VISIBLE
                } else {
                    view.findViewById<TextView>(R.id.title).visibility = View.GONE
                }

                view.findViewById<LinearLayout>(R.id.unsubscribe).visibility = View.GONE
                view.findViewById<TextView>(R.id.forward).visibility = View.GONE
            }

            else -> {
                // The forward label is visible when either missed-call forwarding or voicemail is
                // enabled.
                if (UserSettingsStore.isForwardMissedCallTag)
                    view.findViewById<TextView>(R.id.forward).visibility = View.VISIBLE
                else if (UserSettingsStore.isVoiceMailEnabled)
                    view.findViewById<TextView>(R.id.forward).visibility = View.VISIBLE
                else
                    view.findViewById<TextView>(R.id.forward).visibility = View.GONE

                if (UserSettingsStore.isForwardMissedCallTag)
                    view.findViewById<TextView>(R.id.forward).text = getString2(2131690371)
                // Voicemail is checked second, so when both settings are on, its text replaces the
                // forwarding text.
                if (UserSettingsStore.isVoiceMailEnabled)
                    view.findViewById<TextView>(R.id.forward).text = getString2(2131689773)

                if (adapterPosition == 0) {
                    view.findViewById<TextView>(R.id.title).visibility = View.VISIBLE
                } else {
                    view.findViewById<TextView>(R.id.title).visibility = View.GONE
                }

                view.findViewById<LinearLayout>(R.id.unsubscribe).visibility = View.VISIBLE
                // The listener receives the unsubscribe layout view here, which differs from the
                // content view passed on a number tap.
                view.findViewById<LinearLayout>(R.id.unsubscribe).setOnClickListener { view ->
                    onUnsubscribeClick(
                        clickListener,
                        view
                    )
                }
            }
        }

        view.findViewById<SuperTextView>(R.id.content).text = number
        view.findViewById<TextView>(R.id.price).text = monthRent
        view.findViewById<SuperTextView>(R.id.content)
            .setOnClickListener { view -> onContentClick(clickListener, view) }

        // Both branches set the colors, show state and background, so a recycled row does not keep
        // the previous row's selection styling.
        if (isSelect) {
            view.findViewById<TextView>(R.id.forward).setTextColor(getColor2(2131099913))
            view.findViewById<SuperTextView>(R.id.content).setTextColor(getColor2(2131099913))
            view.findViewById<TextView>(R.id.price).setTextColor(getColor2(2131099913))
            view.findViewById<SuperTextView>(R.id.content).setShowState(true)
            view.findViewById<SuperTextView>(R.id.content).setBackgroundResource(2131558456)
        } else {
            view.findViewById<TextView>(R.id.forward).setTextColor(getColor2(2131099674))
            view.findViewById<SuperTextView>(R.id.content).setTextColor(getColor2(2131099669))
            view.findViewById<TextView>(R.id.price).setTextColor(getColor2(2131099669))
            view.findViewById<SuperTextView>(R.id.content).setShowState(false)
            // When unselected, the user's own number gets a different background from the other
            // two types.
            if (type == PhoneNumberType.Myself)
                view.findViewById<SuperTextView>(R.id.content).setBackgroundResource(2131099657)
            else
                view.findViewById<SuperTextView>(R.id.content).setBackgroundResource(2131099913)
        }

        view.findViewById<LinearLayout>(R.id.unsubscribe).visibility = View.GONE
    }

    private fun onUnsubscribeClick(clickListener: ViewClickListener, view: View) {
        clickListener.onClick(view)
    }

    private fun onContentClick(clickListener: ViewClickListener, view: View) {
        clickListener.onClick(view)
    }

    companion object {
        fun create(activity: BaseActivity): PhoneNumberViewHolder {
            val rootView = LayoutInflater.from(activity).inflate(2131493051, null)

            return PhoneNumberViewHolder(activity, rootView)
        }
    }
}
