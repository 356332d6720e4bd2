/*
 * Pairs a verifyid with a url, both defaulting to empty strings.
 */
package com.mirelor.been

data class RequestToVerifyVO(var verifyid: String = "", var url: String = "")
