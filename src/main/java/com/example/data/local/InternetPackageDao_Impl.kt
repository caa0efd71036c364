package com.example.data.local

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performInTransactionSuspending
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import com.example.data.model.InternetPackage

import kotlin.reflect.KClass

import kotlinx.coroutines.flow.Flow

@Suppress("UNCHECKED_CAST", "LocalVariableName")
public class InternetPackageDao_Impl(
  private val __db: RoomDatabase,
) : InternetPackageDao {
  private val __insertAdapterOfInternetPackage: EntityInsertAdapter<InternetPackage> = object :
      EntityInsertAdapter<InternetPackage>() {
    // An id of 0 is bound as NULL so the database picks the key.
    protected override fun createQuery(): String = "INSERT OR REPLACE INTO `internet_packages` (`id`,`title`,`totalBytes`,`startDate`,`durationDays`,`isActive`,`priceTomans`,`isMbUnit`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: InternetPackage) {
      bindAll(statement, entity)
    }
  }

  private val __deleteAdapterOfInternetPackage: EntityDeleteOrUpdateAdapter<InternetPackage> =
      object : EntityDeleteOrUpdateAdapter<InternetPackage>() {
    protected override fun createQuery(): String = "DELETE FROM `internet_packages` WHERE `id` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: InternetPackage) {
      statement.bindLong(1, entity.id.toLong())
    }
  }

  private val __updateAdapterOfInternetPackage: EntityDeleteOrUpdateAdapter<InternetPackage> =
      object : EntityDeleteOrUpdateAdapter<InternetPackage>() {
    protected override fun createQuery(): String = "UPDATE OR ABORT `internet_packages` SET `id` = ?,`title` = ?,`totalBytes` = ?,`startDate` = ?,`durationDays` = ?,`isActive` = ?,`priceTomans` = ?,`isMbUnit` = ? WHERE `id` = ?"

    // Positions 1 to 8 follow the SET list; position 9 is the WHERE key.
    protected override fun bind(statement: SQLiteStatement, entity: InternetPackage) {
      bindAll(statement, entity)
      statement.bindLong(9, entity.id.toLong())
    }
  }

  // Bind positions 1 to 8 follow the column order of the table.
  private fun bindAll(statement: SQLiteStatement, entity: InternetPackage) {
    statement.bindLong(1, entity.id.toLong())
    statement.bindText(2, entity.title)
    statement.bindLong(3, entity.totalBytes)
    statement.bindLong(4, entity.startDate)
    statement.bindLong(5, entity.durationDays.toLong())
    statement.bindLong(6, if (entity.isActive) 1L else 0L)
    statement.bindDouble(7, entity.priceTomans)
    statement.bindLong(8, if (entity.isMbUnit) 1L else 0L)
  }

  public override suspend fun insertPackage(pkg: InternetPackage): Unit = performSuspending(__db,
      false, true) { _connection ->
    __insertAdapterOfInternetPackage.insert(_connection, pkg)
  }

  public override suspend fun deletePackage(pkg: InternetPackage): Unit = performSuspending(__db,
      false, true) { _connection ->
    __deleteAdapterOfInternetPackage.handle(_connection, pkg)
  }

  public override suspend fun updatePackage(pkg: InternetPackage): Unit = performSuspending(__db,
      false, true) { _connection ->
    __updateAdapterOfInternetPackage.handle(_connection, pkg)
  }

  /**
   * Runs the interface's own body in one transaction, so no reader sees every package inactive.
   */
  public override suspend fun setActivePackage(pkg: InternetPackage): Unit =
      performInTransactionSuspending(__db) {
    super.setActivePackage(pkg)
  }

  public override fun getAllPackages(): Flow<List<InternetPackage>> =
      queryPackages("SELECT * FROM internet_packages ORDER BY isActive DESC, startDate DESC")

  public override fun getActivePackage(): Flow<InternetPackage?> {
    val _sql: String = "SELECT * FROM internet_packages WHERE isActive = 1 LIMIT 1"
    return createFlow(__db, false, arrayOf("internet_packages")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        readPackages(_stmt).firstOrNull()
      } finally {
        _stmt.close()
      }
    }
  }

  private fun queryPackages(_sql: String): Flow<List<InternetPackage>> =
      createFlow(__db, false, arrayOf("internet_packages")) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      readPackages(_stmt)
    } finally {
      _stmt.close()
    }
  }

  private fun readPackages(_stmt: SQLiteStatement): List<InternetPackage> {
    val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
    val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
    val _columnIndexOfTotalBytes: Int = getColumnIndexOrThrow(_stmt, "totalBytes")
    val _columnIndexOfStartDate: Int = getColumnIndexOrThrow(_stmt, "startDate")
    val _columnIndexOfDurationDays: Int = getColumnIndexOrThrow(_stmt, "durationDays")
    val _columnIndexOfIsActive: Int = getColumnIndexOrThrow(_stmt, "isActive")
    val _columnIndexOfPriceTomans: Int = getColumnIndexOrThrow(_stmt, "priceTomans")
    val _columnIndexOfIsMbUnit: Int = getColumnIndexOrThrow(_stmt, "isMbUnit")
    val _result: MutableList<InternetPackage> = mutableListOf()
    while (_stmt.step()) {
      _result.add(InternetPackage(
        _stmt.getLong(_columnIndexOfId).toInt(),
        _stmt.getText(_columnIndexOfTitle),
        _stmt.getLong(_columnIndexOfTotalBytes),
        _stmt.getLong(_columnIndexOfStartDate),
        _stmt.getLong(_columnIndexOfDurationDays).toInt(),
        _stmt.getLong(_columnIndexOfIsActive).toInt() != 0,
        _stmt.getDouble(_columnIndexOfPriceTomans),
        _stmt.getLong(_columnIndexOfIsMbUnit).toInt() != 0
      ))
    }
    return _result
  }

  public override suspend fun deactivateAllPackages(): Unit {
    val _sql: String = "UPDATE internet_packages SET isActive = 0"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
