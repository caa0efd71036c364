/*
 * Declares the Room database, at schema version 3, that holds the internet package and daily usage
 * tables. getDatabase hands out a single shared instance per process.
 */
package com.example.data.local

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.example.data.model.DailyUsage
import com.example.data.model.InternetPackage

@Database(
    entities = [InternetPackage::class, DailyUsage::class],
    version = 3,
    exportSchema = false
)
abstract class AppDatabase : RoomDatabase() {
    abstract fun packageDao(): InternetPackageDao
    abstract fun usageDao(): DailyUsageDao

    companion object {
        @Volatile
        private var INSTANCE: AppDatabase? = null

        fun getDatabase(context: Context): AppDatabase {
            // Double-checked locking: once INSTANCE is set, the volatile read skips the lock, and
            // the second check inside the lock stops two threads from each building a database.
            return INSTANCE ?: synchronized(this) {
                INSTANCE?.let { return it }
                // Using the application context keeps an Activity from being held by the
                // singleton. With the destructive fallback, a version change that has no migration
                // drops and recreates the tables, so stored packages and usage are lost.
                val instance = Room.databaseBuilder(
                    context.applicationContext,
                    AppDatabase::class.java,
                    "internet_monitor_db"
                )
                    .fallbackToDestructiveMigration()
                    .build()
                INSTANCE = instance
                instance
            }
        }
    }
}
