/*
 * Runs a return against an earlier document. ReturJenis supplies the table names, columns, number
 * prefix and stock direction that ReturViewModel pastes into its SQL. Calls go in order:
 * pilihPartner loads the partner's documents and clears the rest, pilihDokumen loads the lines
 * still returnable, setQty, setBatch and hapus edit them, and save writes the return. Partner,
 * documents, chosen document and items are Compose state, so a screen reading them redraws when
 * they change.
 */
package snr.keikopos.feature.transaksi.retur

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import snr.keikopos.data.SessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.Pembukuan
import snr.keikopos.db.Stok
import snr.keikopos.global.formatNumber
import java.time.LocalDate

/**
 * What differs between a purchase return and a sales return: the document returned against
 * (`<asal>_head`/`<asal>_detail`), its partner and the balance it leaves, and the stock direction.
 */
class ReturJenis(
    val asal: String,
    val partnerTable: String,
    val kodePartner: String,
    val refCol: String,
    val sisaCol: String,
    val potongCol: String,
    val hppSql: String,
    val prefix: String,
    val stokMasuk: Boolean,
    val umum: String? = null,
    val filter: String = ""
)

/** One returnable line: what is left of the item at its location in the document ([maxQty]) and what goes back ([qty]). */
data class ReturItem(
    val kodeBarang: String,
    val namaBarang: String,
    val satuan: String,
    val kodeLokasi: String,
    val noBatch: String,
    val harga: Double,
    val hpp: Double,
    val maxQty: Double,
    val qty: Double
)

data class ReturDokumen(val noTrx: String, val tanggal: String, val grandTotal: Double, val sisa: Double) {
    val label get() = "$noTrx · ${tanggal.take(10)} · ${formatNumber(grandTotal)}"
}

/** A return against one document of one partner; stock and the partner's balance move on save. */
open class ReturViewModel(val jenis: ReturJenis) {
    private val db get() = DatabaseHelper.database
    /**
     * Read once, when the view model is built. Each pair is kode to "kode - nama", with a null
     * nama left empty. When umum is set, an entry with kode "" is appended, and pilihPartner then
     * matches documents whose partner column is null or empty through COALESCE.
     */
    val partners: List<Pair<String, String>> = db.query("SELECT kode, nama FROM ${jenis.partnerTable} ORDER BY kode") {
        it.getString(1) to "${it.getString(1)} - ${it.getString(2) ?: ""}"
    } + listOfNotNull(jenis.umum?.let { "" to it })
    var kodePartner by mutableStateOf<String?>(null)
        private set
    var dokumen by mutableStateOf(emptyList<ReturDokumen>())
        private set
    var noAsal by mutableStateOf("")
        private set
    var tanggal by mutableStateOf(LocalDate.now().toString())
    val items = mutableStateListOf<ReturItem>()

    val total get() = items.sumOf { it.qty * it.harga }

    /**
     * Lists the newest documents first, and jenis.filter is pasted into the WHERE clause as it
     * stands. Clearing noAsal and items keeps lines of another partner's document off the screen.
     * save calls this again to reload the balances.
     */
    fun pilihPartner(kode: String) {
        kodePartner = kode
        dokumen = db.query(
            "SELECT noTrx, tanggal, grandTotal, ${jenis.sisaCol} FROM ${jenis.asal}_head WHERE COALESCE(${jenis.kodePartner}, '') = ?${jenis.filter} ORDER BY id DESC", kode
        ) { ReturDokumen(it.getString(1), it.getString(2), it.getDouble(3), it.getDouble(4)) }
        noAsal = ""
        items.clear()
    }

    /** Loads the lines still returnable, each at the qty left. */
    fun pilihDokumen(noTrx: String) {
        noAsal = noTrx
        items.clear()
        // Lines with nothing left are hidden, and each starts at its full remaining qty.
        items += sisaBarang(noTrx).filter { it.maxQty > 0 }
    }

    /**
     * Returns one row per item and location, with a null location counted as ''. harga and hpp are
     * qty-weighted averages, and maxQty is the document qty minus all earlier returns against it
     * for the same item and location. For example, 3 at 10000 plus 2 at 12500, with 1 already
     * returned, gives harga 55000 / 5 = 11000 and maxQty 4. Only rows with qty > 0 are summed, so
     * the divisor is positive.
     */
    private fun sisaBarang(noTrx: String): List<ReturItem> = db.query(
        "SELECT d.kodeBarang, MAX(d.namaBarang), MAX(d.satuan), COALESCE(d.kodeLokasi, ''), MAX(d.noBatch), SUM(d.subTotal) / SUM(d.qty), " +
            "SUM(d.${jenis.hppSql}) / SUM(d.qty), SUM(d.qty) - (SELECT COALESCE(SUM(r.qty), 0) FROM retur_${jenis.asal}_detail r " +
            "JOIN retur_${jenis.asal}_head h ON h.noTrx = r.noTrx WHERE h.${jenis.refCol} = d.noTrx AND r.kodeBarang = d.kodeBarang " +
            "AND r.kodeLokasi = COALESCE(d.kodeLokasi, '')) FROM ${jenis.asal}_detail d WHERE d.noTrx = ? AND d.qty > 0 " +
            "GROUP BY d.kodeBarang, COALESCE(d.kodeLokasi, '') ORDER BY MIN(d.id)", noTrx
    ) {
        val sisa = it.getDouble(8)
        ReturItem(it.getString(1), it.getString(2) ?: "", it.getString(3) ?: "", it.getString(4), it.getString(5) ?: "",
            it.getDouble(6), it.getDouble(7), sisa, sisa)
    }

    /**
     * Lines are immutable, so each edit replaces the element with a copy, which the state list
     * reports to its readers. No bound is checked here.
     */
    fun setQty(index: Int, qty: Double) { items[index] = items[index].copy(qty = qty) }
    fun setBatch(index: Int, noBatch: String) { items[index] = items[index].copy(noBatch = noBatch) }
    protected fun hapus(index: Int) { items.removeAt(index) }

    /**
     * Saves the return in one database transaction; refused in a closed period and for a qty above
     * what the document has left. The partner's open balance goes down first, the rest goes back in cash.
     */
    fun save(): String {
        require(noAsal.isNotBlank()) { "Pilih transaksi yang diretur" }
        val lines = items.filter { it.qty > 0 }
        require(lines.isNotEmpty()) { "Tidak ada barang yang diretur" }
        Pembukuan.cekPeriode(tanggal)
        return db.transaction {
            // Remaining amounts are read again inside the transaction, so returns saved since the
            // lines were loaded also count.
            val sisa = sisaBarang(noAsal)
            lines.forEach { line ->
                val max = sisa.firstOrNull { it.kodeBarang == line.kodeBarang && it.kodeLokasi == line.kodeLokasi }?.maxQty ?: 0.0
                require(line.qty <= max + 1e-9) { "Qty retur ${line.namaBarang.ifBlank { line.kodeBarang }} melebihi sisa transaksi (maks ${formatNumber(max)})" }
            }
            val noTrx = Pembukuan.nextNoTrx("retur_${jenis.asal}_head", jenis.prefix, tanggal)
            val total = lines.sumOf { it.qty * it.harga }
            val sisaSaldo = db.query("SELECT ${jenis.sisaCol} FROM ${jenis.asal}_head WHERE noTrx = ?", noAsal) { it.getDouble(1) }.first()
            // For example, a return of 150000 against an open balance of 100000 cuts 100000 and
            // pays 50000 in cash; with no balance left, it is all cash.
            val potong = minOf(total, sisaSaldo)
            db.update(
                "INSERT INTO retur_${jenis.asal}_head (noTrx, tanggal, ${jenis.refCol}, ${jenis.kodePartner}, total, ${jenis.potongCol}, tunai, hpp, userName) " +
                    "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)",
                noTrx, tanggal, noAsal, kodePartner, total, potong, total - potong, lines.sumOf { it.qty * it.hpp },
                SessionManager.getInstance().userName
            )
            lines.forEach {
                db.update(
                    "INSERT INTO retur_${jenis.asal}_detail (noTrx, kodeBarang, namaBarang, satuan, qty, harga, subTotal, hpp, kodeLokasi, noBatch) " +
                        "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                    noTrx, it.kodeBarang, it.namaBarang, it.satuan, it.qty, it.harga, it.qty * it.harga, it.hpp, it.kodeLokasi, it.noBatch
                )
                // stokMasuk chooses Stok.move, and otherwise Stok.take, for the line's item,
                // location and batch, with the return's number as the source.
                if (jenis.stokMasuk) Stok.move(it.kodeBarang, it.kodeLokasi, it.qty, noBatch = it.noBatch, sumber = noTrx)
                else Stok.take(it.kodeBarang, it.kodeLokasi, it.qty, noBatch = it.noBatch, sumber = noTrx)
            }
            // The document's balance and the partner's saldo drop by the same potong.
            db.update("UPDATE ${jenis.asal}_head SET ${jenis.sisaCol} = ${jenis.sisaCol} - ? WHERE noTrx = ?", potong, noAsal)
            db.update("UPDATE ${jenis.partnerTable} SET saldo = saldo - ? WHERE kode = ?", potong, kodePartner)
            // Clears the chosen document and its lines and reloads the partner's documents with
            // their new balances, before the number is returned.
            pilihPartner(kodePartner ?: "")
            noTrx
        }
    }
}
