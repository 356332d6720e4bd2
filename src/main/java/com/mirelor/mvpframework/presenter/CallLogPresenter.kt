/*
 * Drives a call-log and dialing screen: each public method usually checks that a RateView is
 * attached, then subscribes an Rx observable through the hosting activity under a string key, and
 * private helpers route each result to the view or persist it. Several paths read, modify and
 * write back UserSettingsStore.userSettingsInfo, namely the selected country (MY_SELECT_COUNTRY)
 * and the caller id (MY_CALLER_ID), so they share that state. Methods that call showLoading pair
 * with success and error helpers that call hideLoading. loadClosestRecent can chain into
 * loadCountryInfo when the newest call's country differs from the stored one.
 * checkBluetoothPermission runs synchronously and only shows dialogs.
 */
package com.mirelor.mvpframework.presenter

import android.Manifest
import app.dao.manager.UserSettingsStore
import app.dialog.MessageDialogBuilder as AlertDialogBuilder
import app.view.RateView
import bluetooth.BluetoothHelper
import com.blankj.utilcode.util.LogUtils
import com.mirelor.R
import com.mirelor.base.BaseActivity
import com.mirelor.been.BlackListVO
import com.mirelor.been.CountryInfo
import com.mirelor.been.QRatesVO
import com.mirelor.been.ZipVO
import com.mirelor.init.PingMeApplication
import com.mirelor.utils.AppUtils
import com.mirelor.utils.CountryUtils
import com.mirelor.utils.ResourceHelper
import com.mirelor.utils.FormatUtils as StringUtils
import com.mirelor.widget.RegisterPromptDialog
import app.api.CallInfoRepository
import app.exception.PermissionException
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableSource
import logging.Logger
import app.permission.request.PermissionChecker
import app.model.CallRecord
import model.Contact
import recyclerbase.BasePresenter
import app.rx.SchedulerProvider

/**
 * 通话记录
 */
class CallLogPresenter(activity: BaseActivity) : BasePresenter<RateView>(activity) {

    /**
     * One repository instance serves every fetch; fetchQRates reaches it through the presenter
     * argument rather than directly.
     */
    private val repository = CallInfoRepository()

    /**
     * 获取用户最新的1条呼叫记录，并把其国家设为选中国家
     */
    fun loadClosestRecent() {
        // Returning before subscribing means a detached presenter starts no request at all; the
        // callbacks still use view?. in case the view goes away later.
        if (!isViewAttached) return

        // An empty record list makes selectLatestRecent fail its check, so the error lands in
        // showRecentError. doAfterNext runs after showRecent has handled the record, on the main
        // thread, so the country is saved and possibly reloaded only after the rate is shown.
        activity.subscribeKeyed(key = "getClosestRecent",
                observable = repository.getSuggestions()
                        .map { records -> selectLatestRecent(records) }
                        .observeOn(SchedulerProvider.mainThread())
                        .doAfterNext { record -> saveSelectedCountry(this, record) },
                onNext = { record -> showRecent(this, record) },
                onError = { e -> showRecentError(this, e) })
    }

    /**
     * 查询国家资费信息
     */
    fun loadCountryInfo() {
        if (!isViewAttached) return

        activity.subscribeKeyed(key = "getCountryInfo",
                observable = repository.getCountryInfo(),
                onNext = { countryInfo -> showCountryInfo(this, countryInfo) },
                onError = { e -> logCountryError(e) })
    }

    /**
     * 查询资费信息，未注册用户主动拨打时提示先注册
     */
    fun startCall(toCall: String, isUserClick: Boolean) {
        if (!isViewAttached) return

        // Only an unregistered user who clicked gets the register prompt; for example, an
        // unregistered user with isUserClick = false still goes on to the rate lookup.
        if (PingMeApplication.mApp.userSessionManager.isRegistered() || !isUserClick) {
            view?.showLoading()

            // The caller id is checked and stored inside create before toCall is emitted, so the
            // rate request in flatMap always runs after that write; toCall and isUserClick are
            // captured here and handed to the view with the result.
            activity.subscribeWithRetain(
                    key = "qRates",
                    observable = Observable.create<String> { emitter -> emitCallerIdAndCall(toCall, emitter) }
                            .flatMap { number -> fetchQRates(this, number) },
                    onNext = { vo -> showQRates(this, toCall, isUserClick, vo) },
                    onError = { e -> showQRatesError(this, e) },
                    retain = true)
        } else {
            // This branch starts no subscription and shows no loading, so nothing needs hiding
            // afterwards.
            val prompt = RegisterPromptDialog(
                    activity,
                    ResourceHelper.getString(R.string.register_first_before_doing_voice_message_calls))
            prompt.showDialog()
        }
    }

    /**
     * 搜索联系人
     */
    fun searchContact(q: String) {
        if (!isViewAttached) return

        // The same key is cancelled right before it is reused, so each new query replaces the one
        // started under that key.
        activity.cancelSubscription("searchContactForCall")
        activity.subscribeWithRetain(
                key = "searchContactForCall",
                observable = repository.searchContacts(q),
                onNext = { list -> showContactSearchResult(this, list) },
                onError = { e -> logContactSearchError(e) },
                retain = true)
    }

    /**
     * 添加某个电话号码到黑名单
     */
    fun addToBlacklist(phoneNumber: String) {
        if (!isViewAttached) return

        view?.showLoading()

        // The verification response itself is ignored; flatMap uses its emission only to fetch the
        // full blacklist again, which saveBlacklist stores.
        activity.subscribeWithRetain(
                key = "key_add_phone_number_to_blacklist",
                observable = repository.getVerificationByPhone(phoneNumber)
                        .flatMap { fetchBlacklistAfterAdd() },
                onNext = { blackListVO -> saveBlacklist(this, blackListVO) },
                onError = { e -> showBlacklistAddError(this, e) },
                retain = true)
    }

    /**
     * 解析用户输入的号码
     */
    fun analyzeNumber(num: String) {
        // Unlike the other entry points there is no view check here. A failed check inside
        // parseNumberCountry is thrown within create, so it reaches logParseError and the view is
        // not told.
        activity.subscribeKeyed(key = "analyzeNum",
                observable = Observable.create<ZipVO> { emitter -> parseNumberCountry(num, emitter) },
                onNext = { vo -> showParsedNumber(this, vo) },
                onError = { e -> logParseError(e) })
    }

    /**
     * 查询话费余额
     */
    fun checkBalance() {
        if (!isViewAttached) return
        // Unregistered users get no balance request and no callback at all.
        if (!PingMeApplication.mApp.userSessionManager.isRegistered()) return

        activity.subscribeKeyed(key = "checkBalance",
                observable = repository.getFormattedBalance(),
                onNext = { balance -> showBalance(this, balance) },
                onError = { e -> showBalanceError(this, e) })
    }

    /**
     * 调用前先检查蓝牙官方权限，只有在没有权限的情况下再去检查应用权限
     */
    fun checkBluetoothPermission() {
        val appContext = PingMeApplication.mApp
        val adapter = BluetoothHelper.getInstance(appContext)
        // Dialogs are shown only when checkPermission throws PermissionException; if it returns
        // normally, this method does nothing.
        try {
            adapter.checkPermission()
        } catch (ex: PermissionException) {
            val appName = ResourceHelper.getString(R.string.app_name)
            // Both conditions must hold for the settings dialog: the permission was recorded as
            // asked before, and the checker reports it as always denied; every other case shows
            // the request dialog.
            if (UserSettingsStore.hasPermission(Manifest.permission.BLUETOOTH_CONNECT)
                    && PermissionChecker.isAlwaysDenied(activity, Manifest.permission.BLUETOOTH_CONNECT)) {
                AlertDialogBuilder(activity)
                        .setTitle(String.format(ResourceHelper.getString(R.string.picture_alert_title), appName))
                        .setMessage(String.format(ResourceHelper.getString(R.string.picture_bleetooth_error_hint_settings), appName, appName))
                        .setWidth(AppUtils.getDialogWidth())
                        .setBackground(R.drawable.bg_corners_white_r4)
                        .setPadding(ResourceHelper.getDimensionPixelSize(R.dimen.padding_dim_24), ResourceHelper.getDimensionPixelSize(R.dimen.padding_dim_24))
                        .setNegativeButton(R.string.Cancel) { dialog, _ -> dialog?.dismiss() }
                        .setPositiveButton(R.string.picture_alert_sure_button) { dialog, _ ->
                            dialog.dismiss()
                            // The settings screen is the only way forward in this branch, because
                            // the runtime request is not repeated here.
                            AppUtils.openAppSettings(activity)
                        }
                        .create().show()
            } else {
                AlertDialogBuilder(activity)
                        .setTitle(String.format(ResourceHelper.getString(R.string.picture_alert_title), appName))
                        .setMessage(String.format(ResourceHelper.getString(R.string.picture_bleetooth_error_hint), appName, appName))
                        .setWidth(AppUtils.getDialogWidth())
                        .setBackground(R.drawable.bg_corners_white_r4)
                        .setPadding(ResourceHelper.getDimensionPixelSize(R.dimen.padding_dim_24), ResourceHelper.getDimensionPixelSize(R.dimen.padding_dim_24))
                        .setNegativeButton(R.string.Cancel) { dialog, _ -> dialog?.dismiss() }
                        .setPositiveButton(R.string.picture_alert_sure_button) { dialog, _ ->
                            dialog.dismiss()
                            // Recording the permission before requesting it makes hasPermission
                            // true on the next call, so a later permanent denial leads to the
                            // settings dialog instead.
                            UserSettingsStore.setIsPermissionGranted(Manifest.permission.BLUETOOTH_CONNECT)
                            // The granted and denied callbacks are empty; the outcome only has an
                            // effect the next time checkBluetoothPermission runs and calls
                            // checkPermission again.
                            PermissionChecker.from(activity)
                                    .runtime()
                                    .permission(Manifest.permission.BLUETOOTH_CONNECT)
                                    .onGranted { }
                                    .onDenied { }
                                    .start()
                        }
                        .create().show()
            }
        }
    }

    /**
     * No view check is made here; errors still reach the view through showCleanError.
     */
    fun cleanMissedCalls() {
        // The count from getUnreadCount is passed straight to LogUtils.t.
        activity.subscribeKeyed(key = "cleanMissCallRecent",
                observable = repository.getUnreadCount(),
                onNext = { count -> showCleanResult(count) },
                onError = { e -> showCleanError(this, e) })
    }

    /**
     * 移除电话号码黑名单
     */
    fun removeFromBlacklist(phoneNumber: String) {
        if (!isViewAttached) return

        view?.showLoading()

        // Same flow as addToBlacklist but with getVerificationByNumber; the blacklist is fetched
        // again and stored after the call succeeds.
        activity.subscribeWithRetain(
                key = "key_del_phone_number_from_blacklist",
                observable = repository.getVerificationByNumber(phoneNumber)
                        .flatMap { fetchBlacklistAfterRemove() },
                onNext = { blackListVO -> saveBlacklistAfterRemove(this, blackListVO) },
                onError = { e -> showBlacklistRemoveError(this, e) },
                retain = true)
    }

    /**
     * 删除通话记录
     */
    fun deleteRecent(r: CallRecord) {
        if (!isViewAttached) return

        view?.showLoading()

        // Deletion runs inside create, so an exception from recentManager.delete goes to
        // showDeleteError, which only logs it and hides loading.
        activity.subscribeKeyed(key = "deleteRecentHistory",
                observable = Observable.create<Any> { emitter -> deleteRecordLocally(r, emitter) },
                onNext = { showDeleteResult(this, it) },
                onError = { e -> showDeleteError(this, e) })
    }

    /**
     * 获得通话记录
     */
    fun loadAllRecent() {
        if (!isViewAttached) return

        // doOnNext runs on the main thread before onNext, so any long-call prompt appears before
        // the list is rendered.
        activity.subscribeWithRetain(
                key = "getAllRecent",
                observable = repository.getSuggestions()
                        .observeOn(SchedulerProvider.mainThread())
                        .doOnNext { list -> checkRecentDuration(this, list) },
                onNext = { list -> showAllRecent(this, list) },
                onError = { e -> logAllRecentError(e) },
                retain = true)
    }


    /**
     * 取最新的一条通话记录，号码含空格时只保留第一个空格后的部分
     */
    private fun selectLatestRecent(records: List<CallRecord>): CallRecord {
        // Throws IllegalStateException for an empty list, and that becomes the stream's error.
        check(records.isNotEmpty()) { "no recent call" }

        // Index 0 is taken as the latest record, so this relies on the order getSuggestions
        // returns.
        val record = records[0]
        if (record.phone.contains(" ")) {
            // Everything after the first space is kept, and the record is changed in place.
            // For example, "86 138 0000" becomes "138 0000".
            record.phone = record.phone.substringAfter(" ")
        }
        return record
    }

    /**
     * 把拨打过的最新一笔呼叫记录的国家设为默认选中
     */
    private fun saveSelectedCountry(presenter: CallLogPresenter, record: CallRecord) {
        val userInfo = UserSettingsStore.userSettingsInfo
        // The write and the reload happen only on a change; for example, stored "US" and record
        // "US" do nothing, so repeated loads do not keep refetching country info.
        if (userInfo.MY_SELECT_COUNTRY != record.destCountry) {
            userInfo.MY_SELECT_COUNTRY = record.destCountry
            // The modified object is assigned back to the store property; every settings change in
            // this class follows the same read-modify-assign pattern.
            UserSettingsStore.userSettingsInfo = userInfo

            // Called on the main thread from doAfterNext; it starts a separate keyed subscription
            // for the new country.
            presenter.loadCountryInfo()
        }
    }

    /**
     * 展示呼叫记录的国家话费信息
     */
    private fun showRecent(presenter: CallLogPresenter, record: CallRecord) {
        presenter.view?.showRate(record)
    }

    private fun showRecentError(presenter: CallLogPresenter, e: Throwable) {
        presenter.view?.onError(e)
    }

    /**
     * 国家即时话费信息展示
     */
    private fun showCountryInfo(presenter: CallLogPresenter, countryInfo: CountryInfo) {
        presenter.view?.showCountry(countryInfo)
    }

    private fun logCountryError(e: Throwable) {
        Logger.e(e)
    }

    /**
     * 拨打前校验当前主叫号码是否仍在虚拟号码列表内
     */
    private fun emitCallerIdAndCall(toCall: String, emitter: ObservableEmitter<String>) {
        // The caller-id list comes from the cached handshake data, read each time a call starts.
        val callerIds = PingMeApplication.mApp.cacheDaoManager.handShaking.melteRexList

        // 如果当前用的号码不在集合内则改用用户本人的号码
        val uInfo = UserSettingsStore.userSettingsInfo
        // An empty list makes any return false, so the caller id is then reset to the user's own
        // phone; for example, a stored id missing from the list is replaced by queryUser().phone.
        val hasCurrentCallerId = callerIds.any { id -> id == uInfo.MY_CALLER_ID }
        if (!hasCurrentCallerId) {
            val myPhone = PingMeApplication.mApp.userSessionManager.queryUser().phone
            uInfo.MY_CALLER_ID = myPhone
            UserSettingsStore.userSettingsInfo = uInfo
        }
        // toCall is emitted unchanged; the caller-id update is only a side effect that runs before
        // it.
        emitter.onNext(toCall)
    }

    private fun fetchQRates(presenter: CallLogPresenter, phoneNumber: String): ObservableSource<QRatesVO> {
        return presenter.repository.getQRates(phoneNumber)
    }

    private fun showQRates(presenter: CallLogPresenter, toCall: String, isUserClick: Boolean, vo: QRatesVO) {
        presenter.view?.hideLoading()
        presenter.view?.showRates(vo, toCall, isUserClick)
    }

    private fun showQRatesError(presenter: CallLogPresenter, e: Throwable) {
        presenter.view?.hideLoading()
        presenter.view?.onError(e)
    }

    /**
     * 展示搜索结果
     */
    private fun showContactSearchResult(presenter: CallLogPresenter, list: List<Contact>) {
        presenter.view?.showContactList(list)
    }

    private fun logContactSearchError(e: Throwable) {
        Logger.e(e)
    }

    private fun fetchBlacklistAfterAdd(): ObservableSource<BlackListVO> {
        return PingMeApplication.mApp.domain.getBlacklist()
    }

    /**
     * 保存新增黑名单，并刷新本地数据库
     */
    private fun saveBlacklist(presenter: CallLogPresenter, vo: BlackListVO) {
        // The refreshed vo.list is saved to the local cache before loading is hidden.
        PingMeApplication.mApp.cacheDaoManager.saveBlackList(vo.list)

        presenter.view?.hideLoading()
    }

    private fun showBlacklistAddError(presenter: CallLogPresenter, e: Throwable) {
        presenter.view?.hideLoading()
        presenter.view?.onError(e)
    }

    /**
     * 解析手机号
     */
    private fun parseNumberCountry(num: String, emitter: ObservableEmitter<ZipVO>) {
        // Spaces and plus signs are stripped first; for example, "+86 138 0000" becomes
        // "861380000".
        var phoneNumber = num.replace(" ", "").replace("+", "")
        // Input made only of spaces or plus signs fails here and goes to the error path.
        check(!StringUtils.isEmpty(phoneNumber)) { "analyzeNum empty: $num" }

        val result = ZipVO()
        var selectCountry = CountryInfo()
        val allCountryList = CountryUtils.getAllCountries()
        for (info in allCountryList) {
            // 选取最长的匹配区号
            if (phoneNumber.startsWith(info.telCode) && info.telCode.length > selectCountry.telCode.length) {
                selectCountry = info
            }
        }

        // A non-empty shortName marks that the loop picked a country; that choice is also stored
        // as the selected country, as a side effect of parsing.
        if (!StringUtils.isEmpty(selectCountry.shortName)) {
            val userInfo = UserSettingsStore.userSettingsInfo
            userInfo.MY_SELECT_COUNTRY = selectCountry.shortName
            UserSettingsStore.userSettingsInfo = userInfo

            result.tag1 = selectCountry.telCode
            // For example, "861380000" with code "86" gives tag1 "86" and tag2 "1380000"; without
            // a match, tag2 is left as ZipVO sets it.
            result.tag2 = phoneNumber.substring(selectCountry.telCode.length)
        } else {
            result.tag1 = phoneNumber
        }
        emitter.onNext(result)
    }

    private fun showParsedNumber(presenter: CallLogPresenter, zip: ZipVO) {
        presenter.view?.showSelected(zip.tag1, zip.tag2)
    }

    private fun logParseError(e: Throwable) {
        Logger.e(e)
    }

    /**
     * Hides loading even though checkBalance never shows it; the view call is harmless when
     * nothing is showing.
     */
    private fun showBalance(presenter: CallLogPresenter, balance: String) {
        Logger.d("查询电话余额成功")
        presenter.view?.hideLoading()
        presenter.view?.showNumber(balance)
    }

    private fun showBalanceError(presenter: CallLogPresenter, e: Throwable) {
        Logger.d("查询电话余额失败")
        presenter.view?.hideLoading()
        presenter.view?.onError(e)
    }

    private fun showCleanResult(count: Int) {
        // The count is only logged; the view is not updated on success.
        LogUtils.t(count)
    }

    private fun showCleanError(presenter: CallLogPresenter, e: Throwable) {
        presenter.view?.onError(e)
    }

    private fun fetchBlacklistAfterRemove(): ObservableSource<BlackListVO> {
        return PingMeApplication.mApp.domain.getBlacklist()
    }

    /**
     * 保存移除黑名单，并刷新本地数据库
     */
    private fun saveBlacklistAfterRemove(presenter: CallLogPresenter, vo: BlackListVO) {
        // Same handling as saveBlacklist: the whole refreshed list is saved, then loading is
        // hidden.
        PingMeApplication.mApp.cacheDaoManager.saveBlackList(vo.list)

        presenter.view?.hideLoading()
    }

    private fun showBlacklistRemoveError(presenter: CallLogPresenter, e: Throwable) {
        presenter.view?.hideLoading()
        presenter.view?.onError(e)
    }

    private fun deleteRecordLocally(record: CallRecord, emitter: ObservableEmitter<Any>) {
        PingMeApplication.mApp.recentManager.delete(record)
        // A placeholder object is emitted only so that onNext fires and showDeleteResult can hide
        // loading.
        emitter.onNext(Any())
    }

    private fun showDeleteResult(presenter: CallLogPresenter, obj: Any) {
        // The emitted object carries no data and is ignored.
        presenter.view?.hideLoading()
    }

    private fun showDeleteError(presenter: CallLogPresenter, e: Throwable) {
        presenter.view?.hideLoading()
        Logger.e(e)
    }

    /**
     * 检查最近一笔通话是否超过 300 秒
     */
    private fun checkRecentDuration(presenter: CallLogPresenter, list: List<CallRecord>?) {
        if (!list.isNullOrEmpty()) {
            // Only the first record is checked; its duration is converted to Long and compared
            // with 300_000, so a value of exactly 300_000 also shows the prompt.
            if (list[0].duration.toLong() >= 300_000) {
                AppUtils.showLongCallPrompt(presenter.activity)
            }
        }
    }

    private fun showAllRecent(presenter: CallLogPresenter, list: List<CallRecord>) {
        presenter.view?.showRateList(list)
    }

    private fun logAllRecentError(e: Throwable) {
        Logger.e(e)
    }
}
