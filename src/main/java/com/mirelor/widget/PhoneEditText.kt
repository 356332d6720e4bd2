/*
 * The watcher added in init forwards each text change to the single listener. The keypad methods
 * edit at the cursor, so every edit also passes through that watcher. The paste hook reads the
 * clipboard after the default paste has been done.
 */
package com.mirelor.widget

import android.content.ClipboardManager
import android.content.Context
import android.text.Editable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/**
 * The dialer's number field. The keypad types into it at the cursor; every change reports the
 * number, an emptied field also reports clear(), and a paste reports the pasted number.
 */
class PhoneEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatEditText(context, attrs) {

    interface OnNumberChangedListener {
        fun onNumberChanged(number: String)

        /**
         * By default a paste is forwarded to onParseNumber, which does nothing unless it is
         * overridden.
         */
        fun onNumberPasted(number: String) {
            onParseNumber(number)
        }

        fun onParseNumber(number: String) {}

        fun clear()
    }

    private var listener: OnNumberChangedListener? = null

    init {
        addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable) {
                // Changes made before a listener is set are not reported.
                val l = listener ?: return
                l.onNumberChanged(s.toString())
                if (s.isEmpty()) l.clear()
            }
        })
    }

    fun setOnNumberChangedListener(listener: OnNumberChangedListener) {
        this.listener = listener
    }

    /** The typed number without spaces, dashes or brackets. */
    val phoneNumber: String
        get() = text.toString().replace(Regex("[\\s\\-()]"), "")

    fun appendDigit(digit: Int) = appendSign(digit.toString())

    fun appendSign(sign: String) {
        // selectionStart is negative when there is no cursor, and then the sign is appended at the
        // end. Example: with text "1234" and the cursor at 2, appendDigit(5) gives "12534".
        val at = if (selectionStart < 0) length() else selectionStart
        text?.insert(at, sign)
    }

    fun deleteLastChar() {
        // Deletes the character before the cursor: "1234" with the cursor at 2 becomes "134". At
        // position 0 nothing is deleted.
        val at = if (selectionStart < 0) length() else selectionStart
        if (at > 0) text?.delete(at - 1, at)
    }

    fun deleteChar() = deleteLastChar()

    fun setPhoneText(number: String) {
        setText(number)
        // Moves the cursor to the end, so the next key typed appends.
        setSelection(length())
    }

    fun fillNumber(number: String) = setPhoneText(number)

    override fun onTextContextMenuItem(id: Int): Boolean {
        // super has already inserted the paste, so afterTextChanged reports the new field text
        // before onNumberPasted. The pasted value is the clipboard's first item, not the whole
        // field.
        val handled = super.onTextContextMenuItem(id)
        if (id == android.R.id.paste) {
            val clip = (context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager)?.primaryClip
            val pasted = clip?.takeIf { it.itemCount > 0 }?.getItemAt(0)?.coerceToText(context)?.toString()
            if (pasted != null) listener?.onNumberPasted(pasted)
        }
        return handled
    }
}
