/*
 * Runs the production-order (SPK) workflow in Compose. It lists the orders from
 * ProductionOrderRepository, offers a sheet to create one, and shows confirm dialogs that start or
 * cancel an order or complete one in progress. Inline panels edit the materials and overhead costs
 * of an IN_PROGRESS order. All screen state lives in one remembered SPKState, and its MutableState
 * fields are handed by reference to the helpers and click classes, which write straight into what
 * the screen reads. Every database write goes through jalankan, which checks the accounting period
 * first and reports the outcome as a toast. Saves and status changes reload the whole list through
 * loadData.
 */
package snr.keikopos.feature.produksi

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import kotlinx.coroutines.launch
import snr.keikopos.LocalSessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.Pembukuan
import snr.keikopos.db.Stok
import snr.keikopos.db.entities.BarangUnitEntity
import snr.keikopos.db.entities.ProductionMaterialUseEntity
import snr.keikopos.db.entities.ProductionOrderEntity
import snr.keikopos.db.entities.ProductionOverheadCostEntity
import snr.keikopos.feature.tools.showToast
import snr.keikopos.global.AppSnackbarHost
import snr.keikopos.global.BadgeBox
import snr.keikopos.global.CommonResponsiveSheet
import snr.keikopos.global.CommonSurfaceCard
import snr.keikopos.global.CommonTopAppBar
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomButton
import snr.keikopos.global.CustomDialog
import snr.keikopos.global.CustomExposedDropdown
import snr.keikopos.global.CustomIconButton
import snr.keikopos.global.CustomInput
import snr.keikopos.global.CustomOutlinedButton
import snr.keikopos.global.ToastLevel
import snr.keikopos.global.formatInputNumber
import snr.keikopos.global.formatNumber
import snr.keikopos.shared.repository.ProductionOrderRepository
import snr.keikopos.theme.errorSoft
import snr.keikopos.theme.orangeMaterial
import snr.keikopos.theme.successSoft
import snr.keikopos.util.DateTimeUtils
import java.util.UUID

/** Holds the overhead row type the other SPK files name as `SPKScreen.OverheadItem` and `SPKOverheadItem`. */
object SPKScreen {
    /** One overhead cost as its row edits it: [biaya] is the grouped text. */
    data class OverheadItem(val id: String, val nama: String, val biaya: String, val kodeAkunBayar: String?)
}

/**
 * Both names refer to one type, so the overhead panel can build rows without the SPKScreen prefix.
 */
typealias SPKOverheadItem = SPKScreen.OverheadItem

/** The finished and failed quantity of one product, as typed. */
data class SPKResultItem(val kodeProduk: String, val qtySelesai: String, val qtyGagal: String, val varianId: String?)

internal fun writeStartItem(state: MutableState<ProductionOrderEntity?>, v: ProductionOrderEntity) { state.value = v }
internal fun writeShowStartDialog(state: MutableState<Boolean>, v: Boolean) { state.value = v }
internal fun writeCancelItem(state: MutableState<ProductionOrderEntity?>, v: ProductionOrderEntity) { state.value = v }
internal fun writeShowCancelDialog(state: MutableState<Boolean>, v: Boolean) { state.value = v }
internal fun readLastAddedOverhead(state: MutableState<String>): String = state.value
/**
 * Tambah Biaya stores the id of the row it just added through this setter, and each overhead row
 * passes that state to focusLastAddedOverhead.
 */
internal fun writeLastAddedOverhead(state: MutableState<String>, v: String) { state.value = v }

/**
 * Stores the clicked order in completeItem and raises showCompleteDialog. The completion dialog at
 * the end of SPKScreen shows only while both are set, so one pair of states serves every order
 * card.
 */
private class SPKCompleteClick(
    private val item: ProductionOrderEntity,
    private val completeItem: MutableState<ProductionOrderEntity?>,
    private val showCompleteDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        completeItem.value = item
        showCompleteDialog.value = true
    }
}

/**
 * Only raises the flag. The variant dialog then lists the variants of whatever addMatKode holds,
 * so MaterialPanel shows this button only after a material is chosen.
 */
private class SPKShowMatVarianClick(
    private val showMatVarian: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showMatVarian.value = true
    }
}

/** The screen's state, in the names its helper functions use. */
private class SPKState {
    /**
     * loadData replaces this list whole after every save or status change. The LazyColumn keys its
     * items by noSpk, so no two orders in it may share a noSpk.
     */
    val orders = mutableStateOf(emptyList<ProductionOrderEntity>())
    /**
     * AppSnackbarHost reads this to colour the snackbar, and showToast receives it together with
     * the level of each message.
     */
    val toastLevel = mutableStateOf(ToastLevel.Info)
    val showForm = mutableStateOf(false)
    val formProduk = mutableStateOf("")
    val formQty = mutableStateOf("")
    /**
     * Holds the stored code, IN_HOUSE or TITIP, not the label. saveSpk clears produk, qty and
     * rekanan but not this, so the next new order starts with the last type chosen.
     */
    val formTipe = mutableStateOf("IN_HOUSE")
    val formRekanan = mutableStateOf("")
    /**
     * Each dialog has an item and a separate flag. Dismissing clears only the flag, and the item
     * stays until the next click replaces it.
     */
    val startItem = mutableStateOf<ProductionOrderEntity?>(null)
    val showStartDialog = mutableStateOf(false)
    val cancelItem = mutableStateOf<ProductionOrderEntity?>(null)
    val showCancelDialog = mutableStateOf(false)
    val completeItem = mutableStateOf<ProductionOrderEntity?>(null)
    val showCompleteDialog = mutableStateOf(false)
    /**
     * The text typed in the completion dialog. Dismissing the dialog leaves these values as they
     * are.
     */
    val qtySelesai = mutableStateOf("")
    val qtyGagal = mutableStateOf("")
    /**
     * Rebuilt as a single row each time completion is confirmed, with varianId null.
     */
    val resultItems = mutableStateOf(emptyList<SPKResultItem>())
    /**
     * The size of this list is a remember key for the unit list in MaterialPanel, so adding or
     * removing a material makes the available units be read again.
     */
    val materialItems = mutableStateOf(mutableListOf<ProductionMaterialUseEntity>())
    /**
     * Names the one order whose card shows the material panel; showAddBahan must also be true for
     * the panel to show.
     */
    val editMaterialItem = mutableStateOf<ProductionOrderEntity?>(null)
    /**
     * Inputs of the add-material form. Choosing a material in MaterialPanel fills name and unit
     * from barang and clears batch, serial unit and variant.
     */
    val addMatKode = mutableStateOf("")
    val addMatNamaBarang = mutableStateOf("")
    val addMatSatuanBarang = mutableStateOf("")
    val addMatQty = mutableStateOf("")
    val addMatNoBatch = mutableStateOf("")
    val addMatVarianId = mutableStateOf<String?>(null)
    val addMatVarianLabel = mutableStateOf("")
    val addMatSelectedUnit = mutableStateOf<BarangUnitEntity?>(null)
    /**
     * True when the chosen material has at least one batch with positive stock at the order's
     * location. Only this flag decides whether the Batch dropdown shows, and only the material
     * choice sets it.
     */
    val addMatHasBatchStock = mutableStateOf(false)
    val showMatVarian = mutableStateOf(false)
    val showAddBahan = mutableStateOf(false)
    val showAddOverhead = mutableStateOf(false)
    val overheadItems = mutableStateOf(emptyList<SPKOverheadItem>())
    /**
     * Names the order whose card shows the overhead panel, together with showAddOverhead.
     */
    val editOverheadItem = mutableStateOf<ProductionOrderEntity?>(null)
    val lastAddedOverhead = mutableStateOf("")
}

/**
 * Pairs of stored code and shown label. The order list shows the label and falls back to the raw
 * code for any other tipe.
 */
private val tipeProduksi = listOf("IN_HOUSE" to "In House", "TITIP" to "Titip Produksi")

/**
 * Runs sql with args and returns the first column of each row as text; the SELECT nama, satuan
 * query below reads columns 1 and 2, so indexes start at 1.
 */
private fun kodeList(sql: String, vararg args: Any?) = DatabaseHelper.database.query(sql, *args) { it.getString(1) }

/**
 * Production orders (SPK) of products from the BOM master: create, start, cancel, the materials
 * and overhead costs of a running order, and completion with its finished and failed quantities.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SPKScreen(onDone: () -> Unit) {
    val sessionManager = LocalSessionManager.current
    val labels = ProductionLabels.get(sessionManager.currentPerusahaan?.tipeUsaha)
    val db = DatabaseHelper.database
    // remember keeps one SPKState across recompositions; it is rebuilt when SPKScreen leaves and
    // re-enters composition.
    val state = remember { SPKState() }
    val spkRepo = remember { ProductionOrderRepository() }
    val overheadDao = remember { db.productionOverheadCostDao() }
    val snackbarHostState = remember { SnackbarHostState() }
    val focusQty = remember { FocusRequester() }
    val scope = rememberCoroutineScope()
    // A suspend lambda that runs in the caller's coroutine, so callers reload only after their own
    // write has finished.
    val loadData: suspend () -> Unit = { state.orders.value = spkRepo.list() }
    // The Unit key never changes, so the list loads once when the screen enters composition and
    // not on recomposition.
    LaunchedEffect(Unit) { loadData() }

    // Every write is refused in a period closed by Tutup Buku; a failure shows as a Danger toast.
    fun jalankan(pesan: String? = null, block: suspend () -> Unit) = scope.launch {
        try {
            // The period checked is today's date, the first ten characters of the current
            // date-time string, not the order's own date. If cekPeriode throws, block never runs.
            Pembukuan.cekPeriode(DateTimeUtils.currentDateTimeString.take(10))
            block()
            // The add-material and completion calls pass no pesan, so their success shows nothing
            // here.
            if (pesan != null) showToast(scope, state.toastLevel, snackbarHostState, pesan, ToastLevel.Success)
        } catch (e: Exception) {
            // Every Exception ends up here, including the require failures in saveSpk and onAdd,
            // and its message is shown instead of being rethrown.
            showToast(scope, state.toastLevel, snackbarHostState, "Error: ${e.message}", ToastLevel.Danger)
        }
    }

    // Qty text that is not a number counts as 0 and fails the check: '5' passes when a product is
    // chosen, while '0', 'lima' or '5,5' do not. TITIP also needs a rekanan, and only TITIP orders
    // keep it. The number comes from Pembukuan.nextNoTrx for today. The location is the session's
    // lokasi, or else the first lokasi by id, or else an empty string. The sheet closes and the
    // fields clear only after spkRepo.save returns.
    val saveSpk: suspend () -> Unit = {
        val qty = state.formQty.value.toDoubleOrNull() ?: 0.0
        require(state.formProduk.value.isNotBlank() && qty > 0) { "Produk dan qty wajib diisi" }
        val titip = state.formTipe.value == "TITIP"
        require(!titip || state.formRekanan.value.isNotBlank()) { "Rekanan wajib diisi untuk Titip Produksi" }
        val tanggal = DateTimeUtils.currentDateTimeString.take(10)
        spkRepo.save(
            ProductionOrderEntity(
                Pembukuan.nextNoTrx("production_order", "SPK", tanggal), tanggal, state.formProduk.value, qty, state.formTipe.value,
                state.formRekanan.value.takeIf { titip },
                sessionManager.lokasi.ifBlank { kodeList("SELECT kode FROM lokasi ORDER BY id LIMIT 1").firstOrNull() ?: "" },
                createdBy = sessionManager.userId
            )
        )
        state.showForm.value = false
        listOf(state.formProduk, state.formQty, state.formRekanan).forEach { it.value = "" }
        loadData()
    }

    // Saves a copy with only the status changed. Because it runs through jalankan, a closed period
    // refuses status changes too. The list reloads afterwards.
    fun ubahStatus(item: ProductionOrderEntity, status: String, pesan: String) = jalankan(pesan) {
        spkRepo.save(item.copy(status = status))
        loadData()
    }

    // The outer Box lets the snackbar host sit over the bottom centre of the list.
    Box(Modifier.fillMaxSize()) {
        Column(Modifier.fillMaxSize()) {
            // Buat SPK only opens the sheet; the form still holds whatever it held before.
            CommonTopAppBar(title = labels.menuProduksi, subtitle = "Surat Perintah Kerja", onBack = onDone) {
                CustomButton("Buat SPK", { state.showForm.value = true }, icon = Icons.Default.Add)
            }
            LazyColumn(
                Modifier.fillMaxSize().padding(CommonUiDimens.spacingMd),
                verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm)
            ) {
                // Keying by noSpk keeps each card's composition tied to its order when the list
                // reloads in a new order.
                items(state.orders.value, key = { it.noSpk }) { item ->
                    CommonSurfaceCard(Modifier.fillMaxWidth()) {
                        Column(Modifier.padding(CommonUiDimens.spacingMd), verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm)) {
                            Row(horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm), verticalAlignment = Alignment.CenterVertically) {
                                Text(item.noSpk, fontWeight = FontWeight.Bold)
                                // COMPLETED, CANCELLED and IN_PROGRESS get their own colours; OPEN
                                // and any other status use the theme's primary colour.
                                BadgeBox(item.status, when (item.status) {
                                    "COMPLETED" -> successSoft
                                    "CANCELLED" -> errorSoft
                                    "IN_PROGRESS" -> orangeMaterial
                                    else -> MaterialTheme.colorScheme.primary
                                })
                            }
                            // The type shows as its label with the rekanan code in brackets when
                            // set, for example 'Titip Produksi (R1)'. Only COMPLETED orders add
                            // the finished and failed quantities.
                            Text(
                                "${item.tanggal} · ${item.kodeProduk} × ${formatNumber(item.qty)} · " +
                                    (tipeProduksi.toMap()[item.tipe] ?: item.tipe) + (item.kodeRekanan?.let { " ($it)" } ?: "") +
                                    if (item.status == "COMPLETED") " · Jadi ${formatNumber(item.qtySelesai)}, Gagal ${formatNumber(item.qtyGagal)}" else "",
                                style = MaterialTheme.typography.bodySmall
                            )
                            // OPEN gets Mulai and Batal, IN_PROGRESS gets Bahan, Overhead, Selesai
                            // and Batal, and any other status gets no buttons.
                            Row(horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm)) {
                                // StartItemClick receives the shared startItem and showStartDialog
                                // states, and the start dialog below reads those same states.
                                if (item.status == "OPEN") CustomOutlinedButton("Mulai", StartItemClick(item, state.startItem, state.showStartDialog))
                                if (item.status == "IN_PROGRESS") {
                                    // resetAddMaterial runs in a coroutine on the screen's scope
                                    // and receives this order, every add-material state and both
                                    // panel flags.
                                    CustomOutlinedButton("Bahan", {
                                        scope.launch {
                                            resetAddMaterial(
                                                item, state.materialItems, state.editMaterialItem, state.addMatKode, state.addMatNamaBarang, state.addMatSatuanBarang,
                                                state.addMatQty, state.addMatNoBatch, state.addMatVarianId, state.addMatVarianLabel, state.addMatSelectedUnit,
                                                state.addMatHasBatchStock, state.showAddBahan, state.showAddOverhead
                                            )
                                        }
                                    })
                                    // loadOverhead runs in a coroutine with the remembered DAO,
                                    // this order, the overhead states and both panel flags.
                                    CustomOutlinedButton("Overhead", {
                                        scope.launch { loadOverhead(overheadDao, item, state.overheadItems, state.editOverheadItem, state.showAddOverhead, state.showAddBahan) }
                                    })
                                    CustomOutlinedButton("Selesai", SPKCompleteClick(item, state.completeItem, state.showCompleteDialog), containerColor = successSoft)
                                }
                                // CancelItemClick gets the shared cancel states, which the cancel
                                // dialog at the end reads.
                                if (item.status == "OPEN" || item.status == "IN_PROGRESS") {
                                    CustomOutlinedButton("Batal", CancelItemClick(item, state.cancelItem, state.showCancelDialog), containerColor = errorSoft)
                                }
                            }
                            // Only the card whose noSpk matches editMaterialItem shows the panel.
                            // Since noSpk values are distinct, at most one card shows it, which
                            // matters because all cards share the add-material states.
                            if (state.showAddBahan.value && state.editMaterialItem.value?.noSpk == item.noSpk) {
                                // MaterialPanel passes the parsed qty. Removing a material shows
                                // Bahan dihapus only after removeMaterial returns without an
                                // exception.
                                MaterialPanel(state, item, focusQty, onAdd = { qty ->
                                    jalankan {
                                        // require runs inside jalankan, so a blank material or a
                                        // qty not above 0 becomes an error toast and
                                        // addSpkMaterial is not called. Qty text 'abc' arrives as
                                        // 0.0 and fails.
                                        require(state.addMatKode.value.isNotBlank() && qty > 0) { "Bahan dan qty wajib diisi" }
                                        addSpkMaterial(
                                            qty, snackbarHostState, focusQty, state.addMatNoBatch, state.editMaterialItem, state.addMatKode, state.addMatVarianId,
                                            state.addMatSelectedUnit, state.materialItems, state.addMatQty, state.addMatVarianLabel, state.addMatNamaBarang,
                                            state.addMatSatuanBarang, state.toastLevel
                                        )
                                    }
                                }, onRemove = { id -> jalankan("Bahan dihapus") { removeMaterial(id, state.materialItems) } })
                            }
                            // Same single-card rule as the material panel, using editOverheadItem.
                            if (state.showAddOverhead.value && state.editOverheadItem.value?.noSpk == item.noSpk) {
                                OverheadPanel(state, onSave = {
                                    jalankan("Biaya overhead tersimpan") {
                                        // Each save sends the whole list currently in the panel to
                                        // replaceAll, mapped to entities of this order.
                                        overheadDao.replaceAll(item.noSpk, state.overheadItems.value.map {
                                            // Biaya text uses dots to group thousands and a comma
                                            // for decimals. Dropping the dots and turning the
                                            // comma into a point makes '1.250,5' into 1250.5; text
                                            // that is still not a number is saved as 0.
                                            val biaya = it.biaya.replace(".", "").replace(',', '.').toDoubleOrNull() ?: 0.0
                                            // A blank paying account is stored as null, and
                                            // spkJurnalRule credits the Kas account for such a
                                            // cost.
                                            ProductionOverheadCostEntity(it.id, item.noSpk, it.nama, biaya, it.kodeAkunBayar?.ifBlank { null })
                                        })
                                    }
                                })
                            }
                        }
                    }
                }
            }
        }
        // The host reads toastLevel on every recomposition, so the colour follows the last toast
        // shown.
        Box(Modifier.align(Alignment.BottomCenter)) { AppSnackbarHost(snackbarHostState, state.toastLevel.value) }
    }

    if (state.showForm.value) {
        CommonResponsiveSheet(onDismissRequest = { state.showForm.value = false }) {
            Column(Modifier.padding(CommonUiDimens.spacingLg), verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm)) {
                Text("Buat SPK", style = MaterialTheme.typography.titleLarge)
                // This remember has no key and sits inside the if, so the query runs again each
                // time the sheet opens. It lists each product that has at least one BOM row.
                val produk = remember { kodeList("SELECT DISTINCT produkKode FROM bom ORDER BY produkKode") }
                CustomExposedDropdown("Produk (${labels.bom})", state.formProduk.value, produk, { state.formProduk.value = it }, Modifier.fillMaxWidth().testTag("produk"))
                CustomInput(state.formQty.value, { state.formQty.value = it }, Modifier.fillMaxWidth().testTag("qty"), label = "Qty")
                // The dropdown shows labels and maps the chosen label back to its code with first.
                // A match always exists because the options are those same labels.
                CustomExposedDropdown(
                    "Tipe Produksi", tipeProduksi.toMap()[state.formTipe.value] ?: "", tipeProduksi.map { it.second },
                    { label -> state.formTipe.value = tipeProduksi.first { it.second == label }.first }, Modifier.fillMaxWidth()
                )
                // The rekanan list is queried and shown only for TITIP. Switching back to IN_HOUSE
                // keeps formRekanan, but saveSpk drops it for orders that are not TITIP.
                if (state.formTipe.value == "TITIP") {
                    val rekanan = remember { kodeList("SELECT kode FROM rekanan ORDER BY kode") }
                    CustomExposedDropdown("Rekanan", state.formRekanan.value, rekanan, { state.formRekanan.value = it }, Modifier.fillMaxWidth())
                }
                // If validation or the save fails, the sheet stays open with its input, because
                // saveSpk hides it only after the save.
                CustomButton("Simpan", { jalankan("SPK tersimpan") { invokeSaveSpk(saveSpk) } }, Modifier.testTag("simpanSpk"))
            }
        }
    }
    // takeIf shows the dialog only while the flag is set and an item is stored. Confirming clears
    // the flag before ubahStatus launches its write.
    state.startItem.value?.takeIf { state.showStartDialog.value }?.let { item ->
        CustomDialog(
            title = "Mulai ${item.noSpk}?", onDismiss = { state.showStartDialog.value = false }, confirmText = "Ya", dismissText = "Tidak", buttonCount = 2,
            onConfirm = { state.showStartDialog.value = false; ubahStatus(item, "IN_PROGRESS", "${item.noSpk} dimulai") }
        )
    }
    // The cancel dialog works the same way, leading to CANCELLED.
    state.cancelItem.value?.takeIf { state.showCancelDialog.value }?.let { item ->
        CustomDialog(
            title = "Batalkan ${item.noSpk}?", onDismiss = { state.showCancelDialog.value = false }, confirmText = "Ya", dismissText = "Tidak", buttonCount = 2,
            onConfirm = { state.showCancelDialog.value = false; ubahStatus(item, "CANCELLED", "${item.noSpk} dibatalkan") }
        )
    }
    // Unlike the start and cancel dialogs, confirming here does not clear the flag;
    // showCompleteDialog is passed to completeSpk with the other states.
    state.completeItem.value?.takeIf { state.showCompleteDialog.value }?.let { item ->
        CustomDialog(
            title = "Selesaikan ${item.noSpk}", onDismiss = { state.showCompleteDialog.value = false }, confirmText = "Ya", dismissText = "Tidak", buttonCount = 2,
            message = "${item.kodeProduk} × ${formatNumber(item.qty)}",
            onConfirm = {
                jalankan {
                    // A single result row for the order's own product, made from the two typed
                    // quantities.
                    state.resultItems.value = listOf(SPKResultItem(item.kodeProduk, state.qtySelesai.value, state.qtyGagal.value, null))
                    // Quantity text that is not a number counts as 0 in these sums: Jadi '8' and
                    // Gagal '' give 8.0 and 0.0.
                    completeSpk(
                        spkRepo, state.resultItems.value.sumOf { it.qtySelesai.toDoubleOrNull() ?: 0.0 },
                        state.resultItems.value.sumOf { it.qtyGagal.toDoubleOrNull() ?: 0.0 }, loadData, snackbarHostState, labels, scope,
                        state.completeItem, state.resultItems, sessionManager, state.showCompleteDialog, state.qtySelesai, state.qtyGagal, state.toastLevel
                    )
                }
            }
        ) {
            // Both fields keep their text after the dialog closes, since nothing here clears them.
            CustomInput(state.qtySelesai.value, { state.qtySelesai.value = it }, Modifier.fillMaxWidth().testTag("qtySelesai"), label = "Qty Jadi")
            CustomInput(state.qtyGagal.value, { state.qtyGagal.value = it }, Modifier.fillMaxWidth().testTag("qtyGagal"), label = "Qty Gagal")
        }
    }
    if (state.showMatVarian.value) {
        CustomDialog(title = "Pilih Varian", onDismiss = { state.showMatVarian.value = false }, buttonCount = 1) {
            // The variants are read again on each composition of the dialog, without remember, for
            // whatever material addMatKode holds. Each label joins the non-null nilai1 and nilai2
            // with a space.
            db.barangVarianDao().selectByBarang(state.addMatKode.value).forEach { v ->
                val label = listOfNotNull(v.nilai1, v.nilai2).joinToString(" ")
                // Choosing a variant stores its id and label and closes the dialog in one click.
                TextButton({ state.addMatVarianId.value = v.id; state.addMatVarianLabel.value = label; state.showMatVarian.value = false }) { Text(label) }
            }
        }
    }
}

/** The materials of the open order and the form that adds one (with its batch, serial unit and variant). */
@Composable
private fun MaterialPanel(state: SPKState, order: ProductionOrderEntity, focusQty: FocusRequester, onAdd: (Double) -> Unit, onRemove: (String) -> Unit) {
    // The choices are the BOM materials of this order's product in BOM row order; remember queries
    // again only when the product changes.
    val bahan = remember(order.kodeProduk) { kodeList("SELECT bahanKode FROM bom WHERE produkKode = ? ORDER BY id", order.kodeProduk) }
    val kode = state.addMatKode.value
    // Batch numbers with positive stock at the order's location, each listed once. For example, A
    // with 5, A with 2 and B with 0 give [A]. The list is recomputed when the chosen material
    // changes.
    val batches = remember(kode) { Stok.batches(kode, order.lokasi).filter { it.qty > 0 }.map { it.noBatch }.distinct() }
    // Keyed on the material and on the number of materials added, so adding or removing one reads
    // the available units again.
    val units = remember(kode, state.materialItems.value.size) { DatabaseHelper.database.barangUnitDao().selectTersedia(kode) }
    Column(verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXXs)) {
        // Each row shows code and quantity, with batch and unit only when they are set.
        state.materialItems.value.forEach { m ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    "${m.kode} × ${formatNumber(m.qtyuse)}" + (m.noBatch?.let { " · Batch $it" } ?: "") + (m.unitId?.let { " · Unit $it" } ?: ""),
                    Modifier.weight(1f)
                )
                // The delete button passes the material's id to onRemove.
                CustomIconButton(Icons.Default.Delete, { onRemove(m.id) }, contentDescription = "Hapus ${m.kode}", tint = errorSoft)
            }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm), verticalAlignment = Alignment.CenterVertically) {
            // Choosing a material fills name and unit from barang, empty when a column is null and
            // unchanged when no row exists. It then recomputes whether the material has batch
            // stock and clears batch, unit and variant so that none carries over from the last
            // material.
            CustomExposedDropdown("Bahan", kode, bahan, { k ->
                state.addMatKode.value = k
                DatabaseHelper.database.query("SELECT nama, satuan FROM barang WHERE kode = ?", k) { it.getString(1).orEmpty() to it.getString(2).orEmpty() }
                    .firstOrNull()?.let { (nama, satuan) -> state.addMatNamaBarang.value = nama; state.addMatSatuanBarang.value = satuan }
                state.addMatHasBatchStock.value = Stok.batches(k, order.lokasi).any { it.qty > 0 }
                state.addMatNoBatch.value = ""
                state.addMatSelectedUnit.value = null
                state.addMatVarianId.value = null
                state.addMatVarianLabel.value = ""
            }, Modifier.weight(1f).testTag("bahan"))
            // With no unit known, trim turns the label into just Qty.
            CustomInput(
                state.addMatQty.value, { state.addMatQty.value = it }, Modifier.weight(1f).focusRequester(focusQty).testTag("qtyBahan"),
                label = "Qty ${state.addMatSatuanBarang.value}".trim()
            )
        }
        if (state.addMatNamaBarang.value.isNotBlank()) Text(state.addMatNamaBarang.value, style = MaterialTheme.typography.bodySmall)
        Row(horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm), verticalAlignment = Alignment.CenterVertically) {
            // Whether the Batch dropdown shows depends on the flag set at choice time, while its
            // options come from the remembered batches.
            if (state.addMatHasBatchStock.value) {
                CustomExposedDropdown("Batch", state.addMatNoBatch.value, batches, { state.addMatNoBatch.value = it }, Modifier.weight(1f))
            }
            // The dropdown shows barcodes, and a choice maps the barcode back to the first unit
            // that has it.
            if (units.isNotEmpty()) {
                CustomExposedDropdown("Unit", state.addMatSelectedUnit.value?.barcode ?: "", units.map { it.barcode }, { b ->
                    state.addMatSelectedUnit.value = units.first { it.barcode == b }
                }, Modifier.weight(1f).testTag("unit"))
            }
            // After a variant is picked, its label is added to the button text.
            if (kode.isNotBlank()) CustomOutlinedButton("Varian ${state.addMatVarianLabel.value}".trim(), SPKShowMatVarianClick(state.showMatVarian))
            // Qty text that is not a number is sent as 0.0, which the require in onAdd rejects.
            CustomButton("Tambah Bahan", { onAdd(state.addMatQty.value.toDoubleOrNull() ?: 0.0) }, icon = Icons.Default.Add)
        }
    }
}

/** The overhead costs of the open order with their paying accounts; a new row takes the focus. */
@Composable
private fun OverheadPanel(state: SPKState, onSave: () -> Unit) {
    // The query needs the IS NULL test because in SQL NULL <> 'Header' is not true, so accounts
    // without a tipe would otherwise drop out.
    val akun = remember { kodeList("SELECT kode FROM akun WHERE tipe IS NULL OR tipe <> 'Header' ORDER BY kode") }
    // Replaces the row with the given id by f's result and keeps the other rows in order; an id
    // not in the list changes nothing.
    fun ubah(id: String, f: (SPKOverheadItem) -> SPKOverheadItem) {
        state.overheadItems.value = state.overheadItems.value.map { if (it.id == id) f(it) else it }
    }
    Column(verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXXs)) {
        // key ties each row's remembered FocusRequester and effect to its id, so deleting an
        // earlier row does not move them to another row.
        state.overheadItems.value.forEach { item ->
            key(item.id) {
                val focusReq = remember { FocusRequester() }
                // Keyed on the id, so the effect runs once when a row first enters composition and
                // receives the id stored in lastAddedOverhead.
                LaunchedEffect(item.id) { focusLastAddedOverhead(item, focusReq, state.lastAddedOverhead) }
                Row(horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm), verticalAlignment = Alignment.CenterVertically) {
                    CustomInput(item.nama, { v -> ubah(item.id) { it.copy(nama = v) } }, Modifier.weight(1f).focusRequester(focusReq).testTag("overheadNama"), label = "Biaya")
                    // Each keystroke goes through formatInputNumber before it is stored, and
                    // onSave undoes that grouping when it parses the value.
                    CustomInput(item.biaya, { v -> ubah(item.id) { it.copy(biaya = formatInputNumber(v)) } }, Modifier.weight(1f).testTag("overheadBiaya"), label = "Jumlah")
                    CustomExposedDropdown("Akun Bayar", item.kodeAkunBayar ?: "", akun, { v -> ubah(item.id) { it.copy(kodeAkunBayar = v) } }, Modifier.weight(1f).testTag("overheadAkun"))
                    // Deleting only changes the list in memory; nothing reaches the database until
                    // Simpan Biaya.
                    CustomIconButton(Icons.Default.Delete, { state.overheadItems.value = state.overheadItems.value.filter { it.id != item.id } }, contentDescription = "Hapus biaya", tint = errorSoft)
                }
            }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm)) {
            CustomOutlinedButton("Tambah Biaya", {
                // A random UUID gives the new row an id that differs from the existing rows for
                // key, ubah and delete.
                val id = UUID.randomUUID().toString()
                state.overheadItems.value = state.overheadItems.value + SPKOverheadItem(id, "", "", null)
                // Recorded right after the row is appended, so the new row's effect can match it.
                writeLastAddedOverhead(state.lastAddedOverhead, id)
            })
            CustomButton("Simpan Biaya", onSave)
        }
    }
}
