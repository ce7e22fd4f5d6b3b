package snr.keikopos.feature.sections

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import snr.keikopos.db.dao.StockVarianDiscrepancy
import snr.keikopos.db.entities.BarangVarianEntity
import snr.keikopos.global.CustomButton
import snr.keikopos.global.CustomInput
import snr.keikopos.global.ThousandSeparatorTransformation
import snr.keikopos.global.formatNumber
import snr.keikopos.theme.errorSoft
import snr.keikopos.theme.successSoft

/**
 * Dialog body for splitting the parent stock across variants by hand. Entered amounts are kept as
 * strings in manualValues, keyed by variant id, and are handed to saveManualDistribution together
 * with the dialog state.
 */
@Composable
fun ColumnScope.ManualDistContent(
    item: StockVarianDiscrepancy,
    manualDistVarianList: MutableState<List<BarangVarianEntity>>,
    manualValues: MutableState<Map<String, String>>,
    scope: CoroutineScope,
    showManualDistDialog: MutableState<Boolean>,
    stockDiscrepancyItems: MutableState<List<StockVarianDiscrepancy>>,
    showDiscrepancyDialog: MutableState<Boolean>,
    selectedDiscrepancy: MutableState<StockVarianDiscrepancy?>,
) {
    Column(
        modifier = Modifier
            .padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            "Atur Stok Varian Manual",
            style = MaterialTheme.typography.titleLarge,
            fontWeight = FontWeight.Bold
        )
        Spacer(Modifier.height(4.dp))
        // Falls back to kode when the item has no name.
        val nama = item.nama ?: item.kode
        Text(
            "$nama — Stok Induk: ${formatNumber(item.stokInduk)}",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )

        HorizontalDivider(modifier = Modifier.padding(vertical = 12.dp))

        // weight(1f) gives the variant list the leftover height, so the header, total and buttons
        // stay in place while only the list scrolls.
        Column(
            modifier = Modifier
                .weight(1f)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            readManualDistVarianList(manualDistVarianList).forEach { varian ->
                val vId = varian.id
                // For example, "M" and "Merah" give "M / Merah". A null nilai1 with nilai2 "Merah"
                // gives " / Merah".
                val varianLabel = buildString {
                    append(varian.nilai1 ?: "")
                    if (varian.nilai2 != null) append(" / ${varian.nilai2}")
                }
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Column(modifier = Modifier.weight(1f)) {
                        Text(
                            text = varianLabel,
                            style = MaterialTheme.typography.bodySmall,
                            fontWeight = FontWeight.Medium
                        )
                        if (varian.barcode != null) {
                            Text(
                                "Barcode: ${varian.barcode}",
                                style = MaterialTheme.typography.labelSmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant
                            )
                        }
                    }
                    // A variant with no entry yet shows "0". The map is not written until the
                    // field is edited.
                    val v = readManualValues(manualValues)[vId] ?: "0"
                    // Keyed on manualValues and vId so each row keeps the same callback across
                    // recompositions and only rebuilds it when the row's id changes.
                    val onValueChange = remember(manualValues, vId) { { v: String -> updateManualValue(vId, manualValues, v) } }
                    CustomInput(
                        value = v,
                        onValueChange = onValueChange,
                        label = "Stok",
                        modifier = Modifier.width(120.dp),
                        textAlign = TextAlign.End,
                        visualTransformation = ThousandSeparatorTransformation()
                    )
                }
            }
        }

        Spacer(Modifier.height(8.dp))

        // Only ids in the current variant list are summed, so stale map entries are ignored. A
        // value that does not parse counts as 0. For example, "3", "" and "7" give 10.0. The 0.01
        // tolerance below absorbs Double rounding, so a parent stock of 10 shows as matching.
        val totalInput = readManualDistVarianList(manualDistVarianList).sumOf { readManualValues(manualValues)[it.id]?.toDoubleOrNull() ?: 0.0 }
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            // Highlight the total when it does not match the parent stock
            Text(
                "Total Input: ${formatNumber(totalInput)}",
                style = MaterialTheme.typography.bodyMedium,
                fontWeight = FontWeight.Bold,
                color = if (abs(totalInput - item.stokInduk) > 0.01) errorSoft
                else successSoft
            )
        }
        HorizontalDivider(modifier = Modifier.padding(vertical = 8.dp))

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.CenterVertically
        ) {
            TextButton(onClick = { setShowManualDistDialog(showManualDistDialog, false) }) {
            }
            Spacer(Modifier.width(8.dp))
            // The save runs in a coroutine from scope rather than during composition. The lambda
            // is rebuilt only when scope, manualValues or item change.
            val onSave: () -> Unit = remember(scope, manualValues, item) {
                {
                    scope.launch {
                        saveManualDistribution(
                            item,
                            manualDistVarianList,
                            manualValues,
                            stockDiscrepancyItems,
                            showManualDistDialog,
                            showDiscrepancyDialog,
                            selectedDiscrepancy
                        )
                    }
                }
            }
            CustomButton(
                text = "Simpan",
                onClick = onSave
            )
        }
    }
}
