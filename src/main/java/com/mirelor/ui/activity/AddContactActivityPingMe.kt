/*
 * Builds a form for a new contact: name, email, company and note fields plus a growing list of
 * phone rows, each with a label, a country code and a number. initViews either adds one empty row
 * or fills a row from a passed AccountInfo. The save button then checks every row, puts a leading
 * "+" on each number, turns the result into JSON with Gson and hands it to CloudContactPresenter.
 * The presenter answers through showIdle, which closes with RESULT_OK, and through showFinished,
 * which asks it to clear and search contacts again.
 */
package com.mirelor.ui.activity

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.PopupWindow

import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.LogUtils
import com.google.gson.GsonBuilder
import com.mirelor.R
import com.mirelor.base.BaseMvpActivity
import com.mirelor.been.AccountInfo
import com.mirelor.been.NewCloudContactInfo
import com.mirelor.been.PhoneInfo
import com.mirelor.init.PingMeApplication
import com.mirelor.mvpframework.presenter.CloudContactPresenter
import com.mirelor.ui.adapter.KeyListAdapter
import com.mirelor.utils.CountryUtils as CountryCodeMapper
import com.mirelor.utils.FieldNameExclusionStrategy
import com.mirelor.utils.ResourceHelper
import com.mirelor.widget.MyTextView
import com.mirelor.widget.WrapContentLinearLayoutManager
import app.contact.ui.AccountItemHolder
import app.dao.manager.UserSettingsStore
import com.mirelor.utils.CountryUtils as CountryFlagUtils
import com.mirelor.utils.FormatUtils as StringUtils
import app.view.IdleView
import kotlinx.android.synthetic.main.activity_cloud_contact_new_me.*

class AddContactActivityPingMe : BaseMvpActivity<CloudContactPresenter>(),IdleView {
    companion object {}

    // Returns true; initViews reads start_mode and, in mode 2, accountInfo from getBundleArgs().
    override fun requiresBundle() = true

    @SuppressLint("SetTextI18n")
    private fun addPhoneRow(): View {
        val params = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT)
        val rowView = LayoutInflater.from(this)
                .inflate(R.layout.item_cloud_contact_phone_me, null)

        phoneList.addView(rowView, params)
        val removeView  = rowView.findViewById<MyTextView>(R.id.remove)
        val addTextView = rowView.findViewById<MyTextView>(R.id.add)
        val codeTextView = rowView.findViewById<MyTextView>(R.id.code1)
        val teleView = rowView.findViewById<EditText>(R.id.tel)
        val code = CountryCodeMapper.getCountryInfo(UserSettingsStore.userSettingsInfo
                .MY_SELECT_COUNTRY)
        code.nationalFlagRes = CountryFlagUtils.getFlagRes(code.shortName)
        teleView.setText("+${code.telCode}")
        // When the code field loses focus, a missing "+" is put back, e.g. "44" becomes "+44"; the
        // save handler strips it off again.
        teleView.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if (!hasFocus) {
                var text = teleView.text.toString()
                if(!text.startsWith("+")){
                    teleView.setText("+$text")
                }
            }
        }
        // childCount already includes the new row, so 1 means this is the first row. That row
        // shows only the add button and has no remove button, while every later row shows remove
        // instead of add.
        var childCount = phoneList.childCount
        LogUtils.t("childCount $childCount")
        if (childCount == 1) {
            removeView.visibility = View.GONE
            addTextView.visibility = View.VISIBLE
        } else {
            removeView.visibility = View.VISIBLE
            addTextView.visibility = View.GONE
        }
        // code1 holds the row's label; the popup writes the picked label into it, and save reads
        // it back as PhoneInfo.tag.
        codeTextView.setOnClickListener {
            if (it is MyTextView) {
                showLabelPopup(it)
            }
        }
        removeView.setOnClickListener {
            phoneList.removeView(rowView)
        }
        addTextView.setOnClickListener {
            // Appends another row below; the returned view is not needed here.
            addPhoneRow()
        }
        return rowView
    }

    // Fills a fresh row from the account. Its telCode goes, with a "+", into the tel field and its
    // phone goes into the email field, which are the two fields the save handler reads as code and
    // number.
    private fun showAccountInfo(accountInfo: AccountInfo) {
        val addPhoneRow = addPhoneRow()
        val codeTextView = addPhoneRow.findViewById<EditText>(R.id.tel)
        val teleView = addPhoneRow.findViewById<EditText>(R.id.email)
        codeTextView.setText("+${accountInfo.telCode}")
        teleView.setText(accountInfo.phone)
    }


    override fun createPresenter(): CloudContactPresenter {
        val cloudContactPresenter = CloudContactPresenter(this)
        // The presenter gets this activity attached as its view before it is handed back.
        cloudContactPresenter.attachView(this)
        return cloudContactPresenter
    }

    override fun initViews() {
        super.initViews()
        cancel.setOnClickListener {
            finish()
        }
        title_top.setText(ResourceHelper.getString2(R.string.add_contact))
        var arguments = getBundleArgs()
        var parseInt = arguments.getInt("start_mode")
        // Mode 2 opens the form pre-filled with the passed account
        if (parseInt == 2) {
            var accountInfo = arguments.getSerializable("accountInfo") as AccountInfo
            LogUtils.t("accountInfo $accountInfo")
            showAccountInfo(accountInfo)
        }else{
            addPhoneRow()
        }
        // Collects the form into a NewCloudContactInfo. An empty name, code or number stops the
        // handler with that field focused and its hint turned red, and a missing code or number
        // also shows a toast, so nothing is sent until every row passes.
        save.setOnClickListener {
            val cloudContactInfo = NewCloudContactInfo()
            cloudContactInfo.name = etName.text.toString()
            cloudContactInfo.email = etEmail.text.toString()
            cloudContactInfo.companyName = etCompany.text.toString()
            cloudContactInfo.note = etNote.text.toString()
            if (StringUtils.isEmpty(cloudContactInfo.name)) {
                etName.requestFocus()
                etName.setHintTextColor(ResourceHelper.getColor2(R.color.color_F00))
                return@setOnClickListener
            }
            val phoneList = cloudContactInfo.phoneList
            for (i in 0 until this@AddContactActivityPingMe.phoneList.childCount) {
                val phone = this@AddContactActivityPingMe.phoneList.getChildAt(i)
                val codeTextView = phone.findViewById<MyTextView>(R.id.code1)
                val teleView = phone.findViewById<EditText>(R.id.tel)
                val email = phone.findViewById<EditText>(R.id.email)
                val phoneInfo = PhoneInfo()
                phoneInfo.tag = codeTextView.text.toString()
                // The code is kept without its "+", e.g. "+44 " gives "44".
                val telCode = teleView.text.toString().replace("+", "").trim()
                if (StringUtils.isEmpty(telCode)) {
                    teleView.requestFocus()
                    teleView.setHintTextColor(ResourceHelper.getColor2(R.color.color_F00))
                    val format = String.format(ResourceHelper.getString2(R.string.please_input_a), ResourceHelper.getString2(R.string.code))
                    ToastUtils.showShort(format)
                    return@setOnClickListener
                }
                phoneInfo.telCode = telCode
                val phoneStr = email.text.toString().trim()
                if (StringUtils.isEmpty(phoneStr)) {
                    email.requestFocus()
                    email.setHintTextColor(ResourceHelper.getColor2(R.color.color_F00))
                    val format2 = String.format(ResourceHelper.getString2(R.string.please_input_a), ResourceHelper.getString2(R.string.phone))
                    ToastUtils.showShort(format2)
                    return@setOnClickListener
                }
                // Every number is stored with a leading "+". A number already starting with "+" is
                // kept as typed, and one starting with the code just gets "+" in front. Anything
                // else gets "+" and the code, so with code "44", both "7700" and "447700" become
                // "+447700".
                if (phoneStr.startsWith("+")) {
                    phoneInfo.phone = phoneStr
                    phoneInfo.telCode = telCode
                    phoneList.add(phoneInfo)
                    LogUtils.t("cloudContactInfo $cloudContactInfo")
                } else if (phoneStr.startsWith(telCode)) {
                    phoneInfo.phone = "+${phoneStr}"
                    phoneList.add(phoneInfo)
                } else {
                    phoneInfo.phone = "+${telCode}${phoneStr}"
                    phoneList.add(phoneInfo)
                }
            }
            val data = GsonBuilder()
                    .setExclusionStrategies(FieldNameExclusionStrategy("canChat"))
                    .create()
                    .toJson(cloudContactInfo)
            LogUtils.w(data)
            // presenter is nullable, so the JSON is only sent when a presenter exists.
            presenter?.createOrUpdateAddressBook(data, "")
        }
    }

    // Shows a drop-down under the tapped code field that lists the label_contact strings, and also
    // hands the field's current text to KeyListAdapter. Picking an entry writes it into the field
    // and dismisses the popup.
    private fun showLabelPopup(it: MyTextView) {
        val root = LayoutInflater.from(this).inflate(R.layout.popup_label, null)
        val accountList = ArrayList<String>()
        val labels = ResourceHelper.getResources3().getStringArray(R.array.label_contact)
        accountList.addAll(labels)
        var popupWindow = PopupWindow(root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        popupWindow.isOutsideTouchable = true
        popupWindow.isFocusable = true
        popupWindow.showAsDropDown(it)
        //recycler view
        val rcAccount = root.findViewById<RecyclerView>(R.id.keyList)
        val layoutManager = WrapContentLinearLayoutManager(this)
        rcAccount.layoutManager = layoutManager
        rcAccount.adapter = KeyListAdapter(this, accountList, object : AccountItemHolder.OnAccountClickListener {
            //点击
            override fun onClick(account: String) {
                LogUtils.t("account $account")
                it.text = account
                popupWindow.dismiss()
            }
        }, it.getText().toString())
    }

    override fun getLayoutId() = R.layout.activity_cloud_contact_new_me

    // Reports RESULT_OK to the launching screen and closes.
    override fun showIdle() {
        setResult(RESULT_OK)
        finish()
    }

    // Clears the contacts, then fetches the cloud contacts changed since the last sync so the list
    // is fresh.
    override fun showFinished() {
        val cloudContact = PingMeApplication.getInstance().cloudContactDaoManager.lastSyncTime
        presenter?.clearContacts()
        presenter?.searchCloudContacts(cloudContact)
    }
}
