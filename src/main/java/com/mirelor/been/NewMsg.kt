/*
 * Holds a message id, repeat rate, link, link type and text.
 */
package com.mirelor.been

class NewMsg {

    var msgId: Int = 0
    var repeatRate: Float = 0f
    var link: String = ""
    var linkType: Int = -1
    var text: String = ""

}
