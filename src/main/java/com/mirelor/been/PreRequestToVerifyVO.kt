/*
 * Flags which verification channels, SMS or voice call, apply, and both start as false.
 */
package com.mirelor.been

data class PreRequestToVerifyVO(

    /**
     *  短信验证
     */
    var sms: Boolean = false,

    /**
     *  语音验证
     */
    var voiceCall: Boolean = false
)
