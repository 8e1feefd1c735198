/*
 * Draws the bill form as one scrolling Compose column and sends every edit and button press to
 * BillSplitterViewModel. Each ViewModel StateFlow is collected into Compose state, so any change
 * there redraws the screen. Messages travel one way: the ViewModel sets one, a LaunchedEffect
 * shows it as a toast and then clears it. Sharing sends plain text through a chooser. Heading and
 * Field keep labels, colours, test tags and keyboards uniform.
 */
package com.example.ui

import android.content.Intent
import android.widget.Toast
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.example.ui.theme.CardBorder
import com.example.ui.theme.DeepBlack
import com.example.ui.theme.InputBackground
import com.example.ui.theme.NeonRed
import com.example.ui.theme.SubMeterCardBg
import com.example.ui.theme.TextError
import com.example.ui.theme.TextSecondary

/**
 * The one screen: it shows the ViewModel's state and hands every action to it.
 */
@Composable
fun BillSplitterScreen(viewModel: BillSplitterViewModel) {
    // Captured during composition because the toast and startActivity calls below run outside it
    // and need a Context.
    val context = LocalContext.current
    val title by viewModel.billTitle.collectAsState()
    val amount by viewModel.totalBillAmountStr.collectAsState()
    val units by viewModel.totalUnitsStr.collectAsState()
    val tax by viewModel.totalTaxStr.collectAsState()
    val meters by viewModel.subMeters.collectAsState()
    val saveState by viewModel.saveState.collectAsState()
    val savedBills by viewModel.savedBills.collectAsState()
    val toastMessage by viewModel.toastMessage.collectAsState()
    // Import text is raw input until an import succeeds, so it is held here, not in the ViewModel.
    // rememberSaveable keeps it through activity recreation.
    var importText by rememberSaveable { mutableStateOf("") }

    // The effect is keyed on the message, so it restarts for each new text. Clearing the message
    // sets it to null, which restarts the effect with nothing to show. Without the clear, the same
    // text twice in a row would not change the state and would not be shown again.
    LaunchedEffect(toastMessage) {
        toastMessage?.let {
            Toast.makeText(context, it, Toast.LENGTH_SHORT).show()
            viewModel.clearToast()
        }
    }

    // Wraps the text in ACTION_SEND and opens a chooser so the user picks the target app. A null
    // title leaves the chooser's default heading.
    fun share(text: String) {
        val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
        context.startActivity(Intent.createChooser(send, null))
    }

    // The Scaffold padding keeps content clear of the bars, verticalScroll lets the long form
    // scroll, and the inner 16dp pads content inside the scrolled area.
    Scaffold(containerColor = DeepBlack) { padding ->
        Column(
            Modifier.padding(padding).fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Heading("Bill")
            Field("Title", title, "title", viewModel::updateBillTitle)
            // number only switches to a decimal keyboard. Refusing input that is not a number is
            // left to the ViewModel's update functions.
            Field("Total amount", amount, "amount", viewModel::updateBillAmount, number = true)
            Field("Total units", units, "units", viewModel::updateUnits, number = true)
            Field("Tax", tax, "tax", viewModel::updateTaxAmount, number = true)

            Heading("Meters")
            // Test tags carry the row index so tests can address rows by position. The callbacks
            // carry tempId, so an edit or removal reaches the right meter even after rows shift.
            meters.forEachIndexed { index, meter ->
                Card(
                    colors = CardDefaults.cardColors(containerColor = SubMeterCardBg),
                    border = BorderStroke(1.dp, CardBorder)
                ) {
                    Row(Modifier.padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
                        Field("Name", meter.name, "meter_name_$index",
                            { viewModel.updateSubMeterName(meter.tempId, it) }, Modifier.weight(1f))
                        Field("Units", meter.currentReadingStr, "meter_units_$index",
                            { viewModel.updateSubMeterConsumedUnits(meter.tempId, it) }, Modifier.weight(1f), true)
                        // The ViewModel refuses to remove the last remaining meter and reports
                        // this through the toast message.
                        TextButton({ viewModel.removeSubMeter(meter.tempId) }, Modifier.testTag("remove_$index")) {
                            Text("Remove")
                        }
                    }
                }
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedButton(viewModel::addSubMeter) { Text("Add meter") }
                // Disabled while a save is running, so a second tap cannot start another save of
                // the same form.
                Button(viewModel::saveBillToDatabase, enabled = saveState != SaveState.Saving) { Text("Save") }
                OutlinedButton(viewModel::resetToDefaultBill) { Text("New bill") }
            }
            // The value is bound to a local val because a delegated property cannot be smart-cast
            // to Error.
            when (val state = saveState) {
                SaveState.Saving -> Text("Saving…", color = TextSecondary)
                SaveState.Success -> Text("Saved", color = NeonRed)
                is SaveState.Error -> Text("Save failed: ${state.message}", color = TextError)
                SaveState.Idle -> {}
            }

            Heading("Report")
            // The report is rebuilt on every recomposition. The same string is shown and shared,
            // so the shared text always matches the screen.
            val report = viewModel.getShareReportText()
            Text(report, Modifier.testTag("report"), color = TextSecondary)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Button({ share(report) }) { Text("Share report") }
                // The link is generated at click time from the current form.
                Button({ share(viewModel.generateSerializationUrl()) }) { Text("Share link") }
            }

            Heading("Import")
            Field("Paste a link", importText, "import_text", { importText = it })
            // The box is cleared only when the import reports success, so text that was not
            // understood stays for the user to correct.
            OutlinedButton({ if (viewModel.importStateFromString(importText)) importText = "" }) { Text("Import") }

            Heading("Saved bills")
            savedBills.forEach { bill ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(bill.title, Modifier.weight(1f))
                    // Load and delete take the row's database id, which also keys the test tags.
                    TextButton({ viewModel.loadBillFromDatabase(bill.id) }, Modifier.testTag("load_${bill.id}")) {
                        Text("Load")
                    }
                    TextButton({ viewModel.deleteBillFromDatabase(bill.id) }, Modifier.testTag("delete_${bill.id}")) {
                        Text("Delete")
                    }
                }
            }
        }
    }
}

@Composable
private fun Heading(text: String) {
    // Gives every section title the same style and accent colour.
    Text(text, style = MaterialTheme.typography.titleMedium, color = NeonRed)
}

@Composable
private fun Field(
    label: String,
    value: String,
    tag: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier.fillMaxWidth(),
    number: Boolean = false
) {
    // The modifier defaults to full width; callers inside a Row pass a weight instead. The tag is
    // always added so tests can find each field.
    OutlinedTextField(
        value, onValueChange, modifier.testTag(tag),
        label = { Text(label) },
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = if (number) KeyboardType.Decimal else KeyboardType.Text),
        colors = OutlinedTextFieldDefaults.colors(
            focusedContainerColor = InputBackground,
            unfocusedContainerColor = InputBackground
        )
    )
}
