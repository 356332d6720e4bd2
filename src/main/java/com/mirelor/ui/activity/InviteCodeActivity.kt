/*
 * Lets the user type an invite code into an EditText, mirrors it into seven letter cells, and
 * submits it through InvitePresenter once seven characters are present. The presenter answers
 * through the InviteView callbacks: showInviteCode fills or hides the bonus tips line requested on
 * each resume, showInvite opens a dialog with the new balance, and onErrorMessage only logs. A
 * boolean from the launch bundle picks between an after-registration mode, with a hidden title bar
 * and a skip button, and a normal mode with a titled bar. Back, skip and the dialog's OK all go
 * through onBackPressed, which sets result 261.
 */
package com.mirelor.ui.activity

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.StyleSpan
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.blankj.utilcode.util.LogUtils
import com.coorchice.library.SuperTextView
import com.mirelor.R as TapjoyR
import com.mirelor.R
import com.mirelor.base.BaseMvpActivity
import com.mirelor.been.SetInviteVO
import com.mirelor.mvpframework.presenter.InvitePresenter
import com.mirelor.ui.adapter.RippleRevealAdjuster
import com.mirelor.utils.FormatUtils
import com.mirelor.utils.NewMsgDialogs
import com.mirelor.utils.ResourceHelper
import com.mirelor.widget.SimpleTextWatcher
import logging.Logger
import app.view.InviteView

class InviteCodeActivity : BaseMvpActivity<InvitePresenter>(), InviteView {

    companion object {
        /**
         * Starts the screen for a result with request code 254; the flag is stored under the same
         * key that onBundleReady reads, so the two strings must stay equal.
         */
        fun openWith(activity: Activity, isAfterRegister: Boolean) {
            val intent = Intent(activity, InviteCodeActivity::class.java)
            val bundle = Bundle()
            bundle.putBoolean("-isAfterRegister-", isAfterRegister)
            intent.putExtras(bundle)
            activity.startActivityForResult(intent, 254)
        }
    }

    /**
     * Defaults to true but is overwritten by onBundleReady; initViews and bindClickListeners read
     * it, so it reflects the caller's choice only if the bundle has been handled before they run.
     */
    private var isAfterRegister = true

    override fun onResumeRefresh() {
        super.onResumeRefresh()

        // Reloads the bonus tips on every resume, with the answer arriving in showInviteCode;
        // nothing is requested while presenter is null.
        presenter?.loadBonusTips()
    }

    override fun onBundleReady(bundle: Bundle) {
        super.onBundleReady(bundle)

        // Bundle.getBoolean yields false when the key is absent, so a bundle without it selects
        // normal mode rather than the field's default of true.
        isAfterRegister = bundle.getBoolean("-isAfterRegister-")
    }

    /**
     * Called once a code is accepted: builds a dialog whose OK button leaves the screen, with a
     * message that joins the title, a space, a dollar sign and the formatted balance.
     */
    override fun showInvite(result: SetInviteVO) {
        LogUtils.w(result)

        val title = ResourceHelper.getString2(2131689923)
        val dialog =
            NewMsgDialogs.createStyledDialog(this,
                ResourceHelper.getString2(2131690017),
                "",
                null, null, null, TapjoyR.string.ok,
                { dlg, which -> onDialogOkClicked(dlg, which) },
                null
            )

        val spannableString = SpannableString(title + " " + "$" + FormatUtils.formatMoney(result.balance))
        LogUtils.t(spannableString)
        // Bold runs from title.length to the end, so it covers the space, the dollar sign and the
        // amount but not the title; with a seven-character title the span starts at index 7, the
        // space.
        spannableString.setSpan(StyleSpan(Typeface.BOLD), title.length, spannableString.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        dialog.setSpannableMessage(spannableString)
        // Cancelable, so the dialog can be dismissed without OK, and in that case the user stays
        // on this screen.
        dialog.setCancelable(true)
        dialog.create().show()
    }

    /**
     * Ignores the dialog and button arguments and leaves through onBackPressed, so the caller gets
     * the same result code as for back or skip.
     */
    private fun onDialogOkClicked(dlg: DialogInterface?, which: Int) {
        onBackPressed()
    }

    override fun requiresBundle(): Boolean {
        return true
    }

    /**
     * Errors are only logged; the user sees no message and the typed code stays in the cells.
     */
    override fun onErrorMessage(throwable: Throwable, messageId: Int, message: String) {
        Logger.e(throwable)
    }

    override fun createPresenter(): InvitePresenter {
        val presenter = InvitePresenter(this)
        // The view is attached before the presenter is returned, so callbacks such as
        // showInviteCode can reach this activity from the first request.
        presenter.attachView(this)
        return presenter
    }

    override fun onBackPressed() {
        // The result is set before super.onBackPressed finishes the activity, so the caller that
        // used request code 254 receives 261.
        setResult(261)
        super.onBackPressed()
    }

    override fun getLayoutId(): Int {
        return 2131492908
    }

    override fun showInviteCode(result: String) {
        // An empty text removes the tips line from the layout instead of showing a blank line;
        // otherwise it is made visible again, since an earlier call may have hidden it.
        if (TextUtils.isEmpty(result)) {
            findViewById<TextView>(R.id.bonusTips).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.bonusTips).visibility = View.VISIBLE
            findViewById<TextView>(R.id.bonusTips).text = result
        }
    }

    override fun bindClickListeners() {
        super.bindClickListeners()

        findViewById<EditText>(R.id.editText).addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                super.onTextChanged(s, start, before, count)

                // Trimming happens before indexing, so leading or trailing spaces never take a
                // cell; typing "ab3" shows A, B and 3 in cells 1 to 3 and clears cells 4 to 7.
                val str = s.toString().trim()
                val len = str.length

                // Each cell follows one rule: show the uppercased character at its index if the
                // trimmed text is long enough, else clear it; since all seven cells are rewritten
                // on every change, deleting characters also clears their cells.
                if (len > 0) {
                    findViewById<SuperTextView>(R.id.code1).text = str.get(0).toString().uppercase()
                    findViewById<SuperTextView>(R.id.code1).setDrawable(ResourceHelper.getDrawable2(2131099674))
                } else {
                    findViewById<SuperTextView>(R.id.code1).text = ""
                    findViewById<SuperTextView>(R.id.code1).setDrawable(ResourceHelper.getDrawable2(2131099674))
                }

                if (len > 1) {
                    findViewById<SuperTextView>(R.id.code2).text = str.get(1).toString().uppercase()
                    findViewById<SuperTextView>(R.id.code2).setDrawable(ResourceHelper.getDrawable2(2131099674))
                } else {
                    findViewById<SuperTextView>(R.id.code2).text = ""
                    findViewById<SuperTextView>(R.id.code2).setDrawable(ResourceHelper.getDrawable2(2131099674))
                }

                if (len > 2) {
                    findViewById<SuperTextView>(R.id.code3).text = str.get(2).toString().uppercase()
                    findViewById<SuperTextView>(R.id.code3).setDrawable(ResourceHelper.getDrawable2(2131099674))
                } else {
                    findViewById<SuperTextView>(R.id.code3).text = ""
                    findViewById<SuperTextView>(R.id.code3).setDrawable(ResourceHelper.getDrawable2(2131099674))
                }

                if (len > 3) {
                    findViewById<SuperTextView>(R.id.code4).text = str.get(3).toString().uppercase()
                    findViewById<SuperTextView>(R.id.code4).setDrawable(ResourceHelper.getDrawable2(2131099674))
                } else {
                    findViewById<SuperTextView>(R.id.code4).text = ""
                    findViewById<SuperTextView>(R.id.code4).setDrawable(ResourceHelper.getDrawable2(2131099674))
                }

                if (len > 4) {
                    findViewById<SuperTextView>(R.id.code5).text = str.get(4).toString().uppercase()
                    findViewById<SuperTextView>(R.id.code5).setDrawable(ResourceHelper.getDrawable2(2131099674))
                } else {
                    findViewById<SuperTextView>(R.id.code5).text = ""
                    findViewById<SuperTextView>(R.id.code5).setDrawable(ResourceHelper.getDrawable2(2131099674))
                }

                if (len > 5) {
                    findViewById<SuperTextView>(R.id.code6).text = str.get(5).toString().uppercase()
                    findViewById<SuperTextView>(R.id.code6).setDrawable(ResourceHelper.getDrawable2(2131099674))
                } else {
                    findViewById<SuperTextView>(R.id.code6).text = ""
                    findViewById<SuperTextView>(R.id.code6).setDrawable(ResourceHelper.getDrawable2(2131099674))
                }

                // Only the seventh cell triggers submission, so the code is sent once the trimmed
                // text reaches seven characters; the whole string is uppercased, including any
                // characters past the seventh, and the call repeats on each further change while
                // the length stays at seven or more.
                if (len > 6) {
                    findViewById<SuperTextView>(R.id.code7).text = str.get(6).toString().uppercase()
                    findViewById<SuperTextView>(R.id.code7).setDrawable(ResourceHelper.getDrawable2(2131099674))
                    // the whole code has been entered: submit it
                    presenter?.submitInviteCode(str.uppercase())
                } else {
                    findViewById<SuperTextView>(R.id.code7).text = ""
                    // Only cell 7 switches to a different drawable when empty; cells 1 to 6 set
                    // the same drawable in both branches.
                    findViewById<SuperTextView>(R.id.code7).setDrawable(ResourceHelper.getDrawable2(2131231003))
                }
            }
        })

        // The cursor is hidden whenever the field gains focus, so only the cells show what was
        // typed.
        findViewById<EditText>(R.id.editText).setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                findViewById<EditText>(R.id.editText).isCursorVisible = false
            }
        }

        // The skip listener is bound only in after-registration mode, the one mode in which
        // initViews shows the skip button.
        if (isAfterRegister) {
            findViewById<SuperTextView>(R.id.skip).setOnClickListener {
                onBackPressed()
            }
        }
    }

    override fun initViews() {
        super.initViews()

        // After registration the title bar is made invisible, keeping its space, and disabled;
        // otherwise it gets a title string and the skip button is removed from the layout.
        if (isAfterRegister) {
            getTitleBar()?.visibility = View.INVISIBLE
            getTitleBar()?.isEnabled = false
            findViewById<SuperTextView>(R.id.skip).visibility = View.VISIBLE
        } else {
            getTitleBar()?.setText(ResourceHelper.getString2(2131690506))
            findViewById<SuperTextView>(R.id.skip).visibility = View.GONE
        }

        // The ripple adjuster and drawable are applied to the skip button in both modes, even when
        // it is gone.
        findViewById<SuperTextView>(R.id.skip).addAdjuster(RippleRevealAdjuster(2131099727))
        findViewById<SuperTextView>(R.id.skip).setDrawable(2131558453)
    }
}
