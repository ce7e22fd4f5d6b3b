/*
 * Restaurant order screen. It chooses a table or take-away slot, filters the menu by category and
 * search, fills the cart, and offers sending to the kitchen, bill printing, void, split, merge and
 * payment. All order data sits in one RestoOrderState, created and loaded once; the screen reads
 * its fields and calls its methods, and wraps the ones that throw in coba so a failure becomes a
 * Danger toast. One dialog string picks which dialog is open. Payment runs apart from that string,
 * through a BayarDraft, so paying the current cart and paying merged bills use the same dialog.
 */
package snr.keikopos.feature.transaksi.resto

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.IconButton
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import snr.keikopos.LocalRepositorySwitcher
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.feature.tools.showToast
import snr.keikopos.feature.transaksi.resto.ui.CartPanel
import snr.keikopos.feature.transaksi.resto.ui.GabungBillDialog
import snr.keikopos.feature.transaksi.resto.ui.MejaBar
import snr.keikopos.feature.transaksi.resto.ui.OrderSlotItem
import snr.keikopos.global.AppSnackbarHost
import snr.keikopos.global.CommonFilterChip
import snr.keikopos.global.CommonTopAppBar
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomDialog
import snr.keikopos.global.CustomExposedDropdown
import snr.keikopos.global.CustomInput
import snr.keikopos.global.DialogType
import snr.keikopos.global.ToastLevel
import snr.keikopos.global.formatCurrency
import snr.keikopos.global.formatDecimal
import snr.keikopos.models.v_BarangModel

/**
 * A fixed snapshot of what one payment covers: the order keys (table ids or slot ids), the lines
 * and their tax totals. Because it is separate from the live cart, the dialog pays exactly what it
 * showed when it opened.
 */
private class BayarDraft(val keys: Set<String>, val items: List<CartItem>, val tax: TaxResult)

@Composable
fun RestoOrderScreen(onBack: () -> Unit) {
    val scope = rememberCoroutineScope()
    val repositorySwitcher = LocalRepositorySwitcher.current
    /**
     * load runs only on the first composition: it reads the tables, the saved carts and the menu
     * pictures straight away, on the composing thread.
     */
    val state = remember { RestoOrderState(scope, repositorySwitcher = repositorySwitcher).apply { load() } }
    val snackbarHostState = remember { SnackbarHostState() }
    val toastLevel = remember { mutableStateOf(ToastLevel.Info) }
    val toast = { msg: String, level: ToastLevel -> showToast(scope, toastLevel, snackbarHostState, msg, level) }
    /**
     * Runs a step that may throw. The exception's message, or "Gagal" when it has none, is shown
     * as a Danger toast, and the rest of the step is skipped.
     */
    val coba = { block: () -> Unit ->
        try { block() } catch (e: Exception) { toast(e.message ?: "Gagal", ToastLevel.Danger) }
    }
    var cari by remember { mutableStateOf("") }
    /**
     * An empty string means no dialog. The names used are pajak, gabung, void, split and customer.
     */
    var dialog by remember { mutableStateOf("") }
    var bayarDraft by remember { mutableStateOf<BayarDraft?>(null) }
    /**
     * Read once for the life of the screen, so menu or price changes made elsewhere show only
     * after the screen is opened again.
     */
    val barangList = remember {
        DatabaseHelper.database.query("SELECT kode, nama, harga, stok, jenis FROM barang ORDER BY nama") {
            v_BarangModel(it.getString(1), it.getString(2), it.getDouble(3), it.getDouble(4), it.getString(5))
        }
    }
    /**
     * The SEMUA entry comes first, then each distinct non-blank jenis, in the order it first
     * appears in the name-sorted list.
     */
    val kategori = remember { listOf(RestoOrderState.SEMUA) + barangList.mapNotNull { it.jenis?.takeIf(String::isNotBlank) }.distinct() }
    val selectedKategori = state.selectedKategori.value
    /**
     * An item shows when it matches the category (or SEMUA is chosen) and its "kode nama" text
     * contains the search, ignoring case. For example, "nasi" matches "B01 Nasi Goreng".
     */
    val tampil = barangList.filter {
        (selectedKategori == RestoOrderState.SEMUA || it.jenis == selectedKategori) && (cari.isBlank() || "${it.kode} ${it.nama}".contains(cari, true))
    }
    val compact = !CommonUiDimens.isWideScreen()
    val currentMejaId = state.currentMejaId
    val cart = state.cart
    /**
     * Taxes for the order at hand, worked out again from its subtotal on every recomposition.
     */
    val tax = state.taxConfig.hitung(cart.sumOf { it.harga * it.qty })
    /**
     * Cleared in take-away mode, so MejaBar highlights no table then.
     */
    val selectedMeja = state.selectedMeja.takeIf { state.tipeOrder.value != TAKE_AWAY }

    Box(Modifier.fillMaxSize()) {
        Column(Modifier.fillMaxSize()) {
            // When no key is chosen yet (take-away with no slot), the subtitle reads "Take Away
            // baru" instead of a label.
            CommonTopAppBar("Order Resto", if (currentMejaId.isBlank()) "Take Away baru" else state.labelOf(currentMejaId), onBack) {
                IconButton({ dialog = "pajak" }, content = ComposableSingletonsRestoOrderScreen.tuneIcon)
            }
            if (!compact) MejaBar(state.mejaTampil(), selectedMeja, false, state::pilihMeja, state.cartPerMeja)
            Row(
                Modifier.padding(horizontal = CommonUiDimens.spacingMd, vertical = 4.dp),
                Arrangement.spacedBy(CommonUiDimens.spacingSm), Alignment.CenterVertically
            ) {
                // Choosing the current table again switches back to DINE_IN; with no table, the
                // chip does nothing.
                CommonFilterChip("Dine In", state.tipeOrder.value != TAKE_AWAY) { state.selectedMeja?.let(state::pilihMeja) }
                // Shown as selected only for take-away with no slot. Clearing the slot means the
                // next menu tap opens a new slot, in addItem.
                CommonFilterChip("Take Away", state.tipeOrder.value == TAKE_AWAY && state.selectedSlotId.value == null) {
                    state.tipeOrder.value = TAKE_AWAY
                    state.selectedSlotId.value = null
                }
                val slots = state.orderSlots.value
                LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    items(slots.size, contentType = RestoOrderItemsSlotContentType(RestoOrderItemsNullContentType, slots)) {
                        // The slot highlight applies only in take-away mode. Closing a slot goes
                        // through coba because tutupSlot refuses a slot that still has lines.
                        OrderSlotItem(slots, state.selectedSlotId.value.takeIf { state.tipeOrder.value == TAKE_AWAY }, state::pilihSlot, compact,
                            { slot -> coba { state.tutupSlot(slot) } }, state.cartPerMeja)(this, it)
                    }
                }
            }
            Row(Modifier.weight(1f).padding(CommonUiDimens.spacingSm), Arrangement.spacedBy(CommonUiDimens.spacingSm)) {
                if (compact) Column(Modifier.width(110.dp)) { MejaBar(state.mejaTampil(), selectedMeja, true, state::pilihMeja, state.cartPerMeja) }
                Column(Modifier.weight(1f), Arrangement.spacedBy(CommonUiDimens.spacingSm)) {
                    CustomInput(cari, { cari = it }, Modifier.fillMaxWidth(), placeholderText = "Cari menu", trailingIcon = ComposableSingletonsRestoOrderScreen.searchIcon)
                    LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        items(kategori.size, RestoOrderItemsKategoriKey({ it as String }, kategori), RestoOrderItemsKategoriContentType(RestoOrderItemsKategoriNullContentType, kategori)) {
                            RestoOrderItemsKategoriContent(kategori, state.selectedKategori)(this, it)
                        }
                    }
                    LazyVerticalGrid(
                        GridCells.Adaptive(if (compact) 120.dp else 150.dp), Modifier.weight(1f),
                        horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm), verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm)
                    ) {
                        // Grid cells are keyed by item code, and each cell gets the state pieces
                        // that adding an item changes.
                        items(
                            tampil.size, RestoOrderItemsBarangKey({ (it as v_BarangModel).kode }, tampil), RestoOrderItemsBarangSpan({ _, _ -> GridItemSpan(1) }, tampil),
                            RestoOrderItemsBarangContentType(RestoOrderItemsNullContentType, tampil)
                        ) {
                            RestoOrderItemsBarangContent(
                                tampil, currentMejaId, scope, state.restoCartDao, state.cartPerMeja, state.tipeOrder, state.selectedSlotId,
                                state.nextOrderNum, state.orderSlots, CommonUiDimens.isAndroidPhoneLandscapeState(), state.gambarMap
                            )(this, it)
                        }
                    }
                }
                CartPanel(
                    cart, compact, tax, state.customerKode, state.customerNama, state.namaPelayan,
                    onCustomerClick = { dialog = "customer" },
                    onPelayanChange = { state.namaPelayan = it },
                    onBayar = { bayarDraft = BayarDraft(setOf(currentMejaId), cart, tax) },
                    onOrderDapur = {
                        coba {
                            // A result of 0 means there were no unsent lines, so no toast is
                            // shown. The level is set to Success before the snackbar is launched,
                            // so it shows in that colour.
                            if (state.kirimKeDapur() > 0) {
                                toastLevel.value = ToastLevel.Success
                                scope.launch(block = ShowOrderSentSnackbar(snackbarHostState))
                            }
                        }
                    },
                    onVoid = { dialog = "void" },
                    onSplit = { dialog = "split" },
                    onGabung = { dialog = "gabung" },
                    onPrintBill = { coba { state.cetakBill() } },
                    onUpdateQty = { id, qty -> state.updateQty(id, qty) },
                    onRemoveItem = { state.removeItem(it) }
                )
            }
        }
        Box(Modifier.align(Alignment.BottomCenter)) { AppSnackbarHost(snackbarHostState, toastLevel.value) }
    }

    val tutup = { dialog = "" }
    when (dialog) {
        "pajak" -> {
            val cfg = state.taxConfig
            // The fields start from the saved percentages. Their remembered state lives inside
            // this branch, so reopening the dialog starts again from the current config.
            var pd by remember { mutableStateOf(formatDecimal(cfg.pajakDaerahPersen)) }
            var svc by remember { mutableStateOf(formatDecimal(cfg.servicePersen)) }
            var ppn by remember { mutableStateOf(formatDecimal(cfg.ppnPersen)) }
            val angka = KeyboardOptions(keyboardType = KeyboardType.Decimal)
            AlertDialog(
                onDismissRequest = tutup,
                confirmButton = {
                    TextButton({
                        // Accepts a comma as the decimal mark and keeps the old value for text
                        // that does not parse. For example, "2,5" gives 2.5 and "abc" keeps the
                        // previous percent.
                        val persen = { s: String, d: Double -> s.replace(",", ".").toDoubleOrNull() ?: d }
                        // The new config replaces the state's copy, so the tax shown updates at
                        // once, and is also saved to the settings.
                        state.taxConfig = RestoTaxConfig(persen(pd, cfg.pajakDaerahPersen), persen(svc, cfg.servicePersen), persen(ppn, cfg.ppnPersen)).also { it.simpan() }
                        tutup()
                    }) { Text("Simpan") }
                },
                dismissButton = { TextButton(tutup) { Text("Batal") } },
                title = ComposableSingletonsRestoOrderScreen.pengaturanPajakTitle,
                text = {
                    Column {
                        CustomInput(pd, { pd = it }, label = "Pajak Daerah (%)", keyboardOptions = angka)
                        CustomInput(svc, { svc = it }, label = "Service (%)", keyboardOptions = angka)
                        CustomInput(ppn, { ppn = it }, label = "PPN (%)", keyboardOptions = angka)
                    }
                }
            )
        }
        "gabung" -> GabungBillDialog(state.cartPerMeja, state.listMeja, currentMejaId, state.taxConfig, tutup) { items, subtotal, pajakDaerah, service, ppn, grandTotal, ids ->
            if (items.isNotEmpty()) bayarDraft = BayarDraft(ids, items, TaxResult(subtotal, pajakDaerah, service, ppn, grandTotal))
            tutup()
        }
        "void" -> {
            var alasan by remember { mutableStateOf("") }
            CustomDialog("Void ${state.labelOf(currentMejaId)}", tutup, "Total Rp ${formatCurrency(tax.grandTotal)}", type = DialogType.CRITICAL, confirmText = "Void",
                onConfirm = { coba { state.void(alasan); tutup() } }) {
                CustomInput(alasan, { alasan = it }, label = "Alasan")
            }
        }
        "split" -> {
            var pilih by remember { mutableStateOf(setOf<String>()) }
            // Destinations are labels: "Take Away baru", then every other table, then every other
            // take-away slot.
            val tujuan = listOf("Take Away baru") + state.listMeja.filter { it.id != currentMejaId }.map { "Meja ${it.nomor}" } +
                state.orderSlots.value.filter { it.id != currentMejaId }.map { "Take Away #${it.nomor}" }
            var target by remember { mutableStateOf(tujuan.first()) }
            CustomDialog("Split", tutup, "Pindahkan item terpilih ke:", confirmText = "Pindah", onConfirm = {
                val key = state.listMeja.firstOrNull { "Meja ${it.nomor}" == target }?.id ?: state.orderSlots.value.firstOrNull { "Take Away #${it.nomor}" == target }?.id
                state.split(pilih, key)
                tutup()
            }) {
                CustomExposedDropdown("Tujuan", target, tujuan, { target = it })
                cart.forEach { item ->
                    val dipilih = item.id in pilih
                    // Tapping the row or its checkbox toggles the same line id in the set of lines
                    // to move.
                    Row(Modifier.clickable { pilih = if (dipilih) pilih - item.id else pilih + item.id }, verticalAlignment = Alignment.CenterVertically) {
                        Checkbox(dipilih, { pilih = if (dipilih) pilih - item.id else pilih + item.id })
                        Text("${item.qty} x ${item.namaBarang}")
                    }
                }
            }
        }
        "customer" -> {
            // Queried each time the dialog opens, because its remember lives inside this branch.
            val customers = remember { DatabaseHelper.database.query("SELECT kode, nama FROM customer ORDER BY nama") { it.getString(1) to it.getString(2) } }
            CustomDialog("Pelanggan", tutup, buttonCount = 1) {
                // Choosing "Umum" matches no customer, so the code is cleared and the name falls
                // back to "Umum".
                CustomExposedDropdown("Pelanggan", state.customerNama, listOf("Umum") + customers.map { "${it.first} · ${it.second}" }, { pilihan ->
                    val c = customers.firstOrNull { "${it.first} · ${it.second}" == pilihan }
                    state.customerKode = c?.first.orEmpty()
                    state.customerNama = c?.second ?: "Umum"
                    tutup()
                })
            }
        }
    }

    bayarDraft?.let { draft ->
        var tunai by remember(draft) { mutableStateOf(Math.ceil(draft.tax.grandTotal).toLong().toString()) }
        // Only digits are kept, so separators vanish: "50.000" reads as 50000. Text with no digits
        // counts as 0.
        val dibayar = tunai.filter(Char::isDigit).toDoubleOrNull() ?: 0.0
        CustomDialog(
            "Pembayaran", { bayarDraft = null }, draft.keys.joinToString(", ") { state.labelOf(it) } + " · Total Rp ${formatCurrency(draft.tax.grandTotal)}",
            confirmText = "Bayar",
            onConfirm = {
                coba {
                    // A short payment throws here; coba turns it into a toast and the dialog stays
                    // open with nothing saved.
                    check(dibayar >= draft.tax.grandTotal) { "Pembayaran kurang dari total" }
                    val noTrx = state.bayar(draft.keys, draft.items, draft.tax, dibayar)
                    // The draft is cleared only after bayar returns, so a failed payment leaves
                    // the dialog open.
                    bayarDraft = null
                    toast("Penjualan $noTrx tersimpan", ToastLevel.Success)
                }
            }
        ) {
            CustomInput(tunai, { tunai = it }, label = "Tunai", keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number))
            // The change shown never goes below zero while the cash is still short.
            Text("Kembali Rp ${formatCurrency((dibayar - draft.tax.grandTotal).coerceAtLeast(0.0))}")
        }
    }
}
