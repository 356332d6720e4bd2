/*
 * Lets a message with a nested Body, display type, id and random_min value travel through Android
 * Parcels, writing fields in a fixed order that CREATOR reads back.
 */
package com.mirelor.been

import android.os.Parcel
import android.os.Parcelable

data class UMessageVO(
        var body: Body = Body(),
        var display_type: String = "",
        var msg_id: String = "",
        var random_min: Int = 0
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        // Body writes its fields inline first, so CREATOR must read Body before the three scalars;
        // reordering either side corrupts the read.
        body.writeToParcel(out, flags)
        out.writeString(display_type)
        out.writeString(msg_id)
        out.writeInt(random_min)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UMessageVO> = object : Parcelable.Creator<UMessageVO> {
            override fun createFromParcel(parcel: Parcel): UMessageVO {
                return UMessageVO(Body.CREATOR.createFromParcel(parcel), parcel.readString(),
                        parcel.readString(), parcel.readInt())
            }
            override fun newArray(size: Int): Array<UMessageVO?> {
                return arrayOfNulls(size)
            }
        }
    }


}
