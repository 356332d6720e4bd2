/*
 * A push body travels as one parcel: title, then text, then the Custom fields written inline. The
 * same order is read back in createFromParcel.
 */
package com.mirelor.been

import android.os.Parcel
import android.os.Parcelable

/** A push message's body: what a notification shows, and the app's own data in custom. */
data class Body(
    var title: String = "",
    var text: String = "",
    var custom: Custom = Custom(),
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(text)
        // Custom writes its fields straight into this parcel rather than as a nested Parcelable,
        // so Custom.CREATOR must read them at exactly this point.
        custom.writeToParcel(parcel, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Body> = object : Parcelable.Creator<Body> {
            override fun createFromParcel(parcel: Parcel): Body =
                Body(parcel.readString() ?: "", parcel.readString() ?: "", Custom.CREATOR.createFromParcel(parcel))

            override fun newArray(size: Int): Array<Body?> = arrayOfNulls(size)
        }
    }
}
