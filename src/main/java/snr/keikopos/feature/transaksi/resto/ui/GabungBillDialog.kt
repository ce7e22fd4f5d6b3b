/*
 * Shows a bottom sheet for merging the carts of several tables into one bill and paying them
 * together. Only tables whose cart has items are offered, and the selection starts with the
 * current table when its id is not blank. On every recomposition, the selected tables' items are
 * flattened and summed into a subtotal, and that subtotal goes through taxConfig.hitung. The
 * resulting breakdown feeds the total card, the summary rows and the values passed to onBayar. The
 * selection is the only local state, and toggling a table chip is what drives every recalculation.
 */
package snr.keikopos.feature.transaksi.resto.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import snr.keikopos.db.entities.MejaEntity
import snr.keikopos.feature.transaksi.resto.CartItem
import snr.keikopos.feature.transaksi.resto.RestoTaxConfig
import snr.keikopos.global.CommonResponsiveSheet
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomButton
import snr.keikopos.global.formatCurrency
import snr.keikopos.global.style.getGlassCardBorder
import snr.keikopos.global.style.isGlassStyle

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun GabungBillDialog(
    cartPerMeja: Map<String, List<CartItem>>,
    listMeja: List<MejaEntity>,
    currentMejaId: String,
    taxConfig: RestoTaxConfig,
    onDismiss: () -> Unit,
    onBayar: (items: List<CartItem>, subtotal: Double, pajakDaerah: Double, service: Double, ppn: Double, grandTotal: Double, selectedMejaIds: Set<String>) -> Unit
) {
    // A table whose id is missing from cartPerMeja, or whose list is empty, is dropped here, so it
    // never appears as a chip and never counts toward the totals.
    val mejaWithItems = listMeja.filter { (cartPerMeja[it.id] ?: emptyList()).isNotEmpty() }
    // The initial set is built only on first composition because remember has no key, so a later
    // change to currentMejaId does not reset the selection. A blank id gives an empty set.
    var selectedMejaIds by remember { mutableStateOf(setOfNotNull(currentMejaId.takeIf { it.isNotBlank() })) }

    // Going through mejaWithItems means a selected id without items, such as a current table with
    // an empty cart, adds nothing to the items or totals. The raw selectedMejaIds set is still
    // what onBayar receives.
    val selectedMejas = mejaWithItems.filter { it.id in selectedMejaIds }
    // Items are concatenated in listMeja order, not in the order the tables were tapped.
    val selectedItems = selectedMejas.flatMap { cartPerMeja[it.id] ?: emptyList() }
    // For example, lines of 15000 × 2 and 5000 × 1 give a subtotal of 35000.
    val subtotal = selectedItems.sumOf { it.harga * it.qty }
    // The tax breakdown is recomputed when the subtotal or the tax settings change.
    val tax = remember(subtotal, taxConfig) { taxConfig.hitung(subtotal) }

    // The sheet is always visible while this composable is in the tree. Closing it only calls
    // onDismiss, so the caller must stop composing the dialog. Wide screens use 45% of the width,
    // others 95%.
    CommonResponsiveSheet(
        isVisible = true,
        onDismissRequest = onDismiss,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        isWideScreen = CommonUiDimens.isWideScreen(),
        widthFraction = if (CommonUiDimens.isWideScreen()) 0.45f else 0.95f
    ) {
        Column(
            modifier = Modifier
                .padding(CommonUiDimens.spacingLg),
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = "GABUNG BILL",
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.Bold
            )

            Spacer(modifier = Modifier.height(4.dp))

            Spacer(modifier = Modifier.height(4.dp))
            Text(text = "Pilih meja:", style = MaterialTheme.typography.labelMedium)
            Spacer(modifier = Modifier.height(4.dp))

            LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                items(mejaWithItems) { meja ->
                    val isChecked = meja.id in selectedMejaIds
                    val items = cartPerMeja[meja.id] ?: emptyList()
                    // This counts quantities rather than lines, so two lines with qty 3 and 1 show
                    // "4 item".
                    val itemCount = items.sumOf { it.qty }
                    // This per-table subtotal is shown before tax and is independent of whether
                    // the table is selected.
                    val subtotalMeja = items.sumOf { it.harga * it.qty }

                    Surface(
                        modifier = Modifier.clickable {
                            // The click assigns a new set instead of mutating the old one, so the
                            // state change triggers recomposition and the subtotal, tax and item
                            // list are all rebuilt.
                            selectedMejaIds = if (isChecked) selectedMejaIds - meja.id else selectedMejaIds + meja.id
                        },
                        shape = MaterialTheme.shapes.small,
                        color = if (isChecked) MaterialTheme.colorScheme.primary.copy(alpha = 0.15f)
                                else MaterialTheme.colorScheme.surfaceVariant,
                        border = BorderStroke(1.dp, if (isChecked) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.outline)
                    ) {
                        Column(modifier = Modifier.padding(8.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                            Text(text = meja.nomor, style = MaterialTheme.typography.labelLarge, fontWeight = FontWeight.Bold)
                            Text(text = "$itemCount item", style = MaterialTheme.typography.labelSmall)
                            Text(text = "Rp ${formatCurrency(subtotalMeja)}", style = MaterialTheme.typography.labelSmall)
                        }
                    }
                }
            }

            Spacer(modifier = Modifier.height(CommonUiDimens.spacingSm))

            // Total gabungan
            Surface(
                modifier = Modifier,
                shape = MaterialTheme.shapes.small,
                color = MaterialTheme.colorScheme.primaryContainer,
                border = if (isGlassStyle()) getGlassCardBorder() else null
            ) {
                Column(modifier = Modifier.fillMaxWidth().padding(12.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                    Text("TOTAL GABUNGAN", style = MaterialTheme.typography.labelMedium)
                    // This grand total comes from hitung on the combined subtotal, so the taxes
                    // are applied once to the merged bill rather than per table.
                    Text("Rp ${formatCurrency(tax.grandTotal)}", style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
                }
            }

            Spacer(modifier = Modifier.height(CommonUiDimens.spacingSm))

            LazyColumn(modifier = Modifier.fillMaxWidth()) {
                // The same product from two tables stays as two separate rows, because the lists
                // are only concatenated and never merged by product.
                items(selectedItems) { item ->
                    Row(modifier = Modifier.fillMaxWidth().padding(vertical = 2.dp), horizontalArrangement = Arrangement.SpaceBetween) {
                        Text("${item.qty}x ${item.namaBarang}", style = MaterialTheme.typography.bodySmall)
                        Text("Rp ${formatCurrency(item.harga * item.qty)}", style = MaterialTheme.typography.bodySmall)
                    }
                }
            }

            Spacer(modifier = Modifier.height(CommonUiDimens.spacingSm))

            // Summary
            SummaryRow(label = "Subtotal", amount = tax.subtotal)
            // The regional tax, service and PPN rows appear only when positive, so a zero rate hides
            // the row.
            if (tax.pajakDaerah > 0) {
                SummaryRow(label = "Pajak Daerah", amount = tax.pajakDaerah)
            }
            if (tax.service > 0) {
                SummaryRow(label = "Service", amount = tax.service)
            }
            if (tax.ppn > 0) {
                SummaryRow(label = "PPN", amount = tax.ppn)
            }
            HorizontalDivider(modifier = Modifier.padding(vertical = 2.dp))
            // TOTAL repeats the value of the card above, since both read tax.grandTotal.
            SummaryRow(label = "TOTAL", amount = tax.grandTotal, isBold = true)

            Spacer(modifier = Modifier.height(CommonUiDimens.spacingMd))

            // The button has no enabled check. With nothing selected it still calls onBayar, with
            // an empty item list and zero amounts from hitung(0.0).
            CustomButton(
                text = "BAYAR GABUNGAN",
                onClick = {
                    onBayar(selectedItems, subtotal, tax.pajakDaerah, tax.service, tax.ppn, tax.grandTotal, selectedMejaIds)
                },
                modifier = Modifier.fillMaxWidth()
            )
        }
    }
}
