/*
 * Wraps BillDao with the four calls the UI layer needs: a live bill list, a full save, a reading
 * lookup and a delete.
 */
package com.example.data.repository

import com.example.data.database.BillDao
import com.example.data.database.SavedBill
import com.example.data.database.SubMeterReading
import kotlinx.coroutines.flow.Flow

class BillRepository(private val billDao: BillDao) {
    /**
     * The query re-runs whenever saved_bills changes and lists the newest timestamp first.
     */
    val allBills: Flow<List<SavedBill>> = billDao.getAllBills()

    suspend fun saveFullBill(bill: SavedBill, readings: List<SubMeterReading>): Long =
        billDao.saveFullBill(bill, readings)

    suspend fun getReadingsForBillSync(billId: Long): List<SubMeterReading> =
        billDao.getReadingsForBillSync(billId)

    suspend fun deleteBill(billId: Long) = billDao.deleteBill(billId)
}
