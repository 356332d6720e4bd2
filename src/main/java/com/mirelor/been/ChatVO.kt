/*
 * Holds one message record, keeping both parties' full numbers, numbers and codes alongside text
 * and highlight fields.
 */
package com.mirelor.been

/**
 * Every field is a String defaulting to empty, including date and type, so parsing happens
 * elsewhere.
 */
data class ChatVO(var date:String = "",
                  var direction:String = "",
                  var media:String = "",
                  var otherFullNumber:String = "",
                  var otherNumber:String = "",
                  var otherTelCode:String = "",
                  var ownFullNumber:String = "",
                  var ownNumber:String = "",
                  var ownTelCode:String = "",
                  var smsId:String = "",
                  var text:String = "",
                  var type:String = "",
                  var highlightTarget: String = "",
                  var highlightText: String = "")
