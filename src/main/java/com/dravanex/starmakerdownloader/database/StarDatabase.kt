package com.dravanex.starmakerdownloader.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.dravanex.starmakerdownloader.dao.HistoryDao
import com.dravanex.starmakerdownloader.entity.History

@Database(entities = [History::class], version = 1)
abstract class StarDatabase : RoomDatabase() {
    abstract fun historyDao() : HistoryDao

    companion object {
        @Volatile
        private var instance: StarDatabase? = null

        /**
         * The result is never null once this returns, despite the nullable type.
         */
        fun getInstance(context: Context): StarDatabase? {
            if (instance == null) {
                // The null check is repeated inside the lock, so two threads that both see null
                // still build only one database.
                synchronized(StarDatabase::class) {
                    // The application context is used so the database does not hold on to an
                    // activity.
                    if (instance == null) instance = Room.databaseBuilder(context.applicationContext,
                        StarDatabase::class.java, "star_database")
                        .build()
                }
            }
            return instance
        }
    }

}
