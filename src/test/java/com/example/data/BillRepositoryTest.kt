/*
 * Checks BillRepository against the real Room database under Robolectric. It covers reading back a
 * saved bill with its readings, updating by id, deletion that also removes readings, and the live
 * bill list. tearDown drops the database singleton, so each test starts with an empty database.
 */
package com.example.data

import androidx.test.core.app.ApplicationProvider
import com.example.data.database.AppDatabase
import com.example.data.database.SavedBill
import com.example.data.database.SubMeterReading
import com.example.data.repository.BillRepository
import com.example.resetDatabase
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.produceIn
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BillRepositoryTest {
    private val repository =
        BillRepository(AppDatabase.getDatabase(ApplicationProvider.getApplicationContext()).billDao())

    /**
     * billId is left at 0; the first test checks that saving gives each reading the new bill's id.
     */
    private fun reading(name: String, current: Double) =
        SubMeterReading(billId = 0, name = name, currentReading = current, previousReading = 0.0)

    @After
    fun tearDown() = resetDatabase()

    @Test
    fun savedBillAndReadingsReadBack() = runBlocking {
        val id = repository.saveFullBill(SavedBill(title = "March", totalBillAmount = 9000.0, totalUnits = 300.0),
            listOf(reading("A", 120.0), reading("B", 180.0)))

        assertEquals(listOf("March"), repository.allBills.first().map { it.title })
        val readings = repository.getReadingsForBillSync(id)
        assertEquals(listOf("A" to 120.0, "B" to 180.0), readings.map { it.name to it.currentReading })
        assertEquals(listOf(id, id), readings.map { it.billId })
    }

    @Test
    fun savingAgainWithItsIdUpdatesTheBillAndReplacesItsReadings() = runBlocking {
        val bill = SavedBill(title = "March", totalBillAmount = 9000.0, totalUnits = 300.0)
        val id = repository.saveFullBill(bill, listOf(reading("A", 120.0), reading("B", 180.0)))

        // Saving with the existing id returns that same id and renames the bill. Only the new
        // reading is left, so the old readings are replaced, not kept alongside.
        assertEquals(id, repository.saveFullBill(bill.copy(id = id, title = "April"), listOf(reading("C", 300.0))))
        assertEquals(listOf(id to "April"), repository.allBills.first().map { it.id to it.title })
        assertEquals(listOf("C"), repository.getReadingsForBillSync(id).map { it.name })
    }

    @Test
    fun deletingABillDeletesItsReadings() = runBlocking {
        val bill = SavedBill(title = "March", totalBillAmount = 9000.0, totalUnits = 300.0)
        val id = repository.saveFullBill(bill, listOf(reading("A", 120.0)))
        // A second bill with identical fields gets its own row. This shows that the delete works
        // by id and leaves other bills and their readings alone.
        val other = repository.saveFullBill(bill, listOf(reading("B", 50.0)))

        repository.deleteBill(id)

        assertEquals(listOf(other), repository.allBills.first().map { it.id })
        // The deleted bill's readings are gone even though deleteBill only removes the saved_bills
        // row.
        assertEquals(emptyList<SubMeterReading>(), repository.getReadingsForBillSync(id))
        assertEquals(listOf("B"), repository.getReadingsForBillSync(other).map { it.name })
    }

    @Test
    fun allBillsListsNewestFirstAndEmitsAgainAfterASave() = runBlocking {
        // produceIn collects the Flow into a channel in this scope, so each receive takes the next
        // emission. The first emission is the empty list.
        val bills = repository.allBills.produceIn(this)
        assertEquals(emptyList<SavedBill>(), bills.receive())

        // Timestamps are set explicitly, so newest-first order does not depend on the clock.
        repository.saveFullBill(SavedBill(title = "Old", totalBillAmount = 1.0, totalUnits = 1.0, timestamp = 1000), emptyList())
        assertEquals(listOf("Old"), bills.receive().map { it.title })
        repository.saveFullBill(SavedBill(title = "New", totalBillAmount = 1.0, totalUnits = 1.0, timestamp = 2000), emptyList())
        assertEquals(listOf("New", "Old"), bills.receive().map { it.title })
        // Cancelling stops the collector; otherwise runBlocking would wait on it forever.
        bills.cancel()
    }
}
