/*
 * Room entity for one row of the history table describing a saved download; Room assigns the id
 * when the row is inserted.
 */
package com.dravanex.starmakerdownloader.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.io.Serializable

@Entity(tableName = "history")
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
     * Left at 0, so Room generates a fresh key on insert.
     */
    @PrimaryKey(autoGenerate = true)
    var id: Int = 0
}
