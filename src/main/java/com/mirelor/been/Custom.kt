/*
 * Parcels a push's custom data as one string array of 26 entries followed by linkType. Body writes
 * this layout inline inside its own parcel. strings() fixes the array order, and createFromParcel
 * reads each entry back by its index in that order. The constructor's parameters follow the same
 * order.
 */
package com.mirelor.been

import android.os.Parcel
import android.os.Parcelable

/**
 * The app's data in a push: a message between numbers, a call, or a notice with a link. time is
 * the server's UTC time text.
 */
data class Custom(
    var messageId: String = "",
    var msgType: String = "",
    var type: String = "",
    var action: String = "",
    var time: String = "",
    var smsId: String = "",
    var text: String = "",
    var media: String = "",
    var isSystemNotice: String = "",
    var fromNumber: String = "",
    var fromPhone: String = "",
    var fromTelCode: String = "",
    var toNumber: String = "",
    var toPhone: String = "",
    var toTelCode: String = "",
    var callId: String = "",
    var callerName: String = "",
    var callerNumber: String = "",
    var callerTelCode: String = "",
    var callerCountryCode: String = "",
    var destNumber: String = "",
    var destTelCode: String = "",
    var destCountryCode: String = "",
    var highlightTarget: String = "",
    var highlightText: String = "",
    var link: String = "",
    var linkType: Int = 0,
) : Parcelable {

    /**
     * The order here is the parcel layout. A new String field must be added here and in
     * createFromParcel at the same index. For example, link is the 26th entry and is read back as
     * s[25].
     */
    private fun strings() = arrayOf(messageId, msgType, type, action, time, smsId, text, media,
        isSystemNotice, fromNumber, fromPhone, fromTelCode, toNumber, toPhone, toTelCode, callId,
        callerName, callerNumber, callerTelCode, callerCountryCode, destNumber, destTelCode,
        destCountryCode, highlightTarget, highlightText, link)

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeStringArray(strings())
        // linkType is an Int, so it is written after the array rather than inside it.
        parcel.writeInt(linkType)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Custom> = object : Parcelable.Creator<Custom> {
            override fun createFromParcel(parcel: Parcel): Custom {
                // writeStringArray always writes a non-null array here, so the !! only fails on a
                // parcel not written by writeToParcel.
                val s = parcel.createStringArray()!!
                // Each s[i] goes to the i-th constructor parameter: s[0] messageId, s[4] time,
                // s[25] link. The int read last is linkType.
                return Custom(s[0], s[1], s[2], s[3], s[4], s[5], s[6], s[7], s[8], s[9], s[10],
                    s[11], s[12], s[13], s[14], s[15], s[16], s[17], s[18], s[19], s[20], s[21],
                    s[22], s[23], s[24], s[25], parcel.readInt())
            }

            override fun newArray(size: Int): Array<Custom?> = arrayOfNulls(size)
        }
    }
}
