package com.mirelor.been

import android.os.Parcel
import android.os.Parcelable

/**
 * The custom part of a push: its id for the dedupe, its type (a call, or a notification of a
 * message), the call or message fields, and the link a tap opens.
 */
data class Custom(
        var messageId: String = "",
        var type: String = "",
        var action: String = "",
        var time: String = "",
        var callId: String = "",
        var destNumber: String = "",
        var destTelCode: String = "",
        var destCountryCode: String = "",
        var callerNumber: String = "",
        var callerName: String = "",
        var callerTelCode: String = "",
        var callerCountryCode: String = "",
        var msgType: String = "",
        var smsId: String = "",
        var fromTelCode: String = "",
        var fromPhone: String = "",
        var fromNumber: String = "",
        var toTelCode: String = "",
        var toPhone: String = "",
        var toNumber: String = "",
        var text: String = "",
        var media: String = "",
        var isSystemNotice: String = "",
        var highlightText: String = "",
        var highlightTarget: String = "",
        var link: String = "",
        var linkType: Int = 0
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(messageId)
        out.writeString(type)
        out.writeString(action)
        out.writeString(time)
        out.writeString(callId)
        out.writeString(destNumber)
        out.writeString(destTelCode)
        out.writeString(destCountryCode)
        out.writeString(callerNumber)
        out.writeString(callerName)
        out.writeString(callerTelCode)
        out.writeString(callerCountryCode)
        out.writeString(msgType)
        out.writeString(smsId)
        out.writeString(fromTelCode)
        out.writeString(fromPhone)
        out.writeString(fromNumber)
        out.writeString(toTelCode)
        out.writeString(toPhone)
        out.writeString(toNumber)
        out.writeString(text)
        out.writeString(media)
        out.writeString(isSystemNotice)
        out.writeString(highlightText)
        out.writeString(highlightTarget)
        out.writeString(link)
        out.writeInt(linkType)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Custom> = object : Parcelable.Creator<Custom> {
            override fun createFromParcel(parcel: Parcel): Custom = Custom(
                    parcel.readString() ?: "",
                    parcel.readString() ?: "",
                    parcel.readString() ?: "",
                    parcel.readString() ?: "",
                    parcel.readString() ?: "",
                    parcel.readString() ?: "",
                    parcel.readString() ?: "",
                    parcel.readString() ?: "",
                    parcel.readString() ?: "",
                    parcel.readString() ?: "",
                    parcel.readString() ?: "",
                    parcel.readString() ?: "",
                    parcel.readString() ?: "",
                    parcel.readString() ?: "",
                    parcel.readString() ?: "",
                    parcel.readString() ?: "",
                    parcel.readString() ?: "",
                    parcel.readString() ?: "",
                    parcel.readString() ?: "",
                    parcel.readString() ?: "",
                    parcel.readString() ?: "",
                    parcel.readString() ?: "",
                    parcel.readString() ?: "",
                    parcel.readString() ?: "",
                    parcel.readString() ?: "",
                    parcel.readString() ?: "",
                    parcel.readInt()
            )

            override fun newArray(size: Int): Array<Custom?> = arrayOfNulls(size)
        }
    }
}
