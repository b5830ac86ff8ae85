/*
 * Room access to stored History rows: a paged source over every row, a LiveData list filtered by
 * type, and single-row insert and delete.
 */
package com.dravanex.starmakerdownloader.dao

import androidx.lifecycle.LiveData
import androidx.paging.DataSource
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.dravanex.starmakerdownloader.entity.History

@Dao
interface HistoryDao {
    @Query("SELECT * FROM history")
    fun getAll(): DataSource.Factory<Int,History>

    @Query("SELECT * FROM history WHERE type = :type")
    fun getAllByType(type : Int) : LiveData<List<History>>

    /**
     * A row whose primary key already exists is overwritten rather than rejected.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertHistory(history: History)

    @Delete
    fun deleteHistory(history: History)
}
