/*
 * Holds the restaurant order model. Cart lines are kept per key (a table id or a take-away slot
 * id) in a snapshot map that Compose observes, and every change is mirrored to RestoCartDao; the
 * model also holds the tax settings and builds the kitchen-ticket and bill text. addItem and
 * bukaSlot work on the same state objects passed in one by one, so a grid cell can add items
 * without the whole class. load must run first. currentMejaId picks the key from tipeOrder, and
 * most operations act on that key's cart. Payment goes through PenjualanViewModel, after which the
 * paid keys are dropped from memory and cleared in the DAO from coroutines.
 */
package snr.keikopos.feature.transaksi.resto

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.graphics.Color
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import snr.keikopos.data.AppSettingService
import snr.keikopos.data.SessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.dao.RestoCartDao
import snr.keikopos.db.entities.MejaEntity
import snr.keikopos.feature.transaksi.penjualan.PenjualanViewModel
import snr.keikopos.global.formatCurrency
import snr.keikopos.global.formatDecimal
import snr.keikopos.global.formatInputNumber
import snr.keikopos.hardware.ReceiptService
import snr.keikopos.hardware.getPrinterManager
import snr.keikopos.models.v_BarangModel
import snr.keikopos.shared.repository.RepositorySwitcher
import java.time.LocalDateTime
import java.util.UUID

const val TAKE_AWAY = "TAKE_AWAY"
const val DINE_IN = "DINE_IN"

private val db get() = DatabaseHelper.database

/** One line of an open order; [sentToKitchen] is 1 once the kitchen has it. */
data class CartItem(
    val id: String, val kodeBarang: String, val namaBarang: String, val harga: Double, val qty: Int,
    val catatan: String = "", val sentToKitchen: Int = 0
)

/** An open take-away order; its lines are kept under [id]. */
data class OrderSlot(val id: String, val tipe: String?, val nomor: Int)

/**
 * Money amounts, already worked out, not percentages.
 */
data class TaxResult(val subtotal: Double, val pajakDaerah: Double, val service: Double, val ppn: Double, val grandTotal: Double)

/** Pengaturan Pajak: regional tax, service and PPN, each in percent of the subtotal; kept in app_setting. */
data class RestoTaxConfig(val pajakDaerahPersen: Double = 10.0, val servicePersen: Double = 5.0, val ppnPersen: Double = 0.0) {
    /**
     * Each rate is taken from the subtotal, not stacked on another. For example, 100000 at 10/5/0
     * percent gives 10000 + 5000 + 0, so the grand total is 115000.
     */
    fun hitung(subtotal: Double): TaxResult {
        val pajakDaerah = subtotal * pajakDaerahPersen / 100
        val service = subtotal * servicePersen / 100
        val ppn = subtotal * ppnPersen / 100
        return TaxResult(subtotal, pajakDaerah, service, ppn, subtotal + pajakDaerah + service + ppn)
    }

    /**
     * Each percent is stored as its Double text, such as "10.0", which load parses back.
     */
    fun simpan() = AppSettingService().run {
        setItem("restoPajakDaerah", "$pajakDaerahPersen")
        setItem("restoService", "$servicePersen")
        setItem("restoPpn", "$ppnPersen")
    }

    companion object {
        fun load(): RestoTaxConfig = AppSettingService().run {
            // A key that is missing or not a number falls back to the default given here.
            fun persen(key: String, default: Double) = getItem(key)?.toDoubleOrNull() ?: default
            RestoTaxConfig(persen("restoPajakDaerah", 10.0), persen("restoService", 5.0), persen("restoPpn", 0.0))
        }
    }
}

/**
 * An unknown key gives an empty list, so callers never deal with null.
 */
fun cartOfMeja(cartPerMeja: Map<String, List<CartItem>>, mejaId: String): List<CartItem> = cartPerMeja[mejaId] ?: emptyList()

internal fun kategoriSelected(state: MutableState<String?>): String? = state.value

internal fun kategoriChipClick(kat: String, state: MutableState<String?>): () -> Unit = SelectKategoriAction(kat, state)

internal fun barangCardClick(
    kode: String, nama: String, harga: Double, currentMejaId: String, tipeOrder: MutableState<String>,
    cartPerMeja: SnapshotStateMap<String, List<CartItem>>, selectedSlotId: MutableState<String?>, nextOrderNum: MutableIntState,
    orderSlots: MutableState<List<OrderSlot>>, scope: CoroutineScope, restoCartDao: RestoCartDao
): () -> Unit = AddItemAction(kode, nama, harga, currentMejaId, tipeOrder, cartPerMeja, selectedSlotId, nextOrderNum, orderSlots, scope, restoCartDao)

@Composable
internal fun barangCardContent(
    isPhoneLandscape: Boolean, cartQty: Int, stripColor: Color, barang: v_BarangModel, harga: Double, nama: String,
    gambarMap: MutableState<Map<String, ByteArray>>, sentToKitchen: Boolean
) = RestoOrderItemContent(barang, harga, nama, stripColor, cartQty, sentToKitchen, gambarMap, isPhoneLandscape)

/** A new take-away slot numbered from [nextOrderNum]. */
fun bukaSlot(nextOrderNum: MutableIntState, orderSlots: MutableState<List<OrderSlot>>): OrderSlot =
    OrderSlot("TA-${nextOrderNum.intValue}", TAKE_AWAY, nextOrderNum.intValue).also {
        // The id and number are built before the counter moves on, so the first slot is TA-1 and
        // the counter then reads 2.
        nextOrderNum.intValue++
        orderSlots.value = orderSlots.value + it
    }

/**
 * Adds one [kode] to the order at hand: take-away without a slot opens and selects a new one; a
 * line of the item not yet sent to the kitchen grows by one, otherwise a new line starts.
 */
fun addItem(
    currentMejaId: String, tipeOrder: MutableState<String>, cartPerMeja: SnapshotStateMap<String, List<CartItem>>,
    selectedSlotId: MutableState<String?>, nextOrderNum: MutableIntState, orderSlots: MutableState<List<OrderSlot>>,
    scope: CoroutineScope, restoCartDao: RestoCartDao, kode: String, nama: String, harga: Double
) {
    // Take-away uses the selected slot, or opens and selects a new one. Dine-in with no table
    // returns without adding anything.
    val key = if (tipeOrder.value == TAKE_AWAY) {
        selectedSlotId.value ?: bukaSlot(nextOrderNum, orderSlots).id.also { selectedSlotId.value = it }
    } else currentMejaId.ifBlank { return }
    val lines = cartOfMeja(cartPerMeja, key)
    // Only an unsent line grows, so a quantity the kitchen already has stays fixed. For example,
    // with 2 Nasi sent, one more Nasi starts a new line of 1.
    val old = lines.firstOrNull { it.kodeBarang == kode && it.sentToKitchen != 1 }
    val item = old?.copy(qty = old.qty + 1) ?: CartItem(UUID.randomUUID().toString(), kode, nama, harga, 1)
    // A new list replaces the map entry, which is what lets the snapshot map report the change.
    cartPerMeja[key] = if (old == null) lines + item else lines.map { if (it.id == item.id) item else it }
    // Saved in a coroutine after the in-memory update, unlike updateQty, which saves at once.
    scope.launch { restoCartDao.upsert(key, item) }
}

/**
 * An ISO local date-time with the T replaced by a space and no fraction; when the seconds are
 * zero, LocalDateTime.toString leaves them out.
 */
private fun sekarang() = LocalDateTime.now().withNano(0).toString().replace('T', ' ')

/**
 * 32 characters wide, the same as the bill rows built by baris.
 */
private val garis = "-".repeat(32)

fun tiketDapur(label: String, pelayan: String, lines: List<CartItem>): String = buildString {
    appendLine("ORDER DAPUR")
    appendLine(label)
    if (pelayan.isNotBlank()) appendLine("Pelayan: $pelayan")
    appendLine(sekarang())
    appendLine(garis)
    lines.forEach {
        appendLine("${it.qty} x ${it.namaBarang}")
        if (it.catatan.isNotBlank()) appendLine("   ${it.catatan}")
    }
    appendLine(garis)
}

fun teksBill(label: String, items: List<CartItem>, tax: TaxResult): String = buildString {
    fun baris(kiri: String, nilai: Double) = appendLine(kiri.padEnd(18) + formatCurrency(nilai).padStart(14))
    appendLine("BILL")
    appendLine(label)
    appendLine(sekarang())
    appendLine(garis)
    items.forEach { baris("${it.qty} x ${it.namaBarang}".take(18), it.harga * it.qty) }
    appendLine(garis)
    baris("Subtotal", tax.subtotal)
    // Tax rows of zero are left out; the subtotal and total always print.
    if (tax.pajakDaerah > 0) baris("Pajak Daerah", tax.pajakDaerah)
    if (tax.service > 0) baris("Service", tax.service)
    if (tax.ppn > 0) baris("PPN", tax.ppn)
    baris("TOTAL", tax.grandTotal)
}

/** The order screen's state: the tables, the open orders per table or take-away slot, and what is done to them. */
class RestoOrderState(
    val scope: CoroutineScope,
    val restoCartDao: RestoCartDao = RestoCartDao(),
    private val repositorySwitcher: RepositorySwitcher = RepositorySwitcher()
) {
    val tipeOrder = mutableStateOf(DINE_IN)
    /**
     * Keys are table ids or take-away slot ids; an empty list and a missing key both mean no open
     * lines.
     */
    val cartPerMeja = mutableStateMapOf<String, List<CartItem>>()
    val selectedSlotId = mutableStateOf<String?>(null)
    /**
     * The number the next take-away slot gets; load sets it to one past the highest stored slot.
     */
    val nextOrderNum = mutableIntStateOf(1)
    val orderSlots = mutableStateOf(listOf<OrderSlot>())
    val selectedKategori = mutableStateOf<String?>(SEMUA)
    val gambarMap = mutableStateOf(mapOf<String, ByteArray>())
    var listMeja by mutableStateOf(listOf<MejaEntity>())
    var selectedMeja by mutableStateOf<MejaEntity?>(null)
    var taxConfig by mutableStateOf(RestoTaxConfig.load())
    var customerKode by mutableStateOf("")
    var customerNama by mutableStateOf("Umum")
    var namaPelayan by mutableStateOf("")

    /**
     * Empty when nothing is chosen: take-away with no slot, or no table at all.
     */
    val currentMejaId: String get() = if (tipeOrder.value == TAKE_AWAY) selectedSlotId.value.orEmpty() else selectedMeja?.id.orEmpty()
    /**
     * Read again on every access, so right after a map write, cart already returns the new list.
     * removeItem relies on this.
     */
    val cart: List<CartItem> get() = cartOfMeja(cartPerMeja, currentMejaId)

    /** The tables, the stored orders (a key that is no table is a take-away slot) and the menu pictures. */
    fun load() {
        listMeja = restoCartDao.selectMeja()
        selectedMeja = listMeja.firstOrNull()
        // With no tables defined, the screen starts in take-away mode.
        if (selectedMeja == null) tipeOrder.value = TAKE_AWAY
        cartPerMeja.clear()
        cartPerMeja.putAll(restoCartDao.selectAll())
        // Any stored key that is not a table id becomes a slot, numbered from the text after
        // "TA-", or 0 when that is not a number. For example, keys TA-2 and TA-5 give slots 2 and
        // 5, and the next number is 6.
        orderSlots.value = cartPerMeja.keys.filter { k -> listMeja.none { it.id == k } }
            .map { OrderSlot(it, TAKE_AWAY, it.substringAfter("TA-").toIntOrNull() ?: 0) }.sortedBy { it.nomor }
        nextOrderNum.intValue = (orderSlots.value.maxOfOrNull { it.nomor } ?: 0) + 1
        gambarMap.value = db.query("SELECT kodeBarang, gambar FROM barang_gambar WHERE gambar IS NOT NULL") { it.getString(1) to it.getBytes(2) }.toMap()
    }

    /** The tables as shown: one with open lines is TERISI, one whose order was closed is KOSONG. */
    fun mejaTampil(): List<MejaEntity> = listMeja.map {
        // Open lines show TERISI. A table stored as TERISI with no lines shows KOSONG. Any other
        // stored status, such as RESERVASI, shows as it is.
        val status = if (cartOfMeja(cartPerMeja, it.id).isNotEmpty()) "TERISI" else if (it.status == "TERISI") "KOSONG" else it.status
        it.copy(status = status)
    }

    /**
     * A blank or unknown key reads "Take Away".
     */
    fun labelOf(key: String): String =
        listMeja.firstOrNull { it.id == key }?.let { "Meja ${it.nomor}" }
            ?: orderSlots.value.firstOrNull { it.id == key }?.let { "Take Away #${it.nomor}" } ?: "Take Away"

    fun pilihMeja(meja: MejaEntity) {
        tipeOrder.value = DINE_IN
        selectedMeja = meja
    }

    fun pilihSlot(slot: OrderSlot) {
        // A slot with no tipe counts as take-away.
        tipeOrder.value = slot.tipe ?: TAKE_AWAY
        selectedSlotId.value = slot.id
    }

    /** Closes an empty slot; one with lines is paid or voided first. */
    fun tutupSlot(slot: OrderSlot) {
        // Throws while the slot has lines; the screen shows this message through coba.
        check(cartOfMeja(cartPerMeja, slot.id).isEmpty()) { "Take Away #${slot.nomor} masih berisi item: bayar atau void dulu" }
        orderSlots.value = orderSlots.value - slot
        if (selectedSlotId.value == slot.id) selectedSlotId.value = null
    }

    fun updateQty(id: String, qty: Int) {
        // A quantity of zero or less removes the line instead.
        if (qty <= 0) return removeItem(id)
        val key = currentMejaId
        // Each changed line is saved straight away, under the current key.
        cartPerMeja[key] = cart.map { if (it.id == id) it.copy(qty = qty).also { line -> restoCartDao.upsert(key, line) } else it }
    }

    fun removeItem(id: String) {
        val key = currentMejaId
        cartPerMeja[key] = cart.filter { it.id != id }
        restoCartDao.delete(id)
        // cart already reflects the removal here, so a key whose last line went is cleared in the
        // DAO as a whole.
        if (cart.isEmpty()) restoCartDao.clear(key)
    }

    /** Prints the unsent lines as a kitchen ticket on the kitchen printer of Settings, then marks them sent. Answers how many. */
    fun kirimKeDapur(): Int {
        val key = currentMejaId
        val baru = cart.filter { it.sentToKitchen != 1 }
        if (baru.isEmpty()) return 0
        val printer = AppSettingService().kitchenPrinterName
        check(printer.isNotBlank()) { "Printer dapur belum diatur di Pengaturan" }
        getPrinterManager().printText(printer, tiketDapur(labelOf(key), namaPelayan, baru))
        // Lines are marked sent only after printText returns, so if printing throws they stay
        // unsent and can be sent again.
        val sent = baru.associate { it.id to it.copy(sentToKitchen = 1) }
        cartPerMeja[key] = cart.map { sent[it.id] ?: it }
        sent.values.forEach { restoCartDao.upsert(key, it) }
        return baru.size
    }

    fun cetakBill() {
        val printer = SessionManager.getInstance().printerName
        check(printer.isNotBlank()) { "Printer struk belum diatur di Pengaturan" }
        getPrinterManager().printText(printer, teksBill(labelOf(currentMejaId), cart, taxConfig.hitung(cart.sumOf { it.harga * it.qty })))
    }

    /**
     * Drops the key from memory and from the slot list, and deselects it if chosen; the DAO
     * cleanup runs later in a coroutine.
     */
    private fun tutup(key: String, clear: suspend (CoroutineScope) -> Unit) {
        cartPerMeja.remove(key)
        orderSlots.value = orderSlots.value.filter { it.id != key }
        if (selectedSlotId.value == key) selectedSlotId.value = null
        scope.launch(block = clear)
    }

    /**
     * Pays the orders under [keys] as one sale through the sale screen's view model (its cart at
     * the menu prices, the taxes in its total, cash, stock, receipt), then frees them. Answers the
     * sale's number; refused with the view model's message when it did not save.
     */
    fun bayar(keys: Set<String>, items: List<CartItem>, tax: TaxResult, tunai: Double): String {
        val label = keys.joinToString(", ") { labelOf(it) }
        val session = SessionManager.getInstance()
        val vm = PenjualanViewModel(repositorySwitcher, session, ReceiptService(biaya = listOf("Pajak Daerah" to tax.pajakDaerah, "Service" to tax.service)))
        // Lines of the same item are merged into one entry with the quantities summed. For
        // example, a sent line of 2 and an unsent line of 1 give 3.0.
        val qty = items.groupBy { it.kodeBarang }.mapValues { (kode, lines) -> v_BarangModel(kode, lines.first().namaBarang) to lines.sumOf { it.qty }.toDouble() }
        vm.addMultipleBarangs(qty)
        // Checked before onCetak, so a mismatch refuses the payment before any sale is saved.
        check(vm.state.cartItems.sumOf { it.qty } == items.sumOf { it.qty }.toDouble()) { "Item dengan varian, unit atau batch dibayar di layar Penjualan" }
        if (customerKode.isNotBlank()) repositorySwitcher.penjualanRepository.findCustomer(customerKode)?.let(vm::addSelectedCustomer)
        // The order label and the charges go into the sale's service note; PPN is added only when
        // above zero.
        vm.onServiceChange(
            "Resto $label · Pajak Daerah ${formatCurrency(tax.pajakDaerah)} · Service ${formatCurrency(tax.service)}" +
                if (tax.ppn > 0) " · PPN ${formatCurrency(tax.ppn)}" else ""
        )
        // The sale total is set to the restaurant grand total, taxes included, with PPN passed on
        // separately at the next line.
        vm.onTotalBayarChange(formatInputNumber(formatDecimal(tax.grandTotal)))
        vm.onPpnChange(tax.ppn)
        vm.onCashInputChange(formatInputNumber(formatDecimal(tunai)))
        vm.onCetak()
        // With no saved sale, this throws the view model's own message, and the keys stay open
        // because the close below is not reached.
        val noTrx = vm.state.lastSale?.noTrx ?: error(vm.state.toastMessage ?: "Gagal menyimpan penjualan")
        // Only after a saved sale is each paid key closed, and the customer reset to Umum.
        keys.forEach { tutup(it, ClearMejaCartAfterBayar(restoCartDao, it)) }
        customerKode = ""
        customerNama = "Umum"
        return noTrx
    }

    /** Cancels the order at hand for [alasan], written to the void log. */
    fun void(alasan: String) {
        require(alasan.isNotBlank()) { "Alasan void wajib diisi" }
        val key = currentMejaId
        // Logged with source RESTO, the order label in the noTrx column, the current user, and the
        // order's grand total with taxes. kembalikanStok is written as 0.
        db.update(
            "INSERT INTO void_log (tanggal, sumber, noTrx, userName, alasan, total, kembalikanStok) VALUES (?, 'RESTO', ?, ?, ?, ?, 0)",
            sekarang(), labelOf(key), SessionManager.getInstance().userName, alasan, taxConfig.hitung(cart.sumOf { it.harga * it.qty }).grandTotal
        )
        tutup(key, ClearMejaCartAfterVoid(restoCartDao, key))
    }

    /** Moves the lines [ids] of the order at hand to the order under [target], or to a new take-away slot when null. */
    fun split(ids: Set<String>, target: String?) {
        val from = currentMejaId
        val pindah = cart.filter { it.id in ids }
        if (pindah.isEmpty()) return
        // With no target, the lines go to a new slot, which is not selected; the screen stays on
        // the source order.
        val tujuan = target ?: bukaSlot(nextOrderNum, orderSlots).id
        cartPerMeja[from] = cart - pindah.toSet()
        cartPerMeja[tujuan] = cartOfMeja(cartPerMeja, tujuan) + pindah
        // The moved lines keep their ids and are saved under the target key. The source key is
        // cleared in the DAO only when it has been left empty.
        pindah.forEach { restoCartDao.upsert(tujuan, it) }
        if (cartOfMeja(cartPerMeja, from).isEmpty()) restoCartDao.clear(from)
    }

    companion object {
        /**
         * Means no category filter, and doubles as the label of the first chip.
         */
        const val SEMUA = "Semua"
    }
}
