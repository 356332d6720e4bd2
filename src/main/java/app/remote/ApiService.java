/*
 * Declares the app's HTTP endpoints for a Retrofit client. Each method describes one request and
 * returns an RxJava Observable that emits the server's ApiResponse wrapper around a typed payload.
 * For GET methods, Retrofit turns each @Query parameter into a URL query pair. For @FormUrlEncoded
 * POST methods, each @Field parameter becomes a pair in the form body. Paths that begin with a
 * slash resolve against the host root and drop any path in the base URL, while the other paths are
 * appended to the base URL's path. Returning Observable needs an RxJava call adapter on the
 * Retrofit instance; with the standard adapter, nothing is sent until the Observable is
 * subscribed.
 */
package app.remote;

import com.mirelor.been.AccountListVO;
import com.mirelor.been.AppListVO;
import com.mirelor.been.AreaCodeTreeVO;
import com.mirelor.been.BalanceVO;
import com.mirelor.been.BannerAdsVo;
import com.mirelor.been.BillListVO;
import com.mirelor.been.BlackListVO;
import com.mirelor.been.BonusVO;
import com.mirelor.been.CallListVO;
import com.mirelor.been.ChangePlanListVo;
import com.mirelor.been.ChangePlanSucVO;
import com.mirelor.been.ChatListVO;
import com.mirelor.been.CheckInVO;
import com.mirelor.been.CloudContactList;
import com.mirelor.been.CodeNumberListVO;
import com.mirelor.been.ConfigVO;
import com.mirelor.been.CountryRatesList;
import com.mirelor.been.DevicesVO;
import com.mirelor.been.DialogListVO;
import com.mirelor.been.GoogleRechargeVO;
import com.mirelor.been.HandShakingVO;
import com.mirelor.been.InviteCodeVO;
import com.mirelor.been.InviteInfoVO;
import com.mirelor.been.LockVerificationVO;
import com.mirelor.been.MembershipPlanVO;
import com.mirelor.been.NewNumberVO;
import com.mirelor.been.NormalSmsListVO;
import com.mirelor.been.OrderIDVO;
import com.mirelor.been.PaymentListVO;
import com.mirelor.been.PaymentMethodsVO;
import com.mirelor.been.PlanListVO;
import com.mirelor.been.PreRequestToVerifyVO;
import com.mirelor.been.ProfileVO;
import com.mirelor.been.QRatesVO;
import com.mirelor.been.RegisterBonusVO;
import com.mirelor.been.RequestToVerifyVO;
import com.mirelor.been.RoverAccountVO;
import com.mirelor.been.SendCallbackVO;
import com.mirelor.been.SetInviteVO;
import com.mirelor.been.SmsIdVO;
import com.mirelor.been.SpeechToTextVO;
import com.mirelor.been.SubscribeVO;
import com.mirelor.been.SubscriptionVO;
import com.mirelor.been.TipListVO;
import com.mirelor.been.UpgradeVo;
import com.mirelor.been.VerificationPhoneVO;
import com.mirelor.been.VerificationSMSCodeVO;
import com.mirelor.been.VerificationVO;
import com.mirelor.been.VerifySmsListVO;
import com.mirelor.been.VideoBonusVO;
import com.mirelor.been.MelteRexListVO;

import io.reactivex.Observable;

import java.util.List;

import okhttp3.MultipartBody;

import app.remote.ApiResponse;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

/**
 * Retrofit builds the implementation at runtime from these annotations, so only the HTTP verb, the
 * path and the annotation names reach the server. Renaming a Java method or parameter changes
 * nothing on the wire, but changing an annotation string changes the request.
 */
public interface ApiService {

    //handshake
    @GET("handShakingGetConfigV2")
    Observable<ApiResponse<HandShakingVO>> handShake(@Query("source") String source);

    //get cloud address book
    @GET("getCloudAddressBook")
    Observable<ApiResponse<CloudContactList>> getCloudAddressBook(@Query("since") String md5, @Query("pageSize") int size, @Query("startTime") String startTime);

    //add blacklist phone number
    @FormUrlEncoded
    @POST("addPhoneNumberToBlacklist")
    Observable<ApiResponse<VerificationVO>> addPhoneToBlacklist(@Field("phoneNumber") String phoneNumber);

    //remove blacklist phone number
    @FormUrlEncoded
    @POST("/app/delPhoneNumberFromBlacklist")
    Observable<ApiResponse<VerificationVO>> removePhoneFromBlacklist(@Field("phoneNumber") String phoneNumber);

    //get blacklist phone number list
    @GET("/app/getBlacklistList")
    Observable<ApiResponse<BlackListVO>> getBlacklist();

    //email
    @FormUrlEncoded
    @POST("updateEmail")
    Observable<ApiResponse<RoverAccountVO>> updateEmail(@Field("email") String email);

    //Voicemail
    @FormUrlEncoded
    @POST("setVoicemail")
    Observable<ApiResponse<VerificationVO>> setVoicemail(@Field("voicemail") int voicemail);

    //Transaction History
    @GET("getPaymentList")
    Observable<ApiResponse<PaymentListVO>> getPaymentList(@Query("date") String date, @Query("pageSize") int pageSize, @Query("pageNo") int pageNo);

    /**
     * The leading slash makes this resolve against the host root, so a base URL with its own path
     * segment would not prefix it, unlike relative paths such as getMembershipPlanList below.
     */
    @GET("/app/getAppVersion")
    Observable<ApiResponse<UpgradeVo>> getAppVersion();

    @GET("getMembershipPlanList")
    Observable<ApiResponse<MembershipPlanVO>> getMembershipPlanList();

    /**
     * The phoneNumber argument is sent as historyId, the same fields that resubscribeMelteRex
     * uses.
     */
    @FormUrlEncoded
    @POST("/app/reSubVerificationCodePhone")
    Observable<ApiResponse<SubscribeVO>> resubscribeVerificationCodePhone(@Field("historyId") String phoneNumber, @Field("date") String date);

    /**
     * Sends five string form fields. With Retrofit, a null argument drops its field from the body
     * instead of sending an empty value, so a null planId leaves planId out entirely.
     */
    @FormUrlEncoded
    @POST("subMelteRex")
    Observable<ApiResponse<SubscribeVO>> subscribeMelteRex(@Field("telCode") String telCode, @Field("phone") String phone, @Field("code") String code, @Field("type") String type, @Field("planId") String planId);

    /**
     * Retrofit omits a query pair whose value is null, so a null telCode sends a bare GET with no
     * query string.
     */
    @GET("preRequestToVerify")
    Observable<ApiResponse<PreRequestToVerifyVO>> preRequestToVerify(@Query("telCode") String telCode);

    /**
     * The query name is the lower-case productid, the same name validatePurchase sends as a form
     * field.
     */
    @GET("ifAllowPurchase")
    Observable<ApiResponse<OrderIDVO>> isPurchaseAllowed(@Query("productid") String productid);

    //Partner inviter
    @GET("setInviter")
    Observable<ApiResponse<SetInviteVO>> setInviter(@Query("inviteCode") String inviteCode);

    @GET("getDeviceList")
    Observable<ApiResponse<DevicesVO>> getDeviceList();

    //Reservation cancellation
    @FormUrlEncoded
    @POST("unSubVerificationCodePhone")
    Observable<ApiResponse<VerificationVO>> unsubscribeVerificationCodePhone(@Field("app") String app, @Field("number") String number);

    //Send call back
    @FormUrlEncoded
    @POST("sendCallback")
    Observable<ApiResponse<SendCallbackVO>> sendCallback(@Field("destnum") String destnum, @Field("telcode") String telcode, @Field("callerNumber") String callerNumber);

    /**
     * Pages by a startTime value plus a month (ym) and a page size, not by a page number. The Java
     * pn and to go out as ownFullNumber and otherFullNumber.
     */
    @GET("getDialogList")
    Observable<ApiResponse<DialogListVO>> getDialogList(@Query("ownFullNumber") String pn, @Query("otherFullNumber") String to, @Query("pageSize") int pageSize, @Query("ym") String ym, @Query("startTime") String startTime);

    @FormUrlEncoded
    @POST("setEmailForAccount")
    Observable<ApiResponse<RoverAccountVO>> setAccountEmail(@Field("email") String email);

    //speech to text
    @FormUrlEncoded
    @POST("speechToText")
    Observable<ApiResponse<SpeechToTextVO>> speechToText(@Field("url") String url, @Field("language") String lan);

    /**
     * Shares the getCountryRates path with getCountryRatesByName. This variant filters by telcode
     * and rateCountryCode, the other by countryname, and both page with pageSize and pageNo.
     */
    @GET("getCountryRates")
    Observable<ApiResponse<CountryRatesList>> getCountryRatesByCode(@Query("telcode") String telcode, @Query("pageSize") int pageSize, @Query("pageNo") int pageNo, @Query("rateCountryCode") String code);

    //Update device token
    @FormUrlEncoded
    @POST("updateTokenV2")
    Observable<ApiResponse<VerificationVO>> updatePushTokens(
            @Field("firebaseToken") String firebaseToken,
            @Field("umToken") String umToken,
            @Field("hwToken") String hwToken,
            @Field("gtToken") String gtToken
    );

    //Delete sms
    @FormUrlEncoded
    @POST("delSms")
    Observable<ApiResponse<VerificationVO>> deleteSms(@Field("sms") String id, @Field("from") String fromNumber, @Field("to") String toNumber);

    /**
     * Returns the same payload type as getNormalSmsList, but takes only a startTime value, while
     * that method pages by date, pageSize and pageNo.
     */
    @GET("getSmsList")
    Observable<ApiResponse<NormalSmsListVO>> getSmsList(@Query("startTime") String startTime);

    //Subscription History
    @GET("getSubscriptionList")
    Observable<ApiResponse<SubscriptionVO>> getSubscriptionList(@Query("date") String date, @Query("pageSize") int pageSize, @Query("pageNo") int pageNo);

    @GET("getRegisBonus")
    Observable<ApiResponse<RegisterBonusVO>> getRegisterBonus();

    /**
     * Posts phone and telCode as form fields; setAccountPhone and updatePhone send the same two
     * field names to other paths.
     */
    @FormUrlEncoded
    @POST("createAccountByPhone")
    Observable<ApiResponse<RoverAccountVO>> createAccountByPhone(@Field("phone") String phone, @Field("telCode") String telCode);

    //Delete account
    @GET("/app/delAccount")
    Observable<ApiResponse<VerificationVO>> deleteAccount();

    @GET("queryInviteInfo")
    Observable<ApiResponse<InviteInfoVO>> getInviteInfo();

    /**
     * The verifyid and activationcode names match validateEmailCode; this variant adds a phone
     * field.
     */
    @FormUrlEncoded
    @POST("validateCode")
    Observable<ApiResponse<VerificationVO>> validateCode(@Field("verifyid") String verifyId, @Field("activationcode") String code, @Field("phone") String phone);

    /**
     * The int is sent as its decimal string, so 3 becomes months=3 in the query.
     */
    @GET("getChatList")
    Observable<ApiResponse<ChatListVO>> getChatList(@Query("months") int months);

    //get real verification codes
    @FormUrlEncoded
    @POST("sendCodeSms")
    Observable<ApiResponse<VerificationVO>> sendCodeSms(@Field("from") String from, @Field("to") String to, @Field("text") String smsID, @Field("app") String app);

    /**
     * Sends the same destnum, callerNumber and telcode fields as getQRatesApp but without
     * tariffId, and targets checkRatesV2.
     */
    @FormUrlEncoded
    @POST("checkRatesV2")
    Observable<ApiResponse<QRatesVO>> checkRates(@Field("destnum") String destnum, @Field("callerNumber") String callerNumber, @Field("telcode") String telcode);

    @Multipart
    @POST("sendSms")
    Observable<ApiResponse<SmsIdVO>> sendSmsWithAttachments(@Part List<MultipartBody.Part> attachments, @Query("from") String from, @Query("to") String to, @Query("type") String type, @Query("smsId") String smsId);

    @GET("updateBaseInfo")
    Observable<ApiResponse<VerificationVO>> updateBaseInfo();

    //lock verification code phone
    @FormUrlEncoded
    @POST("lockVerificationCodePhone")
    Observable<ApiResponse<LockVerificationVO>> lockVerificationCodePhone(@Field("app") String app, @Field("number") String number, @Field("code") String code, @Field("lastNumber") String lastNumber,
                                                                    @Field("lastApp") String lastApp, @Field("needLog") boolean needLog, @Field("numberType") int type);


    //sync address book
    @FormUrlEncoded
    @POST("syncAddressBook")
    Observable<ApiResponse<VerificationVO>> syncAddressBook(@Field("addressBooks") String json);

    //request verification code
    @FormUrlEncoded
    @POST("requestToVerify")
    Observable<ApiResponse<RequestToVerifyVO>> requestToVerify(@Field("validatemethod") int type, @Field("telcode") String telcode, @Field("phone") String phone, @Field("email") String email);


    /**
     * The Java telcode is sent under the query name code, and pnType under type.
     */
    @GET("getPlanList")
    Observable<ApiResponse<PlanListVO>> getPlanList(@Query("code") String telcode, @Query("type") String pnType);

    @GET("queryBalanceAndBonus")
    Observable<ApiResponse<BonusVO>> getBalanceAndBonus();

    @FormUrlEncoded
    @POST("unSubMelteRex")
    Observable<ApiResponse<VerificationVO>> unsubscribeMelteRex(@Field("telCode") String phone, @Field("phone") String areaCode);

    //Get profile
    @GET("/app/getProfile")
    Observable<ApiResponse<ProfileVO>> getProfile();

    /**
     * The method name differs from the path: this requests getMelteRexByAccount.
     */
    @GET("getMelteRexByAccount")
    Observable<ApiResponse<MelteRexListVO>> getVirtualPhones();

    @GET("getAreaCodeV2")
    Observable<ApiResponse<AreaCodeTreeVO>> getAreaCodeTree();

    @GET("videoBonus")
    Observable<ApiResponse<VideoBonusVO>> getVideoBonus();

    /**
     * The whole address book goes out as one addressBooks string field; syncAddressBook posts
     * under the same field name to a different path.
     */
    @FormUrlEncoded
    @POST("uploadCloudAddressBook")
    Observable<ApiResponse<VerificationVO>> uploadCloudAddressBook(@Field("addressBooks") String cloudJson);

    @GET("getAppListByAccount")
    Observable<ApiResponse<AppListVO>> getAppListByAccount();

    /**
     * Pages with a String nextPage value rather than an int page number, as getBillList does; ym
     * selects the month.
     */
    @GET("/app/getSubCodeNumberList")
    Observable<ApiResponse<VerificationPhoneVO>> getSubCodeNumbers(@Query("ym") String month,
                                         @Query("pageSize") int pageSize,
                                         @Query("nextPage") String nextPage);

    /**
     * Takes the same briveTo and planId fields that changePlan later sends.
     */
    @FormUrlEncoded
    @POST("/app/preChangePlan")
    Observable<ApiResponse<ChangePlanListVo>> preChangePlan(@Field("briveTo") String briveTo, @Field("planId") String planId);

    /**
     * Uses the app and number query names that subscribeVerificationCodePhone and
     * lockVerificationCodePhone send as form fields.
     */
    @GET("getVerificationCodeSmsList")
    Observable<ApiResponse<VerifySmsListVO>> getVerificationCodeSms(@Query("app") String app, @Query("number") String number);

    /**
     * Takes the same verifyid and activationcode pair as validateCode, without the phone field.
     */
    @FormUrlEncoded
    @POST("validateCodeForEmail")
    Observable<ApiResponse<VerificationVO>> validateEmailCode(@Field("verifyid") String verifyId, @Field("activationcode") String code);

    /**
     * codelength is a String, so a length such as 6 has to be passed already as "6".
     */
    @GET("requestToVerifyEmail")
    Observable<ApiResponse<RequestToVerifyVO>> requestEmailVerification(@Query("email") String email, @Query("codelength") String codelength, @Query("phone") String phone);

    /**
     * The int planID is sent under the form field name type, as its decimal string.
     */
    @FormUrlEncoded
    @POST("subMembership")
    Observable<ApiResponse<TipListVO>> subscribeMembership(@Field("type") int planID);

    @GET("logout")
    Observable<ApiResponse<VerificationVO>> logout();

    @GET("queryBalance")
    Observable<ApiResponse<BalanceVO>> getBalance();

    /**
     * All three values go in the query, and the int pageNumber is sent under the name pageNo.
     */
    @GET("getCallList")
    Observable<ApiResponse<CallListVO>> getCallList(
            @Query("date") String yyyyMM,
            @Query("pageSize") int pageSize,
            @Query("pageNo") int pageNumber
    );

    /**
     * The value is sent as given; Retrofit does no case conversion, so any upper-casing is the
     * caller's job.
     */
    @GET("/app/getPaymentMethods")
    Observable<ApiResponse<PaymentMethodsVO>> getPaymentMethods(@Query("source") String upperCase);

    @GET("getMelteRexByAreaCode")
    Observable<ApiResponse<NewNumberVO>> getMelteRexByAreaCode(@Query("telCode") String telcode, @Query("code") String countryName, @Query("type") String numberType, @Query("areaCode") String state);

    /**
     * Form-encoded counterpart of sendSmsWithAttachments on the same path. Here from, to, type and
     * smsId are body fields, and the message text is the text field.
     */
    @FormUrlEncoded
    @POST("sendSms")
    Observable<ApiResponse<SmsIdVO>> sendSms(@Field("from") String from, @Field("to") String to, @Field("text") String text, @Field("type") String type, @Field("smsId") String smsId);

    /**
     * The number is sent as briveTo.
     */
    @GET("/app/getManagePlanList")
    Observable<ApiResponse<PlanListVO>> getManagePlanList(@Query("briveTo") String number);

    //upload crash detail to server
    @FormUrlEncoded
    @POST("addCrashReport")
    Observable<ApiResponse<VerificationVO>> addCrashReport(@Field("content") String log);

    /**
     * Adds tariffId to the fields that checkRates sends, and targets qRatesApp.
     */
    @FormUrlEncoded
    @POST("qRatesApp")
    Observable<ApiResponse<QRatesVO>> getQRatesApp(
            @Field("destnum") String destNum,
            @Field("callerNumber") String callerNumber,
            @Field("telcode") String telcode,
            @Field("tariffId") String tariffId
    );

    /**
     * Pages by date, pageSize and pageNo, unlike getSmsList, which takes only a startTime.
     */
    @GET("getNormalSmsList")
    Observable<ApiResponse<NormalSmsListVO>> getNormalSmsList(
            @Query("date") String date,
            @Query("pageSize") int pageSize,
            @Query("pageNo") int pageNumber
    );

    /**
     * The int flag is sent as its decimal string; setVoicemail follows the same one-int-field
     * pattern.
     */
    @FormUrlEncoded
    @POST("setForward")
    Observable<ApiResponse<VerificationVO>> setForward(@Field("forward") int forward);

    //update profile
    @FormUrlEncoded
    @POST("/app/updateProfile")
    Observable<ApiResponse<ProfileVO>> updateProfile(@Field("firstName") String firstName, @Field("lastName") String lastName, @Field("address") String address, @Field("city") String city, @Field("province") String province, @Field("country") String country, @Field("regionCode") String email, @Field("postalCode") String postCode);

    @GET("getCodeNumberListByAccount")
    Observable<ApiResponse<CodeNumberListVO>> getCodeNumberList(@Query("app") String app);

    //cancel call
    @FormUrlEncoded
    @POST("cancelCalling")
    Observable<ApiResponse<Void>> cancelCall(@Field("destNum") String destNum, @Field("callNum") String callNum,
                                  @Field("callId") String callId);

    //get custom verification code
    @GET("getVerificationCodePhoneListV2")
    Observable<ApiResponse<VerificationSMSCodeVO>> getVerificationCodePhoneList(@Query("code") String telCode, @Query("app") String app);

    //Check-in
    @GET("checkIn")
    Observable<ApiResponse<CheckInVO>> checkIn();

    /**
     * Takes no parameters, unlike handShake, which sends a source value to handShakingGetConfigV2.
     */
    @GET("getConfig")
    Observable<ApiResponse<ConfigVO>> getConfig();

    @GET("getInviteCode")
    Observable<ApiResponse<InviteCodeVO>> getInviteCode();

    //create rover account [Register/Sign-in]
    @GET("createRoverAccount")
    Observable<ApiResponse<RoverAccountVO>> createAccount(@Query("originalUniqueDeviceId") String udid, @Query("originalCallPin") String pn);

    //回复图片验证码
    @GET("confirmCaptcha")
    Observable<ApiResponse<VerificationVO>> confirmCaptcha(@Query("captchaId") String captchaId, @Query("inputCaptcha") String captcha);

    @GET("getInviter")
    Observable<ApiResponse<InviteCodeVO>> getInviter();

    /**
     * 上传云通讯录
     *
     * @param address address book entry
     * @param ids     ID
     */
    @FormUrlEncoded
    @POST("createOrUpdateCloudAddressBook")
    Observable<ApiResponse<VerificationVO>> createOrUpdateCloudAddressBook(@Field("addressBook") String address, @Field("id") String ids);


    /**
     * Uses the same path as getCountryRatesByCode. Since null query values are omitted, a null
     * name sends only pageSize and pageNo.
     */
    @GET("getCountryRates")
    Observable<ApiResponse<CountryRatesList>> getCountryRatesByName(
            @Query("countryname") String name, @Query("pageSize") int pageSize, @Query("pageNo") int pageNo
    );

    /**
     * The testing argument is sent in the type field. briveTo and planId match
     * preChangePlan.
     */
    @FormUrlEncoded
    @POST("/app/changePlan")
    Observable<ApiResponse<ChangePlanSucVO>> changePlan(@Field("briveTo") String briveTo, @Field("planId") String planId, @Field("type") String testing);

    /**
     * Uses a relative path, while resubscribeVerificationCodePhone uses the absolute /app/ path,
     * so the two resolve differently when the base URL has a path.
     */
    @FormUrlEncoded
    @POST("reSubMelteRex")
    Observable<ApiResponse<SubscribeVO>> resubscribeMelteRex(@Field("historyId") String historyId, @Field("date") String date);

    //set phone for account
    @FormUrlEncoded
    @POST("setPhoneForAccount")
    Observable<ApiResponse<RoverAccountVO>> setAccountPhone(@Field("phone") String phone, @Field("telCode") String telCode);

    // receive ad config
    @GET("/app/getAdConfig")
    Observable<ApiResponse<BannerAdsVo>> getAdConfig();

    @FormUrlEncoded
    @POST("updatePhone")
    Observable<ApiResponse<RoverAccountVO>> updatePhone(@Field("phone") String phone, @Field("telCode") String telCode);

    /**
     * The Java names orderid and pin map to transactionid and rechargeCallpin. Argument order is
     * productid, transaction id, receipt, signature, then pin.
     */
    @FormUrlEncoded
    @POST("validatePurchase")
    Observable<ApiResponse<GoogleRechargeVO>> validatePurchase(@Field("productid") String productid,
                                                         @Field("transactionid") String orderid,
                                                         @Field("receipt") String receipt,
                                                         @Field("signature") String signature,
                                                         @Field("rechargeCallpin") String pin);

    //Delete Call Record
    @FormUrlEncoded
    @POST("delCdr")
    Observable<ApiResponse<VerificationVO>> deleteCdr(@Field("cdrs") String cdrs);

    @FormUrlEncoded
    @POST("delDevice")
    Observable<ApiResponse<VerificationVO>> deleteDevice(@Field("deviceId") String deviceId);

    //which numbers are wetalker
    @GET("checkAddressBookV2")
    Observable<ApiResponse<AccountListVO>> checkAddressBook();

    //bill record
    @GET("/app/getBillList")
    Observable<ApiResponse<BillListVO>> getBillList(
            @Query("ym") String date,
            @Query("pageSize") int pageSize,
            @Query("nextPage") String nextPage
    );

    /**
     * Uses the relative getAppList path, distinct from getAppListByAccount, though both return
     * AppListVO.
     */
    @GET("getAppList")
    Observable<ApiResponse<AppListVO>> getAppList();

    /**
     * Sends only destnum and telcode, with no callerNumber, unlike checkRates and getQRatesApp.
     */
    @FormUrlEncoded
    @POST("answerRates")
    Observable<ApiResponse<QRatesVO>> answerRates(@Field("destnum") String num, @Field("telcode") String code);

    /**
     * Exactly one ids pair is sent, so the caller has to pack any list of ids into that single
     * string.
     */
    @FormUrlEncoded
    @POST("delCloudAddressBook")
    Observable<ApiResponse<VerificationVO>> deleteCloudAddressBook(@Field("ids") String ids);

    //Reserve code
    @FormUrlEncoded
    @POST("subVerificationCodePhone")
    Observable<ApiResponse<VerificationVO>> subscribeVerificationCodePhone(@Field("app") String country, @Field("number") String number);

    /**
     * Creates the account with a GET that carries the address in the query string, while
     * createAccountByPhone posts its values as form fields.
     */
    @GET("createAccountByEmail")
    Observable<ApiResponse<RoverAccountVO>> createAccountByEmail(@Query("email") String email);
}
