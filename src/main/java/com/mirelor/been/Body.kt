package com.mirelor.been

import android.os.Parcel
import android.os.Parcelable

/** The body of a push message: its title and text, and the custom fields that route it. */
data class Body(
        var title: String = "",
        var text: String = "",
        var custom: Custom = Custom()
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(title)
        out.writeString(text)
        custom.writeToParcel(out, flags)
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
