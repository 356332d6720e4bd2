/*
 * Coordinates SmsListView with SmsChatApi for chat room lists, blacklist edits, search and a few
 * stored-state lookups. Each blacklist edit chains a verification request into a fresh blacklist
 * fetch from the application domain, then saves that list to the cache DAO. Startup loading runs
 * in sequence: the local list is fetched first, and the virtual chat sync starts from both its
 * success and error callbacks. Each of these stages posts a NewMessageNotifyEvent with its own
 * unread total. smsPosition is state shared between deleteSms and its success callback.
 */
package com.mirelor.mvpframework.presenter

import app.api.SmsChatApi
import app.dao.manager.UserSettingsStore
import app.event.NewMessageNotifyEvent
import app.view.SmsListView
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.z_2
import com.mirelor.base.BaseActivity
import com.mirelor.been.BlackListVO
import com.mirelor.been.SmsVO
import com.mirelor.been.VerificationVO
import com.mirelor.init.PingMeApplication
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import logging.Logger
import org.greenrobot.eventbus.EventBus
import recyclerbase.BasePresenter

/**
 * Central presenter for SMS list, blacklist, search, and sync events.
 */
open class SmsPresenter(activity: BaseActivity) : BasePresenter<SmsListView>(activity) {

    private val smsRepository = SmsChatApi()
    /**
     * deleteSms writes this before subscribing, and onSmsDeleted reads it. It holds only the most
     * recent position, so overlapping deletes all report the last one set.
     */
    private var smsPosition = 0

    // ==================== Blacklist Management ====================

    /**
     * Add a phone number to the blacklist and refresh the stored blacklist.
     */
    fun addToBlacklist(phoneNumber: String) {
        if (!isViewAttached()) return
        getView()?.showLoading()
        LogUtils.w(phoneNumber)
        // The verification only gates the chain: flatMap runs the blacklist fetch after it
        // succeeds. A failure in either step reaches onBlacklistAddError.
        getActivity().subscribeWithRetain(
            "key_add_phone_number_to_blacklist",
            smsRepository.getVerification(phoneNumber)
                .flatMap { verifyBeforeBlockAdd(it) },
            { onBlacklistAdded(it) },
            { onBlacklistAddError(it) },
            true
        )
    }

    /**
     * Apart from logging it, the verification payload is not used. The returned observable emits
     * the full blacklist, not just the added entry.
     */
    private fun verifyBeforeBlockAdd(verification: VerificationVO) = run {
        LogUtils.w(verification)
        PingMeApplication.getInstance().domain.getBlacklist()
    }

    private fun onBlacklistAdded(vo: BlackListVO) {
        LogUtils.w(vo)
        // Saves the whole fetched list to the cache DAO, so the cached blacklist matches the
        // server after the edit.
        PingMeApplication.getInstance().cacheDaoManager.saveBlackList(vo.list)
        getView()?.hideLoading()
    }

    private fun onBlacklistAddError(e: Throwable) {
        getView()?.hideLoading()
        getView()?.onError(e)
    }

    /**
     * Remove a phone number from the blacklist and refresh the stored blacklist.
     */
    fun removeFromBlacklist(phoneNumber: String) {
        if (!isViewAttached()) return
        getView()?.showLoading()
        LogUtils.w(phoneNumber)
        // Uses getVerificationPhone rather than getVerification, then performs the same blacklist
        // refetch and cache save as the add path.
        getActivity().subscribeWithRetain(
            "key_del_phone_number_from_blacklist",
            smsRepository.getVerificationPhone(phoneNumber)
                .flatMap { verifyBeforeBlacklistRemove(it) },
            { onBlacklistRemoved(it) },
            { onBlacklistRemoveError(it) },
            true
        )
    }

    private fun verifyBeforeBlacklistRemove(verification: VerificationVO) = run {
        LogUtils.w(verification)
        PingMeApplication.getInstance().domain.getBlacklist()
    }

    private fun onBlacklistRemoved(vo: BlackListVO) {
        LogUtils.w(vo)
        PingMeApplication.getInstance().cacheDaoManager.saveBlackList(vo.list)
        getView()?.hideLoading()
    }

    private fun onBlacklistRemoveError(e: Throwable) {
        getView()?.hideLoading()
        getView()?.onError(e)
    }

    // ==================== SMS Operations ====================

    /**
     * Delete SMS chat room.
     */
    fun deleteSms(position: Int, from: String, to: String, type: String) {
        if (!isViewAttached()) return
        this.smsPosition = position
        getView()?.showLoading()
        getActivity().subscribeKeyed(
            "deleteSMS",
            smsRepository.sendChatMessage(from, to, type),
            { onSmsDeleted(it) },
            { onSmsDeleteError(it) }
        )
    }

    private fun onSmsDeleted(result: Any?) {
        getView()?.hideLoading()
        // showCount receives the position saved in deleteSms, and nothing from the result.
        getView()?.showCount(smsPosition)
    }

    private fun onSmsDeleteError(e: Throwable) {
        getView()?.hideLoading()
        getView()?.onError(e)
    }

    /**
     * Load the local SMS list.
     */
    fun loadLocateSms() {
        if (!isViewAttached()) return
        getActivity().subscribeKeyed(
            "getLocateSmsList",
            smsRepository.getSmsList2(),
            { onLocalSmsLoaded(it) },
            { onLocalSmsError(it) }
        )
    }

    private fun onLocalSmsLoaded(devices: List<SmsVO>) {
        // The second argument is false for every non-search list. Only searchSms passes true.
        getView()?.showSmsList(devices, false)
    }

    private fun onLocalSmsError(e: Throwable) {
        getView()?.onError(e)
    }

    /**
     * Load the local SMS list, then the virtual phone SMS list.
     * The virtual phone SMS list is loaded on error as well.
     */
    fun loadLocateSmsOnStart() {
        if (!isViewAttached()) return
        // doOnNext updates the unread count for each emitted list before the success callback
        // runs.
        getActivity().subscribeKeyed(
            "getLocateSmsListOnStart",
            smsRepository.getSmsList2()
                .doOnNext { onStartSmsListReceived(it) },
            { onStartSmsListLoaded(it) },
            { onStartSmsListError(it) }
        )
    }

    private fun onStartSmsListReceived(devices: List<SmsVO>) {
        updateUnreadCount(devices)
    }

    private fun onStartSmsListLoaded(devices: List<SmsVO>) {
        LogUtils.w(devices)
        getView()?.showSmsList(devices, false)
        // The virtual chat sync starts only after the local list has been handed to the view.
        loadMelteRexSms()
    }

    private fun onStartSmsListError(e: Throwable) {
        // The sync still starts when the local load fails, and the view is not told of that local
        // error.
        loadMelteRexSms()
    }

    /**
     * Load SMS from virtual phone chat rooms.
     */
    private fun loadMelteRexSms() {
        getActivity().subscribeKeyed(
            "getMelteRexSmsList",
            smsRepository.syncChats()
                .doOnNext { onVirtualSmsReceived(it) },
            { onVirtualSmsLoaded(it) },
            { onVirtualSmsError(it) }
        )
    }

    private fun onVirtualSmsReceived(devices: List<SmsVO>) {
        updateUnreadCount(devices)
    }

    private fun onVirtualSmsLoaded(devices: List<SmsVO>) {
        // Each stage calls showSmsList, so the view gets the local list first and the synced list
        // afterwards.
        getView()?.showSmsList(devices, false)
    }

    private fun onVirtualSmsError(e: Throwable) {
        getView()?.hideLoading()
        getView()?.onError(e)
    }

    /**
     * Search SMS chat rooms by query.
     */
    fun searchSms(q: String) {
        if (!isViewAttached()) return
        // Search results do not pass through updateUnreadCount, unlike the startup loads.
        getActivity().subscribeWithRetain(
            "searchSMS",
            smsRepository.searchChatRooms(q),
            { onSearchSmsLoaded(it) },
            { onSearchSmsError(it) },
            true
        )
    }

    private fun onSearchSmsLoaded(devices: List<SmsVO>) {
        getView()?.showSmsList(devices, true)
    }

    private fun onSearchSmsError(e: Throwable) {
        getView()?.onError(e)
    }

    /**
     * Pass the stored page state to the view.
     */
    fun showSmsRoleRequest() {
        if (!isViewAttached()) return
        // The page is read directly from UserSettingsStore, with no subscription involved.
        getView()?.showPage(UserSettingsStore.getCurrentPage())
    }

    // ==================== Internal Helpers ====================

    // Sums the unread messages of all chat rooms and broadcasts the total.
    private fun updateUnreadCount(chatRooms: List<SmsVO>) {
        // Example: rooms with 2, 0 and 5 new messages post a total of 7. An empty list posts 0,
        // and the event is still sent.
        var unreadCount = 0
        for (chatRoom in chatRooms) {
            unreadCount += chatRoom.newMessageCount
        }
        LogUtils.t(z_2.e(), unreadCount)
        EventBus.getDefault().post(NewMessageNotifyEvent(unreadCount))
    }

    /**
     * Pass the WebChat guide URL to the view.
     */
    fun checkWebChatGuide() {
        if (!isViewAttached()) return
        // The observable emits one value and never calls onComplete, so the success callback runs
        // once with the cached webChatGuideUrl. An exception thrown while reading it is routed to
        // the error lambda.
        getActivity().subscribeKeyed(
            "checkShouldShowWebChat",
            Observable.create { emitter: ObservableEmitter<String> ->
                emitter.onNext(PingMeApplication.getInstance().cacheDaoManager.handShaking.webChatGuideUrl)
            },
            { getView()?.showMessage(it) },
            { Logger.e(it) }
        )
    }

    /**
     * Pass the register state to the view.
     */
    fun checkRegisterMessage() {
        if (!isViewAttached()) return
        // Follows the same single-emission pattern, reading isRegistered from the user session
        // manager and passing the result to showRefreshing.
        getActivity().subscribeWithRetain(
            "checkRegister_Message",
            Observable.create { emitter: ObservableEmitter<Boolean> ->
                emitter.onNext(PingMeApplication.getInstance().userSessionManager.isRegistered())
            },
            { getView()?.showRefreshing(it) },
            { Logger.e(it) },
            true
        )
    }
}
