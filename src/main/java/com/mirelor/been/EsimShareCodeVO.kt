/*
 * Mutable holder of five string fields, each starting as an empty string.
 */
package com.mirelor.been

class EsimShareCodeVO {
    var esimId: String = ""
    var name: String = ""
    var smdpAddress: String = ""
    var activationCode: String = ""
    var qrcode: String = ""
}
