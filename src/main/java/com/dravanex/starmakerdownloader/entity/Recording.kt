/*
 * Gson fills these nullable strings from the recording part of a JSON reply, binding each field to
 * its key via @SerializedName; any key missing from the JSON leaves that field null.
 */
package com.dravanex.starmakerdownloader.entity

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Recording(
    @SerializedName("media_type")
    var media_type: String? = null,
    @SerializedName("media_url")
    var media_url: String? = null,
    @SerializedName("cover_image")
    var cover_image: String? = null,
    @SerializedName("small_cover_image")
    var small_cover_image: String? = null,
    @SerializedName("recordings_desc")
    var recording_desc: String? = null,
    @SerializedName("web_url")
    var web_url: String? = null,
    @SerializedName("share_mp4")
    var share_mp4: String? = null,
    @SerializedName("mp4_media_url")
    var mp4_media_url: String? = null,
    @SerializedName("audio_url")
    var audio_url: String? = null
) : Serializable
