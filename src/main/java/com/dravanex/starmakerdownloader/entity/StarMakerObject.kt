/*
 * Top-level Gson model for a fetched item, nesting song, user and recording objects plus the
 * is_video flag.
 */
package com.dravanex.starmakerdownloader.entity

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class StarMakerObject(
    @SerializedName("song")
    var song: Song? = null,
    @SerializedName("user")
    var user: User? = null,
    @SerializedName("recording")
    var recording: Recording? = null,
    @SerializedName("is_video")
    var isVideo: Boolean
) : Serializable {

    companion object {
        const val VIDEO = 1
        const val SOUND = 2
        const val IMAGE = 3
    }

    /**
     * Declared outside the constructor, so id plays no part in equals, hashCode or copy.
     */
    var id: Int = 0
}
