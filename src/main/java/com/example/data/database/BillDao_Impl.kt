package com.example.data.database

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performInTransactionSuspending
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import javax.`annotation`.processing.Generated
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Generated(value = ["androidx.room.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class BillDao_Impl(
  private val __db: RoomDatabase,
) : BillDao {
  private val __insertAdapterOfSavedBill: EntityInsertAdapter<SavedBill> = object :
      EntityInsertAdapter<SavedBill>() {
    protected override fun createQuery(): String =
        "INSERT OR REPLACE INTO `saved_bills` (`id`,`title`,`totalBillAmount`,`totalUnits`,`totalTax`,`timestamp`) VALUES (nullif(?, 0),?,?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: SavedBill) {
      __bindSavedBill(statement, entity)
    }
  }

  private val __insertAdapterOfSubMeterReading: EntityInsertAdapter<SubMeterReading> = object :
      EntityInsertAdapter<SubMeterReading>() {
    protected override fun createQuery(): String =
        "INSERT OR REPLACE INTO `sub_meter_readings` (`id`,`billId`,`name`,`currentReading`,`previousReading`) VALUES (nullif(?, 0),?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: SubMeterReading) {
      statement.bindLong(1, entity.id)
      statement.bindLong(2, entity.billId)
      statement.bindText(3, entity.name)
      statement.bindDouble(4, entity.currentReading)
      statement.bindDouble(5, entity.previousReading)
    }
  }

  private val __updateAdapterOfSavedBill: EntityDeleteOrUpdateAdapter<SavedBill> = object :
      EntityDeleteOrUpdateAdapter<SavedBill>() {
    protected override fun createQuery(): String =
        "UPDATE OR ABORT `saved_bills` SET `id` = ?,`title` = ?,`totalBillAmount` = ?,`totalUnits` = ?,`totalTax` = ?,`timestamp` = ? WHERE `id` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: SavedBill) {
      __bindSavedBill(statement, entity)
      statement.bindLong(7, entity.id)
    }
  }

  private fun __bindSavedBill(statement: SQLiteStatement, entity: SavedBill) {
    statement.bindLong(1, entity.id)
    statement.bindText(2, entity.title)
    statement.bindDouble(3, entity.totalBillAmount)
    statement.bindDouble(4, entity.totalUnits)
    statement.bindDouble(5, entity.totalTax)
    statement.bindLong(6, entity.timestamp)
  }

  public override fun getAllBills(): Flow<List<SavedBill>> {
    val _sql: String = "SELECT * FROM saved_bills ORDER BY timestamp DESC"
    return createFlow(__db, false, arrayOf("saved_bills")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfTotalBillAmount: Int = getColumnIndexOrThrow(_stmt, "totalBillAmount")
        val _columnIndexOfTotalUnits: Int = getColumnIndexOrThrow(_stmt, "totalUnits")
        val _columnIndexOfTotalTax: Int = getColumnIndexOrThrow(_stmt, "totalTax")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _result: MutableList<SavedBill> = mutableListOf()
        while (_stmt.step()) {
          _result.add(SavedBill(_stmt.getLong(_columnIndexOfId), _stmt.getText(_columnIndexOfTitle),
              _stmt.getDouble(_columnIndexOfTotalBillAmount), _stmt.getDouble(_columnIndexOfTotalUnits),
              _stmt.getDouble(_columnIndexOfTotalTax), _stmt.getLong(_columnIndexOfTimestamp)))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun getReadingsForBill(billId: Long): Flow<List<SubMeterReading>> =
      createFlow(__db, false, arrayOf("sub_meter_readings")) { _connection ->
    __readingsForBill(_connection, billId)
  }

  public override suspend fun getReadingsForBillSync(billId: Long): List<SubMeterReading> =
      performSuspending(__db, true, false) { _connection ->
    __readingsForBill(_connection, billId)
  }

  private fun __readingsForBill(_connection: SQLiteConnection, billId: Long):
      List<SubMeterReading> {
    val _sql: String = "SELECT * FROM sub_meter_readings WHERE billId = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      _stmt.bindLong(1, billId)
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
      val _columnIndexOfBillId: Int = getColumnIndexOrThrow(_stmt, "billId")
      val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
      val _columnIndexOfCurrentReading: Int = getColumnIndexOrThrow(_stmt, "currentReading")
      val _columnIndexOfPreviousReading: Int = getColumnIndexOrThrow(_stmt, "previousReading")
      val _result: MutableList<SubMeterReading> = mutableListOf()
      while (_stmt.step()) {
        _result.add(SubMeterReading(_stmt.getLong(_columnIndexOfId),
            _stmt.getLong(_columnIndexOfBillId), _stmt.getText(_columnIndexOfName),
            _stmt.getDouble(_columnIndexOfCurrentReading),
            _stmt.getDouble(_columnIndexOfPreviousReading)))
      }
      return _result
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun insertBill(bill: SavedBill): Long = performSuspending(__db, false,
      true) { _connection ->
    __insertAdapterOfSavedBill.insertAndReturnId(_connection, bill)
  }

  public override suspend fun updateBill(bill: SavedBill): Unit = performSuspending(__db, false,
      true) { _connection ->
    __updateAdapterOfSavedBill.handle(_connection, bill)
  }

  public override suspend fun insertSubMeterReadings(readings: List<SubMeterReading>): Unit =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfSubMeterReading.insert(_connection, readings)
  }

  public override suspend fun insertSubMeterReading(reading: SubMeterReading): Unit =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfSubMeterReading.insert(_connection, reading)
  }

  public override suspend fun deleteReadingsForBill(billId: Long): Unit =
      __deleteWhereBillId("DELETE FROM sub_meter_readings WHERE billId = ?", billId)

  public override suspend fun deleteBill(billId: Long): Unit =
      __deleteWhereBillId("DELETE FROM saved_bills WHERE id = ?", billId)

  private suspend fun __deleteWhereBillId(_sql: String, billId: Long): Unit =
      performSuspending(__db, false, true) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      _stmt.bindLong(1, billId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun saveFullBill(bill: SavedBill, readings: List<SubMeterReading>): Long =
      performInTransactionSuspending(__db) {
    super@BillDao_Impl.saveFullBill(bill, readings)
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
