/*
 * Room queries over saved bills and their meter readings: the Flow methods re-emit when the tables
 * change, the suspend methods run single reads or writes, and saveFullBill combines them in one
 * transaction so a bill and its readings are stored together.
 */
package com.example.data.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface BillDao {
    @Query("SELECT * FROM saved_bills ORDER BY timestamp DESC")
    fun getAllBills(): Flow<List<SavedBill>>

    @Query("SELECT * FROM sub_meter_readings WHERE billId = :billId")
    fun getReadingsForBill(billId: Long): Flow<List<SubMeterReading>>

    @Query("SELECT * FROM sub_meter_readings WHERE billId = :billId")
    suspend fun getReadingsForBillSync(billId: Long): List<SubMeterReading>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertBill(bill: SavedBill): Long

    @Update
    suspend fun updateBill(bill: SavedBill)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertSubMeterReadings(readings: List<SubMeterReading>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertSubMeterReading(reading: SubMeterReading)

    @Query("DELETE FROM sub_meter_readings WHERE billId = :billId")
    suspend fun deleteReadingsForBill(billId: Long)

    @Query("DELETE FROM saved_bills WHERE id = :billId")
    suspend fun deleteBill(billId: Long)

    @Transaction
    suspend fun saveFullBill(bill: SavedBill, readings: List<SubMeterReading>): Long {
        // An id of 0 marks a new bill, and insertBill returns the generated row id; otherwise the
        // existing row is updated and its id reused.
        val billId = if (bill.id == 0L) {
            insertBill(bill)
        } else {
            updateBill(bill)
            bill.id
        }
        
        // Delete old readings for this bill (if updating)
        deleteReadingsForBill(billId)
        
        // Insert new readings with the correct bill ID
        val updatedReadings = readings.map { it.copy(id = 0, billId = billId) }
        // Each reading has its id reset to 0, so it gets a new generated row rather than replacing
        // an older one.
        insertSubMeterReadings(updatedReadings)
        
        return billId
    }
}
