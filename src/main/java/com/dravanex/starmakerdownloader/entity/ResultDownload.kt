/*
 * Moves one download's state (failed, finished, progress, size text, optional path) across Parcel
 * boundaries via writeToParcel and the CREATOR companion.
 */
package com.dravanex.starmakerdownloader.entity

import android.os.Parcel
import android.os.Parcelable

class ResultDownload(
    var fail: Boolean,
    var complete: Boolean,
    var progress: Int,
    var currentDownloadSize: String,
    var path: String? = null
) :
    Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Fields go out in constructor order and createFromParcel reads them back by position, so both
     * lists must change together.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Booleans travel as 1 or 0; any nonzero int reads back as true.
        parcel.writeInt(if (fail) 1 else 0)
        parcel.writeInt(if (complete) 1 else 0)
        parcel.writeInt(progress)
        parcel.writeString(currentDownloadSize)
        parcel.writeString(path)
    }

    /**
     * Naming the companion CREATOR exposes the static field that Parcelable lookup expects.
     */
    companion object CREATOR : Parcelable.Creator<ResultDownload> {
        override fun createFromParcel(parcel: Parcel): ResultDownload {
            // currentDownloadSize is non-null, so a parcel holding null for it throws here.
            return ResultDownload(
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<ResultDownload?> {
            return arrayOfNulls(size)
        }
    }
}
