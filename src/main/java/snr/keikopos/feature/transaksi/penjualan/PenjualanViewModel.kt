/*
 * Runs the point-of-sale screen. It turns typed or scanned codes into cart lines, keeps totals and
 * change in step, saves, parks, voids and edits sales, and adds paid PPOB products as lines. Every
 * change goes through update, which replaces the single PenjualanState held in Compose state so
 * the screen redraws. The repository from RepositorySwitcher does lookups and writes, and
 * SessionManager supplies device and user settings. Adding an item runs addToCart, then
 * continueAdd, which may stop at a variant, unit or batch picker whose callback calls it again,
 * and finally addLines and recalculate. Price edits and history edits wait in authAction until a
 * user holding EDITING approves them.
 */
package snr.keikopos.feature.transaksi.penjualan

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import snr.keikopos.data.SessionManager
import snr.keikopos.db.Stok
import snr.keikopos.db.entities.BarangHargaEntity
import snr.keikopos.db.entities.BarangUnitEntity
import snr.keikopos.db.entities.BarangVarianEntity
import snr.keikopos.db.entities.UserEntity
import snr.keikopos.feature.shared.AuthState
import snr.keikopos.feature.transaksi.penjualan.PenjualanState.FocusTarget
import snr.keikopos.feature.transaksi.penjualan.ui.MopulItem
import snr.keikopos.feature.transaksi.resep.ResepDetail
import snr.keikopos.global.ToastLevel
import snr.keikopos.global.formatDecimal
import snr.keikopos.global.formatInputNumber
import snr.keikopos.hardware.ReceiptService
import snr.keikopos.models.CustomerModel
import snr.keikopos.models.JualDetailModel
import snr.keikopos.models.JualHeadModel
import snr.keikopos.models.VoidPreviewData
import snr.keikopos.models.v_BarangModel
import snr.keikopos.shared.repository.RepositorySwitcher
import java.time.LocalDate
import java.time.LocalDateTime
import java.io.File
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.stubs.StandInAccount
import kotlin.math.floor

/** The sale screen's state and rules; one per window, its state read by Compose. */
class PenjualanViewModel(
    private val repositorySwitcher: RepositorySwitcher,
    private val sessionManager: SessionManager,
    private val receiptService: ReceiptService
) {
    /**
     * Only this class replaces it, each time with a whole new snapshot built by update or
     * resetTransaction.
     */
    var state by mutableStateOf(PenjualanState())
        private set

    /**
     * Read from repositorySwitcher on each access rather than stored in a field.
     */
    private val repo get() = repositorySwitcher.penjualanRepository

    init {
        // Starts from the device's location list, default location and quantity setting rather
        // than bare defaults.
        resetTransaction()
    }

    /**
     * Every state change passes through here. The block receives the current snapshot and returns
     * the next one, normally through copy.
     */
    private fun update(block: PenjualanState.() -> PenjualanState) {
        state = state.block()
    }

    /**
     * Parses numbers typed in Indonesian style: dots are dropped as thousand separators and the
     * comma becomes the decimal point, so "12.500,75" gives 12500.75. Because dots are dropped,
     * "2.5" reads as 25. Blank or unreadable text gives 0.0 instead of throwing.
     */
    private fun num(text: String): Double = text.replace(".", "").replace(',', '.').toDoubleOrNull() ?: 0.0

    /**
     * Turns a number back into the text form the input fields use, by way of formatDecimal and
     * then formatInputNumber.
     */
    private fun input(value: Double): String = formatInputNumber(formatDecimal(value))

    fun showToast(message: String, level: ToastLevel = ToastLevel.Info) = update { copy(toastMessage = message, toastLevel = level) }
    fun consumeToast() = update { copy(toastMessage = null) }
    fun updateFocusTarget(target: FocusTarget) = update { copy(focusRequesterTarget = target) }
    fun consumeFocus() = update { copy(focusRequesterTarget = FocusTarget.None) }

    /** Empties the sale and sets the entry fields from this device's settings. */
    fun resetTransaction() {
        // The location list is read first because the device's default location is picked from it.
        val lokasi = repo.lokasiList()
        // The old snapshot supplies the last sale, its change, the change modal and the toast.
        // This lets a reset made straight after saving still show them.
        val old = state
        state = PenjualanState(
            availableLokasi = lokasi,
            selectedLokasi = repo.lokasiPerangkat(sessionManager.lokasi, lokasi),
            qtyInput = if (sessionManager.autoQty) "1" else "",
            manualPrice = sessionManager.manualPrice,
            autoDisc = sessionManager.autoDisc,
            cashier = sessionManager.userName.orEmpty(),
            devices = sessionManager.deviceId,
            lastChange = old.lastChange,
            lastSale = old.lastSale,
            showChangeModal = old.showChangeModal,
            toastMessage = old.toastMessage,
            toastLevel = old.toastLevel
        )
    }

    // ---- Item entry ----
    fun onKodeChange(value: String) = update { copy(kodeInput = value) }
    fun onQtyChange(value: String) = update { copy(qtyInput = value) }
    /**
     * A typed price is ignored unless manual pricing is on.
     */
    fun onHargaChange(value: String) { if (state.manualPrice) update { copy(hargaInput = value) } }
    /**
     * Typed discounts are ignored while automatic discount is on.
     */
    fun onDiscChange(value: String) { if (!state.autoDisc) update { copy(discInput = value) } }
    /**
     * The percent keeps only digits and commas, so "12,5%" becomes "12,5".
     */
    fun onDiscountChange(value: String) { if (!state.autoDisc) update { copy(discountPercentInput = value.filter { it.isDigit() || it == ',' }) } }
    fun onSatuanChange(value: String) = update { copy(satuanInput = value) }
    fun onLokasiChange(value: String) = update { copy(selectedLokasi = value) }
    fun onServiceChange(value: String) = update { copy(selectedService = value) }
    fun onNoNotaChanged(value: String) = onServiceChange(value)
    /**
     * The preset only fills the price field; the line takes that price when it is added.
     */
    fun onPricePresetSelect(preset: BarangHargaEntity) = update { copy(hargaInput = input(preset.harga)) }

    fun onBarcodeScanned(code: String) {
        // A scan acts as typing the code and pressing add.
        onKodeChange(code)
        addToCart()
    }

    /** Looks the typed code up as an item code, a unit barcode or a variant barcode and adds it. */
    fun addToCart() {
        val kode = state.kodeInput.trim()
        // An empty code adds nothing and only sends focus back to the code field.
        if (kode.isEmpty()) return updateFocusTarget(FocusTarget.Kode)
        // Lookup order is unit barcode first, then variant barcode only when no unit matched. The
        // item is then found by the matched barcode's barangKode, or by the code itself.
        val unit = repo.findUnit(kode)
        val varian = if (unit == null) repo.findVarian(kode) else null
        val barang = repo.findBarang(unit?.barangKode ?: varian?.barangKode ?: kode)
        // An unknown code clears the field so the next scan starts fresh, then shows a danger
        // toast.
        if (barang == null) {
            update { copy(kodeInput = "", focusRequesterTarget = FocusTarget.Kode) }
            return showToast("Barang dengan kode $kode tidak ditemukan", ToastLevel.Danger)
        }
        // With no quantity and auto quantity off, the item is remembered and focus moves to Qty.
        // The code stays in the field, so adding again re-runs the whole lookup.
        if (state.qtyInput.isBlank() && !sessionManager.autoQty) {
            update { copy(activeBarang = barang) }
            showToast("Isi Qty untuk ${barang.nama}")
            return updateFocusTarget(FocusTarget.Qty)
        }
        // A unit or variant matched by barcode is preselected here, so continueAdd skips that
        // picker. The unit text becomes the item's base unit when autoSatuan is on or nothing was
        // typed; otherwise the typed unit stays.
        update {
            copy(
                activeBarang = barang, selectedVarian = varian, selectedUnits = listOfNotNull(unit),
                hargaPresets = repo.hargaList(barang.kode), availableSatuan = listOf(barang),
                satuanInput = if (sessionManager.autoSatuan || satuanInput.isBlank()) barang.satuan.orEmpty() else satuanInput
            )
        }
        continueAdd()
    }

    /** The pickers the item still needs (variant, unit, batch), then the cart line. */
    private fun continueAdd() {
        val barang = state.activeBarang ?: return
        // Each step is skipped once its choice exists, so every picker callback can call
        // continueAdd again and move on to the next step.
        if (state.selectedVarian == null) {
            val varians = repo.varians(barang.kode)
            // Stops with the variant picker open; onVarianSelected sets selectedVarian and resumes
            // here.
            if (varians.isNotEmpty()) return update { copy(showVarianSelector = true, varianOptions = varians) }
        }
        if (state.selectedUnits.isEmpty()) {
            val units = repo.units(barang.kode)
            // Stops with the unit picker open; onMultipleUnitsSelected resumes, and dismissUnit
            // drops the item.
            if (units.isNotEmpty()) return update { copy(showUnitSelector = true, unitOptions = units) }
        }
        // Only batches with stock above zero at the selected location count, and the first one is
        // preselected in the dialog.
        val batches = Stok.batches(barang.kode, state.selectedLokasi).filter { it.qty > 0 }
        if (batches.isNotEmpty()) {
            return update {
                copy(showBatchDialog = true, batchDialogAvailable = batches, batchDialogNoBatch = batches.first().noBatch, batchDialogTglExpired = batches.first().expired.orEmpty())
            }
        }
        // An item with no stocked batch is added with an empty batch number and no expiry.
        addLines("", null)
    }

    fun confirmAddToCart(noBatch: String, tglExpired: String) {
        update { copy(showBatchDialog = false) }
        // A blank expiry is stored as null.
        addLines(noBatch, tglExpired.ifBlank { null })
    }

    /**
     * Cancelling the batch choice drops the pending item altogether.
     */
    fun closeBatchDialog() = update { copy(showBatchDialog = false, activeBarang = null, focusRequesterTarget = FocusTarget.Kode) }

    private fun addLines(noBatch: String, expired: String?) {
        val barang = state.activeBarang ?: return
        val units = state.selectedUnits
        // With selected units, each unit becomes its own line at quantity 1. Otherwise the typed
        // quantity is used, and zero, negative or unreadable text becomes 1.
        val qty = if (units.isNotEmpty()) 1.0 else num(state.qtyInput).takeIf { it > 0 } ?: 1.0
        val presets = state.hargaPresets
        // With flexible pricing, the tier is the last preset in list order whose minQty is at most
        // qty. Presets [minQty 1 at 10.000, minQty 12 at 9.000] with qty 12 give 9.000.
        val tier = if (sessionManager.flexiblePrice) presets.lastOrNull { it.minQty <= qty }?.harga else null
        // The price comes from the typed price first, then the tier, then the item's price, then
        // 0. hargaAsli always keeps the item's own price.
        val harga = state.hargaInput.takeIf { it.isNotBlank() }?.let { num(it) } ?: tier ?: barang.harga ?: 0.0
        val base = JualDetailModel(
            kodeBarang = barang.kode, namaBarang = barang.nama, satuan = state.satuanInput.ifBlank { barang.satuan }, satuan2 = barang.satuan,
            harga = harga, hargaAsli = barang.harga ?: 0.0, kodeLokasi = state.selectedLokasi, noBatch = noBatch, expired = expired,
            varianId = state.selectedVarian?.id
        )
        var cart = state.cartItems
        if (units.isNotEmpty()) {
            // Each unit line carries that unit's id and barcode and is appended without the merge
            // check below.
            units.forEach { u -> cart = cart + line(base.copy(unitId = u.id, unit = u.barcode), 1.0, barang) }
        } else {
            val added = line(base, qty, barang)
            // Two lines that differ only in qty, diskon, subTotal and hpp count as the same. The
            // same item at the same price, unit, location, batch and variant therefore merges,
            // while any other difference gives a new line.
            val key = { d: JualDetailModel -> d.copy(qty = 0.0, diskon = 0.0, subTotal = 0.0, hpp = 0.0) }
            val same = cart.indexOfFirst { key(it) == key(added) }
            cart = if (same < 0) cart + added else cart.toMutableList().also {
                val old = it[same]
                // A merge adds quantities and amounts: qty 2 with subtotal 20.000 plus qty 1 with
                // subtotal 10.000 gives qty 3 with subtotal 30.000.
                it[same] = old.copy(qty = old.qty + qty, diskon = old.diskon + added.diskon, subTotal = (old.subTotal ?: 0.0) + (added.subTotal ?: 0.0), hpp = old.hpp + added.hpp)
            }
        }
        // Entry fields are cleared for the next scan, the last cart line is focused and input
        // focus returns to the code field.
        update {
            copy(
                cartItems = cart, kodeInput = "", hargaInput = "", discInput = "", discountPercentInput = "",
                qtyInput = if (sessionManager.autoQty) "1" else "", selectedVarian = null, selectedUnits = emptyList(),
                focusedCartIndex = cart.lastIndex, focusRequesterTarget = FocusTarget.Kode
            )
        }
        // Totals are stored, not derived, so every cart change must be followed by recalculate.
        recalculate()
    }

    /** A line at [qty] with the entry's discount (amount per item plus percent) and its cost. */
    private fun line(d: JualDetailModel, qty: Double, barang: v_BarangModel): JualDetailModel {
        // Price 10.000 at qty 3 gives bruto 30.000. A discount of 500 per item plus 10% gives
        // 1.500 + 3.000 = 4.500, so subTotal is 25.500. hpp is the item's purchase price times
        // qty.
        val bruto = d.harga * qty
        val diskon = num(state.discInput) * qty + bruto * num(state.discountPercentInput) / 100
        return d.copy(qty = qty, diskon = diskon, subTotal = bruto - diskon, hpp = barang.hargaBeli * qty)
    }

    fun showFindBarang() = update { copy(isFindBarangVisible = true) }
    fun closeFindBarang() = update { copy(isFindBarangVisible = false) }

    fun onBarangSelectedFromModal(barang: v_BarangModel) {
        update { copy(isFindBarangVisible = false, kodeInput = barang.kode) }
        addToCart()
    }

    /**
     * Each selected pair is put into the code and quantity fields and sent through addToCart, in
     * the map's iteration order.
     */
    fun addMultipleBarangs(selected: Map<String, Pair<v_BarangModel, Double>>) {
        update { copy(isFindBarangVisible = false) }
        selected.values.forEach { (barang, qty) ->
            update { copy(kodeInput = barang.kode, qtyInput = input(qty)) }
            addToCart()
        }
    }

    fun openVarianModal() {
        // The picker needs an item already chosen in entry.
        val barang = state.activeBarang ?: return showToast("Pilih barang terlebih dahulu")
        update { copy(showVarianSelector = true, varianOptions = repo.varians(barang.kode)) }
    }

    fun dismissVarian() = update { copy(showVarianSelector = false) }

    fun onVarianSelected(varian: BarangVarianEntity) {
        // This flag, read before the update, decides whether the pick changes the edited cart line
        // or continues adding a new one.
        val editing = state.isEditItemVisible
        update { copy(showVarianSelector = false, selectedVarian = varian) }
        if (editing) {
            // Only the line's varianId changes; its price and amounts stay as they were.
            update { copy(cartItems = cartItems.toMutableList().also { it[editItemIndex] = it[editItemIndex].copy(varianId = varian.id) }) }
        } else continueAdd()
    }

    fun dismissUnit() = update { copy(showUnitSelector = false, activeBarang = null, focusRequesterTarget = FocusTarget.Kode) }
    fun onUnitSelected(unit: BarangUnitEntity) = onMultipleUnitsSelected(listOf(unit))

    fun onMultipleUnitsSelected(units: List<BarangUnitEntity>) {
        update { copy(showUnitSelector = false, selectedUnits = units) }
        // An empty selection closes the picker without adding anything.
        if (units.isNotEmpty()) continueAdd()
    }

    /**
     * Removes the newest line, and with clear also empties the code field.
     */
    fun deleteLastItem(clear: Boolean) {
        if (state.cartItems.isEmpty()) return
        update { copy(cartItems = cartItems.dropLast(1), kodeInput = if (clear) "" else kodeInput, focusedCartIndex = null) }
        recalculate()
    }

    // ---- Cart ----
    fun onCartSearchQueryChange(value: String) = update { copy(cartSearchQuery = value) }
    fun setFocusedCartIndex(index: Int) = update { copy(focusedCartIndex = index) }

    fun updateCartItemQuantity(index: Int, qty: Double) {
        val item = state.cartItems.getOrNull(index) ?: return
        // A quantity of zero or below removes the line.
        if (qty <= 0) {
            update { copy(cartItems = cartItems.filterIndexed { i, _ -> i != index }) }
        } else {
            // The discount is kept per item and rescaled. A line at qty 2 with diskon 1.000 set to
            // qty 5 gets diskon 2.500 and subTotal price × 5 − 2.500. hpp scales the same way, and
            // a line at qty 0 gets 0 for both.
            val perUnit = if (item.qty > 0) item.diskon / item.qty else 0.0
            val hpp = if (item.qty > 0) item.hpp / item.qty * qty else 0.0
            update { copy(cartItems = cartItems.toMutableList().also { it[index] = item.copy(qty = qty, diskon = perUnit * qty, subTotal = item.harga * qty - perUnit * qty, hpp = hpp) }) }
        }
        recalculate()
    }

    fun openEditItem(index: Int) {
        val item = state.cartItems.getOrNull(index) ?: return
        // The item is looked up again so the edit dialog's unit list can offer it.
        val barang = item.kodeBarang?.let { repo.findBarang(it) }
        update {
            copy(
                isEditItemVisible = true, editItemIndex = index, editQtyInput = formatDecimal(item.qty), editHargaInput = formatDecimal(item.harga),
                editDiscountInput = formatDecimal(item.diskon), editSatuanInput = item.satuan.orEmpty(), editLokasiInput = item.kodeLokasi.orEmpty(),
                availableSatuan = listOfNotNull(barang), editVarianList = item.kodeBarang?.let { repo.varians(it) }.orEmpty()
            )
        }
    }

    fun onEditQtyChange(value: String) = update { copy(editQtyInput = value) }
    fun onEditHargaChange(value: String) { if (state.manualPrice) update { copy(editHargaInput = value) } }
    fun onEditDiscountChange(value: String) = update { copy(editDiscountInput = value) }
    fun onEditSatuanChange(value: String) = update { copy(editSatuanInput = value) }
    fun onEditLokasiChange(value: String) = update { copy(editLokasiInput = value) }

    fun openEditItemVarian(index: Int) {
        val item = state.cartItems.getOrNull(index) ?: return
        update { copy(showVarianSelector = true, varianOptions = item.kodeBarang?.let { repo.varians(it) }.orEmpty()) }
    }

    fun saveEditItem() {
        val index = state.editItemIndex
        val item = state.cartItems.getOrNull(index) ?: return closeEditItem()
        // A quantity of zero or unreadable text keeps the line's current quantity.
        val qty = num(state.editQtyInput).takeIf { it > 0 } ?: item.qty
        val harga = num(state.editHargaInput)
        // With automatic discount on, the line keeps its existing discount whatever was typed.
        val diskon = if (state.autoDisc) item.diskon else num(state.editDiscountInput)
        // Cost scales by the line's per-unit cost: hpp 6.000 at qty 2 edited to qty 3 gives 9.000.
        val hpp = if (item.qty > 0) item.hpp / item.qty * qty else 0.0
        val edited = item.copy(
            qty = qty, harga = harga, diskon = diskon, subTotal = harga * qty - diskon, hpp = hpp,
            satuan = state.editSatuanInput.ifBlank { item.satuan }, kodeLokasi = state.editLokasiInput.ifBlank { item.kodeLokasi }
        )
        // The dialog closes before any approval, and the edited line and its index are already
        // captured for simpan.
        closeEditItem()
        val simpan = { approver: String? ->
            update { copy(cartItems = cartItems.toMutableList().also { it[index] = edited.copy(approvedBy = approver ?: item.approvedBy) }) }
            recalculate()
        }
        // Only a changed price or discount needs EDITING approval, and the approver is stored as
        // approvedBy. An unchanged edit keeps the earlier approver.
        if (harga != item.harga || diskon != item.diskon) otorisasi(simpan) else simpan(null)
    }

    fun closeEditItem() = update { copy(isEditItemVisible = false, editItemIndex = -1, focusRequesterTarget = FocusTarget.Kode) }

    // ---- Header and customer ----
    fun onCustomerNameChange(value: String) = update { copy(customerName = value, customer = customer?.takeIf { it.nama == value }) }
    fun onNoRMChange(value: String) = update { copy(rekamMedis = value) }
    fun onNoAntrianChange(value: String) = update { copy(noAntrian = value) }
    fun onNoHpChange(value: String) = update { copy(noHp = value) }
    fun onCashierChange(value: String) = update { copy(cashier = value) }
    fun onDevicesChange(value: String) = update { copy(devices = value) }
    fun toggleCustomer() = update { copy(showCustomer = !showCustomer) }
    fun toggleMedical() = update { copy(isMedical = !isMedical) }
    fun showFindCustomer() = update { copy(isFindCustomerVisible = true) }
    fun closeFindCustomer() = update { copy(isFindCustomerVisible = false) }
    fun showAddCustomer() = update { copy(isAddCustomerVisible = true) }
    fun closeAddCustomer() = update { copy(isAddCustomerVisible = false) }

    fun addSelectedCustomer(customer: CustomerModel) =
        update { copy(customer = customer, customerName = customer.nama, noHp = customer.telepon ?: noHp, isFindCustomerVisible = false) }

    fun saveNewCustomer(customer: CustomerModel) {
        if (customer.nama.isBlank()) return showToast("Nama customer wajib diisi", ToastLevel.Danger)
        // The record returned by the repository, not the one passed in, becomes the selected
        // customer.
        addSelectedCustomer(repo.saveCustomer(customer))
        update { copy(isAddCustomerVisible = false) }
        showToast("Customer ${customer.nama} disimpan", ToastLevel.Success)
    }

    fun onCustomerBarcodeScanned(code: String) {
        val customer = repo.findCustomer(code.trim()) ?: return showToast("Customer $code tidak ditemukan", ToastLevel.Danger)
        addSelectedCustomer(customer)
    }

    // ---- Payment ----
    fun onDiscAkhirChange(value: String) {
        update { copy(discAkhirInput = value) }
        // Recalculates so totalBayar follows the new final discount.
        recalculate()
    }

    /**
     * The typed text is formatted first, then handled as a final-discount change.
     */
    fun onDiscountAkhirChange(value: String) = onDiscAkhirChange(formatInputNumber(value))
    /**
     * Sets totalBayar directly; the next recalculate overwrites it from the cart and the final
     * discount.
     */
    fun onTotalBayarChange(value: String) = update { copy(totalBayar = num(value)) }
    fun onPpnChange(value: Double) = update { copy(ppn = value) }
    fun onCashInputChange(value: String) = update { copy(cashInput = value) }.also { recalculateKembalian() }
    /**
     * Any card amount above zero marks the sale as a card payment.
     */
    fun onCardInputChange(value: String) = update { copy(cardInput = value, isCardPayment = num(value) > 0) }.also { recalculateKembalian() }
    fun onBankChange(value: String) = update { copy(bank = value) }
    fun onNoKartuChange(value: String) = update { copy(noKartu = value) }
    fun onKembalianAkhirChange(value: String) = update { copy(kembalianAkhirInput = value) }

    private fun recalculate() {
        val sub = state.cartItems.sumOf { it.subTotal ?: 0.0 }
        // totalBayar is the subtotal minus the final discount, never below zero, and ppn is not
        // added here. A subtotal of 50.000 with a discount of 60.000 gives 0.
        update { copy(subTotal = sub, totalBayar = (sub - num(discAkhirInput)).coerceAtLeast(0.0)) }
        recalculateKembalian()
    }

    /**
     * Change is cash plus card minus the total, never below zero: 100.000 cash against 85.500
     * gives 14.500.
     */
    fun recalculateKembalian() = update { copy(kembalian = (num(cashInput) + num(cardInput) - totalBayar).coerceAtLeast(0.0)) }

    fun onSimpan() = simpan(print = false)
    fun onCetak() = simpan(print = true)

    private fun simpan(print: Boolean, kredit: Boolean = false) {
        if (state.cartItems.isEmpty()) return showToast("Keranjang masih kosong", ToastLevel.Danger)
        val paid = num(state.cashInput) + num(state.cardInput)
        // Unless saving as credit, an underpaid sale stops at the confirmation and remembers
        // whether to print.
        if (paid < state.totalBayar && !kredit) return update { copy(showUnderpaidConfirmation = true, printAfterSave = print) }
        val paket = StandInAccount.paket
        // The monthly sales limit is checked only for new sales, and only when the account's
        // package is not lunas. Edits of saved sales skip it.
        if (state.editingNoTrx == null && !paket.lunas && repo.jumlahBulanIni() >= paket.maksPenjualanBulanan) {
            return update {
                copy(showUnderpaidConfirmation = false, showUpgradeDialog = true, upgradeMessage = "Paket ${paket.nama} hanya untuk ${paket.maksPenjualanBulanan} penjualan per bulan.")
            }
        }
        val s = state
        // The card part is capped at the total, while cash is recorded as typed.
        val card = num(s.cardInput).coerceAtMost(s.totalBayar)
        val cash = num(s.cashInput)
        // Only a credit sale records an unpaid rest: a total of 100.000 with 60.000 paid stores
        // 40.000 as kredit and sisaPiutang.
        val sisa = if (kredit) s.totalBayar - paid else 0.0
        // A typed final change wins; otherwise change is paid minus total, never below zero.
        val change = s.kembalianAkhirInput.takeIf { it.isNotBlank() }?.let { num(it) } ?: (paid - s.totalBayar).coerceAtLeast(0.0)
        // Points are floor(total ÷ pointKonversi) when a customer is linked and the conversion is
        // above zero. A total of 25.000 with a conversion of 10.000 gives 2.
        val head = JualHeadModel(
            tanggal = tanggal(), kodeCustomer = s.customer?.kode, namaCustomer = s.customerName.ifBlank { null }, noHp = s.noHp.ifBlank { null },
            kodeLokasi = s.selectedLokasi, userName = s.cashier.ifBlank { null }, deviceId = s.devices.ifBlank { null },
            total = s.subTotal, diskon = num(s.discAkhirInput), ppn = s.ppn, grandTotal = s.totalBayar, tunai = cash, nonTunai = card,
            bank = s.bank.ifBlank { null }, noKartu = s.noKartu.ifBlank { null }, kembali = change, kredit = sisa, sisaPiutang = sisa,
            point = sessionManager.pointKonversi.takeIf { it > 0 && s.customer != null }?.let { floor(s.totalBayar / it) } ?: 0.0,
            keterangan = s.selectedService.ifBlank { null }, kendaraan = s.kendaraan.ifBlank { null }, resep = s.recipe?.namaResep
        )
        // isSaving is set before the write and cleared both on failure and after success.
        update { copy(isSaving = true) }
        val saved = try {
            // editingNoTrx is passed so an edited sale replaces the stored one. The result is the
            // saved header with its number.
            repo.simpan(head, s.cartItems, s.editingNoTrx)
        } catch (e: Exception) {
            update { copy(isSaving = false) }
            // On failure the cart and payment stay untouched so the cashier can retry.
            return showToast(e.message ?: "Gagal menyimpan penjualan", ToastLevel.Danger)
        }
        // Lines are stamped with the saved number for the receipt.
        val lines = s.cartItems.map { it.copy(noTrx = saved.noTrx) }
        // Printing handles the receipt. Without printing, the cash drawer opens only when both
        // drawer settings allow it.
        if (print) receiptService.print(saved, lines, sessionManager)
        else if (sessionManager.supportCashDrawer && sessionManager.cashDrawerOpenWithoutPrint) receiptService.openCashDrawer(sessionManager)
        // The change modal and last sale are set before the reset, which carries them over.
        update { copy(isSaving = false, lastChange = change, lastSale = saved, showChangeModal = true, showUnderpaidConfirmation = false) }
        resetTransaction()
        showToast("Penjualan ${saved.noTrx} tersimpan", ToastLevel.Success)
    }

    /** Today; with "open past midnight" a sale before 05:00 still belongs to the day before. */
    private fun tanggal(): String {
        val now = LocalDateTime.now()
        // With bukaMalam on, a sale at 02:30 gets the previous day's date but keeps the time
        // 02:30.
        val day = if (sessionManager.bukaMalam && now.hour < 5) now.minusDays(1) else now
        // The date comes from the shifted day and the time from the current clock, cut to whole
        // seconds.
        return day.toLocalDate().toString() + " " + now.toLocalTime().withNano(0)
    }

    fun handleUnderpaidYes() {
        // "Yes" puts the rest (total minus cash) into the card field and moves focus to the bank
        // field.
        val rest = state.totalBayar - num(state.cashInput)
        update { copy(showUnderpaidConfirmation = false, cardInput = input(rest), isCardPayment = true, focusRequesterTarget = FocusTarget.Bank) }
        recalculateKembalian()
    }

    /**
     * "No" saves the sale as credit, printing according to the choice remembered when the
     * confirmation opened.
     */
    fun handleUnderpaidNo() = simpan(state.printAfterSave, kredit = true)
    fun handleUnderpaidCancel() = update { copy(showUnderpaidConfirmation = false, focusRequesterTarget = FocusTarget.Cash) }

    fun closeChangeModal() = update { copy(showChangeModal = false, focusRequesterTarget = FocusTarget.Kode) }
    fun clearUpgradeDialog() = update { copy(showUpgradeDialog = false, upgradeMessage = null) }

    // ---- Cancel (the void log, supervisor approval, pending, history, recipe and PPOB come with the sale's second part) ----
    fun onBatal() = update { copy(isConfirmCancelVisible = true) }
    fun closeConfirmCancel() = update { copy(isConfirmCancelVisible = false) }

    fun showVoidReason() = update {
        copy(
            showVoidReasonDialog = true, voidReasonInput = "", voidErrorMessage = "",
            voidPreview = VoidPreviewData(if (editingNoTrx != null) "VOID" else "void_local_draft", editingNoTrx ?: "Draft", totalBayar, cartItems.size, customerName)
        )
    }

    /**
     * Closing also drops any pending navigation to the cash screen.
     */
    fun closeVoidReason() = update { copy(showVoidReasonDialog = false, pendingKasNavigation = null) }
    fun onVoidReasonChange(value: String) = update { copy(voidReasonInput = value, voidErrorMessage = "") }
    fun onVoidRestoreStockChange(value: Boolean) = update { copy(voidRestoreStockChecked = value) }

    /** A reason of 3 characters at least; above the supervisor limit (0 = off) a supervisor approves first. */
    fun confirmVoid() {
        // The reason is trimmed first, so "ab " is rejected.
        if (state.voidReasonInput.trim().length < 3) return update { copy(voidErrorMessage = "Alasan minimal 3 karakter") }
        val limit = sessionManager.voidSupervisorLimit
        val total = state.voidPreview?.total ?: state.totalBayar
        // A limit of 0 turns the check off. With a limit of 500.000, a void of 750.000 opens the
        // supervisor dialog instead of saving.
        if (limit > 0 && total > limit) {
            return update {
                copy(showVoidReasonDialog = false, showSupervisorPinDialog = true, supervisorPinTxTotal = total, supervisorPinInput = "", supervisorPasswordInput = "", supervisorPinError = "")
            }
        }
        simpanVoid(null)
    }

    private fun simpanVoid(approvedBy: String?) {
        val s = state
        val total = s.voidPreview?.total ?: s.totalBayar
        try {
            // Stock is restored only when the box is ticked and a saved sale is being voided.
            repo.void(s.editingNoTrx, s.cashier.ifBlank { null }, approvedBy, s.voidReasonInput.trim(), total, s.voidRestoreStockChecked && s.editingNoTrx != null)
        } catch (e: Exception) {
            // On failure the dialogs stay open.
            return showToast(e.message ?: "Gagal mencatat void", ToastLevel.Danger)
        }
        update { copy(showVoidReasonDialog = false, showSupervisorPinDialog = false) }
        // s was read before the reset, so a cash-screen navigation requested before the void
        // survives the reset.
        resetTransaction()
        update { copy(pendingKasNavigation = s.pendingKasNavigation) }
        showToast("Transaksi dibatalkan dan tercatat di void log", ToastLevel.Success)
    }

    /**
     * Leaving for the cash screen first asks to cancel the sale; the target is held until
     * consumePendingKasNavigation reads it.
     */
    fun requestKasNavigation(target: String) = update { copy(pendingKasNavigation = target, isConfirmCancelVisible = true) }
    /**
     * Returns the target once and clears it.
     */
    fun consumePendingKasNavigation(): String? = state.pendingKasNavigation.also { update { copy(pendingKasNavigation = null) } }

    fun onSupervisorPinInputChange(value: String) = update { copy(supervisorPinInput = value, supervisorPinError = "") }
    fun onSupervisorPinChange(value: String) = onSupervisorPinInputChange(value)
    fun onSupervisorPasswordChange(value: String) = update { copy(supervisorPasswordInput = value, supervisorPinError = "") }

    /** The supervisor's username (or user id) and password, of a level with the EDITING right. */
    fun confirmSupervisorPin() {
        val db = DatabaseHelper.database
        val name = state.supervisorPinInput.trim()
        // The typed name matches either a username or a user id.
        val user = db.userDao().getAll().firstOrNull { it.userName == name || it.userId == name }
        // A wrong name or password clears only the password field.
        if (user == null || user.password != state.supervisorPasswordInput) {
            return update { copy(supervisorPinError = "Username atau password supervisor salah", supervisorPasswordInput = "") }
        }
        if (!bolehEditing(user)) {
            return update { copy(supervisorPinError = "User ${user.userName} tidak punya hak EDITING") }
        }
        // The supervisor's username is recorded as the void's approver.
        simpanVoid(user.userName)
    }

    fun closeSupervisorPin() = update { copy(showSupervisorPinDialog = false, supervisorPinInput = "", supervisorPasswordInput = "", supervisorPinError = "", pendingKasNavigation = null) }

    // ---- Protected actions (a line's price or discount, a saved sale's edit and delete): the EDITING right, or its holder's approval ----
    private var authAction: ((String) -> Unit)? = null

    /**
     * The right is looked up by the user's level; a level with no rights entry counts as lacking
     * EDITING.
     */
    private fun bolehEditing(user: UserEntity) = DatabaseHelper.database.hakAksesDao().getByLevel(user.level.orEmpty())?.hasPermission("EDITING") == true

    /** Runs [action] with the approver's name: the signed-in user's when their rights hold EDITING, else one chosen in AuthorizationDialog. */
    private fun otorisasi(action: (String) -> Unit) {
        // A signed-in user who holds EDITING approves their own action at once.
        if (sessionManager.currentHakAkses?.hasPermission("EDITING") == true) return action(sessionManager.userName.orEmpty())
        // Only users holding EDITING are offered, and the first is preselected.
        val users = DatabaseHelper.database.userDao().getAll().filter(::bolehEditing)
        // The action waits here until confirmAuth runs it or closeAuth discards it.
        authAction = action
        update { copy(authState = AuthState(show = true, users = users, selectedUser = users.firstOrNull())) }
    }

    fun onAuthUserSelected(user: UserEntity) = update { copy(authState = authState.copy(selectedUser = user)) }
    fun onAuthPasswordChange(value: String) = update { copy(authState = authState.copy(passwordInput = value)) }

    fun confirmAuth() {
        val auth = state.authState
        val user = auth.selectedUser ?: return update { copy(authState = auth.copy(errorMessage = "Pilih user terlebih dahulu.")) }
        if (user.password != auth.passwordInput) return update { copy(authState = auth.copy(errorMessage = "Password salah. Coba lagi.", passwordInput = "")) }
        // The action is read before closeAuth because closeAuth clears authAction.
        val action = authAction
        closeAuth()
        action?.invoke(user.userName)
    }

    fun closeAuth() {
        // Cancelling discards the waiting action, so it never runs.
        authAction = null
        update { copy(authState = authState.copy(show = false, passwordInput = "", errorMessage = null)) }
    }

    // ---- Pending: a parked sale is a jual_head row with status PENDING ----
    fun onPending() {
        // With an empty cart, the button opens the parked list instead of parking.
        if (state.cartItems.isEmpty()) return showPendingList()
        update { copy(isPendingSaveVisible = true) }
    }

    fun confirmPendingSave() {
        val s = state
        // A parked sale keeps the customer, totals and notes but no payment fields. It is saved as
        // a new row, since editingNoTrx is not passed.
        val head = JualHeadModel(
            tanggal = tanggal(), kodeCustomer = s.customer?.kode, namaCustomer = s.customerName.ifBlank { null }, noHp = s.noHp.ifBlank { null },
            kodeLokasi = s.selectedLokasi, userName = s.cashier.ifBlank { null }, deviceId = s.devices.ifBlank { null },
            total = s.subTotal, diskon = num(s.discAkhirInput), grandTotal = s.totalBayar, status = "PENDING", keterangan = s.selectedService.ifBlank { null }, kendaraan = s.kendaraan.ifBlank { null }, resep = s.recipe?.namaResep
        )
        val saved = try {
            repo.simpan(head, s.cartItems)
        } catch (e: Exception) {
            return showToast(e.message ?: "Gagal menyimpan pending", ToastLevel.Danger)
        }
        update { copy(isPendingSaveVisible = false) }
        resetTransaction()
        showToast("Transaksi ${saved.noTrx} disimpan sebagai pending", ToastLevel.Success)
    }

    fun closePendingSave() = update { copy(isPendingSaveVisible = false) }

    /** Brings a parked sale back into the cart and out of the parked list. */
    fun applyPending(item: JualHeadModel) {
        // The lines are read into the cart before the parked row is deleted.
        loadSale(item)
        repo.hapus(item.noTrx)
        closePendingList()
    }

    private fun loadSale(item: JualHeadModel) {
        // Ids and numbers are cleared so the lines are saved as new lines of the next sale.
        val lines = repo.lines(item.noTrx).map { it.copy(id = null, noTrx = "") }
        // The reset runs first, and the loaded fields are then written over the fresh snapshot.
        resetTransaction()
        update {
            copy(
                cartItems = lines, customer = item.kodeCustomer?.let { repo.findCustomer(it) }, customerName = item.namaCustomer.orEmpty(),
                noHp = item.noHp.orEmpty(), discAkhirInput = if (item.diskon > 0) input(item.diskon) else "", selectedService = item.keterangan.orEmpty(), kendaraan = item.kendaraan.orEmpty(),
                recipe = item.resep?.let { RecipeData(it, saved = true) }
            )
        }
        recalculate()
    }

    /**
     * Visibility is set before loading because loadLists fills only visible lists.
     */
    fun showPendingList() = update { copy(isPendingVisible = true) }.also { loadLists() }
    fun closePendingList() = update { copy(isPendingVisible = false) }

    // ---- History ----
    fun toggleHistory() = update { copy(showHistory = !showHistory) }.also { loadLists() }

    fun onHistoryDateFilterChange(value: String) {
        val today = LocalDate.now()
        // "7 Hari" spans today minus 6 through today, seven days in all. "Rentang" or any other
        // text keeps the current dates.
        val dari = when (value) {
            "Hari Ini" -> today
            "Kemarin" -> today.minusDays(1)
            "7 Hari" -> today.minusDays(6)
            "30 Hari" -> today.minusDays(29)
            "Bulan Ini" -> today.withDayOfMonth(1)
            else -> null
        }
        // Only "Kemarin" ends on yesterday; the other fixed options end today.
        val sampai = if (value == "Kemarin") today.minusDays(1) else today
        update { copy(historyDateFilter = value, historyStartDate = dari?.toString() ?: historyStartDate, historyEndDate = if (dari != null) sampai.toString() else historyEndDate, historyPage = 0) }
        loadLists()
    }

    fun onHistoryStartDateChange(value: String) = applyHistoryDateRange(value, state.historyEndDate)
    fun onHistoryEndDateChange(value: String) = applyHistoryDateRange(state.historyStartDate, value)
    fun applyHistoryDateRange(start: String, end: String) = update { copy(historyDateFilter = "Rentang", historyStartDate = start, historyEndDate = end, historyPage = 0) }.also { loadLists() }
    fun onHistorySearchQueryChange(value: String) = update { copy(historySearchQuery = value, historyPage = 0) }.also { loadLists() }
    fun onHistorySearchCategoryChange(value: String) = update { copy(historySearchCategory = value) }.also { loadLists() }

    /** The parked list and the history under the current dates and search. */
    private fun loadLists() {
        // Reads one snapshot so both queries use the same dates and search.
        val s = state
        if (s.isPendingVisible) update { copy(pendingList = repo.pendingList(s.historyStartDate, s.historyEndDate, s.historySearchQuery, s.historySearchCategory)) }
        if (s.showHistory) update { copy(historyList = repo.history(s.historyStartDate, s.historyEndDate, s.historySearchQuery, s.historySearchCategory)) }
    }

    /**
     * Expanding the already expanded sale collapses it; otherwise its lines are loaded from the
     * repository.
     */
    fun onHistoryExpand(key: String) =
        update { if (historyDetails?.noTrx == key) copy(historyDetails = null, historyLines = emptyList()) else copy(historyDetails = historyList.firstOrNull { it.noTrx == key }, historyLines = repo.lines(key)) }

    /** Loads a saved sale back into the cart; saving it replaces the sale under its number. */
    fun editHistory(index: Int) {
        val item = state.historyList.getOrNull(index) ?: return
        // A deleted sale is refused before any approval is asked.
        if (item.deleted == 1) return showToast("Transaksi ${item.noTrx} sudah dihapus", ToastLevel.Danger)
        otorisasi { editSale(item) }
    }

    private fun editSale(item: JualHeadModel) {
        loadSale(item)
        // Payment fields come back from the saved sale; the card field stays blank when nothing
        // was paid by card.
        update { copy(editingNoTrx = item.noTrx, cashInput = input(item.tunai), cardInput = if (item.nonTunai > 0) input(item.nonTunai) else "", bank = item.bank.orEmpty(), noKartu = item.noKartu.orEmpty()) }
        recalculateKembalian()
        showToast("Mengubah transaksi ${item.noTrx}")
    }

    fun deleteHistory(index: Int) = otorisasi { setDeleted(index, true) }
    fun undeleteHistory(index: Int) = otorisasi { setDeleted(index, false) }

    private fun setDeleted(index: Int, deleted: Boolean) {
        val item = state.historyList.getOrNull(index) ?: return
        try {
            // On failure the list is not reloaded.
            repo.setDeleted(item.noTrx, deleted)
        } catch (e: Exception) {
            return showToast(e.message ?: "Gagal", ToastLevel.Danger)
        }
        loadLists()
        showToast("Transaksi ${item.noTrx} ${if (deleted) "dihapus" else "dikembalikan"}", ToastLevel.Success)
    }

    fun reprintHistory(index: Int) {
        val item = state.historyList.getOrNull(index) ?: return
        // print reports whether it succeeded, which picks the toast.
        if (receiptService.print(item, repo.lines(item.noTrx), sessionManager)) showToast("Struk ${item.noTrx} dicetak ulang", ToastLevel.Success)
        else showToast("Printer belum diatur atau gagal mencetak", ToastLevel.Danger)
    }

    /** The history shown, as CSV, into [file]. */
    fun exportHistoryCsv(file: File) {
        // Each field is wrapped in quotes with inner quotes doubled, so a"b is written as "a""b".
        // Deleted sales show DIHAPUS instead of their status.
        val rows = state.historyList.map {
            listOf(it.noTrx, it.tanggal, it.namaCustomer.orEmpty(), it.userName.orEmpty(), formatDecimal(it.grandTotal), if (it.deleted == 1) "DIHAPUS" else it.status)
                .joinToString(",") { v -> "\"" + v.replace("\"", "\"\"") + "\"" }
        }
        // The header comes first, rows are joined with newlines, and the file's contents are
        // replaced.
        file.writeText((listOf("No. Transaksi,Tanggal,Customer,Kasir,Total,Status") + rows).joinToString("\n"))
        showToast("Riwayat diekspor ke ${file.name}", ToastLevel.Success)
    }

    /**
     * Maps each history event to its method; ToggleHistory does nothing when the panel is already
     * in the asked state.
     */
    fun onEvent(event: PenjualanEvent) = when (event) {
        is PenjualanEvent.ToggleHistory -> if (state.showHistory != event.show) toggleHistory() else Unit
        is PenjualanEvent.ChangeHistoryFilter -> onHistoryDateFilterChange(event.filter)
        is PenjualanEvent.ChangeHistoryDateRange -> applyHistoryDateRange(event.start, event.end)
        is PenjualanEvent.UpdateHistorySearchQuery -> onHistorySearchQueryChange(event.query)
        is PenjualanEvent.UpdateHistorySearchCategory -> onHistorySearchCategoryChange(event.category)
        is PenjualanEvent.SelectHistoryItem -> onHistoryExpand(event.item.noTrx)
        is PenjualanEvent.SelectTransaksi -> onHistoryExpand(event.item.noTrx)
        is PenjualanEvent.ExportHistoryCSV -> exportHistoryCsv(event.context)
        // With 120 rows, the last page is 119 / 50 = 2, so the page stops there; with no rows it
        // stays at 0.
        PenjualanEvent.LoadMoreHistory -> update { copy(historyPage = (historyPage + 1).coerceAtMost((historyList.size - 1).coerceAtLeast(0) / HISTORY_PAGE)) }
        PenjualanEvent.LoadPrevHistory -> update { copy(historyPage = (historyPage - 1).coerceAtLeast(0)) }
        is PenjualanEvent.NavigateHistory -> update { copy(historyPage = event.page) }
        PenjualanEvent.OpenHistorySearch -> updateFocusTarget(FocusTarget.History)
        PenjualanEvent.SyncData -> loadLists()
    }

    fun updateRecipeData(data: RecipeData) = update { copy(recipe = data) }
    fun openHapusResepConfirmation() = update { copy(showHapusResepConfirm = true) }
    fun closeHapusResepConfirmation() = update { copy(showHapusResepConfirm = false) }
    /**
     * Removing the recipe also closes its confirmation.
     */
    fun hapusResep() = update { copy(recipe = null, showHapusResepConfirm = false) }

    /** A prescription's drugs become sale lines; a compounded (racik) one raises the notice until it is acknowledged. */
    fun applyResepDetails(details: List<ResepDetail>) {
        // Each drug goes through the code and quantity fields and addToCart, like a typed item.
        details.forEach { d ->
            update { copy(kodeInput = d.kodeBarang.trim(), qtyInput = formatInputNumber(d.qty)) }
            addToCart()
        }
        // The racik notice stays raised until acknowledgeResepRacik clears it.
        if (details.any { it.racik }) update { copy(hasResepRacik = true) }
    }

    fun acknowledgeResepRacik() = update { copy(hasResepRacik = false) }

    // ---- Vehicle: the sale is linked to a vehicle number, picked from earlier sales' or typed ----
    fun openFindKendaraan() {
        // The query starts from the current vehicle number, so its matches show at once.
        onKendaraanQueryChange(state.kendaraan)
        update { copy(isFindKendaraanVisible = true) }
    }
    /**
     * Options are queried again on every change of the query.
     */
    fun onKendaraanQueryChange(value: String) = update { copy(kendaraanQuery = value, kendaraanOptions = repo.kendaraanList(value.trim())) }
    /**
     * Vehicle numbers are stored trimmed and in upper case.
     */
    fun onKendaraanSelected(value: String) = update { copy(kendaraan = value.trim().uppercase(), isFindKendaraanVisible = false) }
    fun closeFindKendaraan() = update { copy(isFindKendaraanVisible = false) }

    // ---- PPOB / Mopul: the provider calls are Mopul's; a paid item becomes a sale line ----
    private val mopul = Mopul(sessionManager)
    /**
     * SupervisorJob keeps one failed call from cancelling the scope's other calls. Main keeps
     * state updates on the main thread.
     */
    private val mopulScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /**
     * busy sets the given loading flag before launching and clears it in finally, whatever the
     * outcome. Only PpobException becomes a danger toast.
     */
    private fun mopulCall(busy: PenjualanState.(Boolean) -> PenjualanState, action: suspend () -> Unit) {
        update { busy(true) }
        mopulScope.launch {
            try {
                action()
            } catch (e: PpobException) {
                showToast(e.message.orEmpty(), ToastLevel.Danger)
            } finally {
                update { busy(false) }
            }
        }
    }

    /** A paid PPOB item as a sale line at its selling price, the provider's price as its cost. */
    fun tambahMopul(item: MopulItem) {
        // Only an item with status SUKSES becomes a line; any other status is shown as a toast.
        if (item.status != Mopul.SUKSES) return showToast("${item.nama} ${item.nomor}: ${item.status}")
        // A line at quantity 1 whose cost is the provider's price, with a blank serial number
        // trimmed off the name.
        val cart = state.cartItems + JualDetailModel(
            kodeBarang = item.kode, namaBarang = "${item.nama} ${item.nomor} SN ${item.sn}".trim(), qty = 1.0, harga = item.harga,
            hargaAsli = item.harga, subTotal = item.harga, hpp = item.hargaModal, kodeLokasi = state.selectedLokasi
        )
        update { copy(cartItems = cart, focusedCartIndex = cart.lastIndex) }
        recalculate()
        showToast("${item.nama} ${item.nomor} berhasil (SN ${item.sn})", ToastLevel.Success)
    }

    companion object {
        /**
         * Rows per history page, used by LoadMoreHistory to bound the page.
         */
        const val HISTORY_PAGE = 50
    }

    fun showMopulDialog() = update { copy(isFindMopulVisible = true) }
    fun closeFindMopul() = update { copy(isFindMopulVisible = false) }

    /** Lists the products of the searched type and category for the customer number. */
    fun onMopulSelectedFromModal(item: MopulItem) {
        // Items of type PRABAYAR go to the prepaid list and any other type to the postpaid list.
        val prabayar = item.tipe == Mopul.PRABAYAR
        // Both lists are emptied before the fetch so old results are not shown.
        update { copy(isFindMopulVisible = false, isPrepaidListVisible = prabayar, isPostpaidListVisible = !prabayar, prepaidList = emptyList(), postpaidList = emptyList()) }
        mopulCall({ if (prabayar) copy(isFetchingPrepaidList = it) else copy(isFetchingPostpaidList = it) }) {
            val list = mopul.daftar(item.tipe, item.kategori, item.nomor)
            update { if (prabayar) copy(prepaidList = list) else copy(postpaidList = list) }
        }
    }

    fun selectPrepaidItem(item: MopulItem) = mopulCall({ copy(isFetchingPrepaidList = it) }) {
        // The purchase result goes through tambahMopul, which adds it only when it succeeded.
        tambahMopul(mopul.beli(item))
        closePrepaidList()
    }

    fun closePrepaidList() = update { copy(isPrepaidListVisible = false) }

    fun onPostpaidSelected(item: MopulItem) = mopulCall({ copy(isFetchingPostpaidList = it) }) {
        // Fetches the bill and opens its detail view.
        val tagihan = mopul.cekTagihan(item)
        update { copy(selectedPostpaidItem = tagihan, isPostpaidDetailVisible = true) }
    }

    fun closePostpaidList() = update { copy(isPostpaidListVisible = false) }

    fun checkPostpaidStatus(item: MopulItem) = mopulCall({ copy(isMopulProcessing = it) }) { lunasi(item, mopul.cekStatus(item)) }

    fun payPostpaid(item: MopulItem) = mopulCall({ copy(isMopulProcessing = it) }) { lunasi(item, mopul.bayar(item)) }

    /** A bill that has just become paid goes to the sale and its lists close; a pending one stays open for its status check. */
    private fun lunasi(sebelum: MopulItem, item: MopulItem) {
        update { copy(selectedPostpaidItem = item) }
        // A bill that was already paid before this call only shows its status, so it is not added
        // twice.
        if (sebelum.status == Mopul.SUKSES) return showToast("${item.nama} ${item.nomor}: ${item.status}")
        // tambahMopul adds the line only when the new status is SUKSES.
        tambahMopul(item)
        // A paid bill closes the detail and the postpaid list; a bill that is still pending stays
        // open.
        if (item.status == Mopul.SUKSES) update { copy(isPostpaidDetailVisible = false, isPostpaidListVisible = false, selectedPostpaidItem = null) }
    }

    fun closePostpaidDetail() = update { copy(isPostpaidDetailVisible = false, selectedPostpaidItem = null) }
}
