/*
 * Drives the real activity under Robolectric through its Compose nodes and checks each user-facing
 * job against ViewModel state and Room. Helpers find nodes by tag or text and scroll to them
 * first, because the form is one long scrolling column. Saves go through the real database, so
 * tests poll the bills Flow. Toasts and shared intents are read from Robolectric shadows.
 */
package com.example

import android.content.Intent
import androidx.compose.ui.test.assertTextContains
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import com.example.ui.BillSplitterViewModel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * One test a job of the app, through MainActivity as the launcher starts it.
 */
@RunWith(RobolectricTestRunner::class)
class JobsTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * ViewModelProvider on the activity returns the instance MainActivity already created, so
     * assertions see the same state the screen draws.
     */
    private val viewModel get() = ViewModelProvider(rule.activity)[BillSplitterViewModel::class.java]

    /**
     * performTextReplacement swaps the whole text at once, so each call hands the ViewModel one
     * complete new value.
     */
    private fun type(tag: String, text: String) = rule.onNodeWithTag(tag).performScrollTo().performTextReplacement(text)
    /**
     * Requiring a click action skips plain Text nodes that show the same words.
     */
    private fun click(text: String) = rule.onNode(hasText(text) and hasClickAction()).performScrollTo().performClick()
    private fun clickTag(tag: String) = rule.onNodeWithTag(tag).performScrollTo().performClick()
    private fun field(tag: String) = rule.onNodeWithTag(tag).performScrollTo()
    private fun meterUnits() = viewModel.subMeters.value.map { it.currentReadingStr }
    /**
     * Saves finish asynchronously, so reads of savedBills poll until the condition holds or 5000
     * ms pass.
     */
    private fun waitFor(condition: () -> Boolean) = rule.waitUntil(5000, condition)
    /**
     * runOnIdle lets pending recomposition run the LaunchedEffect that posts the toast before the
     * latest one is read.
     */
    private fun lastToast(): String? = rule.runOnIdle { ShadowToast.getTextOfLatestToast() }

    /**
     * nextStartedActivity removes the intent it returns, so each share can be read only once. The
     * intent must be a chooser wrapping ACTION_SEND.
     */
    private fun sharedText(): String {
        val chooser = shadowOf(rule.activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        return send.getStringExtra(Intent.EXTRA_TEXT)!!
    }

    /**
     * Fills the three fields a save needs, then waits until the list holds this title. The
     * returned id lets later steps build that row's load and delete tags.
     */
    private fun saveBill(title: String, amount: String = "9000", units: String = "300"): Long {
        type("title", title)
        type("amount", amount)
        type("units", units)
        click("Save")
        waitFor { viewModel.savedBills.value.any { it.title == title } }
        return viewModel.savedBills.value.first { it.title == title }.id
    }

    /**
     * Closing and dropping the database singleton keeps one test's bills from showing up in the
     * next.
     */
    @After
    fun tearDown() = resetDatabase()

    @Test
    fun startOpensOnTheDefaultBill() {
        // The default title depends on the current month, so the expected text is built the same
        // way at run time.
        val month = SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(Date())
        field("title").assertTextContains("$month Electricity Split")
        field("meter_name_0").assertTextContains("House A")
        field("meter_name_1").assertTextContains("House B")
        rule.onNodeWithTag("meter_name_2").assertDoesNotExist()
        assertEquals(listOf("", "", ""), listOf(viewModel.totalBillAmountStr, viewModel.totalUnitsStr, viewModel.totalTaxStr).map { it.value })
    }

    @Test
    fun billFieldsTakeEditsAndRefuseWhatIsNotANumber() {
        type("title", "March")
        type("amount", "9000.5")
        type("units", "300")
        type("tax", "120")
        // 9x is refused, so the field keeps the previous 9000.5.
        type("amount", "9x")
        field("amount").assertTextContains("9000.5")
        assertEquals(listOf("March", "9000.5", "300", "120"), listOf(viewModel.billTitle, viewModel.totalBillAmountStr, viewModel.totalUnitsStr, viewModel.totalTaxStr).map { it.value })
    }

    @Test
    fun metersAreAddedRenamedAndRemovedButTheLastStays() {
        click("Add meter")
        field("meter_name_2").assertTextContains("House C")
        type("meter_name_0", "Flat 1")
        // The first removal at index 1 takes House B; the added House C then moves up to index 1
        // and is removed by the second.
        clickTag("remove_1")
        clickTag("remove_1")
        assertEquals(listOf("Flat 1"), viewModel.subMeters.value.map { it.name })
        // Only Flat 1 is left, so this removal is refused with a toast.
        clickTag("remove_0")
        assertEquals(1, viewModel.subMeters.value.size)
        assertEquals("At least one profile is required.", lastToast())
    }

    @Test
    fun unitsAutoBalance() {
        // With a total of 300, entering 120 on meter 0 fills meter 1 with 180. A newly added meter
        // starts empty. Raising the total to 400 gives it 400 − 120 − 180 = 100.
        type("units", "300")
        type("meter_units_0", "120")
        field("meter_units_1").assertTextContains("180")
        click("Add meter")
        assertEquals(listOf("120", "180", ""), meterUnits())
        type("units", "400")
        assertEquals(listOf("120", "180", "100"), meterUnits())
    }

    @Test
    fun reportIsShownAndSharedWithUnallocatedUnits() {
        // The expected figures work out as follows. (9000 + 1000) / 400 units gives 25 per unit:
        // 22.5 for electricity and 2.5 for tax. Meter 0's 100 units cost 2,500 (25%). Meter 1's
        // 200 units cost 5,000 (50%). 100 units are left unallocated.
        type("amount", "9000")
        type("tax", "1000")
        type("units", "400")
        type("meter_units_0", "100")
        type("meter_units_1", "200")
        val report = viewModel.getShareReportText()
        for (line in listOf("Overall Unit Cost Rate:* Rs. 25.0000", "Electricity Rate:* Rs. 22.5000",
            "Tax Allocation Rate:* Rs. 2.5000", "Total Share: *Rs. 2,500.00* (25.0%)",
            "Total Share: *Rs. 5,000.00* (50.0%)", "Unallocated Units: 100.00 kWh", "Combined value: *Rs. 2,500.00*")) {
            assertTrue(line, report.contains(line))
        }
        field("report").assertTextContains("Unallocated Units: 100.00 kWh", substring = true)
        click("Share report")
        // The shared text must equal the whole report exactly, not just contain its lines.
        assertEquals(report, sharedText())
    }

    @Test
    fun saveIsRefusedWithoutAmountAndUnitsThenUpdatesTheSameBill() {
        // A total of 0 units makes the save invalid even with an amount, so Save is refused with a
        // toast.
        type("units", "0")
        type("amount", "100")
        click("Save")
        assertEquals("Invalid total amount or units.", lastToast())
        val id = saveBill("March")
        rule.onNodeWithText("Saved").assertExists()
        // Saving again after a success updates the same row. single() shows no second bill was
        // added, and the id is unchanged.
        type("amount", "9500")
        click("Save")
        waitFor { viewModel.savedBills.value.single().totalBillAmount == 9500.0 }
        assertEquals(id, viewModel.savedBills.value.single().id)
    }

    @Test
    fun savedBillsAreListedNewestFirst() {
        saveBill("First")
        // New bill resets the form, so the next save inserts a new row instead of updating First.
        click("New bill")
        saveBill("Second")
        rule.onNodeWithText("First").assertExists()
        assertEquals(listOf("Second", "First"), viewModel.savedBills.value.map { it.title })
    }

    @Test
    fun loadFillsTheFormWithTheBillAndItsMeters() {
        // Meter 0 gets 120 of 300 units, so meter 1 is filled with 180 before saving. Loading must
        // bring back both readings.
        type("units", "300")
        type("meter_units_0", "120")
        val id = saveBill("March", amount = "9000.5")
        click("New bill")
        clickTag("load_$id")
        waitFor { viewModel.billTitle.value == "March" }
        field("amount").assertTextContains("9000.5")
        assertEquals(listOf("120", "180"), meterUnits())
    }

    @Test
    fun deleteRemovesTheBillAndResetsTheFormBeingEdited() {
        val id = saveBill("March")
        // Deleting the bill currently in the form also resets the form to the default title and
        // empty units.
        clickTag("delete_$id")
        waitFor { viewModel.savedBills.value.isEmpty() }
        rule.onNodeWithTag("delete_$id").assertDoesNotExist()
        assertTrue(viewModel.billTitle.value.endsWith("Electricity Split"))
        assertEquals("", viewModel.totalUnitsStr.value)
    }

    @Test
    fun newBillClearsTheForm() {
        type("title", "March")
        type("amount", "9000")
        click("Add meter")
        click("New bill")
        assertTrue(viewModel.billTitle.value.endsWith("Electricity Split"))
        assertEquals("", viewModel.totalBillAmountStr.value)
        assertEquals(listOf("House A", "House B"), viewModel.subMeters.value.map { it.name })
    }

    @Test
    fun shareLinkSendsTheSplitAsALink() {
        type("title", "March")
        type("amount", "9000")
        // Only the start of the link is fixed: title and amount come first, and the other
        // parameters follow.
        click("Share link")
        val link = sharedText()
        assertTrue(link, link.startsWith("https://app.example/load?title=March&bill=9000&"))
    }

    @Test
    fun importFillsTheFormFromALinkAndIgnoresOtherText() {
        // Text that is not a link is refused. The box keeps the text and the form keeps its
        // default title.
        type("import_text", "hello")
        click("Import")
        field("import_text").assertTextContains("hello")
        assertTrue(viewModel.billTitle.value.endsWith("Electricity Split"))
        type("import_text", "https://app.example/load?title=April&bill=500&units=50&tax=5&meters=Shop,50,0")
        click("Import")
        field("title").assertTextContains("April")
        field("meter_name_0").assertTextContains("Shop")
        assertEquals("Successfully loaded split from URL/Text.", lastToast())
    }

    @Test
    fun eachMessageShowsAsAToastAndIsCleared() {
        // Saving the default empty form fails. After the toast is shown, the screen clears the
        // message back to null.
        click("Save")
        assertEquals("Invalid total amount or units.", lastToast())
        assertNull(viewModel.toastMessage.value)
    }
}
