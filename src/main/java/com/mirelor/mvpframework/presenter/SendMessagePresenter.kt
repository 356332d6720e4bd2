/*
 * Drives a conversation screen for ProfileView. It loads profile, country and host phone data,
 * builds conversation keys, stores outgoing text and image messages locally and sends them, and
 * turns send results into dialogs. countryCode and hostPhone are shared state: loadCountryInfo,
 * setCountryCode, setHostPhone and loadHostPhoneList write them, and keys and recipient numbers
 * read them, so whichever writer ran last decides the numbers later sends use. Text goes out
 * through a reactive chain that updates the stored message's status. Images go to
 * SendImageService, whose outcome returns as local broadcasts handled by receiver once
 * registerReceiver has run. freeMode, fixed at construction, picks the "_Free_" or "_SMS_" key
 * part and the "push" or "sms" send type.
 */
package com.mirelor.mvpframework.presenter

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.TextUtils
import app.api.MessageRepository
import app.dialog.MessageDialogBuilder as AlertDialogBuilder
import app.dialog.MessageDialogBuilder
import app.view.ProfileView
import androidx.localbroadcastmanager.content.LocalBroadcastManager as BroadcastManagerFactory
import com.blankj.utilcode.util.LogUtils
import com.mirelor.R
import com.mirelor.base.BaseActivity
import com.mirelor.been.AccountInfo
import com.mirelor.been.CountryInfo
import com.mirelor.been.ImageMediaVO
import com.mirelor.been.SpeechToTextVO
import com.mirelor.greendao.entry.MessageVO
import com.mirelor.init.PingMeApplication
import com.mirelor.service.SendImageService
import com.mirelor.ui.activity.RechargeActivity
import com.mirelor.ui.activity.SendMessageActivity
import com.mirelor.utils.AppUtils
import com.mirelor.utils.FormatUtils
import com.mirelor.utils.ResourceHelper
import io.reactivex.Observable
import logging.Logger
import app.exception.ApiException as ApiFailureException
import app.exception.NoNetworkException as NoConnectedNetworkException
import app.exception.SmsSendException as FirstTollFreeMsgException
import recyclerbase.BasePresenter
import app.rx.SchedulerProvider

class SendMessagePresenter(
    activity: BaseActivity,
    private val freeMode: Boolean
) : BasePresenter<ProfileView>(activity) {

    private val repository = MessageRepository()
    /**
     * Country code currently used as the prefix in conversation keys and recipient numbers. The
     * country lookup, setCountryCode and selectHostPhone each overwrite it.
     */
    private var countryCode = ""
    /**
     * Sender number for every outgoing message. It is also the last part of every conversation
     * key, so changing it switches which conversation keys are built.
     */
    private var hostPhone = ""
    private var hostPhoneList: MutableList<String> = mutableListOf()
    /**
     * Maps each host phone to the country codes it may send to. A single entry "all" is treated
     * specially by selectHostPhone.
     */
    private var smsTelCodeMap: HashMap<String, List<String>> = hashMapOf()

    fun loadProfile() {
        if (!isViewAttached()) {
            return
        }
        getView()?.onLoadingFinished()
        // Both callbacks call showLoading3 before reporting, so the view receives it whether the
        // request succeeds or fails.
        getActivity().subscribeWithRetain("getProfile", repository.getProfile(),
            { accountInfo ->
                getView()?.showLoading3()
                getView()?.showProfile(accountInfo)
            }, { error ->
                getView()?.showLoading3()
                getView()?.onError(error)
            }, true)
    }

    fun loadCountryInfo() {
        if (!isViewAttached()) {
            return
        }
        getActivity().subscribeKeyed("getCountryInfo", repository.getCountryInfo(),
            { countryInfo ->
                countryCode = countryInfo.telCode
                getView()?.showCountry(countryInfo)
            },
            { error ->
                Logger.e(error)
            })
    }

    /**
     * The key is built inside Observable.create, so it uses countryCode and hostPhone as they are
     * when the chain is subscribed, not when this method is called. For example, with countryCode
     * "44", phone "12", freeMode false and hostPhone "7", the key is "4412_SMS_7".
     */
    fun loadChatRoomHistory(phone: String, startTime: Int, updatedFromDatabase: Boolean) {
        getActivity().subscribeKeyed("getChatRoomHistory",
            Observable.create<String> {
                val type = if (freeMode) {
                    "_Free_"
                } else {
                    "_SMS_"
                }

                // A phone that starts with countryCode is used as is, as sendMessage keys it. An
                // empty countryCode starts every string, so phone is then used as is.
                val to = if (phone.startsWith(countryCode)) {
                    phone
                } else {
                    countryCode + phone
                }
                it.onNext(to + type + hostPhone)
            }.flatMap { key ->
                repository.getMessages(key, startTime, updatedFromDatabase)
            },
            { complexList -> getView()?.showMessages(complexList) },
            { error -> Logger.e(error) })
    }


    fun deleteMessage(messageVO: MessageVO) {
        // Nothing happens in freeMode. Otherwise messageVO is passed to repository.sendSmsMessage
        // under the "deleteMessage" key.
        if (!isViewAttached() || freeMode) {
            return
        }
        getView()?.hideLoading()
        getActivity().subscribeKeyed("deleteMessage", repository.sendSmsMessage(messageVO),
            { getView()?.showLoading3() },
            { error ->
                getView()?.showLoading3()
                getView()?.onError(error)
            })
    }

    fun getHostPhone() = hostPhone

    /**
     * Re-runs selectHostPhone, so the new host phone immediately resets countryCode from
     * smsTelCodeMap and updates the view.
     */
    fun setHostPhone(phone: String) {
        hostPhone = phone
        selectHostPhone()
    }

    /**
     * Builds a CountryInfo carrying only the code, so the view is refreshed without a repository
     * request.
     */
    fun setCountryCode(code: String) {
        if (!isViewAttached()) {
            return
        }
        countryCode = code
        val countryInfo = CountryInfo()
        countryInfo.telCode = code
        getView()?.showCountry(countryInfo)
    }

    fun loadHostPhoneList() {
        if (!isViewAttached()) {
            return
        }
        getActivity().subscribeKeyed("getHostPhoneList",
            repository.getMelteRexMap(freeMode),
            {
                // The host phone list follows the map's HashMap key order, so the first key chosen
                // as the default is whichever the map yields first. An empty map leaves hostPhone
                // unchanged.
                smsTelCodeMap = it
                LogUtils.w(it)
                hostPhoneList = it.keys.toList().toMutableList()
                if (hostPhoneList.isNotEmpty()) {
                    hostPhone = hostPhoneList[0]
                }
                // Runs even when the list is empty, so the view still gets showPhoneNumber for the
                // current hostPhone.
                selectHostPhone()
            },
            { error ->
                Logger.e(error)
            })
    }

    fun getPhoneList(): List<String> = hostPhoneList

    /**
     * Picks countryCode from the host phone's allowed codes. If there are none, countryCode is
     * left as is, and the view gets an empty code with the flag false. A single "all" sets
     * countryCode to "1" with the flag true. Any other single code is used with the flag false.
     * Several codes use the first, with the flag true; for example ["44","33"] gives countryCode
     * "44".
     */
    private fun selectHostPhone() {
        val countries = smsTelCodeMap[hostPhone]
        if (countries == null || countries.isEmpty()) {
            getView()?.showPhoneNumber(hostPhone, "", false)
        } else if (countries.size == 1) {
            if (countries[0] == "all") {
                countryCode = "1"
                getView()?.showPhoneNumber(hostPhone, "1", true)
            } else {
                countryCode = countries[0]
                getView()?.showPhoneNumber(hostPhone, countries[0], false)
            }
        } else {
            countryCode = countries[0]
            getView()?.showPhoneNumber(hostPhone, countries[0], true)
        }
    }

    fun getFreeMode() = freeMode;

    fun sendMessage(to: String, content: String) {
        if (!isViewAttached() || FormatUtils.isEmpty(content)) {
            return
        }

        // Only a leading countryCode is stripped. With countryCode "44", "4412" gives to2 "12" and
        // toNumber "4412". "1244" contains "44" but not as a prefix, so to2 stays "1244".
        val to2 = if (to.contains(countryCode)) to.removePrefix(countryCode) else to
        val toNumber = countryCode + to2
        // Shared across the chain: set in map on the main thread, then read by doOnNext and
        // doOnError, so those status updates target the record created in the first step.
        var smsId = ""
        getActivity().subscribeWithRetain("sendMessage",
            Observable.create<MessageVO> {
                val type = if (freeMode) {
                    "_Free_"
                } else {
                    "_SMS_"
                }
                LogUtils.d(countryCode, to2, toNumber, hostPhone)
                // Stores the outgoing message locally with status 17 before any network call. Its
                // id becomes smsId.
                val messageVO = PingMeApplication.mApp.messageDaoManager
                    .createMessageWithoutMedia(-1L,
                        type,
                        countryCode,
                        to2,
                        toNumber,
                        hostPhone,
                        "",
                        hostPhone,
                        System.currentTimeMillis(),
                        content, freeMode, true, 17, false, false, "", "", "")

                it.onNext(messageVO)
            }.observeOn(SchedulerProvider.mainThread())
                .map {
                    smsId = it.id
                    getView()?.setRefreshing(true)
                    smsId
                }.observeOn(SchedulerProvider.computation())
                .flatMap {
                    // The send runs on the computation scheduler with the stored id. Success sets
                    // status 18 with the returned time; failure sets status 16.
                    repository.sendSmsId(content, hostPhone, toNumber, if (freeMode) {
                        "push"
                    } else {
                        "sms"
                    }, it)
                }.doOnNext {
                    PingMeApplication.mApp.messageDaoManager
                        .setMessageStatusAndTime(smsId, 18, it.time)
                }.doOnError { _ ->
                    PingMeApplication.mApp.messageDaoManager
                        .setMessageStatus(smsId, 16)
                }, {
            getView()?.setRefreshing(false)
        }, { error ->
            getView()?.onError(error)
            getView()?.setRefreshing(false)
        }, true)
    }

    /**
     * Any Throwable from unregistering is only logged, so calling this more than once does not
     * propagate an error.
     */
    fun unregisterReceiver2() {
        try {
            BroadcastManagerFactory.getInstance(PingMeApplication.mApp)
                .unregisterReceiver(receiver)
        } catch (e: Throwable) {
            LogUtils.d(e.message)
        }
    }

    fun speechToText(fileUri: String, code: String, position: Int) {
        if (!isViewAttached()) {
            return
        }
        // The trailing 200101 is passed through to subscribeKeyed as given.
        getActivity().subscribeKeyed("speechToText", repository.speechToText(
            fileUri,
            code
        ), { text ->
            getView()?.showSpeechText(text, position)
        }, {
            // Only ApiFailureException is shown, as a SpeechToTextVO whose text is the error
            // message and whose url is the file. If the message is null, toString yields "null".
            // Other errors are dropped.
            if (it is ApiFailureException) {
                val speechToText = SpeechToTextVO()
                speechToText.text = it.message.toString()
                speechToText.url = fileUri
                getView()?.showSpeechText(speechToText, position)
            }
        }, 200101)
    }

    /**
     * Deletes the local record first. It then rebuilds the key from to with buildMessageKey and
     * fetches whatever message now sits at position, so the view can refresh that row.
     */
    fun deleteChatRoomHistoryItem(position: Int, message: MessageVO, to: String) {
        if (!isViewAttached()) {
            return
        }
        getActivity().subscribeWithRetain("deleteChatRoomHistoryItem",
            Observable.create<Any> {
                val messageVO = PingMeApplication.mApp.messageDaoManager
                messageVO.deleteMessage(message.id)
                it.onNext(Any())
            }.map {
                buildMessageKey(to)
            }.flatMap {
                repository.getMessageAt(it, position)
            },
            { messageVO -> getView()?.showMessage(messageVO) },
            { error -> Logger.e(error) }, true)
    }

    /**
     * Always prepends countryCode, unlike loadChatRoomHistory, so from should not already carry
     * it. With countryCode "44", from "12", freeMode true and hostPhone "7", the result is
     * "4412_Free_7".
     */
    fun buildMessageKey(from: String): String {
        val type = if (freeMode) {
            "_Free_"
        } else {
            "_SMS_"
        }
        return (countryCode + from) + type + hostPhone
    }

    /**
     * The Disposable from subscribe is not kept, hence the lint suppression. The chain runs to
     * completion on its own.
     */
    @SuppressLint("CheckResult")
    fun sendImage(to: String, file: ImageMediaVO) {
        if (!isViewAttached()) {
            return
        }
        val to2 = if (to.contains(countryCode)) to.removePrefix(countryCode) else to
        val toNumber = countryCode + to2
        Observable.create<MessageVO> {
            val type = if (freeMode) {
                "_Free_"
            } else {
                "_SMS_"
            }

            // file.getPath() must be non-null, or the !! throws inside create and the error
            // callback runs.
            val message = PingMeApplication.mApp.messageDaoManager.createMessage(
                -1L,
                type,
                countryCode,
                to2,
                toNumber,
                hostPhone,
                "",
                hostPhone,
                System.currentTimeMillis(),
                "",
                file.getPath()!!,
                freeMode, true, 17, false, false, "", "", ""
            )

            it.onNext(message)
        }.subscribeOn(SchedulerProvider.io())
            .observeOn(SchedulerProvider.mainThread())
            .subscribe({ message ->
                getView()?.setRefreshing(true)
                LogUtils.w(message)

                // The recipient number goes under "fromNumber" and hostPhone under "toNumber". The
                // send result reaches receiver as a broadcast, not through this chain.
                val bundle = Bundle()
                bundle.putParcelable("file", file)
                bundle.putString("fromNumber", toNumber)
                bundle.putString("toNumber", "$hostPhone")
                bundle.putString("type", if (freeMode) {
                    "push"
                } else {
                    "sms"
                })
                bundle.putString("smsId", message.id)
                SendImageService.start(getActivity(), bundle)
            }, { error ->
                LogUtils.w(error)
                getView()?.setRefreshing(false)
            })
    }

    /**
     * Returns a fresh empty list when hostPhone has no entry, so callers never get null.
     */
    fun getSmsTelCodes(): List<String> {
        return if (smsTelCodeMap.containsKey(hostPhone)) {
            smsTelCodeMap[hostPhone]!!
        } else {
            mutableListOf()
        }
    }

    /**
     * Three cases. If the phone contains "+", every "+" is removed, the stripped value is written
     * back into account, and the telCode prefix is dropped from what is shown: "+4412" with
     * telCode "44" shows "12". If telCode is empty, a leading countryCode is stripped. Otherwise
     * the full phone is shown.
     */
    fun showAccountPhone(account: AccountInfo) {
        val accountPhone = account.phone
        if (accountPhone.contains("+")) {
            account.phone = accountPhone.replace("+", "")
            getView()?.showStatusText(account.phone.removePrefix(account.telCode))
        } else if (TextUtils.isEmpty(account.telCode)) {
            if (accountPhone.startsWith(countryCode)) {
                getView()?.showStatusText(account.phone.removePrefix(countryCode))
            } else {
                getView()?.showStatusText(account.phone)
            }
        } else {
            getView()?.showStatusText(account.phone)
        }
    }

    /**
     * receiver only gets callbacks after this call and until unregisterReceiver2.
     */
    fun registerReceiver() {
        val intentFilter = IntentFilter()
        intentFilter.addAction("com.mirelor.service.send_message_success")
        intentFilter.addAction("com.mirelor.service.first_toll_free_failure_error")
        intentFilter.addAction("com.mirelor.service.api_failure_exception")
        intentFilter.addAction("com.mirelor.service.no_connected_network_exception")
        BroadcastManagerFactory.getInstance(PingMeApplication.mApp)
            .registerReceiver(receiver, intentFilter)
    }

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, it: Intent) {
            // A null action throws at !!. Each error action must carry its exception under
            // "com.mirelor.service.exception", since a missing or mismatched extra fails the cast.
            when (it.action!!) {
                "com.mirelor.service.send_message_success" -> {
                    getView()?.setRefreshing(false)
                }
                "com.mirelor.service.no_connected_network_exception" -> {
                    showNoConnectedNetworkDialog(
                        it.getSerializableExtra("com.mirelor.service.exception") as NoConnectedNetworkException
                    )
                }
                "com.mirelor.service.api_failure_exception" -> {
                    showApiFailureDialog(
                        it.getSerializableExtra("com.mirelor.service.exception") as ApiFailureException
                    )
                }
                "com.mirelor.service.first_toll_free_failure_error" -> {
                    showFirstTollFreeDialog(
                        it.getSerializableExtra("com.mirelor.service.exception") as FirstTollFreeMsgException
                    )
                }
            }
        }
    }

    /**
     * Shows nothing unless AppUtils reports SendMessageActivity on top and the activity is not
     * finishing. Return codes 300002 and 400001 get a two-button dialog whose positive button
     * opens RechargeActivity. All other codes get a single OK alert.
     */
    private fun showApiFailureDialog(exception: ApiFailureException) {
        val tag = SendMessageActivity::class.java.simpleName;
        if (!AppUtils.isTopActivity(tag)) {
            return;
        }
        if (!getActivity().isFinishing) {
            if (exception.returnCode != 300002 && exception.returnCode != 400001) {
                AlertDialogBuilder(getActivity()).setLayout(R.layout.dialog_alert)
                    .setMessage(exception.message).setOkButton { dialogInterface, _ ->
                        dialogInterface.dismiss()
                    }.create().show()
            } else {
                AlertDialogBuilder(getActivity()).setLayout(R.layout.dialog_alert_twice)
                    .setTitle(ResourceHelper.getString(R.string.alert))
                    .setMessage(exception.message).setPositiveButton(R.string.recharge_now) { dialogInterface, _ ->
                        dialogInterface.dismiss()
                        RechargeActivity.start(
                            getActivity(),
                            ResourceHelper.getString(R.string.recharge_now)
                        )
                    }.setNegativeButton(R.string.later) { dialogInterface, _ ->
                        dialogInterface.dismiss()
                        getView()?.showLoading3()
                    }.create().show()
            }
        }
    }

    /**
     * Unlike the other dialogs, this one does not check isFinishing. The positive button opens
     * exception.result.link.
     */
    private fun showFirstTollFreeDialog(exception: FirstTollFreeMsgException) {
        val tag = SendMessageActivity::class.java.simpleName;
        if (!AppUtils.isTopActivity(tag)) {
            return;
        }
        LogUtils.w(exception)
        MessageDialogBuilder(getActivity()).setMessage(exception.result.content).setPositiveButton(
            R.string.start_configuration,
            { dialog, _ ->
                dialog.dismiss()
                AppUtils.openUrl(getActivity(), exception.result.link)
            }, false
        ).setNegativeButton(R.string.recharge_now, null).create().show()
    }

    /**
     * Shows a fixed no-network message, with the same top-activity and finishing checks as
     * showApiFailureDialog.
     */
    private fun showNoConnectedNetworkDialog(exception: NoConnectedNetworkException) {
        val tag = SendMessageActivity::class.java.simpleName;
        if (!AppUtils.isTopActivity(tag)) {
            return;
        }
        if (!getActivity().isFinishing) {
            AlertDialogBuilder(getActivity()).setLayout(R.layout.dialog_alert)
                .setMessageRes(R.string.no_connect_network).setOkButton { dialogInterface, _ ->
                    dialogInterface.dismiss()
                }.create().show()
        }
    }
}
