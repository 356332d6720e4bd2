/*
 * Shows a full-screen, top-anchored dialog of account actions placed near a vertical screen
 * position given by the caller. newInstance stores the AccountInfo and that position in the
 * fragment arguments, onStart stretches the window over the screen with a 0.3 dim, and
 * onViewCreated reads the arguments back, pads the option list down to the position and wires the
 * buttons. Each action starts an activity for the account and then dismisses the dialog.
 */
package com.mirelor.ui.fragment

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.blankj.utilcode.util.LogUtils
import com.mirelor.R
import com.mirelor.been.AccountInfo
import com.mirelor.ui.activity.AddContactActivity
import com.mirelor.ui.activity.AddToExistCloudActivity
import com.mirelor.utils.ResourceHelper
import com.mirelor.utils.ScreenUtils
import com.mirelor.widget.MyTextView

class AccountOptionsDialog : DialogFragment() {
    /**
     * Opens the contact editor for the account and only then closes this dialog; addToExistCloud
     * below keeps the same order.
     */
    private fun addContact(info: AccountInfo) {
        AddContactActivity.startEdit(this, info)
        dismiss()
    }

    private fun addToExistCloud(info: AccountInfo) {
        AddToExistCloudActivity.start(this, info)
        dismiss()

    }

    companion object Factory {
        /**
         * The two argument keys must match the ones read in onViewCreated; values kept in
         * arguments can be read again after the fragment is recreated.
         */
        fun newInstance(accountInfo: AccountInfo, locationY: Int): AccountOptionsDialog {
            val fragment = AccountOptionsDialog()
            val args = Bundle()
            args.putSerializable("accountInfo", accountInfo)
            args.putInt("locationY", locationY)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) : View? {
        return inflater.inflate(2131492993, container, false)
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.setGravity(Gravity.TOP)
        dialog?.window?.attributes?.dimAmount = 0.3F
        // The window fills the screen in both directions, so the top padding set in onViewCreated
        // is measured from the top of the window.
        dialog!!.window!!.attributes.apply {
            width = ViewGroup.LayoutParams.MATCH_PARENT
            height = ViewGroup.LayoutParams.MATCH_PARENT

        }.let {
            dialog?.window?.attributes = it
        }

    }

    override fun onViewCreated(v: View, savedInstanceState: Bundle?) {
        // The cast has no null case, so this throws when the fragment was not built through
        // newInstance.
        val accountInfo = arguments?.getSerializable("accountInfo") as AccountInfo
        val locationY: Int? = arguments?.getInt("locationY", 0)
        // A missing or zero locationY leaves the option list at the top with no padding.
        if (locationY != null && locationY != 0) {
            val h = ScreenUtils.getScreenSize()[1] / 2
            val h1 = ScreenUtils.getStatusBarHeight()
            LogUtils.t(h.toString(), h1.toString(), locationY)
            // Positions in the lower half are shifted up by an extra dimension. Example with
            // screen height 2000 and status bar 60: h is 1000, so locationY 1400 gives 1340 minus
            // that dimension, while locationY 600 gives 540.
            if (locationY > h) {
                requireView().findViewById<LinearLayout>(R.id.llAddOrImport).setPadding(0, locationY - h1 - ResourceHelper.getDimensionPixelSize(2131165239), 0, 0)
            } else {
                requireView().findViewById<LinearLayout>(R.id.llAddOrImport).setPadding(0, locationY - h1, 0, 0)
            }

        } else {
            requireView().findViewById<LinearLayout>(R.id.llAddOrImport).setPadding(0, 0, 0, 0)
        }
        v.findViewById<MyTextView>(R.id.tvCancel).setOnClickListener { dismiss() }
        val tvAddContact = v.findViewById<TextView>(R.id.tvAddContact)
        val tvAddContactOther = v.findViewById<MyTextView>(R.id.tvAddContactOther)
        // Both views of each pair run the same action.
        tvAddContact.setOnClickListener { addContact(accountInfo) }
        tvAddContactOther.setOnClickListener { addContact(accountInfo) }
        val tvAddToCloud = v.findViewById<MyTextView>(R.id.tvAddToCloud)
        val tvAddToCloudOther = v.findViewById<MyTextView>(R.id.tvAddToCloudOther)
        tvAddToCloud.setOnClickListener { addToExistCloud(accountInfo) }
        tvAddToCloudOther.setOnClickListener { addToExistCloud(accountInfo) }
        super.onViewCreated(v, savedInstanceState)
    }
}
