package com.mirelor.been

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

/**
 * The price of a call to destNum: rates per minute, seconds the balance covers, the lines
 * (tariffs) on offer and the default one. Parcelled as its serialized form.
 */
data class QRatesVO(
    var rates: Float = 0f,
    var seconds: Long = 0,
    var destNum: String = "",
    var telCode: String = "",
    var tag: String = "",
    var lines: List<RatesItem> = ArrayList(),
    var defaultLine: Int = 0,
    var tryHighRateHint: String = "",
    var watchAdsHint: String = ""
) : Parcelable, Serializable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) = out.writeSerializable(this)

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<QRatesVO> = object : Parcelable.Creator<QRatesVO> {
            override fun createFromParcel(parcel: Parcel) = parcel.readSerializable() as QRatesVO
            override fun newArray(size: Int) = arrayOfNulls<QRatesVO>(size)
        }
    }
}

/** One line of a QRatesVO: its tariff id and price per minute. */
data class RatesItem(var tariffId: Int = 0, var rates: Float = 0f) : Serializable
