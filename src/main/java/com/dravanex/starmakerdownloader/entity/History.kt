package com.dravanex.starmakerdownloader.entity

import java.io.Serializable

data class History(
    var title: String,
    var type: Int,
    var web_url: String,
    var cover_image: String,
    var description: String,
    var download_time: Long,
    var path: String
) : Serializable {
    /**
     * id is declared in the body, so data-class equals, hashCode and copy ignore it and a copy
     * resets it to 0.
     */
    var id: Int = 0
}
