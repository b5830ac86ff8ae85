/*
 * Gson model holding a user's name, with the JSON profile_image key mapped to profileImage.
 */
package com.dravanex.starmakerdownloader.entity

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class User(
    @SerializedName("name")
    var name: String,
    @SerializedName("profile_image")
    var profileImage: String
) :  Serializable
