/*
 * Wraps the app's Retrofit API calls in RxJava Observables and keeps local account, settings and
 * SIP state in step with the server's replies. Most requests go through getNetWorkResult, which
 * checks connectivity on subscribe and turns the response envelope into either its result or a
 * typed exception chosen by return code. getHandShaking is the central sync step: it rewrites the
 * user session and SIP profile from the server, and subscription changes are chained onto it so
 * callers see their result only after that refresh. Credit changes go through updateBalance, which
 * stores the value and posts a BalanceEvent. Account creation and phone or email binding end in
 * saveAccount and saveUserSession, and settings are always read, changed and written back as a
 * whole object through UserSettingsStore.
 */
package app.account

import android.text.TextUtils

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.blankj.utilcode.util.LogUtils
import com.mirelor.been.AppListVO
import com.mirelor.been.AreaCodeTreeVO
import com.mirelor.been.BannerAdsVo
import com.mirelor.been.BillListVO
import com.mirelor.been.BlackListVO
import com.mirelor.been.BonusVO
import com.mirelor.been.CallListVO
import com.mirelor.been.ChangePlanListVo
import com.mirelor.been.ChangePlanSucVO
import com.mirelor.been.ChatListVO
import com.mirelor.been.CheckInVO
import com.mirelor.been.CloudContactList
import com.mirelor.been.CodeNumberListVO
import com.mirelor.been.ConfigVO
import com.mirelor.been.CountryRatesList
import com.mirelor.been.DevicesVO
import com.mirelor.been.DialogListVO
import com.mirelor.been.GoogleRechargeVO
import com.mirelor.been.HandShakingVO
import com.mirelor.been.ImageMediaVO
import com.mirelor.been.InviteCodeVO
import com.mirelor.been.InviteInfoVO
import com.mirelor.been.LockVerificationVO
import com.mirelor.been.MembershipPlanVO
import com.mirelor.been.NewNumberVO
import com.mirelor.been.NormalSmsListVO
import com.mirelor.been.NoticeBuyDataInfo
import com.mirelor.been.OrderIDVO
import com.mirelor.been.PaymentListVO
import com.mirelor.been.PaymentMethodsVO
import com.mirelor.been.PlanListVO
import com.mirelor.been.PreRequestToVerifyVO
import com.mirelor.been.ProfileVO
import com.mirelor.been.QRatesVO
import com.mirelor.been.RequestToVerifyVO
import com.mirelor.been.RoverAccountVO
import com.mirelor.been.SendCallbackVO
import com.mirelor.been.SetInviteVO
import com.mirelor.been.SmsIdVO
import com.mirelor.been.SmsVO
import com.mirelor.been.SpeechToTextVO
import com.mirelor.been.SubscribeVO
import com.mirelor.been.SubscriptionVO
import com.mirelor.been.TipListVO
import com.mirelor.been.UpgradeVo
import com.mirelor.been.VerificationPhoneVO
import com.mirelor.been.VerificationSMSCodeVO
import com.mirelor.been.VerificationVO
import com.mirelor.been.VerifySmsListVO
import com.mirelor.been.VideoBonusVO
import com.mirelor.been.MelteRexListVO
import com.mirelor.init.PingMeApplication
import com.mirelor.utils.CountryUtils
import com.mirelor.utils.FormatUtils
import com.mirelor.utils.NetworkUtils
import com.mirelor.utils.ResourceHelper
import com.mirelor.utils.ImageCompressor

import io.reactivex.Observable

import logging.Logger

import java.io.File
import java.math.BigDecimal
import java.util.ArrayList
import java.util.Collections
import java.util.Locale
import java.util.UUID

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.greenrobot.eventbus.EventBus

import app.exception.ApiException
import app.exception.CallRateException
import app.exception.NewMessageException
import app.exception.NoNetworkException
import app.exception.ServerException
import app.exception.SmsSendException
import app.exception.SubscribeException
import app.exception.VerificationRequiredException

import app.model.UserInfo

import app.remote.ApiResponse
import app.remote.SipAccountHelper

import app.event.BalanceEvent

import app.dao.manager.CacheDaoManager
import app.dao.manager.SipSessionDaoManager
import app.dao.manager.UserSessionDaoManager
import app.dao.manager.UserSettingsStore
import app.dao.manager.UserSystemInfoHolder

/**
 * All fields are vals holding collaborators; account state lives in the DAO managers and static
 * stores, so each method reads current values from them when it runs.
 */
class AccountRepository(private val retrofitClient: ApiClient, private val dao: UserSessionDaoManager,
    private val manager: CacheDaoManager, private val sipSessionManager: SipSessionDaoManager) {

  /**
   * 将接口返回码转换为对应的异常，成功时只返回结果
   */
  private fun <T> getNetWorkResult(retrofitObservable: Observable<ApiResponse<T>>): Observable<T> {
    // The connectivity check runs when a caller subscribes, not when this method is called, so an
    // Observable built while offline can still succeed later; an exception thrown in doOnSubscribe
    // reaches the subscriber as onError with NoNetworkException.
    return retrofitObservable.doOnSubscribe {
      if (!NetworkUtils.isNetworkAvailable()) {
        Logger.log("\u6ca1\u6709\u627e\u5230\u53ef\u7528\u7f51\u7edc")
        throw NoNetworkException()
      }
    }.map { body ->
      val retcode = body.retcode
      val retmsg = body.retmsg
      val result = body.result
      // Special codes become typed exceptions only when the payload has the expected type, so the
      // caller also gets the server object. Example: code 300030 with an SmsIdVO body gives
      // SmsSendException, but the same code with any other body gives a plain ServerException.
      when (retcode) {
        300007, 300008 -> {
          if (result is QRatesVO) {
            throw CallRateException(retmsg, retcode, result)
          }
          throw ServerException(retmsg, retcode)
        }
        300030 -> {
          if (result is SmsIdVO) {
            throw SmsSendException(retmsg, retcode, result)
          }
          throw ServerException(retmsg, retcode)
        }
        100023 -> {
          if (result is SubscribeVO) {
            throw SubscribeException(retmsg, retcode, result)
          }
          throw ServerException(retmsg, retcode)
        }
        // These two codes also need a RequestToVerifyVO whose url is non-empty; an empty or null
        // url falls back to ServerException.
        100020, 300004 -> {
          if (result is RequestToVerifyVO && !TextUtils.isEmpty(result.url)) {
            throw VerificationRequiredException(retmsg, retcode, result)
          }
          throw ServerException(retmsg, retcode)
        }
        // Only code 0 lets the result through; every code not listed above ends in ServerException
        // carrying the server's message and code.
        0 -> result
        else -> throw ServerException(retmsg, retcode)
      }
    }.flatMap { Observable.just(it) }
  }

  /**
   * The inner chain turns every non-zero retcode into an ApiException before getNetWorkResult sees
   * it, so failures go to RetryWithDelay(3, 3000) and the special-code mapping never applies here.
   * The doOnNext side effects run inside the retried block, so an exception from them is retried
   * as well.
   */
  fun getHandShaking(): Observable<HandShakingVO> {
    return getNetWorkResult(retrofitClient.api.handShake("Google")
        .map { body -> if (body.retcode != 0) ApiException() else body }
        .flatMap {
          if (it is ApiException) throw it else Observable.just(it as ApiResponse<HandShakingVO>)
        }
        .doOnNext { result ->
          val userSettingsInfo = UserSettingsStore.userSettingsInfo
          // Anonymous calling is switched off only when all three hold: the user turned it on, the
          // server now reports canAnonymous false, and a caller ID is set. With a blank caller ID
          // the flag is left as it is.
          if (userSettingsInfo.SET_ANONYMOUS && !result.result.canAnonymous && !FormatUtils.isBlank(
                  userSettingsInfo.MY_CALLER_ID)) {
            userSettingsInfo.SET_ANONYMOUS = false
            UserSettingsStore.userSettingsInfo = userSettingsInfo
          }
          saveHandShakingConfig(result.result)
        }
        .retryWhen(RetryWithDelay(3, 3000)))
        .doAfterNext { handShaking ->
          val oldData = manager.handShaking
          // doAfterNext runs after the subscriber has received the HandShakingVO, so an exception
          // thrown here arrives as onError after that value. The new msgId is compared with the
          // cached copy: cached 5 and new 6 shows the message; a lower new id shows nothing. Every
          // branch saves the new handshake first, so the next comparison uses this msgId.
          if (handShaking.newMsg.msgId > oldData.newMsg.msgId) {
            manager.saveHandShaking(handShaking)
            throw NewMessageException(handShaking.newMsg.text, handShaking.newMsg.link,
                handShaking.newMsg.linkType)
          } else if (handShaking.newMsg.msgId == oldData.newMsg.msgId) {
            // Math.random() returns a value in [0, 1), so repeatRate 0 never repeats, 1 or more
            // always repeats, and 0.25 repeats on about a quarter of handshakes.
            if (Math.random() < handShaking.newMsg.repeatRate) {
              //该消息需要继续重复提示
              manager.saveHandShaking(handShaking)
              throw NewMessageException(handShaking.newMsg.text, handShaking.newMsg.link,
                  handShaking.newMsg.linkType)
            } else {
              manager.saveHandShaking(handShaking)
            }
          } else {
            manager.saveHandShaking(handShaking)
          }
        }
  }

  private fun saveHandShakingConfig(handShaking: HandShakingVO) {
    // Saved with fromPhone false, so a changed callpin clears the session without moving call
    // records or messages; melteRexList is the fallback source for the caller ID when the account
    // has no phone.
    val roverAccountVO = RoverAccountVO(handShaking.callpin, handShaking.phone,
        handShaking.telCode, handShaking.status, handShaking.email)
    saveUserSession(roverAccountVO, handShaking.melteRexList, false)
    val sipAccountConfig = sipSessionManager.querySipProfile()
    // Only the host before the first colon goes into acc_id, while reg_uri and the proxy keep the
    // full server string. Example: sipserver2 "sip.example.net:5060" gives acc_id "sip:<encoded
    // user>@sip.example.net" and reg_uri "sip:sip.example.net:5060".
    val serverParts = handShaking.sipserver2.split(":")
    if (serverParts.isNotEmpty()) {
      sipAccountConfig.acc_id = "sip:" + SipAccountHelper.encodeUser(
          handShaking.sipaccount2) + "@" + serverParts[0].trim()
    }
    sipAccountConfig.reg_uri = "sip:" + handShaking.sipserver2
    sipAccountConfig.username = handShaking.sipaccount2.trim()
    sipAccountConfig.data = handShaking.sippasswd2
    sipAccountConfig.realm = "*"
    sipAccountConfig.scheme = "Digest"
    sipAccountConfig.datatype = 0
    // Matching is exact and case-sensitive: "TCP" gives 2, "UDP" gives 1, and anything else,
    // including "tcp" or an empty value, gives 0.
    sipAccountConfig.transport = when (handShaking.sipTransport2) {
      "TCP" -> 2
      "UDP" -> 1
      else -> 0
    }
    sipAccountConfig.wizard = "BASIC"
    sipAccountConfig.proxies = arrayOf("sip:" + handShaking.sipserver2)
    val id = sipAccountConfig.id
    // Only a stored profile whose id is -1 takes the handshake id; an existing id is kept. In that
    // case an RFC 5626 instance id is created only if the option is on and none is stored, so a
    // stored UUID is never replaced.
    if (id != null && id == -1L) {
      sipAccountConfig.id = handShaking.id.toLong()
      if (sipAccountConfig.use_rfc5626 && FormatUtils.isBlank(
              sipAccountConfig.rfc5626_instance_id)) {
        sipAccountConfig.rfc5626_instance_id = "<urn:uuid:" + UUID.randomUUID().toString() + ">"
      }
    }
    sipSessionManager.saveSipProfile(sipAccountConfig)
  }

  fun saveAccount(roverAccountVO: RoverAccountVO, fromPhone: Boolean) {
    // An empty fallback list means that when both the account phone and the stored caller ID are
    // blank, the caller ID stays blank.
    saveUserSession(roverAccountVO, ArrayList(), fromPhone)

    // A non-blank phone marks the next contact upload as the first one and sends the upload
    // intent; LocalBroadcastManager delivers it only to receivers registered with it inside this
    // process.
    if (!FormatUtils.isBlank(roverAccountVO.phone)) {
      UserSettingsStore.isFirstUploadContact = true
      //上传联系人
      val intent = android.content.Intent()
      intent.action = "com.mirelor.service.ContactSyncService.uploadContact"
      LocalBroadcastManager.getInstance(PingMeApplication.mApp).sendBroadcast(intent)
    }
  }

  private fun saveUserSession(roverAccountVO: RoverAccountVO, isContinue: List<String>?,
      fromPhone: Boolean) {
    LogUtils.w(roverAccountVO)
    val userSession = dao.queryUser()
    // A different callpin is treated as a different account. When the change comes with fromPhone
    // true and the old callpin is non-blank, call records and messages are moved from the old
    // callpin to the new one before the session is cleared; otherwise nothing is moved here.
    if (userSession.callpin != roverAccountVO.callpin) {
      if (fromPhone && !FormatUtils.isBlank(userSession.callpin)) {
        PingMeApplication.mApp.recordDaoManager.changeCallpin(userSession.callpin,
            roverAccountVO.callpin)
        PingMeApplication.mApp.messageDaoManager.migrateHostId(userSession.callpin,
            roverAccountVO.callpin)
      }
      dao.clearUserSession()
      // openId becomes a value from 0 to 14, because nextInt(15) excludes 15; the generator is
      // seeded with the current time.
      val random = java.util.Random(System.currentTimeMillis())
      val openidInt = random.nextInt(15)
      userSession.openId = openidInt.toString()
    }
    userSession.callpin = roverAccountVO.callpin
    userSession.status = roverAccountVO.status
    userSession.phone = roverAccountVO.phone
    userSession.email = roverAccountVO.email
    userSession.telE_CODE = roverAccountVO.telCode
    // replaceFirst removes the first occurrence of the country code anywhere in the phone string,
    // not only at the start: phone "441234567890" with telCode "44" gives "1234567890".
    userSession.telCodeFull = roverAccountVO.phone.replaceFirst(userSession.telE_CODE, "")
    LogUtils.w(userSession)
    dao.updateUser(userSession)

    val userSettingsInfo = UserSettingsStore.userSettingsInfo
    // The caller ID is filled only while blank, so one already set survives account changes. The
    // phone wins; without it the first entry of isContinue is used, e.g. a blank phone and list
    // ["15550001", "15550002"] give "15550001".
    if (FormatUtils.isBlank(userSettingsInfo.MY_CALLER_ID)) {
      if (FormatUtils.isBlank(roverAccountVO.phone)) {
        if ((isContinue != null) && !isContinue.isEmpty()) {
          userSettingsInfo.MY_CALLER_ID = isContinue[0]
        }
      } else {
        userSettingsInfo.MY_CALLER_ID = roverAccountVO.phone
      }
      UserSettingsStore.userSettingsInfo = userSettingsInfo
    }
    PingMeApplication.mApp.recordDaoManager.refresh()
  }

  private fun updateBalance(balance: String, userSession: UserInfo) {
    // The raw string is compared with the stored one, so an unchanged value writes nothing and
    // posts no event. A non-numeric balance makes BigDecimal throw NumberFormatException, which
    // inside the Rx operators that call this becomes onError.
    if (userSession.balance != balance) {
      userSession.balance = BigDecimal(balance).toString()
      dao.updateUser(userSession)
      // Posted with false here; setInvite posts the same event type with true.
      EventBus.getDefault().post(BalanceEvent(false))
    }
  }

  /**
   * 获取个人信息
   */
  fun getProfile(): Observable<ProfileVO> {
    return getNetWorkResult(retrofitClient.api.getProfile())
  }

  /**
   * 设置个人信息
   */
  fun setProfile(firstName: String, lastName: String, address: String, city: String,
      province: String, country: String, regionCode: String,
      postalCode: String): Observable<ProfileVO> {
    return getNetWorkResult(retrofitClient.api.updateProfile(firstName, lastName, address,
        city, province, country, regionCode, postalCode))
  }

  /**
   * 获取订阅计划
   */
  fun getSubscribeMembership(source: Int): Observable<TipListVO> {
    // The membership result is held until getHandShaking emits, so the caller receives it only
    // after the session and SIP profile are refreshed. A failed handshake fails this call, and a
    // NewMessageException from the handshake arrives as an error right after this value.
    return getNetWorkResult(retrofitClient.api.subscribeMembership(source)).flatMap {
      getHandShaking().map { _ ->
        it//保证方法调用顺序
      }
    }
  }

  /**
   * 获取会员计划
   */
  fun getMembershipPlanList(): Observable<MembershipPlanVO> {
    return getNetWorkResult(retrofitClient.api.getMembershipPlanList())
  }

  /**
   * 获取所有virtualphone
   */
  fun getVirtualPhones(): Observable<MelteRexListVO> {
    return getNetWorkResult(retrofitClient.api.getVirtualPhones())
  }

  fun getBriveTo(telCode: String, code: String, type: String,
      areaCode: String): Observable<NewNumberVO> {
    return getNetWorkResult(retrofitClient.api.getMelteRexByAreaCode(telCode, code, type, areaCode))
  }

  /**
   * 获取升级信息
   */
  fun getUpgradeInfo(): Observable<UpgradeVo> {
    return getNetWorkResult(retrofitClient.api.getAppVersion())
  }

  fun getVerificationCodePhoneList(code: String,
      app: String): Observable<VerificationSMSCodeVO> {
    return getNetWorkResult(retrofitClient.api.getVerificationCodePhoneList(code, app))
  }

  /**
   * 获取广告配置
   */
  fun getAdConfig(): Observable<BannerAdsVo> {
    return getNetWorkResult(retrofitClient.api.getAdConfig())
  }

  /**
   * 创建订单
   */
  fun isPurchaseAllowed(sku: String): Observable<OrderIDVO> {
    return getNetWorkResult(retrofitClient.api.isPurchaseAllowed(sku))
  }

  fun getPaymentList(date: String, page: Int): Observable<PaymentListVO> {
    // The page size is fixed at 20 here and in the other paged lists below; getCloudAddressBook
    // asks for 50.
    return getNetWorkResult(retrofitClient.api.getPaymentList(date, 20, page))
  }

  /**
   * 获取所有充值渠道理
   */
  fun getPaymentMethods(): Observable<PaymentMethodsVO> {
    return getNetWorkResult(retrofitClient.api.getPaymentMethods("Google"))
  }

  fun getSubscriptionList(date: String, page: Int): Observable<SubscriptionVO> {
    return getNetWorkResult(retrofitClient.api.getSubscriptionList(date, 20, page))
  }

  /**
   * 充值
   */
  fun verifyPurchase(sku: String, orderId: String, originalJson: String, signature: String,
      rechargeCallpin: String): Observable<GoogleRechargeVO> {
    // updateBalance gets aftercredit before formatting, so the stored balance keeps the server's
    // value; only the object returned to the caller is reformatted by
    // FormatUtils.formatFiveDecimalsFromString.
    return getNetWorkResult(
        retrofitClient.api.validatePurchase(sku, orderId, originalJson, signature, rechargeCallpin))
        .map {
          updateBalance(it.aftercredit, dao.queryUser())
          it.aftercredit = FormatUtils.formatFiveDecimalsFromString(it.aftercredit)
          it.beforecredit = FormatUtils.formatFiveDecimalsFromString(it.beforecredit)
          it
        }
  }

  /**
   * type 为 0 时按国家代码查询
   */
  fun getCountryRates(p: String, page: Int, type: Int,
      rateCountryCode: String): Observable<CountryRatesList> {
    // Any type other than 0 queries by name and sends no country code. Blank commonLineRate or
    // economicLineRate values are replaced in place with "--".
    return getNetWorkResult(
        if (type == 0) retrofitClient.api.getCountryRatesByCode(p, 20, page, rateCountryCode)
        else retrofitClient.api.getCountryRatesByName(p, 20, page)).map {
      for (countryRatesVO in it.countryRateList) {
        if (FormatUtils.isBlank(countryRatesVO.commonLineRate)) {
          countryRatesVO.commonLineRate = "--"
        }
        if (FormatUtils.isBlank(countryRatesVO.economicLineRate)) {
          countryRatesVO.economicLineRate = "--"
        }
      }
      it
    }
  }

  fun getCallHistory(date: String, page: Int): Observable<CallListVO> {
    return getNetWorkResult(
        retrofitClient.api.getCallList(date, 20, page))
  }

  fun getSmsList(startTime: String): Observable<NormalSmsListVO> {
    // startDate records which startTime produced this batch. Messages are sorted by ascending room
    // id; Collections.sort is stable, so messages of the same room keep the server's order.
    return getNetWorkResult(retrofitClient.api.getSmsList(startTime)).map {
      it.startDate = startTime
      Collections.sort(it.smsList, object : Comparator<SmsVO> {
        override fun compare(o1: SmsVO?, o2: SmsVO?): Int {
          return o1!!.getRoomId().compareTo(o2!!.getRoomId())
        }
      })
      it
    }
  }

  fun getNormalSmsList(date: String, page: Int): Observable<NormalSmsListVO> {
    return getNetWorkResult(
        retrofitClient.api.getNormalSmsList(date, 20, page))
  }

  fun preChangePlan(briveTo: String, planId: String): Observable<ChangePlanListVo> {
    return getNetWorkResult(retrofitClient.api.preChangePlan(briveTo, planId))
  }

  fun changePlan(briveTo: String, planId: String,
      type: String): Observable<ChangePlanSucVO> {
    return getNetWorkResult(retrofitClient.api.changePlan(briveTo, planId, type))
  }

  fun getBillList(ym: String, nextPage: String): Observable<BillListVO> {
    return getNetWorkResult(
        retrofitClient.api.getBillList(ym, 20, nextPage))
  }

  fun updateBaseInfo(): Observable<VerificationVO> {
    // Every non-zero code becomes an ApiException and is retried. Because retryWhen sits outside
    // getNetWorkResult, a NoNetworkException from the subscribe-time check also leads to a retry,
    // and each retry runs that check again.
    return getNetWorkResult(retrofitClient.api.updateBaseInfo().map { body ->
      if (body.retcode != 0) ApiException() else body
    }.flatMap {
      if (it is ApiException) throw it else Observable.just(it as ApiResponse<VerificationVO>)
    }).retryWhen(RetryWithDelay(3, 3000))
  }

  fun resubscribeMelteRex(historyId: String, date: String): Observable<SubscribeVO> {
    // Same ordering as getSubscribeMembership: the result is emitted only after a fresh handshake.
    return getNetWorkResult(
        retrofitClient.api.resubscribeMelteRex(historyId, date)).flatMap {
      getHandShaking().map { _ ->
        it//保证方法调用顺序
      }
    }
  }

  fun resubscribeVerificationCodePhone(historyId: String, date: String): Observable<SubscribeVO> {
    return getNetWorkResult(
            retrofitClient.api.resubscribeVerificationCodePhone(historyId, date))
  }

  /**
   * 分区树接口
   */
  fun getAreaCodeTree(): Observable<AreaCodeTreeVO> {
    return getNetWorkResult(retrofitClient.api.getAreaCodeTree())
  }

  fun getCodeNumberList(app: String): Observable<CodeNumberListVO> {
    return getNetWorkResult(retrofitClient.api.getCodeNumberList(app))
  }

  fun checkAccountList(): Observable<Any> {
    // Replaces the cached phone list with the server's list and emits a placeholder value instead
    // of the response.
    return getNetWorkResult(retrofitClient.api.checkAddressBook()).map {
      manager.savePhoneList(it.phoneList)
      Any()
    }
  }

  fun createAccountByPhone(phone: String): Observable<Boolean> {
    // The tel code comes from the selected country, or from the default country when none is
    // selected, matched by shortName ignoring case; only the first matching country's code is
    // emitted.
    return Observable.create<String> { emitter ->
      val countryList = CountryUtils.getCountryList()
      val myCountry = if (TextUtils.isEmpty(UserSettingsStore.userSettingsInfo.MY_SELECT_COUNTRY))
        CountryUtils.getDefaultCountry().shortName
      else UserSettingsStore.userSettingsInfo.MY_SELECT_COUNTRY
      for (countryInfo in countryList) {
        if (countryInfo.shortName.equals(myCountry, true)) {
          emitter.onNext(countryInfo.telCode)
          break
        }
      }
    }.flatMap {
      // This request bypasses getNetWorkResult: any non-zero retcode becomes a ServerException
      // with the server's message and code, thrown before retryWhen, so server rejections are
      // retried as well as transport errors.
      retrofitClient.api.createAccountByPhone(phone, it)
          .map { body -> if (body.retcode != 0) ApiException(body.retmsg, body.retcode) else body }
          .flatMap {
            if (it is ApiException) throw ServerException(it.errorMessage, it.code)
            saveAccount((it as ApiResponse<RoverAccountVO>).result, false)
            return@flatMap Observable.just(Any())
          }
          .retryWhen(RetryWithDelay(3, 3000))
    }.flatMap {
      // After the account is saved, the final Boolean comes from checkInviter: true when an
      // inviter can no longer be set.
      if (it !is Exception) checkInviter() else Observable.just(true)
    }
  }

  fun createAccountByEmail(email: String): Observable<Boolean> {
    // Same flow as createAccountByPhone without the country lookup; since getNetWorkResult is not
    // used, no connectivity check runs on subscribe.
    return retrofitClient.api.createAccountByEmail(email)
        .map { body -> if (body.retcode != 0) ApiException(body.retmsg, body.retcode) else body }
        .flatMap {
          if (it is ApiException) throw ServerException(it.errorMessage, it.code)
          saveAccount((it as ApiResponse<RoverAccountVO>).result, false)
          return@flatMap Observable.just(Any())
        }
        .retryWhen(RetryWithDelay(3, 3000))
        .flatMap {
          if (it !is Exception) checkInviter() else Observable.just(true)
        }
  }

  /**
   * 保存邀请信息，返回是否已不能再设置邀请人
   */
  private fun checkInviter(): Observable<Boolean> {
    return getNetWorkResult(retrofitClient.api.getInviter()).flatMap {
      // Example: canSetInviter true gives false. Besides the Boolean, inviteBonus and
      // setInviterTip are stored in settings, the same two fields getBalanceAndBonus refreshes.
      val result = !it.canSetInviter
      val userSettingsInfo = UserSettingsStore.userSettingsInfo
      userSettingsInfo.INVITE_GIF = it.inviteBonus
      userSettingsInfo.INVITER_TIP = it.setInviterTip
      UserSettingsStore.userSettingsInfo = userSettingsInfo
      Observable.just(result)
    }
  }

  fun getInviteCode(): Observable<InviteCodeVO> {
    return getNetWorkResult(retrofitClient.api.getInviteCode())
  }

  fun getInviteInfo(): Observable<InviteInfoVO> {
    return getNetWorkResult(retrofitClient.api.getInviteInfo())
  }

  /**
   * 获取验证短信
   */
  fun getVerificationCodeSms(app: String, number: String): Observable<VerifySmsListVO> {
    return getNetWorkResult(retrofitClient.api.getVerificationCodeSms(app, number))
  }

  fun subscribeVerificationCodePhone(app: String, number: String): Observable<VerificationVO> {
    return getNetWorkResult(
            retrofitClient.api.subscribeVerificationCodePhone(app, number))
  }

  fun unsubscribeVerificationCodePhone(app: String, number: String): Observable<VerificationVO> {
    return getNetWorkResult(
            retrofitClient.api.unsubscribeVerificationCodePhone(app, number))
  }

  fun lockVerificationCodePhone(app: String, number: String, code: String, lastNumber: String,
      lastApp: String, flag: Boolean, type: Int): Observable<LockVerificationVO> {
    return getNetWorkResult(
            retrofitClient.api.lockVerificationCodePhone(app, number, code, lastNumber, lastApp,
                flag, type))
  }

  fun getAppListByAccount(): Observable<AppListVO> {
    return getNetWorkResult(
            retrofitClient.api.getAppListByAccount())
  }

  fun getAppList(): Observable<AppListVO> {
    return getNetWorkResult(
            retrofitClient.api.getAppList())
  }

  fun preRequestToVerify(telCode: String): Observable<PreRequestToVerifyVO> {
    return getNetWorkResult(retrofitClient.api.preRequestToVerify(telCode))
  }

  /**
   * 获取contact
   */
  fun getCloudAddressBook(since: String, startTime: String): Observable<CloudContactList> {
    return getNetWorkResult(
            retrofitClient.api.getCloudAddressBook(since, 50, startTime))
  }

  fun createOrUpdateCloudAddressBook(addressBook: String, id: String): Observable<VerificationVO> {
    return getNetWorkResult(retrofitClient.api.createOrUpdateCloudAddressBook(addressBook, id))
  }

  fun syncAddressBooks(addressBooks: String): Observable<VerificationVO> {
    return getNetWorkResult(retrofitClient.api.syncAddressBook(addressBooks))
  }

  fun uploadAddressBooks(addressBooks: String): Observable<VerificationVO> {
    return getNetWorkResult(retrofitClient.api.uploadCloudAddressBook(addressBooks))
  }

  fun deleteAccount(): Observable<VerificationVO> {
    return getNetWorkResult(retrofitClient.api.deleteAccount())
  }

  /**
   * 退出登录
   */
  fun logout(): Observable<VerificationVO> {
    return getNetWorkResult(retrofitClient.api.logout())
  }

  fun restoreAccount(originalUniqueDeviceId: String,
      originalCallPin: String): Observable<RoverAccountVO> {
    return getNetWorkResult(retrofitClient.api.createAccount(originalUniqueDeviceId,
        originalCallPin))
  }

  fun addPhoneToBlacklist(phoneNumber: String): Observable<VerificationVO> {
    return getNetWorkResult(retrofitClient.api.addPhoneToBlacklist(phoneNumber))
  }

  fun deletePhoneFromBlacklist(phoneNumber: String): Observable<VerificationVO> {
    return getNetWorkResult(retrofitClient.api.removePhoneFromBlacklist(phoneNumber))
  }

  fun getBlacklist(): Observable<BlackListVO> {
    return getNetWorkResult(retrofitClient.api.getBlacklist())
  }

  fun getDeviceList(): Observable<DevicesVO> {
    return getNetWorkResult(retrofitClient.api.getDeviceList())
  }

  /**
   * 绑定邮箱
   */
  fun updateEmail(email: String): Observable<RoverAccountVO> {
    // The local email is changed only after the server accepts it, and resetOldApiService is
    // called afterwards; phone and callpin stay untouched.
    return getNetWorkResult(retrofitClient.api.updateEmail(email)).doOnNext {
      val userSession = dao.queryUser()
      userSession.email = email
      dao.updateUser(userSession)
      ApiClient.resetOldApiService()
    }
  }

  fun updatePhone(phone: String): Observable<RoverAccountVO> {
    // Unlike createAccountByPhone, the tel code is taken straight from
    // CountryUtils.getCountryInfo(MY_SELECT_COUNTRY) with no default-country fallback, and it is
    // looked up again after the response.
    return Observable.create<String> {
      it.onNext(CountryUtils.getCountryInfo(
          UserSettingsStore.userSettingsInfo.MY_SELECT_COUNTRY).telCode)
    }.flatMap {
      getNetWorkResult(retrofitClient.api.updatePhone(phone, it))
    }.doOnNext {
      val userSettingsInfo = UserSettingsStore.userSettingsInfo
      val userSession = dao.queryUser()
      // The caller ID follows the new phone only if it still equals the old phone; a caller ID set
      // to another number is kept.
      if (userSettingsInfo.MY_CALLER_ID == userSession.phone) {
        userSettingsInfo.MY_CALLER_ID = phone
        UserSettingsStore.userSettingsInfo = userSettingsInfo
      }
      val telCode = CountryUtils.getCountryInfo(userSettingsInfo.MY_SELECT_COUNTRY).telCode
      userSession.phone = phone
      userSession.telE_CODE = telCode
      // Same first-occurrence stripping as in saveUserSession.
      userSession.telCodeFull = phone.replaceFirst(telCode, "")
      dao.updateUser(userSession)
      ApiClient.resetOldApiService()
    }
  }

  /**
   * 查询历史短信
   */
  fun getDialogList(ownFullNumber: String, otherFullNumber: String, ym: String,
      startTime: String): Observable<DialogListVO> {
    return getNetWorkResult(
        retrofitClient.api.getDialogList(ownFullNumber, otherFullNumber, 20, ym, startTime))
  }

  /***
   * 检测验证码
   */
  fun validateCode(verifyid: String, activationcode: String,
      phone: String): Observable<VerificationVO> {
    return getNetWorkResult(retrofitClient.api.validateCode(verifyid, activationcode, phone))
  }

  fun validateEmailCode(verifyid: String, activationcode: String): Observable<VerificationVO> {
    return getNetWorkResult(retrofitClient.api.validateEmailCode(verifyid, activationcode))
  }

  /**
   * 检测扣点
   */
  fun getCallbackRates(destNum: String, telCode: String): Observable<QRatesVO> {
    return getNetWorkResult(retrofitClient.api.answerRates(destNum, telCode))
  }

  fun sendCallback(destNum: String, telCode: String,
      callerNum: String): Observable<SendCallbackVO> {
    return getNetWorkResult(retrofitClient.api.sendCallback(destNum, telCode, callerNum))
  }

  fun cancelCall(destNum: String, callNum: String, callId: String): Observable<Void> {
    return getNetWorkResult(
        retrofitClient.api.cancelCall(destNum, callNum, callId))
  }

  fun checkRates(toCall: String): Observable<QRatesVO> {
    // An empty tariffId makes requestRates call checkRates instead of getQRatesApp.
    return requestRates(toCall, "")
  }

  fun queryRates(toCall: String, tariffId: String): Observable<QRatesVO> {
    return requestRates(toCall, tariffId)
  }

  private fun requestRates(toCall: String, tariffId: String): Observable<QRatesVO> {
    // Settings and country are read when requestRates is called, not on subscribe, and a blank
    // caller ID is filled with the account phone and persisted before any request is built.
    val userSettingsInfo = UserSettingsStore.userSettingsInfo
    val countryInfo = CountryUtils.getCountryInfo(userSettingsInfo.MY_SELECT_COUNTRY)
    if (FormatUtils.isBlank(userSettingsInfo.MY_CALLER_ID)) {
      userSettingsInfo.MY_CALLER_ID = dao.queryUser().phone
      UserSettingsStore.userSettingsInfo = userSettingsInfo
    }
    return getNetWorkResult(Observable.create<String> {
      var number = toCall
      // 以 00 开头的号码去掉第一个 0
      if (number.startsWith("00") && number.length > 1) {
        number = number.substring(1)
      }
      it.onNext(number)
    }.flatMap {
      // Branch order matters: a non-blank tariffId wins even for "+" numbers and uses the country
      // tel code. Otherwise a "+" number has every "+" removed and sends an empty tel code, and
      // any other number gets the selected country's tel code. In every branch SET_ANONYMOUS sends
      // an empty caller ID.
      if (!FormatUtils.isBlank(tariffId)) {
        retrofitClient.api.getQRatesApp(it,
            if (!userSettingsInfo.SET_ANONYMOUS) userSettingsInfo.MY_CALLER_ID else "",
            countryInfo.getTelCode(), tariffId)
      } else if (it.startsWith("+")) {
        retrofitClient.api.checkRates(it.replace("+", ""),
            if (userSettingsInfo.SET_ANONYMOUS) "" else userSettingsInfo.MY_CALLER_ID, "")
      } else {
        retrofitClient.api.checkRates(it,
            if (!userSettingsInfo.SET_ANONYMOUS) userSettingsInfo.MY_CALLER_ID else "",
            countryInfo.getTelCode())
      }
    })
  }

  /**
   * 删除短信
   */
  fun deleteSms(sms: String, from: String, to: String): Observable<VerificationVO> {
    return getNetWorkResult(
        retrofitClient.api.deleteSms(sms, from, to))
  }

  fun deleteCdr(ids: String): Observable<VerificationVO> {
    return getNetWorkResult(
        retrofitClient.api.deleteCdr(ids))
  }

  fun deleteCallHistory(callHistory: String): Observable<VerificationVO> {
    return getNetWorkResult(retrofitClient.api.deleteCloudAddressBook(callHistory))
  }

  /**
   * 删除设备
   */
  fun deleteDevice(deviceId: String): Observable<VerificationVO> {
    return getNetWorkResult(retrofitClient.api.deleteDevice(deviceId))
  }

  fun getChatList(page: Int): Observable<ChatListVO> {
    return getNetWorkResult(retrofitClient.api.getChatList(page))
  }

  fun setForward(status: Int): Observable<Boolean> {
    // The response body is ignored; the Boolean only mirrors the request: status 1 gives true and
    // any other value, 0 or 2 alike, gives false.
    return getNetWorkResult(retrofitClient.api.setForward(status)).flatMap {
      if (status == 1) {
        Observable.just(true)
      } else {
        Observable.just(false)
      }
    }
  }

  fun requestToVerify(countrycode: String, type: Int, teleCode: String,
      phone: String): Observable<RequestToVerifyVO> {
    return getNetWorkResult(
        retrofitClient.api.requestToVerify(type, teleCode, phone, ""))
  }

  fun requestEmailVerification(email: String): Observable<RequestToVerifyVO> {
    return getNetWorkResult(
        retrofitClient.api.requestEmailVerification(email, "4", ""))
  }

  fun setAccountEmail(email: String): Observable<Boolean> {
    // saveAccount runs with fromPhone true, so a different callpin from the server moves call
    // records and messages to it before the session is cleared; a non-blank phone also sends the
    // contact upload intent.
    return getNetWorkResult(retrofitClient.api.setAccountEmail(email)).doOnNext {
      saveAccount(it, true)
    }.flatMap {
      Observable.just(true)
    }
  }

  fun setPhone(phone: String): Observable<Boolean> {
    return Observable.create<String> { emitter ->
      val countryList = CountryUtils.getCountryList()
      val myCountry = if (TextUtils.isEmpty(UserSettingsStore.userSettingsInfo.MY_SELECT_COUNTRY))
        CountryUtils.getDefaultCountry().shortName
      else UserSettingsStore.userSettingsInfo.MY_SELECT_COUNTRY
      for (countryInfo in countryList) {
        // Same country lookup as createAccountByPhone, here comparing upper-cased shortNames in
        // the default locale.
        if (countryInfo.shortName.uppercase(Locale.getDefault()) == myCountry.uppercase(
                Locale.getDefault())) {
          emitter.onNext(countryInfo.telCode)
          break
        }
      }
    }.flatMap {
      getNetWorkResult(retrofitClient.api.setAccountPhone(phone, it))
    }.doOnNext {
      // Same saveAccount handling with fromPhone true as setAccountEmail.
      saveAccount(it, true)
    }.flatMap {
      Observable.just(true)
    }
  }

  fun addFeedback(content: String): Observable<VerificationVO> {
    return getNetWorkResult(retrofitClient.api.addCrashReport(content))
  }

  /**
   * Check In
   */
  fun checkIn(): Observable<CheckInVO> {
    return getNetWorkResult(retrofitClient.api.checkIn()).doOnNext {
      // checkIn, getVideoBonus and verifyPurchase all take the new balance from aftercredit.
      updateBalance(it.aftercredit, dao.queryUser())
    }
  }

  fun checkBalance(): Observable<String> {
    // Stores the balance and emits its BigDecimal string form, the same form updateBalance writes.
    return getNetWorkResult(retrofitClient.api.getBalance()).map {
      updateBalance(it.balance.toString(), dao.queryUser())
      BigDecimal(it.balance.toString()).toString()
    }
  }

  fun getRegisterBonus(): Observable<String> {
    return getNetWorkResult(retrofitClient.api.getRegisterBonus()).flatMap {
      Observable.just(it.bonus)
    }.doOnNext {
      // The emitted bonus string is the value handed to updateBalance as the balance.
      updateBalance(it, dao.queryUser())
    }
  }

  fun getVideoBonus(): Observable<VideoBonusVO> {
    return getNetWorkResult(retrofitClient.api.getVideoBonus()).doOnNext {
      updateBalance(it.aftercredit, dao.queryUser())
    }
  }

  fun confirmCaptcha(inputCaptcha: String): Observable<VerificationVO> {
    // Sends the device's UNIQUE_DEVICE_ID from UserSystemInfoHolder together with the user's
    // input.
    return getNetWorkResult(retrofitClient.api.confirmCaptcha(
        UserSystemInfoHolder.getUserSystemInfo().UNIQUE_DEVICE_ID, inputCaptcha))
  }

  fun getVerificationPhoneList(ym: String, nextPage: String): Observable<VerificationPhoneVO> {
    return getNetWorkResult(retrofitClient.api.getSubCodeNumbers(ym, 20, nextPage))
  }

  /**
   * set Invite
   */
  fun setInvite(inviteCode: String): Observable<SetInviteVO> {
    return getNetWorkResult(retrofitClient.api.setInviter(inviteCode)).doOnNext {
      // Posts BalanceEvent(true) on success; the stored balance is not changed here.
      EventBus.getDefault().post(BalanceEvent(true))
    }
  }

  fun getConfig(): Observable<ConfigVO> {
    return getNetWorkResult(retrofitClient.api.getConfig())
  }

  fun getManagePlanList(briveTo: String): Observable<PlanListVO> {
    return getNetWorkResult(retrofitClient.api.getManagePlanList(briveTo))
  }

  fun getPlanList(code: String, type: String): Observable<PlanListVO> {
    return getNetWorkResult(retrofitClient.api.getPlanList(code, type))
  }

  fun subscribeMelteRex(telCode: String, phone: String, code: String, type: String,
      planId: String): Observable<SubscribeVO> {
    return getNetWorkResult(
        retrofitClient.api.subscribeMelteRex(telCode, phone, code, type,
            planId)).flatMap {
      getHandShaking().map { _ ->
        it//保证方法调用顺序
      }
    }
  }

  fun unsubscribeMelteRex(telCode: String, phone: String): Observable<VerificationVO> {
    return getNetWorkResult(
        retrofitClient.api.unsubscribeMelteRex(telCode, phone)).flatMap {
      getHandShaking().map { _ ->
        it //保证方法调用顺序
      }
    }
  }

  fun getBalanceAndBonus(): Observable<BonusVO> {
    // Refreshes the balance and the same invite fields checkInviter stores, in one
    // read-modify-write of the settings object.
    return getNetWorkResult(retrofitClient.api.getBalanceAndBonus()).doOnNext {
      updateBalance(it.balance.toString(), dao.queryUser())
      val oldInfo = UserSettingsStore.userSettingsInfo
      oldInfo.INVITE_GIF = it.inviteBonus
      oldInfo.INVITER_TIP = it.setInviterTip
      UserSettingsStore.userSettingsInfo = oldInfo
    }
  }

  fun uploadPushToken(firebaseToken: String, umToken: String, hwToken: String,
      gtToken: String): Observable<VerificationVO> {
    // Same retry pattern as updateBaseInfo: any non-zero code is retried by RetryWithDelay(3,
    // 3000).
    return getNetWorkResult(
        retrofitClient.api.updatePushTokens(firebaseToken, umToken, hwToken, gtToken).map { body ->
          if (body.retcode != 0) ApiException() else body
        }.flatMap {
          if (it is ApiException) throw it else Observable.just(it as ApiResponse<VerificationVO>)
        }).retryWhen(RetryWithDelay(3, 3000))
  }

  fun sendAppSms(from: String, to: String, text: String, app: String): Observable<VerificationVO> {
    return getNetWorkResult(retrofitClient.api.sendCodeSms(from, to, text, app))
  }

  fun sendSms(from: String, to: String, text: String, type: String,
      smsId: String): Observable<SmsIdVO> {
    return getNetWorkResult(retrofitClient.api.sendSms(from, to, text, type, smsId)).doOnNext {
      // The text counter grows by one per sent message only while shouldShowDialog() returns true;
      // after that, sends leave the stored data unchanged.
      val noticeBuyDataInfo: NoticeBuyDataInfo = UserSettingsStore.noticeBuyData
      if (noticeBuyDataInfo.shouldShowDialog()) {
        noticeBuyDataInfo.textCount = noticeBuyDataInfo.textCount + 1
        UserSettingsStore.noticeBuyData = noticeBuyDataInfo
      }
    }
  }

  /**
   * 超过 300KB 的图片先压缩，发送后删除压缩产生的临时文件
   */
  fun sendMms(from: String, to: String, type: String, smsId: String,
      images: List<ImageMediaVO>): Observable<SmsIdVO> {
    // Compression and part building happen as soon as sendMms is called, before anyone subscribes.
    // Compressed images go as image/jpeg, smaller ones as their original file with their own MIME
    // type, and every part uses the form field "medias".
    val parts = ArrayList<MultipartBody.Part>()
    val tempFiles = ArrayList<File>()
    for (image in images) {
      val file: File
      val requestBody: RequestBody
      // 307200 is 300 × 1024 bytes; an image of exactly 307200 bytes is sent uncompressed.
      if (image.getSize()!! > 307200) {
        file = ImageCompressor.compress(image)
        // Only compressed outputs are tracked, so the cleanup below deletes none of the user's
        // original files.
        tempFiles.add(file)
        requestBody = RequestBody.create(MediaType.parse("image/jpeg"), file)
      } else {
        file = File(image.getPath()!!)
        requestBody = RequestBody.create(MediaType.parse(image.getMimeType()!!), file)
      }
      val part = MultipartBody.Part.createFormData("medias", file.name, requestBody)
      parts.add(part)
    }
    return getNetWorkResult(retrofitClient.api.sendSmsWithAttachments(parts, from, to, type, smsId)).doOnNext {
      // Same counter rule as sendSms; one MMS counts once however many images it carries.
      val noticeBuyDataInfo: NoticeBuyDataInfo = UserSettingsStore.noticeBuyData
      if (noticeBuyDataInfo.shouldShowDialog()) {
        noticeBuyDataInfo.textCount = noticeBuyDataInfo.textCount + 1
        UserSettingsStore.noticeBuyData = noticeBuyDataInfo
      }
    }.doFinally {
      // Runs in doFinally, so temporary files are removed after success, error or disposal.
      try {
        for (file in tempFiles) {
          if (file.exists()) {
            file.delete()
          }
        }
      } catch (e: Exception) {
        Logger.error(e)
      }
    }
  }

  fun setVoicemail(value: Int): Observable<Boolean> {
    return getNetWorkResult(retrofitClient.api.setVoicemail(value)).flatMap {
      // Same mapping as setForward: only value 1 gives true.
      if (value == 1) {
        Observable.just(true)
      } else {
        Observable.just(false)
      }
    }
  }

  /**
   * 语音转文字，结果按 url 缓存；70001 时把错误提示作为文字返回
   */
  fun speechToText(url: String, language: String): Observable<SpeechToTextVO> {
    // onErrorReturn turns any failure of the request itself into a 70001 response whose message
    // comes from a string resource, and resets the cached text for this url to empty. The network
    // check in getNetWorkResult is attached after this, so NoNetworkException still reaches the
    // caller as an error.
    return getNetWorkResult(retrofitClient.api.speechToText(url, language)
        .onErrorReturn {
          PingMeApplication.mApp.messageDaoManager.updateSpeechText(url, "")
          ApiResponse(SpeechToTextVO(), 70001, ResourceHelper.getString(2131690735))
        }
        .map {
          // Code 0 caches the text for the url. For 70001 the notice goes into the text, prefixed
          // with "#Error-Notice#", and retcode is set to 0 so getNetWorkResult passes it on as a
          // result. Any other code reaches getNetWorkResult unchanged and ends as a
          // ServerException.
          if (it.retcode == 0) {
            PingMeApplication.mApp.messageDaoManager.updateSpeechText(url, it.result.text)
          } else if (it.retcode == 70001) {
            it.result.text = "#Error-Notice#" + it.retmsg
            it.retcode = 0
          }
          it
        }).map {
      // The request url is copied onto every result, error notices included.
      it.url = url
      it
    }
  }
}
