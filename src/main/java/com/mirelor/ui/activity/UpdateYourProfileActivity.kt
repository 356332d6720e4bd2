/*
 * Shows a profile form (last and first name, address line, city, state or province, postal code,
 * and a country picked on another screen) and sends it to the presenter. On each refresh the
 * stored profile is loaded into the fields. The shared text watcher is detached while the fields
 * are filled and attached again afterwards, so loading does not count as an edit. After that,
 * every edit sets profileChanged and rechecks whether Save can be enabled. The presenter answers
 * through showProfileUpdate, whose status picks a dialog that closes the screen, or through
 * onErrorMessage. The title bar acts as back and chooses between the double-check dialog, the
 * leave dialog and finishing, based on profileStatus, the isDoubleCheck extra and whether anything
 * changed.
 */
package com.mirelor.ui.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.style.ClickableSpan
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan
import android.view.View
import app.dao.manager.UserSettingsStore
import app.dialog.MessageDialogBuilder as AlertDialogBuilder
import app.view.ProfileUpdateView
import com.blankj.utilcode.util.LogUtils
import com.mirelor.R
import com.mirelor.base.BaseMvpActivity
import com.mirelor.been.CountryInfo
import com.mirelor.been.ProfileVO
import com.mirelor.init.PingMeApplication
import com.mirelor.mvpframework.presenter.ProfilePresenter
import com.mirelor.utils.ResourceHelper as AppHelper
import com.mirelor.utils.CountryUtils
import com.mirelor.utils.NewMsgDialogs
import com.mirelor.widget.CustomLinkMovementMethod
import com.mirelor.widget.SimpleTextWatcher
import kotlinx.android.synthetic.main.activity_update_your_profile.*

class UpdateYourProfileActivity : BaseMvpActivity<ProfilePresenter>(), ProfileUpdateView {

    // Stays -2 until a profile is loaded. The title-bar double-check and the leave dialog's
    // chaining into it only act when this is 0.
    private var profileStatus = -2
    private var countryInfo: CountryInfo? = null
    // Set true by any watched edit or a country pick. No code in this class sets it back to false.
    private var profileChanged = false

    // One instance is shared by all six fields, so the removeTextChangedListener calls in
    // onResumeRefresh detach exactly the object that was added.
    private val textWatcher = object : SimpleTextWatcher() {

        override fun afterTextChanged(s: Editable) {
            profileChanged = true
            onFieldsChanged()
        }
    }

    // Lets the title-bar tap show the double-check dialog at most once per activity instance.
    // showLeaveDialog can still open that dialog later without checking this flag.
    private var doubleCheckPending = true

    companion object {

        /**
         * isDoubleCheck defaults to true and is read back from the bundle via getBundleArgs
         * wherever the flow branches on it.
         */
        fun start(context: Activity, isDoubleCheck: Boolean = true) {
            val intent = Intent(context, UpdateYourProfileActivity::class.java)
            val bundle = Bundle()
            bundle.putBoolean("isDoubleCheck", isDoubleCheck)
            intent.putExtras(bundle)
            context.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_update_your_profile
    }

    override fun requiresBundle(): Boolean {
        return true
    }

    override fun bindClickListeners() {
        // Example: with status 0, isDoubleCheck true and no edits, the first tap opens the
        // double-check dialog and a second tap finishes. Once something is edited and the form is
        // not entirely blank, taps open the leave dialog instead.
        getTitleBar()?.setOnClickListener {
            if (profileStatus == 0 && doubleCheckPending && getBundleArgs().getBoolean("isDoubleCheck") && !profileChanged) {
                doubleCheckPending = false
                showDoubleCheckDialog()
            } else if (profileChanged && !isFormEmpty()) {
                showLeaveDialog()
            } else {
                finish()
            }
        }
        rlCountryRegion.setOnClickListener {
            // The chosen country comes back through onActivityResult, not through this listener.
            SelectCountryActivity.start(this@UpdateYourProfileActivity, AppHelper.getString(R.string.my_profile))
        }
        save.setOnClickListener {
            LogUtils.w(countryInfo)
            // Taps without a country are ignored, because submitProfile dereferences countryInfo
            // with !!.
            if (countryInfo == null) {
                return@setOnClickListener
            }
            submitProfile()
        }
    }

    override fun initViews() {
        super.initViews()
        title_text.visibility = View.VISIBLE
        title_text.text = ""
        save.buttonText = AppHelper.getString(R.string.dialog_continue)
        // Save starts disabled and only onFieldsChanged enables it.
        save.disable()
        provideCompletedProfileTip.text = String.format(AppHelper.getString(R.string.your_information), AppHelper.getString(R.string.app_name))
    }

    override fun createPresenter(): ProfilePresenter {
        val presenter = ProfilePresenter(this)
        presenter.attachView(this)
        return presenter
    }

    override fun onResumeRefresh() {
        NewMsgDialogs.loadProfile(this, this) { profile ->
            profileStatus = profile.profileStatus
            LogUtils.w(profile)
            // The watchers are removed before setText so that programmatic fills do not run
            // afterTextChanged, which would set profileChanged and make the title tap show the
            // leave dialog.
            etLastName.removeTextChangedListener(textWatcher)
            etFirstName.removeTextChangedListener(textWatcher)
            etAddressLine.removeTextChangedListener(textWatcher)
            etCity.removeTextChangedListener(textWatcher)
            etStateProvince.removeTextChangedListener(textWatcher)
            etPostalCode.removeTextChangedListener(textWatcher)
            etLastName.setText(profile.lastName)
            etFirstName.setText(profile.firstName)
            etAddressLine.setText(profile.address)
            etCity.setText(profile.city)
            etStateProvince.setText(profile.province)
            // The stored region is only applied when no country is held yet, so a country already
            // picked by the user is not replaced by the stored one.
            if (countryInfo == null && !TextUtils.isEmpty(profile.regionCode)) {
                countryInfo = CountryUtils.getCountryByRegionCode(profile.regionCode)
                tvCountryRegion.text = countryInfo!!.name
            }
            etPostalCode.setText(profile.postalCode)

            updateTipView(profile.profileStatus)

            // onFieldsChanged is not called after reattaching, so Save keeps its previous state
            // until the next edit or country pick.
            etLastName.addTextChangedListener(textWatcher)
            etFirstName.addTextChangedListener(textWatcher)
            etAddressLine.addTextChangedListener(textWatcher)
            etCity.addTextChangedListener(textWatcher)
            etStateProvince.addTextChangedListener(textWatcher)
            etPostalCode.addTextChangedListener(textWatcher)

            // The current country is saved as the selected one in the user settings and pushed
            // into the cached country history.
            if (countryInfo != null) {
                val settings = UserSettingsStore.userSettingsInfo
                settings.MY_SELECT_COUNTRY = countryInfo!!.shortName
                UserSettingsStore.userSettingsInfo = settings
                // Put the profile's country first in the cached list, one entry per region code
                val countries = PingMeApplication.getInstance().cacheDaoManager.getHistoryCountries()
                // Only the clone gets sortKey "*"; countryInfo itself, which the form submits, is
                // left as it was.
                val r = CountryInfo.clone(countryInfo)
                r.sortKey = "*"
                countries.add(0, r)
                // distinctBy keeps the first occurrence of each shortName, so the entry just
                // inserted at index 0 wins over an older one with the same shortName.
                PingMeApplication.getInstance().cacheDaoManager.saveHistoryCountries(countries.distinctBy { it.shortName } as MutableList<CountryInfo>)
            }
        }
    }

    // Statuses 1, 2 and 100 each open a dialog whose buttons end the activity. Any other status
    // only refreshes the tip.
    override fun showProfileUpdate(vo: ProfileVO) {
        LogUtils.w(vo)
        updateTipView(vo.profileStatus)
        val layoutId = NewMsgDialogs.getWebLayoutId()
        when (vo.profileStatus) {
            2 -> {
                // With isDoubleCheck set, guests and signed-in users get the same single-button
                // notes dialog. Otherwise guests also get a register button, which opens
                // RegisterActivity and then finishes.
                if (getBundleArgs().getBoolean("isDoubleCheck")) {
                    val message = String.format(AppHelper.getString(R.string.see_full_terms), AppHelper.getString(R.string.app_name))
                    AlertDialogBuilder(this).setLayout(layoutId).setTitle(AppHelper.getString(R.string.dialog_title_notes)).setMessage(message).setPositiveButton(R.string.dialog_ok) { dialog, which ->
                        dialog.dismiss()
                        finish()
                    }.create().show()
                } else {
                    if (PingMeApplication.getInstance().userSessionManager.isGuest()) {
                        AlertDialogBuilder(this).setLayout(layoutId).setTitle(AppHelper.getString(R.string.tip)).setMessage(AppHelper.getString(R.string.verify_your_email_by_tapping_on_the_link)).setNegativeButton(R.string.exit) { dialog, which ->
                            dialog.dismiss()
                            finish()
                        }.setPositiveButton(R.string.email_sent_open_register) { dialog, which ->
                            dialog.dismiss()
                            RegisterActivity.start(this@UpdateYourProfileActivity, AppHelper.getString(R.string.my_profile))
                            finish()
                        }.create().show()
                    } else {
                        val message = String.format(AppHelper.getString(R.string.see_full_terms), AppHelper.getString(R.string.app_name))
                        AlertDialogBuilder(this).setLayout(layoutId).setTitle(AppHelper.getString(R.string.dialog_title_notes)).setMessage(message).setPositiveButton(R.string.dialog_ok) { dialog, which ->
                            dialog.dismiss()
                            finish()
                        }.create().show()
                    }
                }
            }
            1 -> {
                if (getBundleArgs().getBoolean("isDoubleCheck")) {
                    AlertDialogBuilder(this).setLayout(layoutId).setTitle(AppHelper.getString(R.string.profile_complete)).setMessage(AppHelper.getString(R.string.update_your_profile_info)).setPositiveButton(R.string.dialog_ok) { dialog, which ->
                        dialog.dismiss()
                        finish()
                    }.create().show()
                } else {
                    if (PingMeApplication.getInstance().userSessionManager.isGuest()) {
                        AlertDialogBuilder(this).setLayout(layoutId).setTitle(AppHelper.getString(R.string.profile_complete)).setMessage(AppHelper.getString(R.string.update_your_profile_info)).setNegativeButton(R.string.exit) { dialog, which ->
                            dialog.dismiss()
                            finish()
                        }.setPositiveButton(R.string.email_sent_open_register) { dialog, which ->
                            dialog.dismiss()
                            RegisterActivity.start(this@UpdateYourProfileActivity, AppHelper.getString(R.string.my_profile))
                            finish()
                        }.create().show()
                    } else {
                        AlertDialogBuilder(this).setLayout(layoutId).setTitle(AppHelper.getString(R.string.profile_complete)).setMessage(AppHelper.getString(R.string.update_your_profile_info)).setPositiveButton(R.string.dialog_ok) { dialog, which ->
                            dialog.dismiss()
                            finish()
                        }.create().show()
                    }
                }
            }
            100 -> {
                // Shown the same way whatever isDoubleCheck and the guest state are.
                AlertDialogBuilder(this).setLayout(NewMsgDialogs.getAlertLayoutId()).setTitle(AppHelper.getString(R.string.permission_denied)).setMessage(AppHelper.getString(R.string.your_profile_is_locked_after)).setPositiveButton(R.string.dialog_ok) { dialog, which ->
                    dialog.dismiss()
                    finish()
                }.create().show()
            }
        }
    }

    override fun onErrorMessage(throwable: Throwable, errorCode: Int, message: String) {
        // Only this error code shows the throwable's message in the second tip row. Any other code
        // hides that row.
        if (errorCode == 100022) {
            rlTip2.visibility = View.VISIBLE
            tvTip2.text = throwable.message
        } else {
            rlTip2.visibility = View.GONE
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only this request and result pair is handled. data!! expects the result intent to be
        // present and to carry the CountryInfo extra.
        if (requestCode == 254 && resultCode == 264) {
            profileChanged = true
            // Setting the country counts as a change, so leaving afterwards can prompt the leave
            // dialog.
            countryInfo = data!!.getSerializableExtra("CountryInfo") as CountryInfo
            LogUtils.w(countryInfo)
            tvCountryRegion.text = countryInfo!!.name
            onFieldsChanged()
        }
    }

    private fun onFieldsChanged() {
        // Text is not trimmed here, so whitespace-only input counts as filled and enables Save.
        // submitProfile trims that input to empty.
        val filled = etLastName.text.toString().isNotEmpty()
                && etFirstName.text.toString().isNotEmpty()
                && etAddressLine.text.toString().isNotEmpty()
                && etCity.text.toString().isNotEmpty()
                && etStateProvince.text.toString().isNotEmpty()
                && etPostalCode.text.toString().isNotEmpty()
                && countryInfo != null
        if (filled) {
            save.enable()
        } else {
            save.disable()
        }
    }

    private fun isFormEmpty(): Boolean {
        // Checks the country label text, not countryInfo. Returns true only when every field and
        // that label are blank, and then the title tap skips the leave dialog.
        return etLastName.text.toString().isEmpty()
                && etFirstName.text.toString().isEmpty()
                && etAddressLine.text.toString().isEmpty()
                && etCity.text.toString().isEmpty()
                && etStateProvince.text.toString().isEmpty()
                && etPostalCode.text.toString().isEmpty()
                && tvCountryRegion.text.toString().isEmpty()
    }

    private fun showDoubleCheckDialog() {
        val message = String.format(AppHelper.getString(R.string.leave_double_check), AppHelper.getString(R.string.app_name))
        // Exit finishes the activity; Cancel only dismisses. doubleCheckPending is already false
        // by the time the title tap reaches this, so that path does not show it again.
        AlertDialogBuilder(this).setLayout(NewMsgDialogs.getDialogLayoutId()).setTitle(AppHelper.getString(R.string.double_check)).setMessage(message).setNegativeButton(R.string.exit) { dialog, which ->
            dialog.dismiss()
            finish()
        }.setPositiveButton(R.string.cancel) { dialog, which -> dialog.dismiss() }.create().show()
    }

    private fun showLeaveDialog() {
        AlertDialogBuilder(this).setLayout(NewMsgDialogs.getAlertLayoutId()).setTitle(AppHelper.getString(R.string.dialog_title)).setMessage(AppHelper.getString(R.string.leave_confirmation)).setNegativeButton(R.string.dialog_leave) { dialog, which ->
            dialog.dismiss()
            // On a screen opened with isDoubleCheck and status 0, choosing leave chains into the
            // double-check dialog instead of finishing at once.
            if (getBundleArgs().getBoolean("isDoubleCheck") && profileStatus == 0) {
                showDoubleCheckDialog()
            } else {
                finish()
            }
        }.setPositiveButton(R.string.dialog_stay) { dialog, which -> dialog.dismiss() }.create().show()
    }

    private fun updateTipView(status: Int) {
        // The tip is hidden first, so statuses other than 1 and 100 leave it hidden.
        rlTip.visibility = View.GONE
        when (status) {
            1 -> {
                val tip = AppHelper.getString(R.string.verify_email_to_join)
                val span = SpannableString(tip)
                val target = AppHelper.getString(R.string.resend)
                // All three spans cover [index, index + target.length), which marks the resend
                // word inside the tip text.
                val index = tip.indexOf(AppHelper.getString(R.string.resend))
                span.setSpan(object : ClickableSpan() {

                    override fun onClick(widget: View) {
                        // Tapping the resend word calls the presenter's sendFeedback.
                        presenter?.sendFeedback()
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        super.updateDrawState(ds)
                        ds.color = AppHelper.getColor(R.color.textLightBlue)
                    }
                }, index, index + target.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                span.setSpan(UnderlineSpan(), index, index + target.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                span.setSpan(StyleSpan(Typeface.BOLD), index, index + target.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                rlTip.visibility = View.VISIBLE
                rlTip.background = AppHelper.getDrawable(R.drawable.rounded_bottom_blue_bg)
                iv_tip.setImageBitmap(AppHelper.getBitmapFromResource(R.mipmap.ico_i))
                tv_tip.text = span
                tv_tip.setTextColor(AppHelper.getColor(R.color.textLightBlue))
                // A link movement method lets the ClickableSpan receive taps on the TextView.
                tv_tip.movementMethod = CustomLinkMovementMethod.obtain() as CustomLinkMovementMethod
            }
            100 -> {
                rlTip.visibility = View.VISIBLE
                rlTip.background = AppHelper.getDrawable(R.drawable.rounded_bottom_lightred_bg)
                iv_tip.setImageBitmap(AppHelper.getBitmapFromResource(R.mipmap.ico_x))
                tv_tip.text = AppHelper.getString(R.string.your_profile_is_lock)
                tv_tip.setTextColor(AppHelper.getColor(R.color.darkRed))
            }
        }
    }

    // Each field is trimmed before sending. updateProfile takes the first name before the last
    // name, and gets both the country's name and its shortName.
    private fun submitProfile() {
        val lastName = etLastName.text.toString().trim()
        val firstName = etFirstName.text.toString().trim()
        val addressLine = etAddressLine.text.toString().trim()
        val city = etCity.text.toString().trim()
        val stateProvince = etStateProvince.text.toString().trim()
        val country = countryInfo!!.name
        val countryRegion = countryInfo!!.shortName
        val postalCode = etPostalCode.text.toString().trim()
        LogUtils.t(lastName, firstName, addressLine, city, stateProvince, country, countryRegion, postalCode)
        presenter?.updateProfile(firstName, lastName, addressLine, city, stateProvince, country, countryRegion, postalCode)
    }
}
