/*
 * Tests BillSplitterViewModel directly, without the screen, over a real Room database. It covers
 * number filtering, meter auto-balancing, meter naming, and link export and import. Meters are
 * addressed by the tempId read from the current list, because the update functions take tempIds,
 * not positions.
 */
package com.example.ui

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.example.data.database.AppDatabase
import com.example.data.repository.BillRepository
import com.example.resetDatabase
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BillSplitterViewModelTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    private val viewModel = BillSplitterViewModel(app, BillRepository(AppDatabase.getDatabase(app).billDao()))

    private fun units() = viewModel.subMeters.value.map { it.currentReadingStr }
    private fun meter(index: Int) = viewModel.subMeters.value[index].tempId

    @After
    fun tearDown() = resetDatabase()

    @Test
    fun numberFieldsTakeNumbersEmptyAndADotOnly() {
        for ((update, read) in listOf(
            viewModel::updateBillAmount to viewModel.totalBillAmountStr,
            viewModel::updateUnits to viewModel.totalUnitsStr,
            viewModel::updateTaxAmount to viewModel.totalTaxStr
        )) {
            update("12.5")
            update("12a")
            assertEquals("12.5", read.value)
            update(".")
            assertEquals(".", read.value)
            update("")
            assertEquals("", read.value)
        }
        // Meter units refuse letters the same way.
        viewModel.updateSubMeterConsumedUnits(meter(0), "7")
        viewModel.updateSubMeterConsumedUnits(meter(0), "x")
        assertEquals("7", viewModel.subMeters.value[0].currentReadingStr)
    }

    @Test
    fun anEditedMeterFillsTheNextAndClearsLaterOnesClampedAtZero() {
        viewModel.addSubMeter()
        viewModel.addSubMeter()
        viewModel.updateUnits("300")
        viewModel.updateSubMeterConsumedUnits(meter(0), "120")
        assertEquals(listOf("120", "180", "", ""), units())
        viewModel.updateSubMeterConsumedUnits(meter(1), "100")
        assertEquals(listOf("120", "100", "80", ""), units())
        viewModel.updateSubMeterConsumedUnits(meter(0), "400")
        assertEquals(listOf("400", "", "", ""), units())
        viewModel.updateSubMeterConsumedUnits(meter(0), "99.5")
        assertEquals(listOf("99.5", "200.5", "", ""), units())
    }

    @Test
    fun withoutAnEditedMeterTheLastTakesWhatRemains() {
        viewModel.updateUnits("250")
        assertEquals(listOf("", "250"), units())
        viewModel.updateSubMeterConsumedUnits(meter(0), "100")
        viewModel.addSubMeter()
        assertEquals(listOf("100", "150", ""), units())
        viewModel.updateSubMeterConsumedUnits(meter(1), "90")
        viewModel.removeSubMeter(meter(1))
        assertEquals(listOf("100", "150"), units())
        viewModel.updateUnits("50")
        assertEquals(listOf("100", ""), units())
    }

    @Test
    fun meterNamesRunFromAToZThenByNumber() {
        repeat(25) { viewModel.addSubMeter() }
        assertEquals("House Z", viewModel.subMeters.value[25].name)
        viewModel.addSubMeter()
        assertEquals("House 27", viewModel.subMeters.value[26].name)
    }

    @Test
    fun aLinkWithSeparatorsAndPercentInNamesRoundTrips() {
        viewModel.updateBillTitle("50% share, March")
        viewModel.updateBillAmount("9000")
        viewModel.updateUnits("300")
        viewModel.updateSubMeterName(meter(0), "Flat 1, upstairs")
        viewModel.updateSubMeterName(meter(1), "Shop; ground")
        viewModel.updateSubMeterConsumedUnits(meter(0), "120")
        val link = viewModel.generateSerializationUrl()
        // Resetting first shows that the imported values come from the link, not from the form
        // left over.
        viewModel.resetToDefaultBill()

        assertTrue(viewModel.importStateFromString(link))
        assertEquals("50% share, March", viewModel.billTitle.value)
        assertEquals("9000", viewModel.totalBillAmountStr.value)
        assertEquals(listOf("Flat 1, upstairs" to "120", "Shop; ground" to "180"),
            viewModel.subMeters.value.map { it.name to it.currentReadingStr })
    }

    @Test
    fun importUsesTheCurrentReadingWhenNotAboveThePreviousAndKeepsMetersWhenNoneParse() {
        // Meter A's current 120 is not above its previous 200, so 120 is taken as its units. Meter
        // B gives 500 − 100 = 400.
        assertTrue(viewModel.importStateFromString("https://app.example/load?units=300&meters=A,120,200;B,500,100"))
        assertEquals(listOf("120", "400"), units())
        // A link whose meters fail to parse still succeeds and applies the title, but keeps meters
        // A and B.
        assertTrue(viewModel.importStateFromString("https://app.example/load?title=T&meters=broken"))
        assertEquals(listOf("A", "B"), viewModel.subMeters.value.map { it.name })
        // Plain text is refused and changes nothing, so the title stays T.
        assertFalse(viewModel.importStateFromString("just some text"))
        assertEquals("T", viewModel.billTitle.value)
    }
}
