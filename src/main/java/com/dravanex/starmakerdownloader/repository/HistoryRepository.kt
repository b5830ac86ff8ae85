/*
 * Gives callers a paged, observable list of stored History entries and runs each insert or delete
 * on its own AsyncTask, so database writes stay off the calling thread. The paged LiveData is
 * built once, when the repository is created, and every getAll call returns that same instance.
 */
package com.dravanex.starmakerdownloader.repository

import android.app.Application
import android.os.AsyncTask

import androidx.lifecycle.LiveData
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList

import com.dravanex.starmakerdownloader.dao.HistoryDao
import com.dravanex.starmakerdownloader.database.StarDatabase
import com.dravanex.starmakerdownloader.entity.History

class HistoryRepository(application: Application) {
    /**
     * The non-null assertion makes construction throw if getInstance returns null.
     */
    private var historyDao = StarDatabase.getInstance(application.applicationContext)!!.historyDao()
    /**
     * The DAO's data source is read in pages of 10 entries.
     */
    private var allHistory: LiveData<PagedList<History>> = LivePagedListBuilder(
        historyDao.getAll(),
        10
    ).build()

    fun getAll(): LiveData<PagedList<History>> {
        return allHistory
    }

    fun insert(history: History) {
        InsertHistoryTask(historyDao).execute(history)
    }

    fun delete(history: History) {
        DeleteHistoryTask(historyDao).execute(history)
    }

    private class InsertHistoryTask(val dao: HistoryDao) : AsyncTask<History, Void, Unit>() {

        /**
         * Only the first argument is written, because insert and delete each pass exactly one
         * History to execute.
         */
        override fun doInBackground(vararg history: History?) {
            dao.insertHistory(history[0]!!)
        }
    }

    private class DeleteHistoryTask(val dao: HistoryDao) : AsyncTask<History, Void, Unit>() {

        override fun doInBackground(vararg params: History?) {
            dao.deleteHistory(params[0]!!)
        }
    }

}
