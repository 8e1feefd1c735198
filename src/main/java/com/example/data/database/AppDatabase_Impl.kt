package com.example.data.database

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.dropFtsSyncTriggers
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.sqlite.execSQL
import androidx.sqlite.SQLiteConnection
import javax.`annotation`.processing.Generated
import kotlin.reflect.KClass

@Generated(value = ["androidx.room.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class AppDatabase_Impl : AppDatabase() {
  private val _billDao: Lazy<BillDao> = lazy {
    BillDao_Impl(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(2,
        "8754ee3f127409086a5ddc330002bb63", "83f5e7324b3ffabe7446adf526828543") {
      public override fun createAllTables(connection: SQLiteConnection) {
        connection.execSQL("CREATE TABLE IF NOT EXISTS `saved_bills` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT NOT NULL, `totalBillAmount` REAL NOT NULL, `totalUnits` REAL NOT NULL, `totalTax` REAL NOT NULL, `timestamp` INTEGER NOT NULL)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `sub_meter_readings` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `billId` INTEGER NOT NULL, `name` TEXT NOT NULL, `currentReading` REAL NOT NULL, `previousReading` REAL NOT NULL, FOREIGN KEY(`billId`) REFERENCES `saved_bills`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_sub_meter_readings_billId` ON `sub_meter_readings` (`billId`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '8754ee3f127409086a5ddc330002bb63')")
      }

      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `saved_bills`")
        connection.execSQL("DROP TABLE IF EXISTS `sub_meter_readings`")
      }

      public override fun onCreate(connection: SQLiteConnection) {
      }

      public override fun onOpen(connection: SQLiteConnection) {
        connection.execSQL("PRAGMA foreign_keys = ON")
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      public override fun onValidateSchema(connection: SQLiteConnection):
          RoomOpenDelegate.ValidationResult {
        val _columnsSavedBills: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsSavedBills.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSavedBills.put("title", TableInfo.Column("title", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSavedBills.put("totalBillAmount", TableInfo.Column("totalBillAmount", "REAL", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSavedBills.put("totalUnits", TableInfo.Column("totalUnits", "REAL", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSavedBills.put("totalTax", TableInfo.Column("totalTax", "REAL", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSavedBills.put("timestamp", TableInfo.Column("timestamp", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysSavedBills: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesSavedBills: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoSavedBills: TableInfo = TableInfo("saved_bills", _columnsSavedBills,
            _foreignKeysSavedBills, _indicesSavedBills)
        val _existingSavedBills: TableInfo = read(connection, "saved_bills")
        if (!_infoSavedBills.equals(_existingSavedBills)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |saved_bills(com.example.data.database.SavedBill).
              | Expected:
              |${_infoSavedBills}
              | Found:
              |${_existingSavedBills}
              """.trimMargin())
        }
        val _columnsSubMeterReadings: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsSubMeterReadings.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSubMeterReadings.put("billId", TableInfo.Column("billId", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSubMeterReadings.put("name", TableInfo.Column("name", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSubMeterReadings.put("currentReading", TableInfo.Column("currentReading", "REAL",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSubMeterReadings.put("previousReading", TableInfo.Column("previousReading", "REAL",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysSubMeterReadings: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        _foreignKeysSubMeterReadings.add(TableInfo.ForeignKey("saved_bills", "CASCADE", "NO ACTION",
            listOf("billId"), listOf("id")))
        val _indicesSubMeterReadings: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesSubMeterReadings.add(TableInfo.Index("index_sub_meter_readings_billId", false,
            listOf("billId"), listOf("ASC")))
        val _infoSubMeterReadings: TableInfo = TableInfo("sub_meter_readings",
            _columnsSubMeterReadings, _foreignKeysSubMeterReadings, _indicesSubMeterReadings)
        val _existingSubMeterReadings: TableInfo = read(connection, "sub_meter_readings")
        if (!_infoSubMeterReadings.equals(_existingSubMeterReadings)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |sub_meter_readings(com.example.data.database.SubMeterReading).
              | Expected:
              |${_infoSubMeterReadings}
              | Found:
              |${_existingSubMeterReadings}
              """.trimMargin())
        }
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, MutableSet<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "saved_bills",
        "sub_meter_readings")
  }

  public override fun clearAllTables() {
    super.performClear(true, "saved_bills", "sub_meter_readings")
  }

  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(BillDao::class, BillDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  public override
      fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>):
      List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  public override fun billDao(): BillDao = _billDao.value
}
