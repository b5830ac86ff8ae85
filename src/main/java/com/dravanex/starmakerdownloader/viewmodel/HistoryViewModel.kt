/*
 * Passes History inserts and deletes to HistoryRepository and exposes its paged list of all rows.
 */
package com.dravanex.starmakerdownloader.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.paging.PagedList
import com.dravanex.starmakerdownloader.entity.History
import com.dravanex.starmakerdownloader.repository.HistoryRepository

class HistoryViewModel(application: Application) : AndroidViewModel(application) {
    private val repository = HistoryRepository(application)

    /**
     * Fetched once when the view model is made, so every observer, including a view recreated on
     * rotation, shares the same LiveData.
     */
    val allPaging: LiveData<PagedList<History>> = repository.getAll()

    fun insert(history: History) = repository.insert(history)

    fun delete(history: History) = repository.delete(history)
}
