/*
 * Describes a page to show, with its title and display flags, and implements Parcelable by hand.
 * writeToParcel and createFromParcel must keep the same order: url, title, then the five flags as
 * ints.
 */
package com.galnelix.aihealth.data.model

import android.os.Parcel
import android.os.Parcelable

data class WebModel(
    val url: String,
    val title: String? = "",
    val back: Boolean = true,
    val isUrl: Boolean = true,
    val isClose: Boolean = false,
    val isDevice: Boolean = false,
    val needRefresh: Boolean = true,
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(this.url)
        parcel.writeString(this.title)
        // Each Boolean is written as 1 or 0, and reading treats any nonzero value as true.
        parcel.writeInt(if (this.back) 1 else 0)
        parcel.writeInt(if (this.isUrl) 1 else 0)
        parcel.writeInt(if (this.isClose) 1 else 0)
        parcel.writeInt(if (this.isDevice) 1 else 0)
        parcel.writeInt(if (this.needRefresh) 1 else 0)
    }

    companion object CREATOR : Parcelable.Creator<WebModel> {
        override fun createFromParcel(parcel: Parcel): WebModel {
            return WebModel(
                parcel.readString()!!,
                parcel.readString(),
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt() != 0,
            )
        }

        override fun newArray(size: Int): Array<WebModel?> {
            return arrayOfNulls(size)
        }
    }
}
