/*
 * Mutable value holder for a large set of settings whose fields all start from non-null defaults
 * (empty strings, false, zero, fresh empty lists, maps and nested objects), so a fresh instance is
 * usable before any field is set. Several yes/no settings are stored as strings rather than
 * Booleans. Two helpers derive values: one supplies a fixed fallback URL for the SMS helper terms,
 * and one turns the string field needprofile into a Boolean.
 */
package com.mirelor.been

import com.mirelor.utils.FormatUtils

class HandShakingVO {

    var status: String = ""
    var canAnonymous = false
    var canForward = false
    var phone: String = ""
    var email: String = ""
    var csemail: String = ""
    var callpin: String = ""
    var isnewaccount = false
    var privacylink: String = ""
    var helplink: String = ""
    var newstoreicons: String = ""
    var orderserver: String = ""
    var otheroptions: String = ""
    var otheroptionsurl: String = ""
    var otheroptionsTitle1: String = ""
    var otheroptionsurl1: String = ""
    var otheroptionsTitle2: String = ""
    var otheroptionsurl2: String = ""
    var otheroptionsTitle3: String = ""
    var otheroptionsurl3: String = ""
    var videoadunit: String = ""
    var telCode: String = ""
    var isMembership = false
    var bannerAdsPictureUrl: String = ""
    var bannerAdsRedirectUrl: String = ""
    var enableTapjoy = false
    var upgradelink: String = ""
    var conditionsLink: String = "" // 条款与条件链接
    var paypalkeycode: String = ""
    var pplfirst: String = ""
    var needforceupgrade: String = ""
    var needforcelogout: String = ""
    /**
     * Only the exact, case-sensitive string "yes" makes isProfileRequired return true, so "YES",
     * "true" or the empty default all give false.
     */
    var needprofile: String = ""
    var resyncnow: String = ""
    var showresyncbutton: String = ""
    var canVerification = false
    var enablePhoneContacts = false
    var portPhone = false
    var username: String = ""
    var fetchroster: String = ""
    var hasrecording: String = ""
    var canRecord = false
    var usertype: String = ""
    var usdtormbrates: String = ""
    /**
     * Defaults to 0 when no value has been assigned.
     */
    var id: Int = 0
    var sipserver: String = ""
    var sipaccount: String = ""
    var sipserver2: String = ""
    var sipaccount2: String = ""
    var sippasswd2: String = ""
    var sippasswd: String = ""
    var needRefreshProdList = false
    var enableEsimPopup = false
    /**
     * Nested objects and collections start as new empty instances, so code reading them before
     * assignment gets empty values rather than null.
     */
    var prodlist: List<Prodlist> = listOf()
    var newMsg: NewMsg = NewMsg()
    var adUnits: AdUnitID = AdUnitID()
    var paymentMethods: MutableList<PaymentMethod> = mutableListOf()
    var webChatGuideUrl: String = ""  // WebChat引导页url
    var smsHelperTermsUrl: String = ""  // SMS验证助手使用条款的域名url
    var smsHelperGuideUrl: String = ""  // SMS验证引导页的域名url

    // 未下发条款链接时使用默认链接
    fun getSmsHelperUrl(): String {
        // When FormatUtils.isEmpty reports the field empty, as with its default value, the
        // hard-coded terms URL is returned instead.
        return if (!FormatUtils.isEmpty(smsHelperTermsUrl))
            smsHelperTermsUrl else "https://app.example/sms-verification-helper-terms/"
    }

    /**
     * Unlike the other string fields, this one starts as "AUTO" rather than empty.
     */
    var sipTransport2: String = "AUTO"
    /**
     * This is the only Boolean here that defaults to true, so backup domains stay enabled unless
     * something sets it false.
     */
    var enableBackupDomains: Boolean = true  // 是否启用备用域名
    var enableContacts = false
    var melteRexList: MutableList<String> = mutableListOf()
    var smsTelCodeMap: HashMap<String, List<String>> = hashMapOf()
    var tapjoyAdUnits: TapjoyAdUnits = TapjoyAdUnits()
    var ratesLink: String = ""      // 费率页面链接
    var ratingHint: String = ""        // 评分提示语
    var esimUrl: String = ""           // eSim下载引导链接
    var esimTip: EsimTipVO = EsimTipVO() // eSim提示文案
    var socialMediaMatrixUrl: String = ""  // 新媒体矩阵

    /** Whether the server asks every user to complete the profile. */
    fun isProfileRequired(): Boolean = needprofile == "yes"
}
