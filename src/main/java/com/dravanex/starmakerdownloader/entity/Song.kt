/*
 * Song details read from JSON by Gson, with the cover_image key mapped onto the coverImage
 * property.
 */
package com.dravanex.starmakerdownloader.entity

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Song(
    @SerializedName("artist")
    var artist: String? = null,
    @SerializedName("title")
    var title: String? = null,
    @SerializedName("cover_image")
    var coverImage: String
) :  Serializable
