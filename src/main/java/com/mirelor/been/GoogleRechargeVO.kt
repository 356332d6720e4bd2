package com.mirelor.been

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

/** The balance before and after a validated purchase. Parcelled as its serialized form. */
data class GoogleRechargeVO(var beforecredit: String = "0", var aftercredit: String = "0") :
    Parcelable, Serializable {
    /** The amount bought and the gift credited with it. */
    var amount: String = "0"
    var gift: String = "0"

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) = out.writeSerializable(this)

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GoogleRechargeVO> =
            object : Parcelable.Creator<GoogleRechargeVO> {
                override fun createFromParcel(parcel: Parcel) =
                    parcel.readSerializable() as GoogleRechargeVO
                override fun newArray(size: Int) = arrayOfNulls<GoogleRechargeVO>(size)
            }
    }
}
