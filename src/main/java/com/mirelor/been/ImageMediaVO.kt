/*
 * Holds one image's path, id, size text, selection flag, dimensions and MIME type, built through
 * the nested Builder or rebuilt from a Parcel. writeToParcel and the Parcel constructor must keep
 * the same field order, since Parcel reads are positional. Equality and hashing depend on the path
 * alone, so two objects with the same non-empty path count as equal whatever their other fields
 * hold.
 */
package com.mirelor.been

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import java.io.File

class ImageMediaVO() : Parcelable {

    private var path: String? = ""
    private var id: String? = ""
    /**
     * Kept as text; getSize converts it to a number when asked.
     */
    private var size: String? = "0"
    /**
     * Not set by the Builder, so built objects start as false; it is written with writeValue so a
     * null survives the parcel round trip.
     */
    var isSelected: Boolean? = false

    private var height: Int = 0
    private var width: Int = 0

    private var mimeType: String? = ""

    /**
     * Reads in exactly the order writeToParcel writes; if the stored selection value is not a
     * Boolean, the safe cast leaves it null.
     */
    constructor(parcel: Parcel) : this() {
        path = parcel.readString()
        id = parcel.readString()
        size = parcel.readString()
        isSelected = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        height = parcel.readInt()
        width = parcel.readInt()
        mimeType = parcel.readString()
    }

    /**
     * Copies every builder value except the selection flag, which keeps its false default.
     */
    constructor(builder: Companion.Builder) : this() {
        this.id = builder.mId
        this.path = builder.mImagePath
        this.size = builder.mSize
        this.height = builder.mHeight
        this.width = builder.mWidth
        this.mimeType = builder.mMimeType
    }

    // The file is valid or not
    private fun isFileValid(file: File?): Boolean {
        return file != null && file.exists() && file.isFile && file.length() > 0 && file.canRead()
    }

    // The file is valid or not
    private fun isFileValid(imagePath: String?): Boolean {
        // A null or empty path returns false before any File is created.
        if (TextUtils.isEmpty(imagePath)) {
            return false
        }
        return isFileValid(File(imagePath))
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(path)
        dest.writeString(id)
        dest.writeString(size)
        dest.writeValue(isSelected)
        dest.writeInt(height)
        dest.writeInt(width)
        dest.writeString(mimeType)
    }

    override fun toString(): String {
        return "ImageMediaVO(path=$path, id=$id, size=$size, isSelected=$isSelected, mHeight=$height, mWidth=$width, mMimeType=$mimeType)"
    }

    /**
     * Uses only the path, matching equals; a null path gives 31 * 0 + 0 = 0.
     */
    override fun hashCode(): Int {
        var result = 0
        result = 31 * result + (path?.hashCode() ?: 0)
        return result
    }

    /**
     * Checks run in order: null, same instance, type, then path. When either path is null or
     * empty, two distinct objects are never equal, even if every other field matches.
     */
    override fun equals(other: Any?): Boolean {
        return when {
            other == null -> false
            this === other -> true
            other !is ImageMediaVO -> false
            !TextUtils.isEmpty(path)
                && !TextUtils.isEmpty(other.path) -> {
                path == other.path
            }
            else -> false
        }
    }

    fun getPath() = path

    fun getId() = id

    /**
     * Returns null when size is null and 0 when the text is not a valid Int, so "2048" gives 2048
     * while "12kb" gives 0.
     */
    fun getSize(): Int? {
        return try {
            size?.toInt()
        } catch (e: Exception) {
            0
        }
    }

    fun getHeight(): Int {
        return height
    }

    fun getWidth(): Int {
        return width
    }

    fun getMimeType(): String? {
        return mimeType
    }

    companion object {

        const val MAX_SIZE = 1024 * 300

        /**
         * Android uses this creator to rebuild instances and arrays from a Parcel.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<ImageMediaVO> = object : Parcelable.Creator<ImageMediaVO> {
            override fun createFromParcel(parcel: Parcel): ImageMediaVO {
                return ImageMediaVO(parcel)
            }

            override fun newArray(size: Int): Array<ImageMediaVO?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Id and path are required up front; size defaults to "0", dimensions to 0 and MIME type
         * to empty until set. Each setter returns the same builder so calls can be chained.
         */
        class Builder(val mId: String, val mImagePath: String) {
            var mBucketDisplayName: String = ""
            var mSize: String = "0"
            var mHeight: Int = 0
            var mWidth: Int = 0
            var mMimeType: String = ""

            fun setBucketDisplayName(bucketDisplayName: String): Builder {
                this.mBucketDisplayName = bucketDisplayName
                return this
            }

            fun setSize(size: String): Builder {
                this.mSize = size
                return this
            }

            fun setHeight(height: Int): Builder {
                this.mHeight = height
                return this
            }

            fun setWidth(width: Int): Builder {
                this.mWidth = width
                return this
            }

            fun setMimeType(mimeType: String): Builder {
                this.mMimeType = mimeType
                return this
            }

            fun build(): ImageMediaVO {
                return ImageMediaVO(this@Builder)
            }

        }
    }
}
