/*
 * Implements AppDatabase for Room with the concrete wiring behind the abstract declaration: lazily
 * built DAOs, an open delegate, and an invalidation tracker. When a connection opens, the delegate
 * creates both tables on a fresh file and checks each existing table against the expected column
 * layout. It also initialises the tracker, which watches both tables so queries that return Flow
 * can run again after writes. Clearing and converter lookups name the same two tables and DAOs, so
 * any table added to the schema has to appear in each of these places.
 */
package com.example.data.local

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.dropFtsSyncTriggers
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.sqlite.execSQL
import androidx.sqlite.SQLiteConnection
import kotlin.reflect.KClass

@Suppress(names = arrayOf("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST"))
public class AppDatabase_Impl : AppDatabase() {
  /**
   * Each DAO is built once, on the first call to packageDao() or usageDao(), and that same object
   * is returned afterwards.
   */
  private val _internetPackageDao: Lazy<InternetPackageDao> = lazy {
    InternetPackageDao_Impl(this)
  }

  private val _dailyUsageDao: Lazy<DailyUsageDao> = lazy {
    DailyUsageDao_Impl(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // The version passed here must equal the @Database version. The first hash string is the same
    // value written into room_master_table below, which lets Room match a stored file to this
    // schema.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(3,
        "91a6dbdea74acddc9abb51319845ea17", "6699ca09fc09cff6f58f071dc97c2fe5") {
      public override fun createAllTables(connection: SQLiteConnection) {
        // These column definitions must stay identical to the expected TableInfo built in
        // onValidateSchema; changing one without the other makes validation fail when the database
        // opens.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `internet_packages` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT NOT NULL, `totalBytes` INTEGER NOT NULL, `startDate` INTEGER NOT NULL, `durationDays` INTEGER NOT NULL, `isActive` INTEGER NOT NULL, `priceTomans` REAL NOT NULL, `isMbUnit` INTEGER NOT NULL)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `daily_usage` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `dateMillis` INTEGER NOT NULL, `mobileBytes` INTEGER NOT NULL, `wifiBytes` INTEGER NOT NULL, `hotspotBytes` INTEGER NOT NULL)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // INSERT OR REPLACE on fixed id 42 keeps room_master_table to one row, which holds the
        // current schema hash.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '91a6dbdea74acddc9abb51319845ea17')")
      }

      // Only the two entity tables are dropped; room_master_table stays, and createAllTables
      // overwrites its row.
      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `internet_packages`")
        connection.execSQL("DROP TABLE IF EXISTS `daily_usage`")
      }

      public override fun onCreate(connection: SQLiteConnection): Unit {
      }

      public override fun onOpen(connection: SQLiteConnection) {
        // The tracker must be initialised on every open, or Flow queries would stop reacting to
        // inserts and deletes.
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection): Unit {
        // Removes any full-text sync triggers before a migration changes tables.
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection): Unit {
      }

      // Builds the expected TableInfo for each table and compares it with what read() finds in the
      // file. The first mismatch returns a failure whose message contains both the expected and
      // the found descriptions.
      public override fun onValidateSchema(connection: SQLiteConnection): ValidationResult {
        val _columnsInternetPackages: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // The fourth argument is the primary-key position: 1 for id and 0 for every other column.
        // Every column is marked NOT NULL.
        _columnsInternetPackages.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, 1))
        _columnsInternetPackages.put("title", TableInfo.Column("title", "TEXT", true, 0, null, 1))
        _columnsInternetPackages.put("totalBytes", TableInfo.Column("totalBytes", "INTEGER", true,
            0, null, 1))
        _columnsInternetPackages.put("startDate", TableInfo.Column("startDate", "INTEGER", true, 0,
            null, 1))
        _columnsInternetPackages.put("durationDays", TableInfo.Column("durationDays", "INTEGER",
            true, 0, null, 1))
        _columnsInternetPackages.put("isActive", TableInfo.Column("isActive", "INTEGER", true, 0,
            null, 1))
        _columnsInternetPackages.put("priceTomans", TableInfo.Column("priceTomans", "REAL", true, 0,
            null, 1))
        _columnsInternetPackages.put("isMbUnit", TableInfo.Column("isMbUnit", "INTEGER", true, 0,
            null, 1))
        // Empty sets mean no foreign keys or indices are expected, so adding an index to the
        // entity also needs an entry here.
        val _foreignKeysInternetPackages: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesInternetPackages: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoInternetPackages: TableInfo = TableInfo("internet_packages",
            _columnsInternetPackages, _foreignKeysInternetPackages, _indicesInternetPackages)
        val _existingInternetPackages: TableInfo = read(connection, "internet_packages")
        // Equality covers the table's columns, foreign keys and indices, so any difference in
        // type, nullability or key position counts as a mismatch.
        if (!_infoInternetPackages.equals(_existingInternetPackages)) {
          return ValidationResult(false, """
              |internet_packages(com.example.data.model.InternetPackage).
              | Expected:
              |""".trimMargin() + _infoInternetPackages + """
              |
              | Found:
              |""".trimMargin() + _existingInternetPackages)
        }
        val _columnsDailyUsage: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsDailyUsage.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, 1))
        _columnsDailyUsage.put("dateMillis", TableInfo.Column("dateMillis", "INTEGER", true, 0, null,
            1))
        _columnsDailyUsage.put("mobileBytes", TableInfo.Column("mobileBytes", "INTEGER", true, 0,
            null, 1))
        _columnsDailyUsage.put("wifiBytes", TableInfo.Column("wifiBytes", "INTEGER", true, 0, null,
            1))
        _columnsDailyUsage.put("hotspotBytes", TableInfo.Column("hotspotBytes", "INTEGER", true, 0,
            null, 1))
        val _foreignKeysDailyUsage: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesDailyUsage: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoDailyUsage: TableInfo = TableInfo("daily_usage", _columnsDailyUsage,
            _foreignKeysDailyUsage, _indicesDailyUsage)
        val _existingDailyUsage: TableInfo = read(connection, "daily_usage")
        if (!_infoDailyUsage.equals(_existingDailyUsage)) {
          return ValidationResult(false, """
              |daily_usage(com.example.data.model.DailyUsage).
              | Expected:
              |""".trimMargin() + _infoDailyUsage + """
              |
              | Found:
              |""".trimMargin() + _existingDailyUsage)
        }
        // Both tables matched their expected layout, so opening can go ahead.
        return ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    // There are no shadow or view tables; only direct writes to these two tables mark observers as
    // stale.
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "internet_packages",
        "daily_usage")
  }

  public override fun clearAllTables() {
    // The false argument tells performClear that no foreign keys need handling while it deletes
    // the rows of both tables.
    super.performClear(false, "internet_packages", "daily_usage")
  }

  /**
   * Maps each DAO interface to the type converters its implementation reports as required.
   */
  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(InternetPackageDao::class, InternetPackageDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(DailyUsageDao::class, DailyUsageDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  /**
   * No auto-migration specs are declared, so this set stays empty.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  public override
      fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>):
      List<Migration> {
    // No automatic migrations exist, so a version change relies on the destructive fallback set in
    // getDatabase.
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  public override fun packageDao(): InternetPackageDao = _internetPackageDao.value

  public override fun usageDao(): DailyUsageDao = _dailyUsageDao.value
}
