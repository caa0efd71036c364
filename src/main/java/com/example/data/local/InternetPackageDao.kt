/*
 * Room DAO for stored internet packages. setActivePackage clears every isActive flag before saving
 * the chosen package as active, so afterwards that package is the only active one.
 */
package com.example.data.local

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update

import com.example.data.model.InternetPackage

import kotlinx.coroutines.flow.Flow

@Dao
interface InternetPackageDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertPackage(pkg: InternetPackage)

    @Delete
    suspend fun deletePackage(pkg: InternetPackage)

    @Update
    suspend fun updatePackage(pkg: InternetPackage)

    /**
     * Active packages sort first, then the newest startDate.
     */
    @Query("SELECT * FROM internet_packages ORDER BY isActive DESC, startDate DESC")
    fun getAllPackages(): Flow<List<InternetPackage>>

    /**
     * Emits null while no row is active.
     */
    @Query("SELECT * FROM internet_packages WHERE isActive = 1 LIMIT 1")
    fun getActivePackage(): Flow<InternetPackage?>

    @Query("UPDATE internet_packages SET isActive = 0")
    suspend fun deactivateAllPackages()

    /**
     * The transaction keeps the deactivate and the insert together, so observers never see the
     * flags cleared without the new active row.
     */
    @Transaction
    suspend fun setActivePackage(pkg: InternetPackage) {
        deactivateAllPackages()
        insertPackage(pkg.copy(isActive = true))
    }
}
