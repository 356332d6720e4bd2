/*
 * Open, mutable holder of eleven user account fields kept as strings, each empty by default, with
 * a readable dump of all of them.
 */
package com.mirelor.been

open class UserInfo {
    var ID = ""
    var USER_TYPE = ""
    var CALLPIN = ""
    var LOGINTOKEN = ""
    var PHONE = ""
    var STATE = ""
    var EMAIL = ""
    var USERNAME = ""
    var CLIENT_NAME = ""
    var ORIGIPIN = ""
    var ORIGIUSERID = ""

    override fun toString(): String {
        // Output order differs from declaration order: USERNAME follows CLIENT_NAME.
        val buffer = StringBuffer("userInfo: ID: " + ID + ", USER_TYPE: " + USER_TYPE + ", CALLPIN: " + CALLPIN + ", ")
        buffer.append("LOGINTOKEN: " + LOGINTOKEN + ", PHONE: " + PHONE + ", STATE: " + STATE + ", EMAIL: " + EMAIL + ", CLIENT_NAME: " + CLIENT_NAME + ", ")
        buffer.append("USERNAME: " + USERNAME + ", ")
        buffer.append("ORIGIPIN: " + ORIGIPIN + ", ORIGIUSERID: " + ORIGIUSERID)
        return buffer.toString()
    }
}
