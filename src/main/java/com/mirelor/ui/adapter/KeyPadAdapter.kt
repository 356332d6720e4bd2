/*
 * Feeds a fixed grid of 12 keypad keys, each bound by its position to the shared KeyPadListener.
 * When showDecimal is set, the key at position 9 also shows the stored balance text, and
 * setBalance refreshes only that key.
 */
package com.mirelor.ui.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.mirelor.base.BaseActivity
import com.mirelor.ui.viewHolder.KeypadViewHolder

class KeyPadAdapter(
    private val activity: BaseActivity,
    private val onKeyPadListener: KeyPadListener,
    private val showDecimal: Boolean
) : RecyclerView.Adapter<KeypadViewHolder>() {

    interface KeyPadListener {
        fun onClear()
        fun onDigitClick(digit: Int)
        fun onAmountSelected(amount: String)
        fun onDone()
    }

    /**
     * Shown on key 9 only when showDecimal is true; starts as "0.00".
     */
    private var balance = "0.00"

    override fun getItemCount() = 12

    override fun onBindViewHolder(holder: KeypadViewHolder, position: Int) {
        holder.bindKey(position, onKeyPadListener)

        if (position == 9 && showDecimal){
            holder.bindBalance(balance)
            setHolder(holder)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): KeypadViewHolder {
        return KeypadViewHolder.create(activity, showDecimal)
    }

    // The holder is not kept.
    fun setHolder(holder: KeypadViewHolder){}

    fun setBalance(balance: String){
        this.balance = balance
        // Rebinds position 9 so its holder picks up the new balance on the next bind.
        notifyItemChanged(9)
    }

}
