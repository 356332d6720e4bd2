/*
 * Bundles a Body with a display type, a message id and an integer so the whole message can pass
 * through a Parcel.
 */
package com.mirelor.been

import android.os.Parcel
import android.os.Parcelable

data class GMessageVO(
    /**
     * 消息体
     */
    var body: Body = Body(),
    /**
     * 类型
     */
    var display_type: String = "",

    /**
     * 消息Id
     */
    var msg_id: String = "",

    var random_min: Int = 0
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<GMessageVO> {
        /**
         * Reads in the order writeToParcel writes: Body first, then display_type, msg_id,
         * random_min; reordering either side misreads every later field.
         */
        override fun createFromParcel(parcel: Parcel): GMessageVO {
            return GMessageVO(
                Body.CREATOR.createFromParcel(parcel), parcel.readString()!!, parcel.readString()!!, parcel.readInt()

            )
        }

        override fun newArray(size: Int): Array<GMessageVO?> {
            return arrayOfNulls(size)
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Body writes its fields directly into this parcel, so they precede the strings and Body's
        // creator must consume them first.
        body.writeToParcel(parcel, flags)
        parcel.writeString(display_type)
        parcel.writeString(msg_id)
        parcel.writeInt(random_min)

    }

}
