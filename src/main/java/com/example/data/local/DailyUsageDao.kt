/*
 * Declares Room queries on the daily_usage table: two reads returned as Flow that emit again when
 * the table changes, two inserts that replace on conflict, and a delete of every row.
 */
package com.example.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.example.data.model.DailyUsage
import kotlinx.coroutines.flow.Flow

@Dao
interface DailyUsageDao {
    @Query("SELECT * FROM daily_usage ORDER BY dateMillis DESC")
    fun getAllUsage(): Flow<List<DailyUsage>>

    /**
     * BETWEEN includes both ends, so a row whose dateMillis equals start or end is returned.
     */
    @Query("SELECT * FROM daily_usage WHERE dateMillis BETWEEN :start AND :end")
    fun getUsageRange(start: Long, end: Long): Flow<List<DailyUsage>>

    /**
     * The table has no unique index, so a conflict can only arise on id; two rows with the same
     * dateMillis can exist side by side.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertUsage(usage: DailyUsage)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertUsageList(usages: List<DailyUsage>)

    @Query("DELETE FROM daily_usage")
    suspend fun clearAll()
}
