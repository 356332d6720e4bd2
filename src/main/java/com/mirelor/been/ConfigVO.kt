/*
 * Holds the captcha page URL from the config; "" when absent.
 */
package com.mirelor.been

data class ConfigVO(var aliCaptchaUrl: String = "")
