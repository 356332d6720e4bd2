/*
 * Shows a screen for a new or edited cloud contact: name, email, company, note and a growing list
 * of phone rows. Saving checks the fields and writes every phone as a "+" number. It turns the
 * contact into JSON with Gson and hands it to the presenter's createOrUpdateAddressBook. The
 * presenter then calls back showFinished, which reloads cloud contacts from the last sync time,
 * and showIdle, which returns RESULT_OK to the calling fragment. Rows are added only with the add
 * button of the last row and removed with their own delete button; the buttons are shown or hidden
 * as rows come and go.
 */
package com.mirelor.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.PopupWindow
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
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
import com.mirelor.utils.FieldNameExclusionStrategy
import com.mirelor.utils.ResourceHelper as ResourceUtils
import com.mirelor.widget.MyTextView
import com.mirelor.widget.WrapContentLinearLayoutManager
import app.contact.ui.AccountItemHolder
import app.view.IdleView
import com.mirelor.utils.FormatUtils as StringUtils2

class AddContactActivity : BaseMvpActivity<CloudContactPresenter?>(), IdleView {
    /**
     * Caches views by id for findCachedView. An id whose lookup gave null is looked up again on
     * the next call, because getOrPut treats a stored null as missing.
     */
    @JvmField
    var viewCache3: MutableMap<Int, View?> = LinkedHashMap()
    public override fun getLayoutId(): Int {
            return R.layout.activity_add_contact
        }

    public override fun findCachedView(id: Int): View? {
        return viewCache3.getOrPut(id) { findViewById(id) }
    }

    override fun initViews() {
        super.initViews()
        (findCachedView(R.id.cancel) as MyTextView).setOnClickListener { v: View? -> finish() }
        (findCachedView(R.id.title_top) as MyTextView).text = ResourceUtils.getString(R.string.new_contact)
        val args = getBundleArgs()
        // Mode 2 comes from startEdit and fills the first row from the AccountInfo passed in the
        // bundle. Any other mode, including startNew's 1, starts with one empty row.
        if (args.getInt("start_mode") == 2) {
            val accountInfo = args.getSerializable("accountInfo") as AccountInfo
            LogUtils.t("accountInfo $accountInfo")
            fillPhoneRow(accountInfo)
        } else {
            addPhoneRow()
        }
        (findCachedView(R.id.save) as MyTextView).setOnClickListener { v: View? ->
            val cloudContactInfo = NewCloudContactInfo()
            cloudContactInfo.name = (findCachedView(R.id.etName) as EditText).text.toString()
            cloudContactInfo.email = (findCachedView(R.id.etEmail) as EditText).text.toString()
            cloudContactInfo.companyName = (findCachedView(R.id.etCompany) as EditText).text.toString()
            cloudContactInfo.note = (findCachedView(R.id.etNote) as EditText).text.toString()
            // An empty name stops the save. Focus moves to the name field and its hint is tinted
            // so the user sees what is missing.
            if (StringUtils2.isEmpty(cloudContactInfo.name)) {
                var etName = findCachedView(R.id.etName) as EditText
                etName.requestFocus()
                etName = findCachedView(R.id.etName) as EditText
                etName.setHintTextColor(ResourceUtils.getColor(R.color.hintColor_new_grey))
                return@setOnClickListener
            }
            val phoneInfoList = cloudContactInfo.phoneList
            // Reads each phone row in on-screen order. Any row with an empty code or number stops
            // the whole save at that row.
            for (i in 0 until (findCachedView(R.id.phoneList) as LinearLayout).childCount) {
                val itemPL = (findCachedView(R.id.phoneList) as LinearLayout).getChildAt(i)
                val labelText = itemPL.findViewById<MyTextView>(R.id.labelText)
                val etCode = itemPL.findViewById<EditText>(R.id.etCode)
                val etPhone = itemPL.findViewById<EditText>(R.id.etPhone)
                val phoneInfo = PhoneInfo()
                phoneInfo.tag = labelText.text.toString()
                var telCode = etCode.text.toString()
                // Every "+" is removed and the result is trimmed, so " +44 " becomes "44". A code
                // that was only "+" then counts as empty.
                telCode = telCode.replace("+", "").trim()
                if (StringUtils2.isEmpty(telCode)) {
                    etCode!!.requestFocus()
                    etCode.setHintTextColor(ResourceUtils.getColor(R.color.hintColor_new_grey))
                    return@setOnClickListener
                }
                phoneInfo.telCode = telCode
                val phoneNumber = etPhone.text.toString().trim()
                if (StringUtils2.isEmpty(phoneNumber)) {
                    etPhone!!.requestFocus()
                    etPhone.setHintTextColor(ResourceUtils.getColor(R.color.hintColor_new_grey))
                    return@setOnClickListener
                } else {
                    // A number that already starts with "+" is stored unchanged. The row's code is
                    // still required and stored.
                    if (phoneNumber.startsWith("+")) {
                        phoneInfo.phone = phoneNumber
                        phoneInfo.telCode = telCode
                        phoneInfoList.add(phoneInfo)
                        LogUtils.t("cloudContactInfo $cloudContactInfo")
                    } else {
                        // With code "44", the number "4471234" becomes "+4471234" and "71234" also
                        // becomes "+4471234". Any number that starts with the code's digits gets
                        // no second copy of the code.
                        if (phoneNumber.startsWith(telCode)) {
                            phoneInfo.phone = "+$phoneNumber"
                        } else {
                            phoneInfo.phone = "+$telCode$phoneNumber"
                        }
                        phoneInfoList.add(phoneInfo)
                    }
                }
            }
            // The contact is turned into JSON by Gson with a FieldNameExclusionStrategy built from
            // "canChat".
            val json: String = GsonBuilder().setExclusionStrategies(FieldNameExclusionStrategy("canChat")).create().toJson(cloudContactInfo)
            LogUtils.w(json)
            // The second argument is always an empty string from this screen.
            presenter?.createOrUpdateAddressBook(json, "")
        }
    }

    /**
     * Inflates one item_phone row, adds it to the end of phoneList and returns it so fillPhoneRow
     * can fill it. It sets up the row's buttons so that only the last row shows add and a lone row
     * hides delete.
     */
    private fun addPhoneRow(): View {
        // -1 is MATCH_PARENT for both width and height.
        val llParams = LinearLayout.LayoutParams(-1, -1)
        val item = LayoutInflater.from(this).inflate(R.layout.item_phone, null)
        (findCachedView(R.id.phoneList) as LinearLayout).addView(item, llParams)
        val delete = item.findViewById<MyTextView>(R.id.delete)
        val add = item.findViewById<MyTextView>(R.id.add)
        val labelText = item.findViewById<MyTextView>(R.id.labelText)
        val childCount = (findCachedView(R.id.phoneList) as LinearLayout).childCount
        LogUtils.t("childCount $childCount")
        if (childCount == 1) {
            // INVISIBLE hides delete on a lone row but keeps its space, so the row layout does not
            // shift.
            delete!!.setVisibility(View.INVISIBLE)
        }
        if (childCount > 1) {
            // The row that was last before this one loses its add button and gets its delete
            // button back.
            val childView = (findCachedView(R.id.phoneList) as LinearLayout).getChildAt(childCount - 2)
            val addTmp = childView.findViewById<MyTextView>(R.id.add)
            addTmp!!.setVisibility(View.GONE)
            val deleteTmp = childView.findViewById<MyTextView>(R.id.delete)
            deleteTmp!!.setVisibility(View.VISIBLE)
        }
        labelText.setOnClickListener { view -> if (view is MyTextView) showLabelPicker(view) }
        // Removes this row. If one row is left, its delete is hidden. The add button of the new
        // last row is shown, so a row can still be added after the old last row goes.
        delete!!.setOnClickListener { view ->
            (findCachedView(R.id.phoneList) as LinearLayout).removeView(item)
            if ((findCachedView(R.id.phoneList) as LinearLayout).childCount == 1) {
                (findCachedView(R.id.phoneList) as LinearLayout).getChildAt(0).findViewById<MyTextView>(R.id.delete).setVisibility(View.INVISIBLE)
            }
            (findCachedView(R.id.phoneList) as LinearLayout).getChildAt((findCachedView(R.id.phoneList) as LinearLayout).childCount - 1).findViewById<MyTextView>(R.id.add).setVisibility(View.VISIBLE)
        }
        // The new row's own setup hides this row's add button.
        add!!.setOnClickListener { view -> addPhoneRow() }
        return item
    }

    /**
     * Only the first row is filled; the code and number come from the AccountInfo as they are.
     */
    private fun fillPhoneRow(accountInfo: AccountInfo) {
        val phoneRow = addPhoneRow()
        val etCode = phoneRow.findViewById<EditText>(R.id.etCode)
        val etPhone = phoneRow.findViewById<EditText>(R.id.etPhone)
        etCode.setText(accountInfo.telCode)
        etPhone.setText(accountInfo.phone)
    }

    /**
     * The presenter is built with this activity and also attached to it as its view.
     */
    override fun createPresenter(): CloudContactPresenter? {
        val cloudContactPresenter = CloudContactPresenter(this)
        cloudContactPresenter.attachView(this)
        return cloudContactPresenter
    }

    /**
     * Opens a dropdown under the tapped label that lists the label_contact strings. The label's
     * current text is passed to the adapter, and picking an entry writes it into the label and
     * closes the popup.
     */
    private fun showLabelPicker(txt: MyTextView) {
        val contentView = LayoutInflater.from(this).inflate(R.layout.select_keys, null)
        val recyclerView = contentView.findViewById<RecyclerView>(R.id.recyclerview)
        val listType = ArrayList<String>()
        val categories = ResourceUtils.mRes.getStringArray(R.array.label_contact)
        listType.addAll(listOf(*categories))
        // 创建PopupWindow实例
        val popupWindow = PopupWindow(
            contentView,
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT,
            true
        )
        // 点击外部关闭它
        popupWindow.setOutsideTouchable(true)
        // 设置能够获取焦点
        popupWindow.setFocusable(true)
        // 显示PopupWindow
        popupWindow.showAsDropDown(txt)
        // The list is filled after the popup is shown; its height wraps the content.
        recyclerView.setLayoutManager(WrapContentLinearLayoutManager(this))
        recyclerView.setAdapter(KeyListAdapter(this, listType, object : AccountItemHolder.OnAccountClickListener {
            override fun onClick(account: String) {
                LogUtils.t("account $account")
                txt.text = account
                popupWindow.dismiss()
            }
        }, txt.text.toString()))
    }

    override fun requiresBundle(): Boolean {
        return true
    }

    /**
     * Reloads the cloud contacts changed since the last sync after the save finishes.
     */
    override fun showFinished() {
        // lastSyncTime is read from the DAO and passed to searchCloudContacts after the presenter
        // clears its contacts.
        val myAccountName = PingMeApplication.instance.cloudContactDaoManager.lastSyncTime
        presenter?.clearContacts()
        presenter?.searchCloudContacts(myAccountName)
    }

    override fun showIdle() {
        // The caller fragment gets RESULT_OK for request code 252, which both start methods use.
        setResult(RESULT_OK)
        finish()
    }

    companion object {
        /**
         * Opens an empty form in mode 1; the result comes back to the fragment under request code
         * 252.
         */
        fun startNew(fragment: Fragment) {
            val intent = Intent(fragment.activity, AddContactActivity::class.java)
            val bundle = Bundle()
            bundle.putInt("start_mode", 1)
            intent.putExtras(bundle)
            fragment.startActivityForResult(intent, 252)
        }

        /**
         * Opens the form in mode 2 with the account put in the bundle as Serializable under
         * "accountInfo", which initViews reads back.
         */
        fun startEdit(fragment: Fragment, accountInfo: AccountInfo) {
            val intent = Intent(fragment.activity, AddContactActivity::class.java)
            val bundle = Bundle()
            bundle.putInt("start_mode", 2)
            bundle.putSerializable("accountInfo", accountInfo)
            intent.putExtras(bundle)
            fragment.startActivityForResult(intent, 252)
        }
    }
}
