/*
 * Stores per-day byte counts for mobile, wifi and hotspot traffic in the daily_usage table of a
 * Room database and reads them back. The two inserts and clearAll each run inside a suspending
 * write transaction on the shared database handle. The two reads return Flows that re-run their
 * query whenever daily_usage changes, and they map each row to a DailyUsage the same way.
 */
package com.example.data.local

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import com.example.data.model.DailyUsage

import kotlin.reflect.KClass

import kotlinx.coroutines.flow.Flow

@Suppress("UNCHECKED_CAST", "LocalVariableName")
public class DailyUsageDao_Impl(
  private val __db: RoomDatabase,
) : DailyUsageDao {
  /**
   * Both insert methods share this adapter because its statement text is fixed, so one instance
   * serves single rows and lists alike.
   */
  private val __insertAdapterOfDailyUsage: EntityInsertAdapter<DailyUsage> = object :
      EntityInsertAdapter<DailyUsage>() {
    // An id of 0 is bound as NULL through nullif, so an unsaved entity lets the table assign its
    // key, while an existing nonzero id has its row replaced instead of raising a conflict.
    protected override fun createQuery(): String = "INSERT OR REPLACE INTO `daily_usage` (`id`,`dateMillis`,`mobileBytes`,`wifiBytes`,`hotspotBytes`) VALUES (nullif(?, 0),?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: DailyUsage) {
      statement.bindLong(1, entity.id.toLong())
      statement.bindLong(2, entity.dateMillis)
      statement.bindLong(3, entity.mobileBytes)
      statement.bindLong(4, entity.wifiBytes)
      statement.bindLong(5, entity.hotspotBytes)
    }
  }

  /**
   * The false, true flags ask for a writable connection inside a transaction, and the call
   * suspends until the insert finishes.
   */
  public override suspend fun insertUsage(usage: DailyUsage): Unit = performSuspending(__db, false,
      true) { _connection ->
    __insertAdapterOfDailyUsage.insert(_connection, usage)
  }

  /**
   * The whole list is written in one transaction, so an exception partway through rolls back every
   * row of the batch.
   */
  public override suspend fun insertUsageList(usages: List<DailyUsage>): Unit = performSuspending(__db,
      false, true) { _connection ->
    __insertAdapterOfDailyUsage.insert(_connection, usages)
  }

  public override fun getAllUsage(): Flow<List<DailyUsage>> {
    val _sql: String = "SELECT * FROM daily_usage ORDER BY dateMillis DESC"
    // Listing daily_usage as the observed table makes the Flow emit a fresh list after any insert
    // or clearAll, and an empty table yields an empty list rather than null.
    return createFlow(__db, false, arrayOf("daily_usage")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Indices are looked up by name once per query run, so a missing column fails before any
        // row is read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfDateMillis: Int = getColumnIndexOrThrow(_stmt, "dateMillis")
        val _columnIndexOfMobileBytes: Int = getColumnIndexOrThrow(_stmt, "mobileBytes")
        val _columnIndexOfWifiBytes: Int = getColumnIndexOrThrow(_stmt, "wifiBytes")
        val _columnIndexOfHotspotBytes: Int = getColumnIndexOrThrow(_stmt, "hotspotBytes")
        val _result: MutableList<DailyUsage> = mutableListOf()
        while (_stmt.step()) {
          val _item: DailyUsage
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpDateMillis: Long
          _tmpDateMillis = _stmt.getLong(_columnIndexOfDateMillis)
          val _tmpMobileBytes: Long
          _tmpMobileBytes = _stmt.getLong(_columnIndexOfMobileBytes)
          val _tmpWifiBytes: Long
          _tmpWifiBytes = _stmt.getLong(_columnIndexOfWifiBytes)
          val _tmpHotspotBytes: Long
          _tmpHotspotBytes = _stmt.getLong(_columnIndexOfHotspotBytes)
          _item = DailyUsage(_tmpId,_tmpDateMillis,_tmpMobileBytes,_tmpWifiBytes,_tmpHotspotBytes)
          _result.add(_item)
        }
        _result
      } finally {
        // Closing in finally releases the statement even when a column lookup or a row read
        // throws.
        _stmt.close()
      }
    }
  }

  public override fun getUsageRange(start: Long, end: Long): Flow<List<DailyUsage>> {
    // Both bounds are inclusive and rows come oldest first, unlike getAllUsage. For example, start
    // 1000 and end 2000 returns rows dated 1000 through 2000, and a start greater than end returns
    // nothing.
    val _sql: String = "SELECT * FROM daily_usage WHERE dateMillis >= ? AND dateMillis <= ? ORDER BY dateMillis ASC"
    return createFlow(__db, false, arrayOf("daily_usage")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        _stmt.bindLong(_argIndex, start)
        _argIndex = 2
        _stmt.bindLong(_argIndex, end)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfDateMillis: Int = getColumnIndexOrThrow(_stmt, "dateMillis")
        val _columnIndexOfMobileBytes: Int = getColumnIndexOrThrow(_stmt, "mobileBytes")
        val _columnIndexOfWifiBytes: Int = getColumnIndexOrThrow(_stmt, "wifiBytes")
        val _columnIndexOfHotspotBytes: Int = getColumnIndexOrThrow(_stmt, "hotspotBytes")
        val _result: MutableList<DailyUsage> = mutableListOf()
        while (_stmt.step()) {
          val _item: DailyUsage
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpDateMillis: Long
          _tmpDateMillis = _stmt.getLong(_columnIndexOfDateMillis)
          val _tmpMobileBytes: Long
          _tmpMobileBytes = _stmt.getLong(_columnIndexOfMobileBytes)
          val _tmpWifiBytes: Long
          _tmpWifiBytes = _stmt.getLong(_columnIndexOfWifiBytes)
          val _tmpHotspotBytes: Long
          _tmpHotspotBytes = _stmt.getLong(_columnIndexOfHotspotBytes)
          _item = DailyUsage(_tmpId,_tmpDateMillis,_tmpMobileBytes,_tmpWifiBytes,_tmpHotspotBytes)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun clearAll(): Unit {
    val _sql: String = "DELETE FROM daily_usage"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // One step runs the delete, and since it returns no rows the result is not checked.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * The list is empty because every column binds as a plain long with no type converter.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
