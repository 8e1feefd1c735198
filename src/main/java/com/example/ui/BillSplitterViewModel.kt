/*
 * Holds the editable state of one electricity bill split as StateFlows: title, total amount, units
 * and tax (all kept as raw text), and a list of sub-meters. The UI reads these flows and changes
 * them only through the update methods. Numbers are parsed only when the code balances, saves,
 * shares or exports. Changes to total units or to a sub-meter's units go through
 * autoBalanceSubMeters, which rewrites later meters so their units add up to the total.
 * BillRepository persists and reloads bills, and currentEditingBillId ties the form to the stored
 * bill; a link built by generateSerializationUrl can be read back by importStateFromString.
 */
package com.example.ui

import android.app.Application
import android.net.Uri
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.database.SavedBill
import com.example.data.database.SubMeterReading
import com.example.data.repository.BillRepository
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * Needs the Application for AndroidViewModel and a BillRepository, which supplies both the
 * saved-bill stream and all persistence calls.
 */
class BillSplitterViewModel(
    application: Application,
    private val repository: BillRepository
) : AndroidViewModel(application) {

    // State variables
    private val _currentEditingBillId = MutableStateFlow<Long?>(null)
    /**
     * Null means the form is not tied to a stored bill, and a save then passes 0L as the id. After
     * a successful save it holds the id that saveFullBill returned, so later saves reuse it.
     */
    val currentEditingBillId: StateFlow<Long?> = _currentEditingBillId.asStateFlow()

    private val _billTitle = MutableStateFlow("")
    val billTitle: StateFlow<String> = _billTitle.asStateFlow()

    private val _totalBillAmountStr = MutableStateFlow("")
    val totalBillAmountStr: StateFlow<String> = _totalBillAmountStr.asStateFlow()

    private val _totalUnitsStr = MutableStateFlow("")
    val totalUnitsStr: StateFlow<String> = _totalUnitsStr.asStateFlow()

    private val _totalTaxStr = MutableStateFlow("")
    val totalTaxStr: StateFlow<String> = _totalTaxStr.asStateFlow()

    /**
     * In this class currentReadingStr carries the units consumed by each meter;
     * updateSubMeterConsumedUnits and the balancer both write it.
     */
    private val _subMeters = MutableStateFlow<List<SubMeterState>>(emptyList())
    val subMeters: StateFlow<List<SubMeterState>> = _subMeters.asStateFlow()

    private val _saveState = MutableStateFlow<SaveState>(SaveState.Idle)
    val saveState: StateFlow<SaveState> = _saveState.asStateFlow()

    /**
     * A StateFlow does not re-emit a value equal to its current one, so the UI must call
     * clearToast after showing a message, or an identical later message would not be seen.
     */
    private val _toastMessage = MutableStateFlow<String?>(null)
    val toastMessage: StateFlow<String?> = _toastMessage.asStateFlow()

    // Database bills
    val savedBills: StateFlow<List<SavedBill>> = repository.allBills.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5000),
        initialValue = emptyList()
    )

    /**
     * Runs before any collector subscribes, so the title and two blank meters are already set when
     * the screen first reads the flows.
     */
    init {
        resetToDefaultBill()
    }

    fun clearToast() {
        _toastMessage.value = null
    }

    /**
     * Builds the default title from the current month name and year in the device locale, followed
     * by " Electricity Split".
     */
    fun resetToDefaultBill() {
        val sdf = SimpleDateFormat("MMMM yyyy", Locale.getDefault())
        val currentMonth = sdf.format(Date())
        
        // Clearing the id makes the next save pass 0L instead of overwriting the bill that was
        // open before.
        _currentEditingBillId.value = null
        _billTitle.value = "$currentMonth Electricity Split"
        _totalBillAmountStr.value = ""
        _totalUnitsStr.value = ""
        _totalTaxStr.value = ""
        
        // Initial sub-meters: two blank houses
        _subMeters.value = listOf(
            SubMeterState(name = "House A", currentReadingStr = ""),
            SubMeterState(name = "House B", currentReadingStr = "")
        )
        // Returns the save indicator to Idle so a previous Success or Error is not shown for the
        // fresh form.
        _saveState.value = SaveState.Idle
    }

    fun updateBillTitle(title: String) {
        _billTitle.value = title
    }

    fun updateBillAmount(amount: String) {
        // Input that fails the check is ignored and the previous text stays. A lone "." is allowed
        // explicitly because it does not parse, which lets the user start a number with a decimal
        // point.
        if (amount.toDoubleOrNull() != null || amount.isEmpty() || amount == ".") {
            _totalBillAmountStr.value = amount
        }
    }

    fun updateUnits(units: String) {
        if (units.toDoubleOrNull() != null || units.isEmpty() || units == ".") {
            _totalUnitsStr.value = units
            // Passing a null index rebalances the last meter only, giving it the total minus the
            // other meters.
            _subMeters.value = autoBalanceSubMeters(_subMeters.value, units, null)
        }
    }

    fun updateTaxAmount(tax: String) {
        if (tax.toDoubleOrNull() != null || tax.isEmpty() || tax == ".") {
            _totalTaxStr.value = tax
        }
    }

    fun addSubMeter() {
        val currentList = _subMeters.value.toMutableList()
        // The letter follows the list size: with 0 meters it is 'A' and with 25 it is 'Z'. With 26
        // meters the char passes 'Z', so the name falls back to the number, "House 27".
        val defaultLetter = ('A' + currentList.size)
        val newName = if (defaultLetter <= 'Z') "House $defaultLetter" else "House ${currentList.size + 1}"
        currentList.add(SubMeterState(name = newName, currentReadingStr = ""))
        // The new blank meter is last, so the balancer fills it with whatever units the earlier
        // meters leave unassigned.
        _subMeters.value = autoBalanceSubMeters(currentList, _totalUnitsStr.value, null)
    }

    fun removeSubMeter(tempId: String) {
        val currentList = _subMeters.value.toMutableList()
        // At least one meter must stay. If no meter has the tempId, nothing is removed, but the
        // list is still rebalanced.
        if (currentList.size > 1) {
            currentList.removeAll { it.tempId == tempId }
            _subMeters.value = autoBalanceSubMeters(currentList, _totalUnitsStr.value, null)
        } else {
            _toastMessage.value = "At least one profile is required."
        }
    }

    /**
     * Name changes do not affect units, so no rebalance happens here.
     */
    fun updateSubMeterName(tempId: String, name: String) {
        _subMeters.value = _subMeters.value.map {
            if (it.tempId == tempId) it.copy(name = name) else it
        }
    }

    /**
     * Uses the same text filter as the total fields; input that fails it is ignored.
     */
    fun updateSubMeterConsumedUnits(tempId: String, units: String) {
        if (units.toDoubleOrNull() != null || units.isEmpty() || units == ".") {
            val currentList = _subMeters.value
            val index = currentList.indexOfFirst { it.tempId == tempId }
            if (index != -1) {
                // Only the meter at the found index gets the new text. The balancer then sets the
                // next meter to the remainder and blanks every meter after it.
                val updatedList = currentList.mapIndexed { i, sm ->
                    if (i == index) sm.copy(currentReadingStr = units) else sm
                }
                // Auto Balance next item's reading based on the entered consumed units!
                _subMeters.value = autoBalanceSubMeters(updatedList, _totalUnitsStr.value, index)
            }
        }
    }

    fun saveBillToDatabase() {
        // A blank title is saved as "WAPDA Split", and unparseable numbers become 0.0 so the check
        // below can reject them.
        val title = _billTitle.value.trim().ifEmpty { "WAPDA Split" }
        val amount = _totalBillAmountStr.value.toDoubleOrNull() ?: 0.0
        val units = _totalUnitsStr.value.toDoubleOrNull() ?: 0.0
        val tax = _totalTaxStr.value.toDoubleOrNull() ?: 0.0

        // Amount and units must be positive before anything is written. Tax may be zero, since
        // empty tax text parses to 0.0.
        if (amount <= 0.0 || units <= 0.0) {
            _toastMessage.value = "Invalid total amount or units."
            return
        }

        // The bill and all its readings go to the repository in one saveFullBill call, inside
        // viewModelScope, so the work stops if the ViewModel is cleared.
        viewModelScope.launch {
            _saveState.value = SaveState.Saving
            try {
                val bill = SavedBill(
                    _currentEditingBillId.value ?: 0L,
                    title,
                    amount,
                    units,
                    tax,
                    System.currentTimeMillis()
                )
                // currentReading is parsed from currentReadingStr, which here holds consumed
                // units. Blank or unparseable readings are stored as 0.0, and a blank name becomes
                // "Unnamed Profile".
                val readings = _subMeters.value.map { sm ->
                    SubMeterReading(
                        billId = _currentEditingBillId.value ?: 0L,
                        name = sm.name.trim().ifEmpty { "Unnamed Profile" },
                        currentReading = sm.currentReadingStr.toDoubleOrNull() ?: 0.0,
                        previousReading = sm.previousReadingStr.toDoubleOrNull() ?: 0.0
                    )
                }
                val billId = repository.saveFullBill(bill, readings)
                // Storing the returned id ties the form to the saved record, so the next save
                // passes this id instead of 0L.
                _currentEditingBillId.value = billId
                _saveState.value = SaveState.Success
                _toastMessage.value = "Bill split was successfully auto-saved."
            } catch (e: Exception) {
                _saveState.value = SaveState.Error(e.message ?: "Failed to save bill")
                _toastMessage.value = "Error saving: ${e.message}"
            }
        }
    }

    fun loadBillFromDatabase(billId: Long) {
        viewModelScope.launch {
            try {
                // The bill is looked up in the current value of savedBills. If it is not in that
                // list, nothing changes and no message is shown.
                val bill = savedBills.value.find { it.id == billId }
                if (bill != null) {
                    _currentEditingBillId.value = bill.id
                    _billTitle.value = bill.title
                    // Whole numbers lose their ".0", so 150.0 shows as "150" while 150.5 stays
                    // "150.5"; the same rule applies to units and tax.
                    _totalBillAmountStr.value = if (bill.totalBillAmount % 1.0 == 0.0) bill.totalBillAmount.toInt().toString() else bill.totalBillAmount.toString()
                    _totalUnitsStr.value = if (bill.totalUnits % 1.0 == 0.0) bill.totalUnits.toInt().toString() else bill.totalUnits.toString()
                    _totalTaxStr.value = if (bill.totalTax % 1.0 == 0.0) bill.totalTax.toInt().toString() else bill.totalTax.toString()

                    // Readings are fetched from the repository rather than taken from savedBills,
                    // which holds bills only.
                    val loadedReadings = repository.getReadingsForBillSync(billId)
                    _subMeters.value = loadedReadings.map { reading ->
                        val consumed = reading.currentReading - reading.previousReading
                        // If current minus previous is not positive, the current reading is used
                        // instead. For example, 50 with a previous reading of 80 gives -30, so the
                        // meter shows 50.
                        val safeConsumed = if (consumed > 0.0) consumed else reading.currentReading
                        val formatted = if (safeConsumed % 1.0 == 0.0) safeConsumed.toInt().toString() else safeConsumed.toString()
                        // The stored reading id is carried into the state. The loaded list is not
                        // passed through the balancer.
                        SubMeterState(
                            id = reading.id,
                            name = reading.name,
                            currentReadingStr = formatted
                        )
                    }
                    _toastMessage.value = "Loaded \"${bill.title}\""
                }
            } catch (e: Exception) {
                _toastMessage.value = "Load error: ${e.message}"
            }
        }
    }

    /**
     * If the deleted bill is the one open in the form, the form is reset, so a later save passes
     * 0L rather than the deleted id.
     */
    fun deleteBillFromDatabase(billId: Long) {
        viewModelScope.launch {
            try {
                repository.deleteBill(billId)
                if (_currentEditingBillId.value == billId) {
                    resetToDefaultBill()
                }
                _toastMessage.value = "Bill deleted successfully."
            } catch (e: Exception) {
                _toastMessage.value = "Delete error: ${e.message}"
            }
        }
    }

    /**
     * Builds a plain-text report using *bold* markers. Every value is parsed from the current text
     * state, so it reflects unsaved edits.
     */
    fun getShareReportText(): String {
        val title = _billTitle.value.trim().ifEmpty { "WAPDA Split" }
        val totalAmount = _totalBillAmountStr.value.toDoubleOrNull() ?: 0.0
        val totalUnits = _totalUnitsStr.value.toDoubleOrNull() ?: 0.0
        val tax = _totalTaxStr.value.toDoubleOrNull() ?: 0.0
        val combinedTotal = totalAmount + tax

        // With amount 3000, tax 600 and 300 units, the rates come out as 12 combined, 10
        // electricity and 2 tax per unit. Zero or missing units make all three rates 0.0.
        val unitCost = if (totalUnits > 0.0) combinedTotal / totalUnits else 0.0
        val costPerUnitExclusive = if (totalUnits > 0.0) totalAmount / totalUnits else 0.0
        val taxPerUnit = if (totalUnits > 0.0) tax / totalUnits else 0.0

        val builder = StringBuilder()
        builder.append("⚡ *WAPDA Bill Splitter Report* ⚡\n")
        builder.append("📅 *$title*\n\n")
        // The "%,.2f" pattern groups thousands with the device locale's separator, so the report
        // text varies by locale.
        builder.append("💵 *Electricity Cost:* Rs. ${String.format(Locale.getDefault(), "%,.2f", totalAmount)}\n")
        builder.append("🔌 *Total Units:* ${String.format(Locale.getDefault(), "%,.2f", totalUnits)} kWh\n")
        builder.append("🧾 *Total Tax:* Rs. ${String.format(Locale.getDefault(), "%,.2f", tax)}\n")
        builder.append("💰 *Combined Total Bill:* Rs. ${String.format(Locale.getDefault(), "%,.2f", combinedTotal)}\n")
        builder.append("📉 *Overall Unit Cost Rate:* Rs. ${String.format(Locale.getDefault(), "%,.4f", unitCost)} / kWh\n")
        builder.append("⚡ *Electricity Rate:* Rs. ${String.format(Locale.getDefault(), "%,.4f", costPerUnitExclusive)} / kWh\n")
        builder.append("💸 *Tax Allocation Rate:* Rs. ${String.format(Locale.getDefault(), "%,.4f", taxPerUnit)} / kWh\n\n")
        builder.append("👥 *Bill Breakdown:*\n")

        var checkSum = 0.0
        _subMeters.value.forEachIndexed { index, sm ->
            val consumed = sm.unitsConsumed
            // Each share is the meter's units times the per-unit rate. Using the rates above, 120
            // units gives 1200 electricity plus 240 tax, 1440 in total, which is 40.0% of 300.
            val elecShare = consumed * costPerUnitExclusive
            val taxShare = consumed * taxPerUnit
            val totalShare = elecShare + taxShare
            val percentage = if (totalUnits > 0.0) (consumed / totalUnits) * 100.0 else 0.0
            checkSum += consumed

            builder.append("\n${index + 1}. *${sm.name}*\n")
            // Prints the raw text fields as they stand, so an empty previousReadingStr appears
            // blank.
            builder.append("   • Readings: ${sm.currentReadingStr} - ${sm.previousReadingStr}\n")
            builder.append("   • Consumed: ${String.format(Locale.getDefault(), "%,.2f", consumed)} kWh\n")
            builder.append("   • Electric Share: Rs. ${String.format(Locale.getDefault(), "%,.2f", elecShare)}\n")
            builder.append("   • Tax Share: Rs. ${String.format(Locale.getDefault(), "%,.2f", taxShare)}\n")
            builder.append("   • Total Share: *Rs. ${String.format(Locale.getDefault(), "%,.2f", totalShare)}* (${String.format(Locale.getDefault(), "%.1f", percentage)}%)\n")
        }

        // diff is the total minus the sum of the meters' units. It is shown only when it is at
        // least 0.01 in size, and it is negative when the meters exceed the total.
        val diff = totalUnits - checkSum
        if (kotlin.math.abs(diff) >= 0.01) {
            // Unassigned units are priced at the same rates. For example, 30 leftover units at the
            // rates above gives 300 plus 60, 360 in total.
            val diffElecShare = diff * costPerUnitExclusive
            val diffTaxShare = diff * taxPerUnit
            val diffTotal = diffElecShare + diffTaxShare
            builder.append("\n⚠️ *Discrepancy / Common Area Units:*\n")
            builder.append("   • Unallocated Units: ${String.format(Locale.getDefault(), "%,.2f", diff)} kWh\n")
            builder.append("   • Electric Value: Rs. ${String.format(Locale.getDefault(), "%,.2f", diffElecShare)}\n")
            builder.append("   • Tax Value: Rs. ${String.format(Locale.getDefault(), "%,.2f", diffTaxShare)}\n")
            builder.append("   • Combined value: *Rs. ${String.format(Locale.getDefault(), "%,.2f", diffTotal)}*\n")
        }

        return builder.toString()
    }

    fun generateSerializationUrl(): String {
        val title = Uri.encode(_billTitle.value)
        // The amount, units and tax go into the query without encoding; they hold only text that
        // passed the numeric filter.
        val bill = _totalBillAmountStr.value
        val units = _totalUnitsStr.value
        val tax = _totalTaxStr.value
        
        // Each meter is written as name,current,previous, and meters are joined with ";". Names
        // are encoded here and the whole list again below, since getQueryParameter decodes one
        // layer before the split, so "," and ";" in names cannot break the separators.
        val subMetersStr = _subMeters.value.joinToString(";") { sm ->
            val safeName = Uri.encode(sm.name)
            "$safeName,${sm.currentReadingStr},${sm.previousReadingStr}"
        }
        
        // Encoding the joined meter list a second time means one decode by getQueryParameter still
        // leaves each name encoded, so the split on ";" and "," stays intact.
        return "https://app.example/load?title=$title&bill=$bill&units=$units&tax=$tax&meters=${Uri.encode(subMetersStr)}"
    }

    fun importStateFromString(input: String): Boolean {
        return try {
            val uri = Uri.parse(input.trim())
            // The text is accepted when its host matches or when it merely contains "load?". Any
            // other text returns false and leaves the state untouched.
            if (uri.host == "app.example" || input.contains("load?")) {
                // getQueryParameter returns decoded values. "Imported Split" is used only when the
                // title parameter is absent.
                val titleParam = uri.getQueryParameter("title") ?: "Imported Split"
                val billParam = uri.getQueryParameter("bill") ?: ""
                val unitsParam = uri.getQueryParameter("units") ?: ""
                val taxParam = uri.getQueryParameter("tax") ?: ""
                val metersParam = uri.getQueryParameter("meters") ?: ""

                // currentEditingBillId is left as it is, so a save after import passes the id of
                // whatever bill was open.
                _billTitle.value = titleParam
                // A value that is not a number is dropped, as a missing one is.
                _totalBillAmountStr.value = billParam.takeIf { it.toDoubleOrNull() != null } ?: ""
                _totalUnitsStr.value = unitsParam.takeIf { it.toDoubleOrNull() != null } ?: ""
                _totalTaxStr.value = taxParam.takeIf { it.toDoubleOrNull() != null } ?: ""

                // An absent or empty meters parameter keeps the existing meter list.
                if (metersParam.isNotEmpty()) {
                    val parsedMeters = metersParam.split(";").mapNotNull { token ->
                        val pieces = token.split(",")
                        // Tokens with fewer than three comma-separated parts are dropped. Extra
                        // parts beyond the third are ignored.
                        if (pieces.size >= 3) {
                            val current = pieces[1].toDoubleOrNull() ?: 0.0
                            val prev = pieces[2].toDoubleOrNull() ?: 0.0
                            val consumed = current - prev
                            // Uses the same rule as loading: a non-positive difference falls back
                            // to the current reading.
                            val safeConsumed = if (consumed > 0.0) consumed else current
                            val formatted = if (safeConsumed % 1.0 == 0.0) safeConsumed.toInt().toString() else safeConsumed.toString()
                            SubMeterState(
                                name = Uri.decode(pieces[0]),
                                currentReadingStr = formatted
                            )
                        } else {
                            null
                        }
                    }
                    // If every token was malformed, the existing meters are kept rather than
                    // replaced with an empty list.
                    if (parsedMeters.isNotEmpty()) {
                        _subMeters.value = parsedMeters
                    }
                }
                // Reached whenever the link is accepted, even if no field parsed.
                _toastMessage.value = "Successfully loaded split from URL/Text."
                true
            } else {
                false
            }
        } catch (e: Exception) {
            Log.e("ViewModel", "Failed to parse import", e)
            false
        }
    }

    /**
     * Rewrites meters after a change so that the units add up to the total. The edited index
     * chooses between chain mode (the meter after the edited one takes the remainder) and general
     * mode (the last meter takes it).
     */
    private fun autoBalanceSubMeters(
        currentList: List<SubMeterState>,
        totalUnitsStr: String,
        editedIndex: Int?
    ): List<SubMeterState> {
        val totalUnits = totalUnitsStr.toDoubleOrNull() ?: 0.0
        // Zero, negative or unparseable totals, or fewer than two meters, return the list
        // unchanged.
        if (totalUnits <= 0.0 || currentList.size < 2) return currentList

        val mutableList = currentList.toMutableList()
        val size = mutableList.size

        if (editedIndex != null) {
            // Calculate sum of units consumed from index 0 up to editedIndex
            var prefixSum = 0.0
            // Sums unitsConsumed for the edited meter and every meter before it, inclusive.
            for (i in 0..editedIndex) {
                prefixSum += mutableList[i].unitsConsumed
            }

            // When the last meter was edited, there is no next meter, and the list is returned as
            // it is.
            if (editedIndex + 1 < size) {
                // Clamped at zero. With a total of 300, where A is 100 and B (index 1) is edited
                // to 120, C becomes "80", and any meter after C is blanked.
                val remainingUnits = (totalUnits - prefixSum).coerceAtLeast(0.0)
                // Update sub-meter at editedIndex + 1 current reading directly to cohesively tie the chain!
                val updatedRemaining = if (remainingUnits <= 0.0) "" else {
                    if (remainingUnits % 1.0 == 0.0) remainingUnits.toInt().toString() else remainingUnits.toString()
                }
                mutableList[editedIndex + 1] = mutableList[editedIndex + 1].copy(
                    currentReadingStr = updatedRemaining
                )

                // Clear consumed units on subsequent houses since the previous house allocated all remaining units
                for (i in editedIndex + 2 until size) {
                    mutableList[i] = mutableList[i].copy(currentReadingStr = "")
                }
            }
        } else {
            // General balance (e.g. when the total units change or houses are added/removed)
            // Sum all houses except the last one
            var sumExceptLast = 0.0
            // With a total of 300, where A is 100 and B is 120, the last meter gets "80". If A
            // plus B exceeds 300, the clamp makes it "".
            for (i in 0 until size - 1) {
                sumExceptLast += mutableList[i].unitsConsumed
            }
            val lastRemaining = (totalUnits - sumExceptLast).coerceAtLeast(0.0)
            val lastFormatted = if (lastRemaining <= 0.0) "" else {
                if (lastRemaining % 1.0 == 0.0) lastRemaining.toInt().toString() else lastRemaining.toString()
            }
            mutableList[size - 1] = mutableList[size - 1].copy(currentReadingStr = lastFormatted)
        }

        return mutableList
    }
}
