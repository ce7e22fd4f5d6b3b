/*
 * Purchase entry screen. The user picks supplier, date, location and invoice number, finds items
 * by code or name into a cart held by PembelianViewModel, edits lines in sheets, and saves as cash
 * or credit. All data and rules live in the view model; the screen keeps only UI state. That state
 * is mainly cart indices, each opening one sheet (edit, batch, sale price, new item) while it
 * points at an existing line, with -1 to close it. An invoice file can be read into lines through
 * bacaFaktur, and Ctrl+B / Ctrl+H act on the card last tapped.
 */
package snr.keikopos.feature.transaksi.pembelian

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddCircle
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.DocumentScanner
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.Inventory
import androidx.compose.material.icons.filled.PriceChange
import androidx.compose.material.icons.filled.Straighten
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
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.isCtrlPressed
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import java.awt.FileDialog
import java.awt.Frame
import java.io.File
import kotlinx.coroutines.launch
import snr.keikopos.data.SessionManager
import snr.keikopos.db.Stok
import snr.keikopos.db.entities.BarangUnitEntity
import snr.keikopos.feature.master.FieldType
import snr.keikopos.feature.master.MasterField
import snr.keikopos.feature.master.MasterForm
import snr.keikopos.feature.master.MasterTable
import snr.keikopos.feature.shared.UnitLabelHelper
import snr.keikopos.feature.tools.showToast
import snr.keikopos.feature.transaksi.penjualan.ui.isWideScreen
import snr.keikopos.feature.transaksi.retur.BatchSheet
import snr.keikopos.feature.transaksi.retur.angka
import snr.keikopos.global.AppSnackbarHost
import snr.keikopos.global.CommonFilterChip
import snr.keikopos.global.CommonResponsiveSheet
import snr.keikopos.global.CommonSurfaceCard
import snr.keikopos.global.CommonTopAppBar
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomButton
import snr.keikopos.global.CustomExposedDropdown
import snr.keikopos.global.CustomIconButton
import snr.keikopos.global.CustomInput
import snr.keikopos.global.CustomOutlinedButton
import snr.keikopos.global.ToastLevel
import snr.keikopos.global.formatDecimal
import snr.keikopos.global.formatNumber
import snr.keikopos.models.BeliDetailModel

/**
 * Form fields for registering an item that an imported line could not match; MasterForm is
 * prefilled with the line's code, name and purchase price.
 */
private val barangBaru = MasterTable(
    "barang", listOf(
        MasterField("kode", "Kode", required = true),
        MasterField("nama", "Nama", required = true),
        MasterField("satuan", "Satuan"),
        MasterField("hargaBeli", "Harga Beli", type = FieldType.Number),
        MasterField("harga", "Harga Jual", type = FieldType.Number)
    )
)

/**
 * The whole purchase flow on one screen; onDone is called by the top bar's back action.
 */
@OptIn(ExperimentalLayoutApi::class, ExperimentalMaterial3Api::class)
@Composable
fun PembelianScreen(onDone: () -> Unit) {
    // The view model is remembered only while this screen stays in composition, so coming back to
    // the screen creates a new one.
    val viewModel = remember { PembelianViewModel() }
    val snackbarHostState = remember { SnackbarHostState() }
    // showToast receives this state and AppSnackbarHost reads it, so the snackbar takes the level
    // of the last toast.
    val toastLevel = remember { mutableStateOf(ToastLevel.Info) }
    val scope = rememberCoroutineScope()
    val toast = { message: String, level: ToastLevel -> showToast(scope, toastLevel, snackbarHostState, message, level) }
    // Read from the session on each recomposition; when no company is set it is null, which hides
    // batch actions and gives an empty unit label.
    val curTipe = SessionManager.getInstance().currentPerusahaan?.tipeUsaha
    var search by remember { mutableStateOf("") }
    var found by remember { mutableStateOf(emptyList<BeliDetailModel>()) }
    // Index of the card last tapped, used only by the keyboard shortcuts; -1 means none.
    var selected by remember { mutableStateOf(-1) }
    // These four indices each open one sheet while they name an existing cart line; -1, or an
    // index left past the end after a removal, shows nothing.
    var editIndex by remember { mutableStateOf(-1) }
    var batchIndex by remember { mutableStateOf(-1) }
    var hargaIndex by remember { mutableStateOf(-1) }
    var addNewIndex by remember { mutableStateOf(-1) }
    var showOcr by remember { mutableStateOf(false) }
    // Enter and the Tambah button share this. addBarang is tried first with the raw text, and only
    // when it adds nothing is a search run. Its results show as cards, and an empty result gives
    // an info toast naming the text.
    val cari = {
        if (viewModel.addBarang(search)) search = ""
        else found = viewModel.cariBarang(search).also { if (it.isEmpty()) toast("Barang \"$search\" tidak ditemukan", ToastLevel.Info) }
    }

    // Preview events reach this Box before the focused field, so the shortcuts work while typing;
    // returning true consumes the key.
    Box(Modifier.fillMaxSize().onPreviewKeyEvent {
        // Shortcuts fire only on key down with Ctrl held, and only for a selected index still
        // inside the cart whose line matched an item.
        val ctrl = it.type == KeyEventType.KeyDown && it.isCtrlPressed && selected in viewModel.cart.indices && !viewModel.cart[selected].isUnmatched
        when {
            // This is the same business-type list as the batch button in CartActionButtons; other
            // types let Ctrl+B pass through unhandled.
            ctrl && it.key == Key.B && curTipe in listOf("APOTEK", "MANUFAKTUR", "RETAIL") -> { batchIndex = selected; true }
            ctrl && it.key == Key.H -> { hargaIndex = selected; true }
            else -> false
        }
    }) {
        Column(Modifier.fillMaxSize()) {
            CommonTopAppBar(title = "Pembelian", onBack = onDone, actions = {
                CustomOutlinedButton("Baca Faktur (AI)", { showOcr = true }, leadingIcon = Icons.Default.DocumentScanner)
            })
            FlowRow(
                Modifier.fillMaxWidth().padding(horizontal = CommonUiDimens.spacingMd),
                horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm)
            ) {
                // Shows the label of the current supplier code. On a pick it stores the code of
                // the first supplier with that label, so two suppliers sharing a label resolve to
                // the first.
                CustomExposedDropdown(
                    "Supplier", viewModel.suppliers.firstOrNull { it.first == viewModel.kodeSupplier }?.second ?: "",
                    viewModel.suppliers.map { it.second }, { label -> viewModel.kodeSupplier = viewModel.suppliers.first { it.second == label }.first },
                    Modifier.width(280.dp).testTag("supplier"), isRequired = true
                )
                // The date is free text, stored as typed.
                CustomInput(viewModel.tanggal, { viewModel.tanggal = it }, Modifier.width(160.dp), label = "Tanggal")
                CustomExposedDropdown("Lokasi", viewModel.kodeLokasi, viewModel.lokasis, { viewModel.kodeLokasi = it }, Modifier.width(160.dp))
                CustomInput(viewModel.noFaktur, { viewModel.noFaktur = it }, Modifier.width(200.dp), label = "No. Faktur")
            }
            Row(
                Modifier.fillMaxWidth().padding(horizontal = CommonUiDimens.spacingMd),
                horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Any edit clears the candidate cards, so they never belong to older text; Enter
                // on the main or numeric keypad runs the same lookup as Tambah.
                CustomInput(
                    search, { search = it; found = emptyList() },
                    Modifier.weight(1f).testTag("cariBarang").onPreviewKeyEvent {
                        if (it.type == KeyEventType.KeyDown && (it.key == Key.Enter || it.key == Key.NumPadEnter)) { cari(); true } else false
                    },
                    label = "Kode / Nama Barang"
                )
                CustomButton("Tambah", { cari() }, Modifier.testTag("tambahBarang"))
            }
            // One card per search result; picking adds it by code, ignoring addBarang's result,
            // and clears both the list and the search text.
            found.forEach { barang ->
                CommonSurfaceCard(Modifier.fillMaxWidth().padding(horizontal = CommonUiDimens.spacingMd), onClick = {
                    viewModel.addBarang(barang.kodeBarang)
                    found = emptyList()
                    search = ""
                }) { Text("${barang.kodeBarang}  ${barang.namaBarang}", Modifier.padding(CommonUiDimens.spacingSm)) }
            }
            // Takes the height left between the header rows and the footer.
            LazyColumn(
                Modifier.weight(1f).padding(CommonUiDimens.spacingMd),
                verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm)
            ) {
                // Every action and sheet finds the line by this cart index; tapping the card makes
                // it the target of the shortcuts.
                itemsIndexed(viewModel.cart) { index, line ->
                    CommonSurfaceCard(onClick = { selected = index }) {
                        Column(Modifier.padding(CommonUiDimens.spacingSm)) {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Column(Modifier.weight(1f)) {
                                    // Falls back to the code when the name is blank; unmatched
                                    // lines are drawn in the error colour.
                                    Text(line.namaBarang.ifBlank { line.kodeBarang }, fontWeight = FontWeight.Bold,
                                        color = if (line.isUnmatched) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurface)
                                    // The batch appears only when not blank and the expiry only
                                    // when present, joined with middle dots.
                                    Text(
                                        listOfNotNull(line.kodeBarang, line.kodeLokasi, line.noBatch.ifBlank { null }?.let { "Batch $it" }, line.expired?.let { "Exp $it" })
                                            .joinToString(" · "),
                                        style = MaterialTheme.typography.bodySmall
                                    )
                                }
                                // Shows quantity, unit and price, the discount only when non-zero,
                                // then the line's own subTotal; nothing is computed here.
                                Text(
                                    "${formatNumber(line.qty)} ${line.satuan} x ${formatNumber(line.harga)}" +
                                        (if (line.diskon != 0.0) " - ${formatNumber(line.diskon)}" else "") + " = ${formatNumber(line.subTotal)}"
                                )
                                // Arguments are positional and follow the parameter order of
                                // CartActionButtons, so swapping two Int callbacks here would wire
                                // a button to the wrong sheet.
                                CartActionButtons(
                                    { editIndex = it }, index, viewModel::removeItem, line.isUnmatched, { addNewIndex = it }, { hargaIndex = it },
                                    { batchIndex = it }, curTipe, viewModel::toggleUnitExpand, viewModel.cartUnits, viewModel.expandedCartIndex
                                )
                            }
                            // Only the one expanded line shows its unit panel; each barcode added
                            // goes to addUnit with this line's index.
                            if (viewModel.expandedCartIndex == index) UnitPanel(line, UnitLabelHelper.getUnitLabel(curTipe ?: "")) { viewModel.addUnit(index, it) }
                        }
                    }
                }
            }
            Row(
                Modifier.fillMaxWidth().padding(CommonUiDimens.spacingMd),
                horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The two chips are two views of one flag, so exactly one is selected.
                CommonFilterChip("Tunai", !viewModel.kredit) { viewModel.kredit = false }
                CommonFilterChip("Kredit", viewModel.kredit) { viewModel.kredit = true }
                Spacer(Modifier.weight(1f))
                Text("Total ${formatNumber(viewModel.total)}", style = MaterialTheme.typography.titleMedium)
                // The value save returns is shown in the success toast; any exception is reported
                // instead, with its message or a generic one when it has none.
                CustomButton("Simpan", {
                    try {
                        toast("Pembelian ${viewModel.save()} tersimpan", ToastLevel.Success)
                    } catch (e: Exception) {
                        toast(e.message ?: "Gagal menyimpan", ToastLevel.Danger)
                    }
                }, Modifier.testTag("simpanPembelian"))
            }
        }
        // Drawn after the Column, so the snackbar sits over the footer at the bottom.
        Box(Modifier.align(Alignment.BottomCenter)) { AppSnackbarHost(snackbarHostState, toastLevel.value) }
    }

    // The sheets are composed outside the Box, each only while its index names a line; saving
    // writes through the view model with that index and then closes the sheet.
    viewModel.cart.getOrNull(editIndex)?.let { line ->
        EditItemSheet(line, viewModel.lokasis, { editIndex = -1 }) { viewModel.updateItem(editIndex, it); editIndex = -1 }
    }
    // The batch choices are the item's stock batches at the line's location, queried again on
    // every recomposition while the sheet is open; a null expiry is passed as empty text.
    viewModel.cart.getOrNull(batchIndex)?.let { line ->
        BatchSheet(line.namaBarang, line.noBatch, line.expired ?: "", Stok.batches(line.kodeBarang, line.kodeLokasi), { batchIndex = -1 }) { noBatch, expired ->
            viewModel.setBatch(batchIndex, noBatch, expired)
            batchIndex = -1
        }
    }
    viewModel.cart.getOrNull(hargaIndex)?.let { line ->
        CommonResponsiveSheet(onDismissRequest = { hargaIndex = -1 }) {
            // Seeded once from the view model's current sale price; the sheet leaves composition
            // when closed, so reopening it seeds the price again.
            var harga by remember { mutableStateOf(formatDecimal(viewModel.hargaJual(hargaIndex))) }
            Column(Modifier.padding(CommonUiDimens.spacingLg), verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm)) {
                Text("Harga Jual ${line.namaBarang}", style = MaterialTheme.typography.titleLarge)
                Text("Harga beli ${formatNumber(line.harga)}")
                CustomInput(harga, { harga = it }, Modifier.fillMaxWidth().testTag("hargaJual"), label = "Harga Jual")
                CustomButton("Simpan", {
                    // The typed text goes through angka before updateHargaJual; the toast then
                    // names the line captured when the sheet opened.
                    viewModel.updateHargaJual(hargaIndex, angka(harga))
                    hargaIndex = -1
                    toast("Harga jual ${line.namaBarang} diubah", ToastLevel.Success)
                }, Modifier.align(Alignment.End))
            }
        }
    }
    // Shown for unmatched lines. After the item is saved, cocokkanUlang retries matching that
    // line, then the sheet closes and the form's message is toasted.
    viewModel.cart.getOrNull(addNewIndex)?.let { line ->
        MasterForm(
            "Barang", barangBaru, mapOf("kode" to line.kodeBarang, "nama" to line.namaBarang, "hargaBeli" to line.harga), canDelete = false,
            onDismiss = { addNewIndex = -1 },
            onDone = { viewModel.cocokkanUlang(addNewIndex); addNewIndex = -1; toast(it, ToastLevel.Success) },
            onError = { toast(it, ToastLevel.Danger) }
        )
    }
    if (showOcr) CommonResponsiveSheet(onDismissRequest = { showOcr = false }) {
        // The path and the loading flag live inside the sheet, so closing it discards them.
        var path by remember { mutableStateOf("") }
        var reading by remember { mutableStateOf(false) }
        Column(Modifier.padding(CommonUiDimens.spacingLg), verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm)) {
            Text("Baca Faktur (AI)", style = MaterialTheme.typography.titleLarge)
            CustomInput(path, { path = it }, Modifier.fillMaxWidth().testTag("fileFaktur"), label = "File faktur")
            Row(Modifier.align(Alignment.End), horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm)) {
                CustomOutlinedButton("Pilih File", {
                    // A LOAD FileDialog blocks until it is closed. Its file is null on cancel,
                    // which leaves the path as it was; otherwise the directory and file name are
                    // joined.
                    FileDialog(null as Frame?, "Pilih faktur", FileDialog.LOAD).apply { isVisible = true }
                        .let { dialog -> dialog.file?.let { path = File(dialog.directory, it).path } }
                })
                // The read runs in the screen's coroutine scope. reading drives the button's
                // loading state and is cleared in finally on success or failure. Only success
                // closes the sheet and reports the row count.
                CustomButton("Baca", {
                    reading = true
                    scope.launch {
                        try {
                            val n = viewModel.bacaFaktur(File(path))
                            showOcr = false
                            toast("$n baris faktur terbaca", ToastLevel.Success)
                        } catch (e: Exception) {
                            toast("Gagal membaca faktur: ${e.message}", ToastLevel.Danger)
                        } finally {
                            reading = false
                        }
                    }
                }, Modifier.testTag("bacaFaktur"), isLoading = reading)
            }
        }
    }
}

/** The serial units received on one line, and a field to add one more. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun UnitPanel(line: BeliDetailModel, label: String, onAdd: (String) -> Unit) {
    // The barcode being typed; it is forgotten when the panel collapses.
    var barcode by remember { mutableStateOf("") }
    Column(Modifier.padding(start = CommonUiDimens.spacingMd), verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXXs)) {
        FlowRow(horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXXs)) {
            // Each unit already on the line shows as its barcode.
            line.units.forEach { Text(it.barcode, style = MaterialTheme.typography.labelMedium, modifier = Modifier.padding(end = CommonUiDimens.spacingSm)) }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm), verticalAlignment = Alignment.CenterVertically) {
            CustomInput(barcode, { barcode = it }, Modifier.width(240.dp).testTag("unitBarcode"), label = label)
            // Hands over the current text as it is and clears the field; the label follows the
            // business type.
            CustomOutlinedButton("Tambah $label", { onAdd(barcode); barcode = "" })
        }
    }
}

/** The line editor: Enter moves qty → price → discount → location (when there are several) → save. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun EditItemSheet(line: BeliDetailModel, lokasis: List<String>, onDismiss: () -> Unit, onSave: (BeliDetailModel) -> Unit) =
    CommonResponsiveSheet(onDismissRequest = onDismiss) {
        // Numbers are edited as text and parsed with angka only on save, so a half-typed value
        // never reaches the line.
        var qty by remember { mutableStateOf(formatDecimal(line.qty)) }
        var harga by remember { mutableStateOf(formatDecimal(line.harga)) }
        var diskon by remember { mutableStateOf(formatDecimal(line.diskon)) }
        var lokasi by remember { mutableStateOf(line.kodeLokasi) }
        // Focus targets for the Enter chain; the location target is attached only when the
        // dropdown is shown.
        val hargaEditFocus = remember { FocusRequester() }
        val discEditFocus = remember { FocusRequester() }
        val lokasiEditFocus = remember { FocusRequester() }
        // Copies the original line with the four edited values, so every other field, such as
        // batch or units, is kept.
        val save = { onSave(line.copy(qty = angka(qty), harga = angka(harga), diskon = angka(diskon), kodeLokasi = lokasi)) }
        Column(Modifier.padding(CommonUiDimens.spacingLg), verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm)) {
            Text("Ubah ${line.namaBarang}", style = MaterialTheme.typography.titleLarge)
            CustomInput(qty, { qty = it }, Modifier.fillMaxWidth().testTag("editQty").onPreviewKeyEvent(FocusOnEnterHandler(hargaEditFocus)), label = "Qty ${line.satuan}")
            CustomInput(harga, { harga = it }, Modifier.fillMaxWidth().focusRequester(hargaEditFocus).onPreviewKeyEvent(FocusOnEnterHandler(discEditFocus)), label = "Harga Beli")
            // The last Enter handler gets the location list and save, so the chain can end in
            // save.
            CustomInput(
                diskon, { diskon = it },
                Modifier.fillMaxWidth().testTag("editDiskon").focusRequester(discEditFocus).onPreviewKeyEvent(LokasiEditEnterHandler(lokasis, lokasiEditFocus, save)),
                label = "Diskon"
            )
            // With one location or none, the dropdown is left out and the line keeps its own
            // location.
            if (lokasis.size > 1) CustomExposedDropdown("Lokasi", lokasi, lokasis, { lokasi = it }, Modifier.fillMaxWidth(), focusRequester = lokasiEditFocus)
            Row(Modifier.align(Alignment.End), horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm)) {
                CustomOutlinedButton("Batal", onDismiss)
                CustomButton("Simpan", save, Modifier.testTag("simpanItem"))
            }
        }
    }

// ═══════════════════════════════════════════════════════════════════════════════
//  Cart Action Buttons (Edit/Delete/AddNew/Harga/Batch/Unit)
//  Menggunakan CustomIconButton dari global/
// ═══════════════════════════════════════════════════════════════════════════════

@Composable
private fun CartActionButtons(
    onEdit: (Int) -> Unit,
    originalIndex: Int,
    onRemove: (Int) -> Unit,
    isUnmatched: Boolean,
    onAddNew: ((Int) -> Unit)?,
    onUpdateHarga: ((Int) -> Unit)?,
    onBatch: ((Int) -> Unit)?,
    curTipe: String?,
    onToggleUnitExpand: ((Int) -> Unit)?,
    cartUnits: Map<Int, List<BarangUnitEntity>>,
    expandedCartIndex: Int
) {
    // On narrow screens the button row takes the full width.
    val isNarrow = !isWideScreen()
    val containerModifier = Modifier.padding(start = 16.dp)
        .then(if (isNarrow) Modifier.fillMaxWidth() else Modifier)

    Row(
        modifier = containerModifier,
        horizontalArrangement = Arrangement.spacedBy(2.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Each click lambda is remembered per callback and index, so it is rebuilt only when
        // either changes.
        CustomIconButton(
            Icons.Default.Edit, remember(onEdit, originalIndex) { { onEdit(originalIndex) } },
            contentDescription = "Edit item",
            tint = MaterialTheme.colorScheme.primary,
            tooltipText = "Ubah Detail : Ubah Kuantiti, Ubah Harga Beli, Ubah Satuan, dll"
        )
        CustomIconButton(
            Icons.Default.Delete, remember(onRemove, originalIndex) { { onRemove(originalIndex) } },
            contentDescription = "Hapus item",
            tint = MaterialTheme.colorScheme.error,
            tooltipText = "Hapus item dari Cart"
        )

        // Apart from edit and delete, a line that matched no item gets only the add-new action;
        // the price, batch and unit actions are for matched lines.
        if (isUnmatched && onAddNew != null) {
            CustomIconButton(
                Icons.Default.AddCircle, remember(onAddNew, originalIndex) { { onAddNew(originalIndex) } },
                contentDescription = "Tambah barang baru",
                tint = MaterialTheme.colorScheme.error,
                tooltipText = "Kode Barang Hasil Import Tidak ditemukan. Klik untuk menambah barang baru"
            )
        }
        if (!isUnmatched && onUpdateHarga != null) {
            CustomIconButton(
                Icons.Default.PriceChange, remember(onUpdateHarga, originalIndex) { { onUpdateHarga(originalIndex) } },
                contentDescription = "Update harga (Ctrl+H)",
                tint = MaterialTheme.colorScheme.tertiary,
                tooltipText = "Ubah Harga Jual"
            )
        }
        if (!isUnmatched && onBatch != null) {
            // Keep this list in step with the Ctrl+B check in PembelianScreen.
            val hasBatch = curTipe in listOf("APOTEK", "MANUFAKTUR", "RETAIL")
            if (hasBatch) {
                CustomIconButton(
                    Icons.Default.Inventory, remember(onBatch, originalIndex) { { onBatch(originalIndex) } },
                    contentDescription = "Batch (Ctrl+B)",
                    tint = MaterialTheme.colorScheme.secondary,
                    tooltipText = "Atur batch / expired pada produk yang dibeli "
                )
            }
        }
        if (!isUnmatched && onToggleUnitExpand != null) {
            // The unit count comes from cartUnits, keyed by cart index, and is zero when absent. A
            // non-zero count changes the tint, and the icon turns into a collapse arrow while this
            // line is expanded.
            val unitCount = cartUnits[originalIndex]?.size ?: 0
            val iconUnit = if (expandedCartIndex == originalIndex) Icons.Default.ExpandLess else Icons.Default.Straighten
            CustomIconButton(
                iconUnit, remember(onToggleUnitExpand, originalIndex) { { onToggleUnitExpand(originalIndex) } },
                contentDescription = "Atur Unit",
                tint = if (unitCount > 0) MaterialTheme.colorScheme.tertiary else MaterialTheme.colorScheme.onSurfaceVariant,
                tooltipText = "Atur Unit ($unitCount ${UnitLabelHelper.getUnitLabel(curTipe ?: "")})"
            )
        }
    }
}
