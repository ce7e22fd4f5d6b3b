/*
 * Lays out the sale screen's parts as stateless composables: header, item entry column, cart list,
 * totals and payment card, and a new-customer form. Each one reads PenjualanState and reports
 * edits through its callbacks, leaving the logic to the caller. FocusRequesters passed in are
 * attached to the matching fields or buttons, so the function-key handler can jump to them. The
 * compact flag switches fields from fixed widths to full width. It also turns the entry and
 * summary columns from scrolling full-height columns into columns of natural height.
 */
package snr.keikopos.feature.transaksi.penjualan

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.PersonSearch
import androidx.compose.material.icons.filled.QrCodeScanner
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import snr.keikopos.LocalSessionManager
import snr.keikopos.db.entities.BarangHargaEntity
import snr.keikopos.global.CommonFilterChip
import snr.keikopos.global.CommonSurfaceCard
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomButton
import snr.keikopos.global.CustomButtonVariant
import snr.keikopos.global.CustomExposedDropdown
import snr.keikopos.global.CustomIconButton
import snr.keikopos.global.CustomInput
import snr.keikopos.global.formatCurrency
import snr.keikopos.models.CustomerModel
import snr.keikopos.models.JualDetailModel

/**
 * Used by the numeric fields. It sets only the Next action and leaves the keyboard type at its
 * default.
 */
private val numberKeys = KeyboardOptions(imeAction = ImeAction.Next)

/** Cashier, device, customer, phone, final discount and (APOTEK) the medical fields. */
@Composable
fun PenjualanHeader(
    state: PenjualanState,
    onCustomerNameChange: (String) -> Unit,
    onDiscAkhirChange: (String) -> Unit,
    onNoRMChange: (String) -> Unit,
    onNoAntrianChange: (String) -> Unit,
    onNoHpChange: (String) -> Unit,
    onCashierChange: (String) -> Unit,
    onDevicesChange: (String) -> Unit,
    onToggleCustomer: () -> Unit,
    onToggleMedical: () -> Unit,
    onFindCustomerClick: () -> Unit,
    customerNameFocusRequester: FocusRequester,
    discAkhirFocusRequester: FocusRequester,
    noHpFocusRequester: FocusRequester,
    showResepButton: Boolean,
    onCreateResepClick: () -> Unit,
    onHapusResepClick: () -> Unit,
    compact: Boolean = false
) {
    // The case-insensitive check is false when there is no company or type, since equals on a null
    // receiver with a non-null argument gives false.
    val apotek = LocalSessionManager.current.currentPerusahaan?.tipeUsaha.equals("APOTEK", ignoreCase = true)
    // Fixed 180 dp fields sit side by side and wrap in the FlowRow; compact fields take the full
    // width, one per row.
    val field = if (compact) Modifier.fillMaxWidth() else Modifier.width(180.dp)
    CommonSurfaceCard(Modifier.fillMaxWidth()) {
        FlowRow(
            Modifier.padding(CommonUiDimens.spacingSm),
            horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm),
            verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXXs)
        ) {
            // Cashier and device fields are left out in compact mode.
            if (!compact) {
                CustomInput(state.cashier, onCashierChange, field, label = "Kasir")
                CustomInput(state.devices, onDevicesChange, field, label = "Perangkat")
            }
            CommonFilterChip("Customer", state.showCustomer, onToggleCustomer)
            // Name and phone show only while the Customer chip is on, so their focus requesters
            // have no target otherwise and F1 or F2 does nothing visible.
            if (state.showCustomer) {
                // focusRequester builds a new chain on top of field, so each input gets its own
                // requester while all share the base width.
                CustomInput(
                    state.customerName, onCustomerNameChange, field.focusRequester(customerNameFocusRequester).testTag("customer"),
                    label = "Customer",
                    trailingIcon = { CustomIconButton(Icons.Default.PersonSearch, onFindCustomerClick, contentDescription = "Cari Customer") }
                )
                CustomInput(state.noHp, onNoHpChange, field.focusRequester(noHpFocusRequester), label = "No. HP")
            }
            // The final discount field is always present and always carries its requester and test
            // tag.
            CustomInput(
                state.discAkhirInput, onDiscAkhirChange, field.focusRequester(discAkhirFocusRequester).testTag("discAkhir"),
                label = "Diskon Akhir", keyboardOptions = numberKeys
            )
            // The Medis chip and the RM and queue fields exist only for APOTEK; a null rekamMedis
            // shows as empty.
            if (apotek) {
                CommonFilterChip("Medis", state.isMedical, onToggleMedical)
                if (state.isMedical) {
                    CustomInput(state.rekamMedis.orEmpty(), onNoRMChange, field, label = "No. RM")
                    CustomInput(state.noAntrian, onNoAntrianChange, field, label = "No. Antrian")
                }
            }
            // This button and the recipe buttons below depend on separate conditions, so both can
            // show together; the recipe button reopens the same create callback.
            if (showResepButton) CustomButton("Buat Resep", onCreateResepClick, variant = CustomButtonVariant.Neutral)
            if (state.recipe != null) {
                CustomButton("Obat Resep ${state.recipe.namaResep}", onCreateResepClick, variant = CustomButtonVariant.Neutral)
                CustomButton("Hapus Resep", onHapusResepClick, variant = CustomButtonVariant.Danger)
            }
        }
    }
}

/** The entry of one item: code (Enter adds), qty, price with the item's multi-prices, discount, unit and location. */
@Composable
fun InputSection(
    state: PenjualanState,
    compact: Boolean,
    onDeleteLastItem: (Boolean) -> Unit,
    onServiceChange: (String) -> Unit,
    onDiscountChange: (String) -> Unit,
    onKodeChange: (String) -> Unit,
    onQtyChange: (String) -> Unit,
    onHargaChange: (String) -> Unit,
    onDiscChange: (String) -> Unit,
    onPriceSelect: (BarangHargaEntity) -> Unit,
    onSatuanChange: (String) -> Unit,
    onLokasiChange: (String) -> Unit,
    onVarianClick: () -> Unit,
    onSearchClick: () -> Unit,
    onScanClick: () -> Unit,
    onMopulClick: () -> Unit,
    onPPOBClick: () -> Unit,
    onAddToCart: () -> Unit,
    kodeFocusRequester: FocusRequester,
    serviceFocusRequester: FocusRequester,
    qtyFocusRequester: FocusRequester,
    hargaFocusRequester: FocusRequester,
    discFocusRequester: FocusRequester,
    satuanFocusRequester: FocusRequester,
    isDesktop: Boolean,
    cardFocusRequester: FocusRequester,
    bankFocusRequester: FocusRequester,
    noKartuFocusRequester: FocusRequester,
    showPpobPanel: Boolean,
    serviceText: String = state.selectedService
) {
    // Non-compact: a 280 dp column that fills the height and scrolls. Compact: full width with
    // natural height.
    val width = if (compact) Modifier.fillMaxWidth() else Modifier.width(280.dp)
    // Both Done and Next add the current entry, so Enter in the code, qty, price or discount
    // fields sends it to the cart.
    val add = KeyboardActions(onDone = { onAddToCart() }, onNext = { onAddToCart() })
    Column(
        width.then(if (compact) Modifier else Modifier.fillMaxHeight().verticalScroll(rememberScrollState())),
        verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXXs)
    ) {
        // The code field ends with Done, so Enter after a typed or scanned code adds it at once.
        CustomInput(
            state.kodeInput, onKodeChange, Modifier.fillMaxWidth().focusRequester(kodeFocusRequester).testTag("kode"),
            label = "Kode / Barcode", keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done), keyboardActions = add,
            trailingIcon = { CustomIconButton(Icons.Default.Search, onSearchClick, contentDescription = "Cari Barang") }
        )
        // Name of the item the entry currently resolves to, shown only when there is one.
        state.activeBarang?.let { Text(it.nama.orEmpty(), style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.primary) }
        Row(horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXXs)) {
            CustomInput(state.qtyInput, onQtyChange, Modifier.weight(1f).focusRequester(qtyFocusRequester).testTag("qty"), label = "Qty", keyboardOptions = numberKeys, keyboardActions = add)
            // The price is read-only unless manualPrice is set; the preset chips below still go
            // through onPriceSelect.
            CustomInput(
                state.hargaInput, onHargaChange, Modifier.weight(1f).focusRequester(hargaFocusRequester), label = "Harga",
                readOnly = !state.manualPrice, keyboardOptions = numberKeys, keyboardActions = add
            )
        }
        // One chip per preset price of the item, labelled with its name and formatted price. Chips
        // never show as selected, and a tap hands the preset to onPriceSelect.
        if (state.hargaPresets.isNotEmpty()) {
            FlowRow(horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXXs)) {
                state.hargaPresets.forEach { p -> CommonFilterChip("${p.nama} ${formatCurrency(p.harga)}", false) { onPriceSelect(p) } }
            }
        }
        // With automatic discount on, both discount inputs are hidden, and F7's target with them.
        if (!state.autoDisc) {
            Row(horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXXs)) {
                // Only Potongan carries the F7 requester; Disc % has none but also adds on Enter.
                CustomInput(state.discInput, onDiscChange, Modifier.weight(1f).focusRequester(discFocusRequester), label = "Potongan", keyboardOptions = numberKeys, keyboardActions = add)
                CustomInput(state.discountPercentInput, onDiscountChange, Modifier.weight(1f), label = "Disc %", keyboardOptions = numberKeys, keyboardActions = add)
            }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXXs)) {
            // Units come from the item's available units, with nulls dropped and repeats removed
            // in first-seen order.
            CustomExposedDropdown(
                "Satuan", state.satuanInput, state.availableSatuan.mapNotNull { it.satuan }.distinct(), onSatuanChange,
                Modifier.weight(1f), focusRequester = satuanFocusRequester
            )
            // A null selected location shows as empty.
            CustomExposedDropdown("Lokasi", state.selectedLokasi.orEmpty(), state.availableLokasi, onLokasiChange, Modifier.weight(1f))
        }
        // serviceText defaults to state.selectedService, and the caller may pass other text.
        CustomInput(serviceText, onServiceChange, Modifier.fillMaxWidth().focusRequester(serviceFocusRequester), label = "No. Service / Nota")
        FlowRow(horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXXs)) {
            CustomButton("Tambah", onAddToCart, icon = Icons.Default.Add)
            CustomIconButton(Icons.Default.QrCodeScanner, onScanClick, contentDescription = "Scan", tooltipText = "Scan Barcode")
            CustomButton("Varian", onVarianClick, variant = CustomButtonVariant.Neutral)
            // Sends true to onDeleteLastItem.
            CustomButton("Hapus Terakhir", { onDeleteLastItem(true) }, variant = CustomButtonVariant.Danger)
            // The Mopul and PPOB buttons appear only when showPpobPanel is set.
            if (showPpobPanel) {
                CustomButton("Mopul", onMopulClick, variant = CustomButtonVariant.Neutral)
                CustomButton("PPOB", onPPOBClick, variant = CustomButtonVariant.Neutral)
            }
        }
    }
}

/** The cart: search, a row per line with inline qty, and the line editor. */
@Composable
fun CartSection(
    items: List<JualDetailModel>,
    focusedIndex: Int,
    searchQuery: String,
    onSearchQueryChange: (String) -> Unit,
    onItemFocus: (Int) -> Unit,
    onQtyChange: (Int, Double) -> Unit,
    onEditItem: (Int) -> Unit,
    hargaFormat: (Double) -> String,
    countFormat: (Double) -> String,
    compact: Boolean,
    modifier: Modifier = Modifier
) {
    // Filtering keeps each line's cart index, so clicks and qty changes below point at the real
    // cart position, not the filtered one. A blank query keeps every line. Otherwise the name or
    // code must contain the query, ignoring case, and a null field never matches. Example: query
    // "sus" keeps "Susu" at cart index 4 as (4, line).
    val shown = items.withIndex().filter { (_, d) ->
        searchQuery.isBlank() || listOf(d.namaBarang, d.kodeBarang).any { it?.contains(searchQuery, ignoreCase = true) == true }
    }
    CommonSurfaceCard(modifier) {
        Column(Modifier.padding(CommonUiDimens.spacingSm)) {
            CustomInput(searchQuery, onSearchQueryChange, Modifier.fillMaxWidth(), label = "Cari di keranjang")
            // Compact: the list is capped at 360 dp; otherwise it takes the rest of the card's
            // height.
            LazyColumn(if (compact) Modifier.fillMaxWidth().heightIn(max = 360.dp) else Modifier.fillMaxWidth().weight(1f)) {
                // Keyed by cart index, so rows keep their identity while the filter changes.
                items(shown, key = { it.index }) { (i, d) ->
                    val focused = i == focusedIndex
                    Row(
                        Modifier.fillMaxWidth().clickable { onItemFocus(i) }.padding(vertical = CommonUiDimens.spacingXXs),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Column(Modifier.weight(1f)) {
                            Text(
                                d.namaBarang.orEmpty(), fontWeight = if (focused) FontWeight.Bold else null,
                                color = if (focused) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface
                            )
                            // Non-blank code, unit and batch are joined with bullets, then "@" and
                            // the formatted price, then " - " and the formatted discount only when
                            // the discount is nonzero. Example: code A1, blank unit, batch B7,
                            // price 5000 and discount 500 give A1 • B7 @ 5000 - 500, with both
                            // amounts passed through hargaFormat.
                            Text(
                                listOf(d.kodeBarang.orEmpty(), d.unit, d.noBatch).filter { it.isNotBlank() }.joinToString(" • ") +
                                    " @ ${hargaFormat(d.harga)}" + if (d.diskon != 0.0) " - ${hargaFormat(d.diskon)}" else "",
                                style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant
                            )
                        }
                        // Minus sends qty − 1 with no lower bound here; what 0 or less means is
                        // the caller's choice.
                        CustomIconButton(Icons.Default.Remove, { onQtyChange(i, d.qty - 1) }, contentDescription = "Kurangi", size = 32.dp)
                        Text("${countFormat(d.qty)} ${d.satuan.orEmpty()}", Modifier.width(64.dp), textAlign = TextAlign.Center)
                        CustomIconButton(Icons.Default.Add, { onQtyChange(i, d.qty + 1) }, contentDescription = "Tambah", size = 32.dp)
                        // A null subtotal shows as 0.
                        Text(hargaFormat(d.subTotal ?: 0.0), Modifier.width(96.dp), textAlign = TextAlign.End)
                        CustomIconButton(Icons.Default.Edit, { onEditItem(i) }, contentDescription = "Edit", size = 32.dp)
                        // Delete is sent as a qty change to 0.0 rather than as its own callback.
                        CustomIconButton(Icons.Default.Delete, { onQtyChange(i, 0.0) }, contentDescription = "Hapus", size = 32.dp)
                    }
                    HorizontalDivider()
                }
            }
        }
    }
}

/** Totals, payment (cash, card, bank, card number, TOKO final change) and the sale's buttons. */
@Composable
fun SummarySection(
    state: PenjualanState,
    compact: Boolean,
    onDiscountAkhirChange: (String) -> Unit,
    onTotalBayarChange: (String) -> Unit,
    onCashInputChange: (String) -> Unit,
    onCardInputChange: (String) -> Unit,
    onBankChange: (String) -> Unit,
    onNoKartuChange: (String) -> Unit,
    onSimpan: () -> Unit,
    onCetak: () -> Unit,
    onBatal: () -> Unit,
    onPending: () -> Unit,
    cashFocusRequester: FocusRequester,
    cardFocusRequester: FocusRequester,
    bankFocusRequester: FocusRequester,
    noKartuFocusRequester: FocusRequester,
    simpanFocusRequester: FocusRequester,
    cetakFocusRequester: FocusRequester,
    batalFocusRequester: FocusRequester,
    pendingFocusRequester: FocusRequester,
    onKembalianAkhirChange: (String) -> Unit,
    onLinkKendaraan: () -> Unit,
    showKembalianAkhir: Boolean,
    compactLayout: Boolean
) {
    // Non-compact: a 300 dp column that fills the height and scrolls. Compact: full width.
    val width = if (compact) Modifier.fillMaxWidth() else Modifier.width(300.dp).fillMaxHeight().verticalScroll(rememberScrollState())
    CommonSurfaceCard(width) {
        Column(Modifier.padding(CommonUiDimens.spacingSm), verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXXs)) {
            // Local helper for a label and amount row. The label doubles as the amount's test tag,
            // and big turns the row into the headline total.
            @Composable
            fun amount(label: String, value: Double, big: Boolean = false) = Row(Modifier.fillMaxWidth()) {
                Text(label, Modifier.weight(1f), style = if (big) MaterialTheme.typography.titleMedium else MaterialTheme.typography.bodyMedium)
                Text(formatCurrency(value), Modifier.testTag(label), style = if (big) MaterialTheme.typography.headlineSmall else MaterialTheme.typography.bodyMedium, fontWeight = if (big) FontWeight.Bold else null)
            }
            amount("Subtotal", state.subTotal)
            // Shown whenever a final discount has been typed, as subtotal minus total to pay.
            // Example: subtotal 100000 and total 90000 show 10000.
            if (state.discAkhirInput.isNotBlank()) amount("Diskon", state.subTotal - state.totalBayar)
            amount("Total", state.totalBayar, big = true)
            CustomInput(state.cashInput, onCashInputChange, Modifier.fillMaxWidth().focusRequester(cashFocusRequester).testTag("cash"), label = "Tunai", keyboardOptions = numberKeys)
            Row(horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXXs)) {
                CustomInput(state.cardInput, onCardInputChange, Modifier.weight(1f).focusRequester(cardFocusRequester), label = "Kartu", keyboardOptions = numberKeys)
                CustomInput(state.bank, onBankChange, Modifier.weight(1f).focusRequester(bankFocusRequester), label = "Bank")
            }
            // The card number field appears only when the state marks the payment as by card.
            if (state.isCardPayment) {
                CustomInput(state.noKartu, onNoKartuChange, Modifier.fillMaxWidth().focusRequester(noKartuFocusRequester), label = "No. Kartu")
            }
            amount("Kembali", state.kembalian)
            // The final-change field and the vehicle button below are shown on opposite values of
            // showKembalianAkhir, so exactly one of them appears.
            if (showKembalianAkhir) {
                CustomInput(state.kembalianAkhirInput, onKembalianAkhirChange, Modifier.fillMaxWidth(), label = "Kembalian Akhir", keyboardOptions = numberKeys)
            }
            FlowRow(horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXXs), verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXXs)) {
                // Save and print both show loading while state.isSaving is true; Pending and Batal
                // have no loading state.
                CustomButton("Simpan", onSimpan, Modifier.focusRequester(simpanFocusRequester), isLoading = state.isSaving)
                CustomButton("Cetak", onCetak, Modifier.focusRequester(cetakFocusRequester), isLoading = state.isSaving)
                CustomButton("Pending", onPending, Modifier.focusRequester(pendingFocusRequester), variant = CustomButtonVariant.Neutral)
                CustomButton("Batal", onBatal, Modifier.focusRequester(batalFocusRequester), variant = CustomButtonVariant.Danger)
                // Labelled with the linked vehicle, or "Kendaraan" when none is linked.
                if (!showKembalianAkhir) CustomButton(state.kendaraan.ifBlank { "Kendaraan" }, onLinkKendaraan, variant = CustomButtonVariant.Neutral)
            }
        }
    }
}

/** A new customer for the Customer master: name (required), phone and address. */
@Composable
fun AddCustomerModal(onDismiss: () -> Unit, onConfirm: (CustomerModel) -> Unit) {
    // Form text lives in remember, so it is cleared only when the modal leaves composition.
    var nama by remember { mutableStateOf("") }
    var telepon by remember { mutableStateOf("") }
    var alamat by remember { mutableStateOf("") }
    Column(Modifier.padding(CommonUiDimens.spacingLg), verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm)) {
        Text("Customer Baru", style = MaterialTheme.typography.titleLarge)
        CustomInput(nama, { nama = it }, Modifier.fillMaxWidth().testTag("namaCustomer"), label = "Nama")
        CustomInput(telepon, { telepon = it }, Modifier.fillMaxWidth(), label = "Telepon")
        CustomInput(alamat, { alamat = it }, Modifier.fillMaxWidth(), label = "Alamat")
        Row(horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm)) {
            // Cancelling only dismisses; nothing reaches onConfirm.
            CustomButton("Batal", onDismiss, variant = CustomButtonVariant.Neutral)
            CustomButton("Simpan Customer", {
                // The name is trimmed, blank phone and address are sent as null, and kode goes out
                // as an empty string.
                onConfirm(CustomerModel(kode = "", nama = nama.trim(), telepon = telepon.ifBlank { null }, alamat = alamat.ifBlank { null }))
            })
        }
    }
}
