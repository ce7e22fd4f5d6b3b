/*
 * Keeps one purchase entry in Compose state, so screens recompose when the supplier, date,
 * location, invoice number, credit flag or cart changes. Item lookups all go through one barang
 * query helper, which turns rows into cart lines at the location chosen at that moment. Searching,
 * entering an exact code or reading an invoice through the OCR client fills the cart. Invoice
 * lines the item master does not know stay flagged unmatched until cocokkanUlang finds them.
 * save() checks the head and cart, then writes head, lines, stock moves, purchase prices, new
 * units and supplier balance in one database transaction, and resets the cart for the next
 * purchase.
 */
package snr.keikopos.feature.transaksi.pembelian

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import snr.keikopos.data.SessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.Pembukuan
import snr.keikopos.db.Stok
import snr.keikopos.db.entities.BarangUnitEntity
import snr.keikopos.feature.transaksi.pembelian.ocr.OcrClient
import snr.keikopos.models.BeliDetailModel
import snr.keikopos.services.BaseUrl
import java.io.File
import java.time.LocalDate

/** A purchase being entered: supplier, date, location, invoice number, the cart, cash or credit. */
class PembelianViewModel {
    /**
     * A getter, so each access reads DatabaseHelper.database at that moment instead of keeping the
     * reference from construction.
     */
    private val db get() = DatabaseHelper.database
    /**
     * Read once when the view model is built. Each pair is the supplier code and a label "kode -
     * nama"; a null name gives "kode - ". save() takes the name back out of this label.
     */
    val suppliers: List<Pair<String, String>> = db.query("SELECT kode, nama FROM supplier ORDER BY kode") {
        it.getString(1) to "${it.getString(1)} - ${it.getString(2) ?: ""}"
    }
    /**
     * Location codes in id order, read once. The first becomes the default kodeLokasi, and an
     * empty table leaves it blank.
     */
    val lokasis: List<String> = db.query("SELECT kode FROM lokasi ORDER BY id") { it.getString(1) }
    var kodeSupplier by mutableStateOf("")
    /**
     * Today as LocalDate.toString() text in yyyy-MM-dd form, which is what the period check and
     * the transaction number receive.
     */
    var tanggal by mutableStateOf(LocalDate.now().toString())
    var kodeLokasi by mutableStateOf(lokasis.firstOrNull() ?: "")
    var noFaktur by mutableStateOf("")
    /**
     * When true, save() books the whole grand total as debt instead of cash.
     */
    var kredit by mutableStateOf(false)
    val cart = mutableStateListOf<BeliDetailModel>()
    /**
     * Index of the cart line whose unit list is open, or -1 for none. It is reset on removal and
     * after save because indexes shift.
     */
    var expandedCartIndex by mutableStateOf(-1)

    /**
     * Summed from the lines' subTotal on every read, so it follows any cart edit; an empty cart
     * gives 0.0.
     */
    val total get() = cart.sumOf { it.subTotal }
    /**
     * Cart position mapped to that line's units, rebuilt on every read.
     */
    val cartUnits get() = cart.withIndex().associate { (i, line) -> i to line.units }

    /**
     * The caller supplies the WHERE tail, which may also carry ORDER BY and LIMIT. Each row
     * becomes a line of qty 1.0 at the item's hargaBeli, tagged with the current kodeLokasi; a
     * null name or unit becomes "".
     */
    private fun barang(where: String, vararg args: Any?) = db.query("SELECT kode, nama, satuan, hargaBeli FROM barang WHERE $where", *args) {
        BeliDetailModel(it.getString(1), it.getString(2) ?: "", it.getString(3) ?: "", 1.0, it.getDouble(4), kodeLokasi = kodeLokasi)
    }

    /** Items whose code or name holds [query], for the search list. */
    fun cariBarang(query: String) = barang("kode LIKE ? OR nama LIKE ? ORDER BY nama LIMIT 20", "%$query%", "%$query%")

    /** Adds the item with this exact code (one more when it is already in the cart); false when there is none. */
    fun addBarang(kode: String): Boolean {
        // The code is trimmed before the exact match. With no row the cart is left unchanged and
        // false is returned.
        val found = barang("kode = ?", kode.trim()).firstOrNull() ?: return false
        // A line merges only if it has the same code, is matched, and sits at the current
        // location. The same item at another location gets its own line.
        val index = cart.indexOfFirst { it.kodeBarang == found.kodeBarang && !it.isUnmatched && it.kodeLokasi == kodeLokasi }
        // The element is replaced by a copy so the state list reports the change; for example, a
        // line of qty 2.0 becomes 3.0.
        if (index >= 0) cart[index] = cart[index].let { it.copy(qty = it.qty + 1) } else cart += found
        return true
    }

    /**
     * Replaces the whole line; index must be inside the cart.
     */
    fun updateItem(index: Int, item: BeliDetailModel) { cart[index] = item }

    /**
     * Removal shifts later indexes, so the open unit editor is closed instead of pointing at a
     * different line.
     */
    fun removeItem(index: Int) {
        cart.removeAt(index)
        expandedCartIndex = -1
    }

    /**
     * Batch and expiry (null for none) are set through a copy so the list notices the change.
     */
    fun setBatch(index: Int, noBatch: String, expired: String?) { cart[index] = cart[index].copy(noBatch = noBatch, expired = expired) }

    /**
     * Tapping the open line closes it; tapping another line switches the editor to that line.
     */
    fun toggleUnitExpand(index: Int) { expandedCartIndex = if (expandedCartIndex == index) -1 else index }

    /**
     * Blank barcodes are ignored. Others are trimmed and added with status TERSEDIA and an empty
     * first field; they reach barang_unit only when save() runs.
     */
    fun addUnit(index: Int, barcode: String) {
        if (barcode.isNotBlank()) cart[index] = cart[index].let { it.copy(units = it.units + BarangUnitEntity("", it.kodeBarang, barcode.trim(), "TERSEDIA")) }
    }

    /**
     * The item's current selling price, read straight from barang; 0.0 when the code has no row.
     */
    fun hargaJual(index: Int): Double = db.query("SELECT harga FROM barang WHERE kode = ?", cart[index].kodeBarang) { it.getDouble(1) }.firstOrNull() ?: 0.0

    /**
     * Written at once, outside save()'s transaction, so the new selling price stays even if the
     * purchase is never saved.
     */
    fun updateHargaJual(index: Int, harga: Double) { db.update("UPDATE barang SET harga = ? WHERE kode = ?", harga, cart[index].kodeBarang) }

    /** Reads a supplier's invoice: lines whose code the item master knows join the cart, the others wait unmatched. */
    suspend fun bacaFaktur(file: File): Int =
        OcrClient(serverUrl = BaseUrl.ROOT_URL, tenantId = SessionManager.getInstance().muEmail ?: "").readFaktur(file).onEach { line ->
            cart += barang("kode = ?", line.kode).firstOrNull()?.copy(qty = line.qty, harga = line.harga)
                ?: BeliDetailModel(line.kode, line.nama, "", line.qty, line.harga, kodeLokasi = kodeLokasi, isUnmatched = true)
        }.size

    /** After "add new barang": the line joins the item now in the master under its code or name. */
    fun cocokkanUlang(index: Int) {
        val line = cart[index]
        // Matches by code or by name. ORDER BY kode = ? DESC puts an exact code match first, so it
        // wins over a name match. With no row the line stays unmatched.
        val found = barang("kode = ? OR nama = ? ORDER BY kode = ? DESC", line.kodeBarang, line.namaBarang, line.kodeBarang).firstOrNull() ?: return
        // Code, name and unit come from the master; the line keeps its qty, price and location.
        cart[index] = line.copy(kodeBarang = found.kodeBarang, namaBarang = found.namaBarang, satuan = found.satuan, isUnmatched = false)
    }

    /** Saves head, lines, new units and stock in one database transaction; a credit purchase adds to the supplier's debt. */
    fun save(): String {
        // require throws IllegalArgumentException with this message, and nothing is written until
        // every check here passes.
        require(kodeSupplier.isNotBlank()) { "Pilih supplier" }
        require(cart.isNotEmpty()) { "Keranjang masih kosong" }
        // Any unmatched line stops the save, and the message names the first one's code.
        cart.firstOrNull { it.isUnmatched }?.let { throw IllegalArgumentException("Barang ${it.kodeBarang} belum ada di master barang") }
        Pembukuan.cekPeriode(tanggal)
        // Taken once so the head, cash and debt all use one figure. Example: total 150000 on
        // credit gives tunai 0, kredit 150000 and sisaHutang 150000; the same total paid in cash
        // gives tunai 150000 and a debt of 0.
        val grandTotal = total
        val hutang = if (kredit) grandTotal else 0.0
        // Every write below runs inside db.transaction. The block's last value, noTrx, is what
        // save() returns.
        return db.transaction {
            // The number is drawn inside the transaction, with prefix BL and the purchase date.
            val noTrx = Pembukuan.nextNoTrx("beli_head", "BL", tanggal)
            // total and grandTotal get the same value. namaSupplier is the label's part after " -
            // ", or null when the code is not in suppliers.
            db.update(
                "INSERT INTO beli_head (noTrx, tanggal, kodeSupplier, namaSupplier, kodeLokasi, noFaktur, userName, total, grandTotal, tunai, kredit, sisaHutang) " +
                    "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                noTrx, tanggal, kodeSupplier, suppliers.firstOrNull { it.first == kodeSupplier }?.second?.substringAfter(" - "), kodeLokasi,
                noFaktur, SessionManager.getInstance().userName, grandTotal, grandTotal, grandTotal - hutang, hutang, hutang
            )
            // Each line gets, in order, a detail row, a stock move, a purchase price update and
            // its unit rows.
            cart.forEach {
                db.update(
                    "INSERT INTO beli_detail (noTrx, kodeBarang, namaBarang, satuan, qty, harga, diskon, subTotal, kodeLokasi, noBatch, expired) " +
                        "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                    noTrx, it.kodeBarang, it.namaBarang, it.satuan, it.qty, it.harga, it.diskon, it.subTotal, it.kodeLokasi, it.noBatch, it.expired
                )
                // Stock rises by the line's qty at the line's own location, with its batch, its
                // expiry and noTrx as the source.
                Stok.move(it.kodeBarang, it.kodeLokasi, it.qty, noBatch = it.noBatch, expired = it.expired, sumber = noTrx)
                // The item's hargaBeli becomes this line's price. When the same item sits on
                // several lines, the last line written decides.
                db.update("UPDATE barang SET hargaBeli = ? WHERE kode = ?", it.harga, it.kodeBarang)
                // Units carry the item code the line had when they were added.
                it.units.forEach { unit ->
                    db.update("INSERT INTO barang_unit (barangKode, barcode, status) VALUES (?, ?, ?)", unit.barangKode, unit.barcode, unit.status)
                }
            }
            // Runs for cash purchases too, where it adds 0.
            db.update("UPDATE supplier SET saldo = saldo + ? WHERE kode = ?", hutang, kodeSupplier)
            // Cart, invoice number and open editor are reset; supplier, date, location and credit
            // flag carry over to the next purchase.
            cart.clear()
            noFaktur = ""
            expandedCartIndex = -1
            // The block's result, and so the number save() hands back.
            noTrx
        }
    }
}
