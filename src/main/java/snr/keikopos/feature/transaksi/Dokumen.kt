package snr.keikopos.feature.transaksi

import androidx.compose.runtime.Composable
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.JurnalDraft
import snr.keikopos.db.JurnalLine
import snr.keikopos.db.JurnalRule
import snr.keikopos.db.Pembukuan
import snr.keikopos.feature.master.MasterField
import snr.keikopos.feature.master.MasterTable
import snr.keikopos.feature.master.MasterTableScreen
import snr.keikopos.global.formatCurrency
import java.time.LocalDate

internal fun Map<String, Any?>.teks(column: String) = this[column]?.toString().orEmpty()
/**
 * Only Number values count; a numeric string or a null reads as 0.0.
 */
internal fun Map<String, Any?>.angka(column: String) = (this[column] as? Number)?.toDouble() ?: 0.0

/** The cash or bank account of a document; blank takes the Connected Account "Kas". */
internal fun Map<String, Any?>.akunKas() = teks("kodeAkun").ifBlank { Pembukuan.akun("Kas") }

/**
 * Both lines carry the same amount, so the pair always balances.
 */
internal fun pasangan(debit: String, kredit: String, nilai: Double) =
    listOf(JurnalLine(debit, debit = nilai), JurnalLine(kredit, kredit = nilai))

/**
 * One kind of cash or account document: its table and number prefix, its fields (after No. Transaksi
 * and Tanggal), the amount column, the master its party code names (`kodeX` keeps `namaX` beside it),
 * what a saved row does elsewhere ([apply]) and how that is taken back ([undo]), and its journal lines.
 * Saving and deleting check the period and the values and write everything in one transaction.
 */
class Dokumen(
    val title: String,
    val table: String,
    val prefix: String,
    fields: List<MasterField>,
    listColumns: List<String>,
    val jumlah: String = "jumlah",
    val pihak: Pair<String, String>? = null,
    jenis: String? = null,
    defaults: Map<String, Any?> = emptyMap(),
    val apply: (Map<String, Any?>) -> Unit = {},
    val undo: (Map<String, Any?>) -> Unit = {},
    val jurnal: ((Map<String, Any?>) -> List<JurnalLine>)? = null
) {
    private val db get() = DatabaseHelper.database
    private val allFields = listOf(MasterField("noTrx", "No. Transaksi"), MasterField("tanggal", "Tanggal", required = true)) + fields

    val master: MasterTable = MasterTable(
        table, allFields, jenis?.let { "jenis" }, jenis, "tanggal", listOf("noTrx", "tanggal") + listColumns,
        { mapOf("tanggal" to LocalDate.now().toString()) + defaults }, ::save, ::delete
    )

    fun rows(): List<Map<String, Any?>> = master.rows()

    private fun label(column: String) = allFields.first { it.column == column }.label

    // Order inside the transaction: the date and period checks, the amount, the number, the party
    // name, the row write, then undo of the old row and apply of the new one. Editing a payment
    // from 100 to 150 takes the 100 back, then applies the 150.
    fun save(id: Any?, values: Map<String, Any?>): Unit = db.transaction {
        val old = id?.let { rows().first { row -> row["id"] == id } }
        val tanggal = values.teks("tanggal")
        require(runCatching { LocalDate.parse(tanggal) }.isSuccess) { "Tanggal tidak valid" }
        Pembukuan.cekPeriode(tanggal)
        // Moving a row out of a closed period is refused as well as moving one into it.
        old?.let { Pembukuan.cekPeriode(it.teks("tanggal")) }
        require(values.angka(jumlah) > 0) { "${label(jumlah)} wajib diisi" }
        // A typed number is kept; only a blank one draws the next number for this prefix and date.
        var row = values + ("noTrx" to values.teks("noTrx").ifBlank { Pembukuan.nextNoTrx(table, prefix, tanggal) })
        pihak?.let { (kolom, tabel) ->
            val nama = db.query("SELECT nama FROM $tabel WHERE kode = ?", values.teks(kolom)) { it.getString(1) }.firstOrNull()
            require(nama != null) { "${label(kolom)} wajib diisi" }
            // For example kodeCustomer adds namaCustomer, holding the name looked up for the
            // chosen code.
            row = row + (kolom.replace("kode", "nama") to nama)
        }
        master.dao.save(id, row)
        old?.let(undo)
        apply(row)
    }

    fun delete(row: Map<String, Any?>): Unit = db.transaction {
        Pembukuan.cekPeriode(row.teks("tanggal"))
        master.dao.delete(row["id"])
        // The row is deleted before undo runs, so checks inside undo already see it gone.
        undo(row)
    }

    /** Proses Jurnal: one journal per document dated in the period. */
    val rule: JurnalRule? = jurnal?.let { lines ->
        JurnalRule(title) { dari, sampai ->
            rows().filter { it.teks("tanggal") in dari..sampai }.map {
                // Dates compare as text, which orders correctly for ISO dates; a blank keterangan
                // leaves just the title after the trim.
                JurnalDraft(title, it.teks("noTrx"), it.teks("tanggal"), "$title ${it.teks("keterangan")}".trim(), lines(it))
            }
        }
    }
}

/** Credit documents whose open rest a payment lowers: sales (piutang) and purchases (hutang). */
class Faktur(private val table: String, private val sisa: String, private val pihak: String, private val nama: String, private val partner: String) {
    /** Lowers the rest of [noFaktur] and the balance of party [kode] by [nilai] (a negative [nilai] takes a payment back). */
    fun bayar(noFaktur: String, kode: String, nilai: Double) {
        val db = DatabaseHelper.database
        // The invoice must match both number and party, so a payment cannot land on another
        // party's invoice.
        require(db.update("UPDATE $table SET $sisa = $sisa - ? WHERE noTrx = ? AND $pihak = ?", nilai, noFaktur, kode) == 1) {
            "Faktur $noFaktur tidak ditemukan"
        }
        db.update("UPDATE $partner SET saldo = saldo - ? WHERE kode = ?", nilai, kode)
        val rest = db.query("SELECT $sisa FROM $table WHERE noTrx = ?", noFaktur) { it.getDouble(1) }.first()
        // Checked after the subtraction, with 0.005 allowed for rounding. The message shows the
        // rest before this payment: a rest of 100 and a payment of 150 give -50 and report 100.
        require(rest > -0.005) { "Pembayaran melebihi sisa $nama ${formatCurrency(rest + nilai)}" }
    }
}

@Composable
fun DokumenScreen(dokumen: Dokumen, onDone: () -> Unit) = MasterTableScreen(dokumen.title, dokumen.master, onDone)
