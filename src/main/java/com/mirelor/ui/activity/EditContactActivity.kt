/*
 * Lets the user edit a contact passed in the launching intent and submits the edited contact as
 * JSON to the presenter. The companion starters put the entity, a start mode and, for mode 2, an
 * account into the extras, and launch with request code 251. initViews reads these extras, fills
 * the text fields and builds one phone row per number. Save checks the fields, rebuilds the phone
 * list from the row views in screen order, serializes it and calls createOrUpdateAddressBook with
 * the entity's _id. addPhoneRow and its listeners keep each row's add and delete buttons in step
 * with the number of rows, and showIdle returns RESULT_OK to the caller.
 */
package com.mirelor.ui.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.PopupWindow
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.LogUtils
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.mirelor.R
import com.mirelor.base.BaseMvpActivity
import com.mirelor.been.AccountInfo
import com.mirelor.been.NewCloudContactInfo
import com.mirelor.been.PhoneInfo
import com.mirelor.greendao.entry.ContactEntity
import com.mirelor.init.PingMeApplication
import com.mirelor.mvpframework.presenter.CloudContactPresenter
import com.mirelor.ui.adapter.KeyListAdapter
import com.mirelor.utils.FieldNameExclusionStrategy
import com.mirelor.utils.ResourceHelper as ResourceUtils
import com.mirelor.widget.MyTextView
import com.mirelor.widget.WrapContentLinearLayoutManager
import app.view.IdleView
import app.contact.ui.AccountItemHolder
import kotlinx.android.synthetic.main.edit_address_book_activity.*
import kotlin.text.isEmpty as isEmptyText
import kotlin.text.isNotEmpty as isNotEmptyText

class EditContactActivity : BaseMvpActivity<CloudContactPresenter>(), IdleView {

    companion object {
        /**
         * Start mode 1 passes only the contact; the fragment's onActivityResult receives the
         * outcome under request code 251.
         */
        fun startFromFragment(fragment: Fragment, c: ContactEntity, title: String = ResourceUtils.getString(R.string.edit_cloud_contacts)) {
            val intent = Intent(fragment.activity, EditContactActivity::class.java)
            val bundle = Bundle()
            bundle.putInt("start_mode", 1)
            bundle.putSerializable("key_cloud_contact_id", c)
            intent.putExtras(bundle)
            fragment.startActivityForResult(intent, 251)
        }


        /**
         * Start mode 2 also carries an AccountInfo, whose telCode and phone become an extra phone
         * row in initViews.
         */
        fun startFromActivity(activity: Activity, c: ContactEntity, accountInfo: AccountInfo, title: String) {
            val intent = Intent(activity, EditContactActivity::class.java)
            val bundle = Bundle()
            bundle.putInt("start_mode", 2)
            bundle.putSerializable("accountInfo", accountInfo)
            bundle.putSerializable("key_cloud_contact_id", c)
            intent.putExtras(bundle)
            activity.startActivityForResult(intent, 251)
        }
    }

    override fun getLayoutId() = R.layout.edit_address_book_activity

    override fun initViews() {
        super.initViews()
        cancel.setOnClickListener {
            finish()
        }
        title_top.text = ResourceUtils.getString(R.string.edit_cloud_contacts)
        // The cast throws if the contact extra is missing or has another type, so the activity has
        // to be started through one of the companion functions.
        val metaArgs = getBundleArgs()
        val bookEntity = metaArgs.getSerializable("key_cloud_contact_id") as ContactEntity
        LogUtils.w(bookEntity)
        etName.setText(bookEntity.name)
        etEmail.setText(bookEntity.email)
        etCompany.setText(bookEntity.companyName)
        etNote.setText(bookEntity.note)
        val phones = bookEntity.phoneList
        val startMode = metaArgs.getInt("start_mode")
        // In mode 2 the account's number is appended after the stored numbers, so it is shown as
        // the last row.
        if (startMode == 2) {
            val account = metaArgs.getSerializable("accountInfo") as AccountInfo
            LogUtils.w(account)
            val phoneInfo = PhoneInfo()
            phoneInfo.telCode = account.telCode
            phoneInfo.phone = account.phone
            phones.add(phoneInfo)
        }

        // Each number gets its own inflated row; if the list is empty, no row is built and save
        // sends no phones.
        phones.forEach {
            bindPhoneRow(it)
        }
        save.setOnClickListener {
            val cloudContactInfo = NewCloudContactInfo()
            cloudContactInfo.name = etName.text.toString()
            cloudContactInfo.email = etEmail.text.toString()
            cloudContactInfo.companyName = etCompany.text.toString()
            cloudContactInfo.note = etNote.text.toString()
            // Only the name is required; the email, company and note fields may stay empty.
            if (cloudContactInfo.name.isEmptyText()) {
                etName.requestFocus()
                etName.setHintTextColor(ResourceUtils.getColor(R.color.red))
                return@setOnClickListener
            }
            // Rows are read in screen order. The first row with an empty country code or number
            // stops the save, focuses that field and turns its hint red, and nothing is sent.
            val phoneLists = cloudContactInfo.phoneList
            val count = phoneList.childCount
            for (i in 0 until count) {
                val v = phoneList.getChildAt(i)
                val tag = v.findViewById<MyTextView>(R.id.tag).text.toString()
                val countryText =
                    v.findViewById<EditText>(R.id.country).text.toString()
                val phoneText =
                    v.findViewById<EditText>(R.id.phone).text.toString()

                val phoneInfo = PhoneInfo()

                phoneInfo.tag = tag

                // Only "+" and surrounding whitespace are removed, so "+86 " becomes "86", but
                // inner spaces would remain.
                val phoneCode = countryText.replace("+", "").trim()

                if (phoneCode.isEmptyText()) {
                    v.findViewById<EditText>(R.id.country).requestFocus()
                    v.findViewById<EditText>(R.id.country)
                        .setHintTextColor(ResourceUtils.getColor(R.color.red))
                    return@setOnClickListener
                }

                phoneInfo.telCode = phoneCode

                val phone = phoneText.trim()
                if (phone.isEmptyText()) {
                    v.findViewById<EditText>(R.id.phone).requestFocus()
                    v.findViewById<EditText>(R.id.phone)
                        .setHintTextColor(ResourceUtils.getColor(R.color.red))
                    return@setOnClickListener
                }
                // A number typed with "+" is kept as entered. Otherwise it gets a leading "+", and
                // the country code is prepended unless the number already starts with it.
                // For example, code "86" with "138 0000 0000" becomes "+8613800000000" once spaces
                // are removed.
                if (phone.contains("+")) {
                    phoneInfo.phone = phone
                    phoneInfo.telCode = phoneCode
                    phoneLists.add(phoneInfo)
                    LogUtils.t("cloudContactInfo $cloudContactInfo")
                } else {
                    //手动输入正确的国家码
                    phoneInfo.phone = if (phone.startsWith(phoneCode)) {
                        "+$phone"
                    } else {
                        "+$phoneCode$phone"
                    }
                    phoneInfo.phone = phoneInfo.phone.replace(" ", "")
                    phoneLists.add(phoneInfo)
                }
            }
            // The JSON is built with an exclusion strategy given the field name "canChat", so that
            // field is left out of the payload.
            val gsonBuilder = GsonBuilder()
            val gson: Gson = gsonBuilder.setExclusionStrategies(FieldNameExclusionStrategy("canChat"))
                .create()
            val toJson = gson.toJson(cloudContactInfo)
            LogUtils.w(toJson)
            // The entity's _id is sent with the JSON to tell the presenter which entry to create
            // or update; if the presenter is null, nothing is sent.
            presenter?.createOrUpdateAddressBook(
                toJson,
                bookEntity._id
            )
        }
    }

    /**
     * Reverses save's formatting: the "+" and a leading country code are stripped so the number
     * field shows only the local part. For example, telCode "86" with phone "+8613800000000" gives
     * "8613800000000" and then "13800000000". An empty tag or telCode leaves the row's layout
     * defaults in place.
     */
    private fun bindPhoneRow(phoneInfo: PhoneInfo) {
        LogUtils.t("phoneInfo $phoneInfo")
        val v: View = addPhoneRow()

        val tag = v.findViewById<MyTextView>(R.id.tag)
        val country = v.findViewById<EditText>(R.id.country)
        val phone: EditText = v.findViewById(R.id.phone)
        country.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        phone.setLayerType(View.LAYER_TYPE_HARDWARE, null)

        val strT = phoneInfo.tag
        if (strT.isNotEmptyText()) {
            tag.text = strT
        }
        //国家码
        val telCode = phoneInfo.telCode
        val phoneTrim = phoneInfo.phone.replace("+", "").trim()
        if (telCode.isNotEmptyText()) {
            country.setText(telCode)
        }
        LogUtils.t("phone1 $phoneTrim")
        var phoneNumber = phoneTrim
        // removePrefix strips the code only at the start, so a code that appears only later in the
        // number leaves the number unchanged.
        if (phoneNumber.contains(telCode)) {
            phoneNumber = phoneNumber.removePrefix(telCode)
        }
        LogUtils.t("phone2 $phoneNumber")
        if (phoneNumber.isNotEmptyText()) {
            phone.setText(phoneNumber)
        }
    }

    /**
     * Closes with RESULT_OK, which reaches whoever started the activity with request code 251.
     */
    override fun showIdle() {
        setResult(Activity.RESULT_OK)
        finish()
    }

    /**
     * On returning to this activity, a loading state is shown and the presenter's pending requests
     * are cancelled.
     */
    override fun onRestart() {
        super.onRestart()
        showLoading3()
        presenter?.cancelRequests()
    }


    override fun showFinished() {
        // The last sync time kept by the application-wide DAO manager is the bound passed to the
        // search.
        val user = PingMeApplication.instance.cloudContactDaoManager.lastSyncTime
        // The presenter's contact list is cleared before the cloud contacts changed since the last
        // sync are fetched again.
        presenter?.clearContacts()
        presenter?.searchCloudContacts(user)
    }


    /**
     * Appends a row and keeps the buttons consistent: delete is hidden while only one row exists,
     * and add stays visible only on the last row. For example, adding a third row leaves row 0's
     * delete visible and hides add on row 1 (count - 2). bindPhoneRow fills the returned view.
     */
    @SuppressLint("InflateParams")
    private fun addPhoneRow(): View {

        val lytParams: LinearLayout.LayoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT
        )

        // The row is inflated without a parent, so its size comes from lytParams rather than the
        // root attributes in the row layout.
        val v = LayoutInflater.from(this).inflate(R.layout.phone_row, null)
        phoneList.addView(v, lytParams)
        val delete = v.findViewById<MyTextView>(R.id.delete)
        val add = v.findViewById<MyTextView>(R.id.add)
        val tag = v.findViewById<MyTextView>(R.id.tag)
        val count = phoneList.childCount
        if (count == 1) {
            delete.visibility = View.INVISIBLE
        } else {

            // Showing row 0's delete covers the step from one row to two, since it was hidden
            // while that row was the only one.
            phoneList.getChildAt(0).findViewById<MyTextView>(R.id.delete).visibility = View.VISIBLE
            phoneList.getChildAt(count - 2).findViewById<MyTextView>(R.id.add).visibility = View.GONE
        }

        tag.setOnClickListener {
            if (it is MyTextView) {
                showLabelPopup(it)
            }
        }

        // After removal, a single remaining row hides its delete again, and the new last row gets
        // its add button back.
        delete.setOnClickListener {
            phoneList.removeView(v)
            if (phoneList.childCount == 1) {
                phoneList.getChildAt(0).findViewById<MyTextView>(R.id.delete).visibility = View.INVISIBLE
            }
            val lastIndex = phoneList.childCount - 1
            (phoneList.getChildAt(lastIndex)).findViewById<MyTextView>(R.id.add).visibility = View.VISIBLE
        }
        add.setOnClickListener {
            addPhoneRow()
        }
        return v
    }


    override fun createPresenter(): CloudContactPresenter {
        // The presenter is attached to this activity as its view when created.
        return CloudContactPresenter(this).apply { attachView(this@EditContactActivity) }
    }

    override fun requiresBundle() = true

    /**
     * Shows the label_contact strings in a dropdown under the tapped tag; picking one writes it
     * into the tag and dismisses the popup. The tag's current text goes to the adapter as its last
     * argument.
     */
    private fun showLabelPopup(txt: MyTextView) {
        val popView = LayoutInflater.from(this).inflate(R.layout.popup_key_search, null)
        val labels = ArrayList<String>()
        val elements = ResourceUtils.mRes.getStringArray(R.array.label_contact)
        labels.addAll(elements)
        val popupWindow = PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        //设置点击popupWindow外屏幕其它地方消失
        popupWindow.isOutsideTouchable = true
        popupWindow.isFocusable = true
        popupWindow.showAsDropDown(txt)
        val key_list_view = popView.findViewById<RecyclerView>(R.id.key_list_view)
        key_list_view.layoutManager = WrapContentLinearLayoutManager(this)
        key_list_view.adapter = KeyListAdapter(this, labels, object : AccountItemHolder.OnAccountClickListener {
            override fun onClick(account: String) {
                LogUtils.t("account $account")
                txt.text = account
                popupWindow.dismiss()
            }
        }, txt.text.toString())
    }
}
