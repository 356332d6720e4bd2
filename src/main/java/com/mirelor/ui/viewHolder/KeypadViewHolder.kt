/*
 * Renders one cell of a keypad and routes its presses to a KeyPadListener. bindKey first resets
 * the text view. Positions 0 to 8 then show digits 1 to 9 with their letters, and position 10
 * shows 0. Positions 9 and 11 show drawable keys whose action depends on darkTheme. bindBalance
 * instead turns the cell into a dollar balance display. The small listener classes each hold the
 * KeyPadListener and forward one fixed value. DeleteFrameCallback is posted to the Choreographer
 * when position 11 is pressed in dark theme.
 */
package com.mirelor.ui.viewHolder

import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.Choreographer
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import com.coorchice.library.SuperTextView
import com.mirelor.R
import com.mirelor.base.BaseActivity
import com.mirelor.ui.adapter.KeyPadAdapter.KeyPadListener
import com.mirelor.ui.adapter.RippleRevealAdjuster
import com.mirelor.utils.ResourceHelper
import recyclerbase.BaseViewHolder

/**
 * darkTheme is fixed at creation; it selects the label colors and the actions given to positions
 * 9, 10 and 11.
 */
class KeypadViewHolder(
    activity: BaseActivity,
    view: View,
    private val darkTheme: Boolean
) : BaseViewHolder(activity, view) {

    /**
     * Runs once per holder instance, so the ripple is added a single time while bindKey may run
     * many times.
     */
    init {
        getContentView().findViewById<SuperTextView>(R.id.text)
            .addAdjuster(
                RippleRevealAdjuster(
                    ResourceHelper.getColor2(
                        R.color.keypad_ripple
                    )
                )
            )
    }

    /**
     * Sizes the first character, the digit, at text_body and the rest at text. In dark theme the
     * digit is white and the rest grey_63; otherwise the whole label is black. For example, "2\nA
     * B C" styles "2" over 0..1 and "\nA B C" over 1..6. str must be non-empty, because a 0..1
     * span on an empty string is out of range.
     */
    private fun buildKeyLabel(str: String): SpannableString {
        val content: SpannableString = SpannableString(str)
        content.setSpan(
            AbsoluteSizeSpan(ResourceHelper.getDimensionPixelSize2(R.dimen.text_body)),
            0,
            1,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        content.setSpan(
            AbsoluteSizeSpan(ResourceHelper.getDimensionPixelSize2(R.dimen.text)),
            1,
            str.length,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        if (this.darkTheme) {
            content.setSpan(
                ForegroundColorSpan(ResourceHelper.getColor2(R.color.white)),
                0,
                1,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
            content.setSpan(
                ForegroundColorSpan(ResourceHelper.getColor2(R.color.grey_63)),
                1,
                str.length,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
        } else {
            content.setSpan(
                ForegroundColorSpan(ResourceHelper.getColor2(R.color.black)),
                0,
                str.length,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }
        return content
    }

    /**
     * A press posts the callback for the next frame. Lifting, cancelling or an outside touch
     * removes it, so a release before that frame produces no onDone. Returning true consumes the
     * whole gesture, so no click or long click fires on this key.
     */
    private fun onDeleteTouch(
        deleteFrameCallback: DeleteFrameCallback,
        v: View,
        event: MotionEvent
    ): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                Choreographer.getInstance().postFrameCallback(deleteFrameCallback)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_OUTSIDE -> {
                Choreographer.getInstance().removeFrameCallback(deleteFrameCallback)
            }
            else -> {
            }
        }
        return true
    }

    /**
     * Sends "+" as an amount symbol. Returning true consumes the long press, so the 0 digit click
     * is not sent as well.
     */
    private fun onPlusLongClick(listener: KeyPadListener, v: View): Boolean {
        listener.onAmountSelected("+")
        return true
    }

    /**
     * Placeholder click handler installed on every rebind, so a reused cell keeps no earlier key's
     * action on its text view.
     */
    private fun ignoreClick(v: View) {}

    /**
     * Returns false so the view's own touch handling, and with it the click listener, still runs.
     */
    private fun ignoreTouch(v: View, event: MotionEvent): Boolean {
        return false
    }

    /**
     * Shows the balance in black at text_giant size, with the dollar sign placed after a leading
     * minus. For example, "-12.50" becomes "-$12.50" and "8" becomes "$8". Only the first
     * character is checked, and listeners from an earlier bindKey stay attached.
     */
    fun bindBalance(balance: String) {
        val index_balance: SuperTextView =
            getContentView().findViewById(R.id.text)
        index_balance.setTextColor(ResourceHelper.getColor2(R.color.black))
        getContentView().findViewById<SuperTextView>(R.id.text)
            .setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                ResourceHelper.getDimensionPixelSize2(R.dimen.text_giant).toFloat()
            )
        var newbalance: String
        if (balance.startsWith("-")) {
            newbalance = balance.substring(1, balance.length)
            newbalance = "-\$" + newbalance
        } else {
            newbalance = "\$" + balance
        }

        getContentView().findViewById<SuperTextView>(R.id.text)
            .setText(newbalance)
    }


    /**
     * key is a cell position, not the digit shown: position 0 sends digit 1, position 8 sends 9
     * and position 10 sends 0.
     */
    fun bindKey(key: Int, listener: KeyPadListener) {
        // Created on each bind, so the touch listener for position 11 posts and removes the same
        // instance.
        val deleteFrameCallback: DeleteFrameCallback =
            DeleteFrameCallback(listener)

        // The text, drawable and listeners are reset before the key-specific setup because the holder
        // can be rebound to a different key.
        getContentView().findViewById<SuperTextView>(R.id.text).setText("")
        getContentView().findViewById<SuperTextView>(R.id.text).setDrawable(null)
        getContentView().findViewById<SuperTextView>(R.id.text).setOnLongClickListener(null)
        getContentView().findViewById<SuperTextView>(R.id.text)
            .setOnTouchListener(object : View.OnTouchListener {

                override fun onTouch(v: View, event: MotionEvent): Boolean {
                    return ignoreTouch(v, event)
                }
            })

        // Positions that set no click of their own, such as dark-theme position 11, keep this
        // empty handler.
        getContentView().findViewById<SuperTextView>(R.id.text).setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View) {
                ignoreClick(v)
            }
        })
        // Any position outside 0 to 11 returns here, leaving the cell blank with only the reset
        // listeners.
        when (key) {
            0 -> {
                // Each label is the digit, a newline and the letters; the 1 key uses two spaces so
                // its second line still has text.
                getContentView().findViewById<SuperTextView>(R.id.text)
                    .setText(this.buildKeyLabel("1\n  "))
                getContentView().findViewById<SuperTextView>(R.id.text)
                    .setOnClickListener(DigitClickListener(listener, 1))
            }
            1 -> {
                getContentView().findViewById<SuperTextView>(R.id.text)
                    .setText(this.buildKeyLabel("2\nA B C"))
                getContentView().findViewById<SuperTextView>(R.id.text)
                    .setOnClickListener(DigitClickListener(listener, 2))
            }
            2 -> {
                getContentView().findViewById<SuperTextView>(R.id.text)
                    .setText(this.buildKeyLabel("3\nD E F"))
                getContentView().findViewById<SuperTextView>(R.id.text)
                    .setOnClickListener(DigitClickListener(listener, 3))
            }
            3 -> {
                getContentView().findViewById<SuperTextView>(R.id.text)
                    .setText(this.buildKeyLabel("4\nG H I"))
                getContentView().findViewById<SuperTextView>(R.id.text)
                    .setOnClickListener(DigitClickListener(listener, 4))
            }
            4 -> {
                getContentView().findViewById<SuperTextView>(R.id.text)
                    .setText(this.buildKeyLabel("5\nJ K L"))
                getContentView().findViewById<SuperTextView>(R.id.text)
                    .setOnClickListener(DigitClickListener(listener, 5))
            }
            5 -> {
                getContentView().findViewById<SuperTextView>(R.id.text)
                    .setText(this.buildKeyLabel("6\nM N O"))
                getContentView().findViewById<SuperTextView>(R.id.text)
                    .setOnClickListener(DigitClickListener(listener, 6))
            }
            6 -> {
                getContentView().findViewById<SuperTextView>(R.id.text)
                    .setText(this.buildKeyLabel("7\nP Q R S"))
                getContentView().findViewById<SuperTextView>(R.id.text)
                    .setOnClickListener(DigitClickListener(listener, 7))
            }
            7 -> {
                getContentView().findViewById<SuperTextView>(R.id.text)
                    .setText(this.buildKeyLabel("8\nT U V"))
                getContentView().findViewById<SuperTextView>(R.id.text)
                    .setOnClickListener(DigitClickListener(listener, 8))
            }
            8 -> {
                getContentView().findViewById<SuperTextView>(R.id.text)
                    .setText(this.buildKeyLabel("9\nW X Y Z"))
                getContentView().findViewById<SuperTextView>(R.id.text)
                    .setOnClickListener(DigitClickListener(listener, 9))
            }
            // In dark theme, position 9 is a backspace drawable that calls onClear. In light theme
            // it shows a send icon and sends the "*" symbol.
            9 -> if (this.darkTheme) {
                getContentView().findViewById<SuperTextView>(R.id.text)
                    .setDrawableHeight(ResourceHelper.getDimensionPixelSize2(R.dimen.key_pad_height).toFloat())
                getContentView().findViewById<SuperTextView>(R.id.text)
                    .setDrawableWidth(ResourceHelper.getDimensionPixelSize2(R.dimen.key_pad_width).toFloat())
                getContentView().findViewById<SuperTextView>(R.id.text)
                    .setDrawable(
                        ResourceHelper.getDrawable2(
                            R.drawable.btn_key_backspace
                        )
                    )
                getContentView().findViewById<SuperTextView>(R.id.text)
                    .setOnClickListener(ClearClickListener(listener))
            } else {
                getContentView().findViewById<SuperTextView>(R.id.text)
                    .setDrawableHeight(ResourceHelper.getDimensionPixelSize2(R.dimen.key_pad_height1).toFloat())
                getContentView().findViewById<SuperTextView>(R.id.text)
                    .setDrawableWidth(ResourceHelper.getDimensionPixelSize2(R.dimen.key_pad_height1).toFloat())
                getContentView().findViewById<SuperTextView>(R.id.text)
                    .setDrawable(ResourceHelper.getDrawable2(R.drawable.ic_send_black_24dp))
                getContentView().findViewById<SuperTextView>(R.id.text)
                    .setOnClickListener(SymbolClickListener(listener, "*"))
            }
            10 -> {
                getContentView().findViewById<SuperTextView>(R.id.text)
                    .setText(this.buildKeyLabel("0\n+"))
                getContentView().findViewById<SuperTextView>(R.id.text)
                    .setOnClickListener(DigitClickListener(listener, 0))
                // Only dark theme adds the long press that sends "+" from the 0 key.
                if (this.darkTheme) {
                    getContentView().findViewById<SuperTextView>(R.id.text)
                        .setOnLongClickListener(object : View.OnLongClickListener {

                            override fun onLongClick(v: View): Boolean {
                                return onPlusLongClick(listener, v)
                            }
                        })
                }
            }
            // In dark theme, position 11 has no click action; its touch listener calls onDone
            // through the frame callback on the frame after a press. In light theme it shows a
            // clear icon, sized key_pad_symbol_height plus local_country_height high, and sends
            // "#".
            11 -> if (this.darkTheme) {
                getContentView().findViewById<SuperTextView>(R.id.text)
                    .setDrawableWidth(ResourceHelper.getDimensionPixelSize2(R.dimen.key_pad_height).toFloat())
                getContentView().findViewById<SuperTextView>(R.id.text)
                    .setDrawableHeight(ResourceHelper.getDimensionPixelSize2(R.dimen.key_pad_height2).toFloat())
                getContentView().findViewById<SuperTextView>(R.id.text)
                    .setDrawable(ResourceHelper.getDrawable2(R.drawable.btn_key_pad_done))
                // Replaces the placeholder touch listener installed above, so this key's presses
                // go to onDeleteTouch.
                getContentView().findViewById<SuperTextView>(R.id.text)
                    .setOnTouchListener(object : View.OnTouchListener {

                        override fun onTouch(v: View, event: MotionEvent): Boolean {
                            return onDeleteTouch(deleteFrameCallback, v, event)
                        }
                    })
            } else {
                getContentView().findViewById<SuperTextView>(R.id.text)
                    .setDrawableHeight(
                        (ResourceHelper.getDimensionPixelSize2(R.dimen.key_pad_symbol_height) + ResourceHelper.getDimensionPixelSize2(
                            R.dimen.local_country_height
                        )).toFloat()
                    )
                getContentView().findViewById<SuperTextView>(R.id.text)
                    .setDrawableWidth(ResourceHelper.getDimensionPixelSize2(R.dimen.key_pad_height1).toFloat())
                getContentView().findViewById<SuperTextView>(R.id.text)
                    .setDrawable(ResourceHelper.getDrawable2(R.drawable.ic_clear_white_24dp))
                getContentView().findViewById<SuperTextView>(R.id.text)
                    .setOnClickListener(SymbolClickListener(listener, "#"))
            }
            else -> return
        }
    }

    // Notifies the listener on every frame while the key stays pressed.
    class DeleteFrameCallback : Choreographer.FrameCallback {

        private val listener: KeyPadListener

        constructor(listener: KeyPadListener) {
            this.listener = listener
        }

        /**
         * doFrame does not post itself again. Each ACTION_DOWN therefore gives at most one onDone,
         * on the next frame, and none if the touch ends first.
         */
        override fun doFrame(frameTimeNanos: Long) {
            this.listener.onDone()
        }
    }

    /**
     * Sends onClear; bindKey gives it to the dark-theme backspace key at position 9.
     */
    class ClearClickListener : View.OnClickListener {

        private val listener: KeyPadListener

        constructor(listener: KeyPadListener) {
            this.listener = listener
        }

        override fun onClick(v: View) {
            this.listener.onClear()
        }
    }

    /**
     * digit is the value sent to onDigitClick, already mapped from the cell position in bindKey.
     */
    class DigitClickListener : View.OnClickListener {

        private val digit: Int
        private val listener: KeyPadListener

        constructor(listener: KeyPadListener, digit: Int) {
            this.listener = listener
            this.digit = digit
        }

        override fun onClick(v: View) {
            this.listener.onDigitClick(this.digit)
        }
    }

    /**
     * Sends a fixed symbol, "*" or "#" from bindKey, through onAmountSelected, the same callback
     * the 0 key's long press uses for "+".
     */
    class SymbolClickListener : View.OnClickListener {

        private val listener: KeyPadListener
        private val symbol: String
        constructor(listener: KeyPadListener, symbol: String) {
            this.listener = listener
            this.symbol = symbol
        }

        override fun onClick(v: View) {
            this.listener.onAmountSelected(symbol)
        }
    }


    companion object Factory {
        /**
         * Inflates cell_key_pad with no parent. darktheme is stored on the holder and cannot
         * change for it later.
         */
        fun create(activity: BaseActivity, darktheme: Boolean): KeypadViewHolder {
            val contentView: View = LayoutInflater.from(activity).inflate(
                R.layout.cell_key_pad,
                null
            )
            return KeypadViewHolder(
                activity,
                contentView,
                darktheme
            )
        }
    }

}
