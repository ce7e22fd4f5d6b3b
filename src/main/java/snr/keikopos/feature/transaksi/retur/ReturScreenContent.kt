/*
 * Draws the shared return screen over a ReturViewModel and sends every edit back to it. Picking a
 * partner calls pilihPartner, which loads that partner's documents. Picking a document calls
 * pilihDokumen, which fills items with the returnable lines. Typing a qty calls setQty, and the
 * batch sheet calls setBatch. Each row's extra buttons come from the caller through rowButtons,
 * which also gets onBatch so a button can open the batch sheet for its row. Save calls
 * viewModel.save() and shows its number, or the thrown message, as a toast.
 */
package snr.keikopos.feature.transaksi.retur

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.isCtrlPressed
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import snr.keikopos.db.StokRow
import snr.keikopos.feature.tools.showToast
import snr.keikopos.global.AppSnackbarHost
import snr.keikopos.global.CommonFilterChip
import snr.keikopos.global.CommonResponsiveSheet
import snr.keikopos.global.CommonSurfaceCard
import snr.keikopos.global.CommonTopAppBar
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomButton
import snr.keikopos.global.CustomExposedDropdown
import snr.keikopos.global.CustomInput
import snr.keikopos.global.ToastLevel
import snr.keikopos.global.formatDecimal
import snr.keikopos.global.formatNumber
import snr.keikopos.db.Stok

/** The return screen both returns draw: partner, document, returnable lines with [rowButtons], total and save. */
@Composable
fun ReturScreenContent(
    viewModel: ReturViewModel,
    title: String,
    partnerLabel: String,
    onDone: () -> Unit,
    rowButtons: @Composable RowScope.(index: Int, onBatch: (Int) -> Unit) -> Unit
) {
    val snackbarHostState = remember { SnackbarHostState() }
    val toastLevel = remember { mutableStateOf(ToastLevel.Info) }
    val scope = rememberCoroutineScope()
    // Index of the line whose batch sheet is open. -1, or any index outside items, means no sheet,
    // because the sheet below looks the line up with getOrNull.
    var batchIndex by remember { mutableStateOf(-1) }
    // Index of the row whose qty field last gained focus, or -1 before any has. Ctrl+B opens the
    // batch sheet for this row.
    var selected by remember { mutableStateOf(-1) }
    val onBatch: (Int) -> Unit = { batchIndex = it }
    Box(Modifier.fillMaxSize().onPreviewKeyEvent {
        // A preview handler sees the key before the focused qty field does, so Ctrl+B works while
        // typing. Only KeyDown counts, so one press opens the sheet once, and returning true
        // consumes the key. A selected index outside the current items is ignored.
        if (it.type == KeyEventType.KeyDown && it.isCtrlPressed && it.key == Key.B && selected in viewModel.items.indices) {
            batchIndex = selected
            true
        } else false
    }) {
        Column(Modifier.fillMaxSize()) {
            CommonTopAppBar(title = title, onBack = onDone)
            Row(
                Modifier.fillMaxWidth().padding(horizontal = CommonUiDimens.spacingMd),
                horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm)
            ) {
                // Shows the label whose kode equals kodePartner, or an empty field before a
                // choice. A picked label is mapped back to its kode with first: "S01 - Nama" gives
                // pilihPartner("S01"), and the appended general entry gives pilihPartner("").
                CustomExposedDropdown(
                    partnerLabel, viewModel.partners.firstOrNull { it.first == viewModel.kodePartner }?.second ?: "",
                    viewModel.partners.map { it.second }, { label -> viewModel.pilihPartner(viewModel.partners.first { it.second == label }.first) },
                    Modifier.weight(1f).testTag("partner")
                )
                // Documents make the same round trip: the label built by ReturDokumen is mapped
                // back to its noTrx, and pilihDokumen replaces all lines.
                CustomExposedDropdown(
                    "No. Transaksi", viewModel.dokumen.firstOrNull { it.noTrx == viewModel.noAsal }?.label ?: "",
                    viewModel.dokumen.map { it.label }, { label -> viewModel.pilihDokumen(viewModel.dokumen.first { it.label == label }.noTrx) },
                    Modifier.weight(1f).testTag("dokumen")
                )
                // save() passes this text as it stands to Pembukuan.cekPeriode and nextNoTrx and
                // stores it in the header.
                CustomInput(viewModel.tanggal, { viewModel.tanggal = it }, Modifier.width(160.dp), label = "Tanggal")
            }
            LazyColumn(
                Modifier.weight(1f).padding(CommonUiDimens.spacingMd),
                verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm)
            ) {
                // The key joins document, item and location, the same pair sisaBarang groups by,
                // so keys are unique within one document. Because noAsal is part of the key,
                // choosing another document gives new keys and drops each row's remembered qty
                // text.
                itemsIndexed(viewModel.items, key = { _, it -> "${viewModel.noAsal}/${it.kodeBarang}/${it.kodeLokasi}" }) { index, item ->
                    CommonSurfaceCard {
                        Row(
                            Modifier.padding(CommonUiDimens.spacingSm),
                            horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Column(Modifier.weight(1f)) {
                                Text(item.namaBarang.ifBlank { item.kodeBarang }, fontWeight = FontWeight.Bold)
                                Text(
                                    listOfNotNull(item.kodeBarang, item.kodeLokasi, item.noBatch.ifBlank { null }?.let { "Batch $it" }, "@ ${formatNumber(item.harga)}")
                                        .joinToString(" · "),
                                    style = MaterialTheme.typography.bodySmall
                                )
                            }
                            // The typed text is kept apart from item.qty, so input such as "2," is
                            // not rewritten while it is typed. It starts from the loaded qty.
                            var qty by remember { mutableStateOf(formatDecimal(item.qty)) }
                            // Every edit goes through angka: "2,5" sets 2.5, and unreadable text
                            // sets 0.0, which save() drops. No upper bound is applied here; the
                            // maks hint is only shown, and save() refuses a qty above what
                            // remains.
                            CustomInput(
                                qty, { qty = it; viewModel.setQty(index, angka(it)) },
                                Modifier.width(130.dp).testTag("qty$index").onFocusChanged { if (it.isFocused) selected = index },
                                label = "Qty", supportingText = "maks ${formatNumber(item.maxQty)}"
                            )
                            Text(formatNumber(item.qty * item.harga), Modifier.width(110.dp))
                            rowButtons(index, onBatch)
                        }
                    }
                }
            }
            Row(
                Modifier.fillMaxWidth().padding(CommonUiDimens.spacingMd),
                horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingMd, Alignment.End),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text("Total ${formatNumber(viewModel.total)}", style = MaterialTheme.typography.titleMedium)
                CustomButton("Simpan", {
                    // save() throws from its require checks with a message, and the caught message
                    // is shown as a Danger toast. On success, the title is shown with the new
                    // document number.
                    try {
                        showToast(scope, toastLevel, snackbarHostState, "$title ${viewModel.save()} tersimpan", ToastLevel.Success)
                    } catch (e: Exception) {
                        showToast(scope, toastLevel, snackbarHostState, e.message ?: "Gagal menyimpan", ToastLevel.Danger)
                    }
                }, Modifier.testTag("simpan"))
            }
        }
        Box(Modifier.align(Alignment.BottomCenter)) { AppSnackbarHost(snackbarHostState, toastLevel.value) }
    }
    // The sheet is shown only while batchIndex names an existing line. It offers the batches in
    // stock for that line's item and location. It passes null as the expiry, so the expiry field
    // stays hidden.
    viewModel.items.getOrNull(batchIndex)?.let { item ->
        BatchSheet(item.namaBarang, item.noBatch, null, Stok.batches(item.kodeBarang, item.kodeLokasi), { batchIndex = -1 }) { noBatch, _ ->
            viewModel.setBatch(batchIndex, noBatch)
            // Resetting the index after setBatch closes the sheet; the expiry argument is not used
            // for returns.
            batchIndex = -1
        }
    }
}

/** Batch of one line: typed, or picked from the batches in stock; the expiry field shows when [expired] is not null. */
@OptIn(ExperimentalLayoutApi::class, ExperimentalMaterial3Api::class)
@Composable
fun BatchSheet(
    namaBarang: String,
    noBatch: String,
    expired: String?,
    batches: List<StokRow>,
    onDismiss: () -> Unit,
    onSave: (noBatch: String, expired: String?) -> Unit
) = CommonResponsiveSheet(onDismissRequest = onDismiss) {
    var batch by remember { mutableStateOf(noBatch) }
    var exp by remember { mutableStateOf(expired) }
    Column(Modifier.padding(CommonUiDimens.spacingLg), verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm)) {
        Text("Batch $namaBarang", style = MaterialTheme.typography.titleLarge)
        CustomInput(batch, { batch = it }, Modifier.fillMaxWidth().testTag("noBatch"), label = "No. Batch")
        // The expiry field exists only when the sheet was opened with a non-null expiry; a null
        // exp keeps it hidden for the sheet's life.
        exp?.let { CustomInput(it, { exp = it }, Modifier.fillMaxWidth().testTag("expired"), label = "Expired (yyyy-MM-dd)") }
        FlowRow(horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXXs)) {
            // Each chip shows a stock row's batch and qty, and it is marked when it equals the
            // typed batch. Tapping it takes that batch and, when the expiry field is shown, that
            // row's expiry or an empty string.
            batches.forEach { row ->
                CommonFilterChip("${row.noBatch} (${formatNumber(row.qty)})", row.noBatch == batch) { batch = row.noBatch; if (exp != null) exp = row.expired ?: "" }
            }
        }
        // Both values are trimmed, and a blank expiry is passed as null, so " X1 " saves batch
        // "X1".
        CustomButton("Simpan", { onSave(batch.trim(), exp?.trim()?.ifBlank { null }) }, Modifier.align(Alignment.End).testTag("simpanBatch"))
    }
}

/** A typed number in either notation: "2,5" or "2.5". */
fun angka(text: String): Double = text.replace(',', '.').toDoubleOrNull() ?: 0.0
