/*
 * Drives a number-picking list: an app picker row, a country picker row, one row per offered
 * number, then either a help row or a no-more-numbers notice. loadAppList must run first: it fixes
 * the selected app and country, sets selectionReady and reports the pair to SelectionListener, and
 * until then getItemCount is zero. setNumbers supplies the numbers and picks a default. The picker
 * callbacks change the selection and clear the number choice, and requestNumber opens
 * VerifyAppHelperActivity for the chosen number.
 */
package com.mirelor.ui.adapter

import android.annotation.SuppressLint
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.LogUtils
import com.mirelor.R
import com.mirelor.base.BaseActivity
import com.mirelor.been.App
import com.mirelor.been.AppListVO
import com.mirelor.been.CountryEntity
import com.mirelor.been.Number
import com.mirelor.init.PingMeApplication
import com.mirelor.ui.activity.VerifyAppHelperActivity
import com.mirelor.ui.activity.WebViewActivity
import com.mirelor.ui.viewHolder.CountryPickerViewHolder
import com.mirelor.ui.viewHolder.HelpViewHolder
import com.mirelor.ui.viewHolder.NoticeViewHolder
import com.mirelor.ui.viewHolder.PhoneEntryHolder
import com.mirelor.ui.viewHolder.ProvidedViewHolder
import com.mirelor.utils.ActionGuard
import com.mirelor.utils.EntityMapper
import com.mirelor.utils.FormatUtils
import com.mirelor.utils.NetworkUtils
import com.mirelor.utils.ResourceHelper
import com.mirelor.widget.BottomDialog
import com.mirelor.widget.RegisterPromptDialog
import com.mirelor.widget.ResultCallback
import com.mirelor.widget.ViewClickListener
import app.dialog.MessageDialogBuilder as AlertDialogBuilder
import app.dialog.AppPickerDialog
import app.dialog.CountryPickerDialog
import recyclerbase.BaseViewHolder
import app.text.TextUtils2

class VerifyNumberAdapter(
    private val activity: BaseActivity,
    private val listener: SelectionListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Each type is a single bit. 1 and 2 fall under the 0xF mask, 256 under 0xF00, 4096 under
     * 0xF000 and 65536 under 0xF0000, which is how the bind and create methods tell them apart.
     */
    private val viewTypeAppPicker = 0b1
    private val viewTypeCountryPicker = 0b10
    private val viewTypeNumber = 0b100000000
    private val viewTypeHelp = 0b1000000000000
    private val viewTypeEmpty = 0b1_0000000000000000

    /**
     * While this is null there are no number, help or notice rows.
     */
    private var numbers: List<Number>? = null
    private var listInfo: AppListVO = AppListVO()

    /**
     * These return 0 or 1 so they can be added straight into the row count; with numbers null both
     * give 0.
     */
    private fun hasNumbers(): Int {
        return if (numbers?.isNotEmpty() == true)  1 else 0
    }
    private fun isNumbersEmpty(): Int {
        return if (numbers?.isEmpty() == true) 1 else 0
    }

    private fun numbersCount(): Int {
        return numbers?.size ?: 0
    }

    /**
     * appIndex and countryIndex can only be set inside this class and stay 0, so loadAppList reads
     * the first server entry. numberIndex is -1 while no number is chosen. app and country are
     * lateinit and must be assigned before any read.
     */
    class SelectionState {
        var appIndex = 0
            private set
        var countryIndex = 0
            private set
        var numberIndex = -1

        lateinit var app: App
        lateinit var country: CountryEntity
    }

    private val selection = SelectionState()
    private var selectionReady = false
    /**
     * 1 means the help text is expanded; each tap on the help row flips it between 1 and 0.
     */
    private var expandState = 1

    fun dispatchSelection() {
        if (!listInfo.countrys.isNullOrEmpty() &&
            !listInfo.appList.isNullOrEmpty() &&
            !numbers.isNullOrEmpty()) {
            listener.onSelected(selection.country.code, selection.app.app)
        }
    }

    /**
     * The checks run in order. With no network it shows a message dialog, and when the user is not
     * logged in it shows the register prompt. With no chosen number, or on a quick repeat tap, it
     * does nothing. Only after all of these pass are the code, app, phone and number type read.
     */
    fun requestNumber() {
        if (!NetworkUtils.isNetworkAvailable()) {
            AlertDialogBuilder(activity)
                .setIcon(2131558633)
                .setMessageRes(R.string.network_is_not_available_please_try_again_later)
                .setOkButton(null)
                .create()
                .show()
            return
        }

        if (!PingMeApplication.instance.userSessionManager.isLoggedIn) {
            RegisterPromptDialog(activity, ResourceHelper.getString(R.string.api_register_nag)).showDialog()
            return
        }

        if (selection.numberIndex == -1) return
        if (ActionGuard.isFastClick()) return

        val code = selection.country.code
        val app = selection.app.app
        val phone = numbers!![selection.numberIndex].phone
        val numberType = numbers!![selection.numberIndex].numberType
        VerifyAppHelperActivity.start(activity, code, app, phone, numberType)
    }

    /**
     * An existing choice is kept. When none is set, the first entry with canGetNumber is chosen;
     * if no entry qualifies the index stays -1 and requestNumber does nothing.
     */
    fun setNumbers(numbers: List<Number>) {
        this.numbers = numbers

        if (selection.numberIndex == -1) {
            for(i in numbers.indices) {
                if (numbers[i].canGetNumber) {
                    selection.numberIndex = i
                    break
                }
            }
        }

        notifyDataSetChanged()
    }

    /**
     * App and country are chosen the same way. If locally saved entries exist, they are sorted
     * (apps by sort, countries by name) and the first is taken; otherwise server entry 0 is used.
     * If both sources are empty the method returns early, selectionReady stays false and no rows
     * are shown.
     */
    fun loadAppList(vo: AppListVO) {
        this.listInfo = vo

        val apps = EntityMapper.toApps(
            PingMeApplication.instance.appDaoManager.queryAll()
        )

        if (this.listInfo.appList.size == 0 && apps.size == 0) {
            return
        }
        if (apps.size == 0) {
            if (this.listInfo.appList.isNotEmpty()) {
                selection.app = this.listInfo.appList[selection.appIndex]
            } else {
                apps.sortBy { it.sort }
                selection.app = apps[0]
            }
        } else {
            apps.sortBy { it.sort }
            selection.app = apps[0]
        }

        val countries = EntityMapper.toCountryEntities(
            PingMeApplication.instance
                .countryDaoManager
                .queryAll()
        )

        if (this.listInfo.countrys.size == 0 && countries.size == 0) {
            return
        }
        if (countries.size == 0) {
            if (this.listInfo.countrys.isNotEmpty()) {
                selection.country = this.listInfo.countrys[selection.countryIndex]
            } else {
                countries.sortBy { it.name }
                selection.country = countries[0]
            }
        } else {
            countries.sortBy { it.name }
            selection.country = countries[0]
        }
        selectionReady = true
        listener.onSelected(selection.country.code, selection.app.app)
    }

    override fun getItemCount(): Int {
        // Nothing is shown until at least one server list has data and app and country are set.
        if (listInfo.appList.isEmpty() && listInfo.countrys.isEmpty() || !selectionReady) return 0
        // The count is two picker rows, one row per number, then a help row if there are numbers
        // or a notice row if the list is empty. Three numbers give 2+3+1+0 = 6 rows with the help
        // row at 5. An empty list gives 2+0+0+1 = 3 with the notice at 2, and null numbers give 2.
        return 2 + numbersCount() + hasNumbers() + isNumbersEmpty()
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == 0) {
            viewTypeAppPicker
        } else if (position == 1) {
            viewTypeCountryPicker
        } else if (numbersCount() > 0 && position < 2 + numbersCount()) {
            viewTypeNumber
        } else if (hasNumbers() > 0 && position == 2 + numbersCount()) {
           viewTypeHelp
        } else if (isNumbersEmpty() > 0 && position == 2 + numbersCount() + hasNumbers()) {
            viewTypeEmpty
        } else {
            super.getItemViewType(position)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, @SuppressLint("RecyclerView") position: Int) {
        val viewType = getItemViewType(position)
        if (viewType and 0xF > 0) {
            val viewHolder = holder as ProvidedViewHolder
            when (viewType) {
                viewTypeAppPicker -> {
                    viewHolder.show(
                        R.string.api_chose_to_verify,
                        selection.app.name,
                        object : ViewClickListener {
                            override fun onClick(view: View) {
                                // The dialog offers the saved entries in sorted order, followed by
                                // the whole server list.
                                val apps = EntityMapper.toApps(
                                    PingMeApplication.instance
                                        .appDaoManager.queryAll()
                                ).apply {
                                    sortBy { it.sort }
                                    addAll(listInfo.appList)
                                }
                                dialog = AppPickerDialog(activity, apps, AppPickCallback(this@VerifyNumberAdapter, viewHolder)).createDialog()
                                dialog?.showBottom()
                            }
                        })
                }
                viewTypeCountryPicker -> {
                    viewHolder.show(
                        R.string.api_country_region,
                        selection.country.name + "(+" + selection.country.telCode + ")",
                        object : ViewClickListener {
                            override fun onClick(view: View) {
                                val models = EntityMapper.toCountryEntities(
                                    PingMeApplication.instance
                                        .countryDaoManager.queryAll()
                                ).apply {
                                    sortBy { it.name }
                                    addAll(listInfo.countrys)
                                }
                                dialog = CountryPickerDialog(
                                    activity,
                                    models,
                                    CountryPickCallback(this@VerifyNumberAdapter, viewHolder)
                                ).buildDialog()
                                dialog?.showBottom()
                            }
                        })
                }
            }
        } else if (viewType and 0xF00 > 0) {
            val itemPosition = position - 2
            val viewHolder = holder as PhoneEntryHolder
            val number = numbers!![itemPosition]
            // With a telCode, the first telCode.length characters of phone are replaced by the
            // bracketed code: telCode "44" and phone "44123" show as "(+44)123".
            val showText = if (FormatUtils.isEmpty(number.telCode)) {
                number.phone
            } else {
                "(+${number.telCode})${number.phone.substring(number.telCode.length)}"
            }
            viewHolder.show(showText,
                selection.numberIndex == itemPosition && number.canGetNumber,
                itemPosition == 0, object : ViewClickListener {
                    override fun onClick(view: View) {
                        // Every row is redrawn so that the previously chosen row loses its mark.
                        if (selection.numberIndex != itemPosition) {
                            selection.numberIndex = itemPosition
                            notifyDataSetChanged()
                        }
                    }
                }, number.tip, number.subStatus, number)

        } else if (viewType and 0xF000 > 0) {
            val viewHolder = holder as HelpViewHolder
            val isCN = TextUtils2.isChineseLocale()
            val call = ResourceHelper.getString2(R.string.api_call_api)
            val sb = StringBuffer(ResourceHelper.getString(R.string.api_not_receive))
            // A Chinese locale joins the link text directly and ends with an ideographic full
            // stop; other locales add a space and a period.
            if (isCN) {
                sb.append(call)
                sb.append("\u3002")
            } else {
                sb.append(" ")
                sb.append(call)
                sb.append(".")
            }
            val ss = SpannableString(sb.toString())
            // The clickable span covers the first occurrence of the link text, from start to start
            // plus its length. It opens the getSmsHelperUrl address in WebViewActivity and is
            // drawn in blue.
            val start = sb.indexOf(ResourceHelper.getString(R.string.api_call_api))
            ss.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    WebViewActivity.launcher
                        .start(
                            activity,
                            PingMeApplication.instance.cacheDaoManager.handShaking.getSmsHelperUrl(),
                            "",
                            ResourceHelper.getString2(R.string.api_register_nag)
                        )
                }
                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = ResourceHelper.getColor(R.color.blue)
                }
            }, start,
                call.length + start,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            viewHolder.bind(object : ViewClickListener {
                override fun onClick(view: View) {
                    // (expandState + 1) % 2 turns 1 into 0 and 0 into 1. The listener gets true
                    // when the new state is 1, and only this row is redrawn.
                    expandState = (expandState + 1) % 2
                    listener.onExpandChanged(expandState == 1)
                    notifyItemChanged(position)
                }
            }, ss, 3, expandState)
        } else if (viewType and 0xF0000 > 0) {
            val viewHolder = holder as NoticeViewHolder
            viewHolder.bindText(ResourceHelper.getString2(R.string.no_more_numbers_available))
        }
    }

    /**
     * Holds the last picker dialog opened, shared by both pickers so whichever callback fires can
     * dismiss it.
     */
    var dialog: BottomDialog? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder: BaseViewHolder
        if (viewType and 0xF > 0) {
            viewHolder = ProvidedViewHolder.create(activity)
        } else if (viewType and 0xF0 > 0) {
            viewHolder = CountryPickerViewHolder.create(activity)
        } else if (viewType and 0xF00 > 0) {
            viewHolder = PhoneEntryHolder.create(activity)
        } else if (viewType and 0xF000 > 0) {
            viewHolder = HelpViewHolder.create(activity)
        } else if (viewType and 0xF0000 > 0 ){
            viewHolder = NoticeViewHolder.create(activity)
        } else {
            throw IllegalStateException("viewType not found: $viewType")
        }
        return viewHolder
    }

    /**
     * Stores the picked app locally, where loadAppList and later pickers read it. It updates the
     * row title without a rebind and sets numberIndex to -1, so the next setNumbers chooses a
     * fresh default. It then reports the new pair before closing the dialog.
     */
    class AppPickCallback(
        private val adapter: VerifyNumberAdapter,
        private val holder: ProvidedViewHolder
    ) : ResultCallback<App> {
        override fun onResult(value: App) {
            LogUtils.t("onClick $value")
            adapter.selection.app = value
            PingMeApplication.instance.appDaoManager.save(EntityMapper.toAppEntity(value))
            holder.setTitle(value.name)
            adapter.selection.numberIndex = -1
            adapter.listener.onSelected(adapter.selection.country.code, adapter.selection.app.app)

            adapter.dialog?.dismiss()
        }
    }

    /**
     * Follows the same steps for a country, with the title showing the name and +telCode as
     * onBindViewHolder does.
     */
    class CountryPickCallback(
        private val adapter: VerifyNumberAdapter,
        private val holder: ProvidedViewHolder
    ) : ResultCallback<CountryEntity> {
        override fun onResult(value: CountryEntity) {
            LogUtils.t("onClick $value")
            adapter.selection.country = value
            PingMeApplication.instance.countryDaoManager.save(EntityMapper.toCountryEntry(value))
            holder.setTitle(value.name + "(+" + value.telCode + ")")
            adapter.selection.numberIndex = -1
            adapter.listener.onSelected(adapter.selection.country.code, adapter.selection.app.app)

            adapter.dialog?.dismiss()
        }
    }

    interface SelectionListener {
        fun onSelected(code: String, app: String)
        fun onExpandChanged(open: Boolean)
    }
}
