/*
 * Defines every report of the Laporan section as an entry that pairs a filter-dialog layout with a
 * function turning the chosen ReportFilter into columns, rows and optional totals. The sales,
 * purchase, stock and production reports query their tables directly through rows and result. The
 * accounting reports build on saldoAkun, which nets journal debits and credits per account, and
 * labaBersih, which nets Pendapatan against Beban. An empty filter field switches its condition
 * off, and an empty date widens to the earliest date or today.
 */
package snr.keikopos.feature.laporan

import org.apache.poi.xssf.usermodel.XSSFWorkbook
import snr.keikopos.db.DatabaseHelper
import java.io.File
import java.time.LocalDate
import java.time.YearMonth

/** Which filters the report dialog shows for one report. */
data class FilterConfig(
    val showPeriode: Boolean = false,
    val showJenis: Boolean = false,
    val showLokasi: Boolean = false,
    val showSupplier: Boolean = false,
    val showCustomer: Boolean = false,
    val showBarang: Boolean = false,
    val showSort: Boolean = false,
    val showAkun: Boolean = false,
    val showUserId: Boolean = false,
    val showStatus: Boolean = false,
    val showTipeProduksi: Boolean = false,
    val showMutasiFilter: Boolean = false,
    val showTipeCustomer: Boolean = false,
    val showCompareMode: Boolean = false
)

/** The values chosen in the report dialog; lokasi, supplier, customer and barang hold codes. */
data class ReportFilter(
    val tanggalAwal: String = "",
    val tanggalAkhir: String = "",
    val jenis: String = "",
    val lokasi: String = "",
    val supplier: String = "",
    val customer: String = "",
    val barang: String = "",
    val sort: String = "",
    val akun: String = "",
    val userId: String = "",
    val status: String = "",
    val tipeProduksi: String = "",
    val mutasi: String = "ADA_MUTASI",
    val tipeCustomer: String = "",
    val compare: Boolean = false
) {
    /**
     * Only the first 10 characters are kept, so a value with a time part still compares as a date.
     * An empty start falls back to "0000-01-01", which lets every dated row through.
     */
    val dari get() = tanggalAwal.take(10).ifEmpty { "0000-01-01" }
    /**
     * An empty end means today, read from the system clock each time this is read.
     */
    val sampai get() = tanggalAkhir.take(10).ifEmpty { LocalDate.now().toString() }
}

/** Rows and, where the report sums, one totals row. */
class ReportResult(val columns: List<String>, val rows: List<List<Any?>>, val totals: List<Any?>? = null)

/** One report: its name (which the dialog also reads), filters, the right that shows it, and its query. */
class Laporan(val name: String, val group: String, val permission: String, val config: FilterConfig, val run: (ReportFilter) -> ReportResult)

private val db get() = DatabaseHelper.database

/**
 * Maps each result row to the list of its column values in select order, so callers index columns
 * by position from 0.
 */
private fun rows(sql: String, vararg args: Any?): List<List<Any?>> =
    db.query(sql, *args) { rs -> (1..rs.metaData.columnCount).map { rs.getObject(it) } }

/** Sums the numeric columns of [rows] by index; the first column reads "TOTAL". */
private fun totals(rows: List<List<Any?>>, vararg index: Int): List<Any?> =
    List(rows.firstOrNull()?.size ?: 0) { i ->
        if (i == 0) "TOTAL" else if (i in index) rows.sumOf { (it[i] as? Number)?.toDouble() ?: 0.0 } else null
    }

/**
 * There is no totals row when no columns are marked or there are no rows; totals takes its width
 * from the first row. For example, rows [["A", 2], ["B", 3]] summed on column 1 give ["TOTAL",
 * 5.0]. Unmarked columns are null, and non-numbers count as 0.
 */
private fun result(columns: List<String>, rows: List<List<Any?>>, vararg sum: Int) =
    ReportResult(columns, rows, if (sum.isEmpty() || rows.isEmpty()) null else totals(rows, *sum))

/**
 * Both ends are inclusive. The column is cut to its date part, so a row stamped late on the end
 * day still falls inside. Each use binds dari, then sampai.
 */
private const val PERIODE = "substr(tanggal, 1, 10) BETWEEN ? AND ?"

/** Balance of each account of [kategori] from journals dated from..to; debit-side categories count debit − kredit. */
fun saldoAkun(kategori: List<String>, dari: String, sampai: String): List<Triple<String, String, Double>> =
    db.query(
        "SELECT a.kode, a.nama, a.kategori, COALESCE(SUM(d.debit), 0), COALESCE(SUM(d.kredit), 0) FROM akun a " +
            "JOIN jurnal_detail d ON d.kodeAkun = a.kode JOIN jurnal_head h ON h.id = d.headId " +
            "WHERE substr(h.tanggal, 1, 10) BETWEEN ? AND ? GROUP BY a.kode ORDER BY a.kode", dari, sampai
    ) { rs ->
        val debitSide = rs.getString(3) == "Aset" || rs.getString(3) == "Beban"
        // Each row is paired with its category so the category filter can run after the query,
        // which reads every account. For example, an Aset account with debit 500 and kredit 200
        // gives 300, and a Pendapatan account with kredit 1000 and debit 100 gives 900. The inner
        // joins mean only accounts with a journal line in the range appear.
        Triple(rs.getString(1), rs.getString(2), if (debitSide) rs.getDouble(4) - rs.getDouble(5) else rs.getDouble(5) - rs.getDouble(4)) to rs.getString(3)
    }.filter { it.second in kategori }.map { it.first }

/** Laba bersih of a period: Pendapatan less Beban. */
fun labaBersih(dari: String, sampai: String): Double =
    saldoAkun(listOf("Pendapatan"), dari, sampai).sumOf { it.third } - saldoAkun(listOf("Beban"), dari, sampai).sumOf { it.third }

fun labaRugi(f: ReportFilter): ReportResult {
    val pendapatan = saldoAkun(listOf("Pendapatan"), f.dari, f.sampai)
    val beban = saldoAkun(listOf("Beban"), f.dari, f.sampai)
    val rows = pendapatan.map { listOf("Pendapatan", it.first, it.second, it.third) } +
        beban.map { listOf("Beban", it.first, it.second, it.third) } +
        listOf(listOf("Laba Bersih", "", "", pendapatan.sumOf { it.third } - beban.sumOf { it.third }))
    // With no movement in either group, the Laba Bersih row is dropped too, so the report comes
    // back empty rather than showing a lone zero.
    return ReportResult(listOf("Kelompok", "Kode", "Akun", "Jumlah"), if (pendapatan.isEmpty() && beban.isEmpty()) emptyList() else rows)
}

/**
 * Balances run from the earliest date to the filter's end, so tanggalAwal has no effect here.
 */
fun neraca(f: ReportFilter): ReportResult {
    val aset = saldoAkun(listOf("Aset"), "0000-01-01", f.sampai)
    val pasiva = saldoAkun(listOf("Kewajiban", "Modal"), "0000-01-01", f.sampai)
    // Profit since the earliest date is listed as Laba Berjalan on the Pasiva side and included in
    // Total Pasiva, but not in any account row.
    val laba = labaBersih("0000-01-01", f.sampai)
    val rows = aset.map { listOf("Aktiva", it.first, it.second, it.third) } +
        pasiva.map { listOf("Pasiva", it.first, it.second, it.third) } +
        listOf(listOf("Pasiva", "", "Laba Berjalan", laba)) +
        listOf(listOf("Total Aktiva", "", "", aset.sumOf { it.third }), listOf("Total Pasiva", "", "", pasiva.sumOf { it.third } + laba))
    // The total rows sit among the rows, not in totals, so multiBulan carries them month by month.
    return ReportResult(listOf("Sisi", "Kode", "Akun", "Saldo"), if (aset.isEmpty() && pasiva.isEmpty()) emptyList() else rows)
}

/** Ledger lines of the accounts chosen (all when empty), with a running balance per account. */
private fun bukuBesar(f: ReportFilter, kode: List<String>?): ReportResult {
    // Rows are ordered by account, then date, then journal id; the running balance below depends
    // on this order.
    val lines = rows(
        "SELECT d.kodeAkun, substr(h.tanggal, 1, 10), h.noJurnal, COALESCE(d.keterangan, h.keterangan), d.debit, d.kredit FROM jurnal_detail d " +
            "JOIN jurnal_head h ON h.id = d.headId WHERE substr(h.tanggal, 1, 10) BETWEEN ? AND ? ORDER BY d.kodeAkun, h.tanggal, h.id",
        f.dari, f.sampai
    ).filter { kode == null || it[0] in kode }
    // Holds the running balance keyed by account code. merge adds each line's debit minus kredit
    // to that account's sum and returns the new sum, which becomes the Saldo column. For example,
    // debit 100 and then kredit 30 give 100 and then 70, and the next account starts again from 0.
    val saldo = mutableMapOf<Any?, Double>()
    return result(
        listOf("Akun", "Tanggal", "No Jurnal", "Keterangan", "Debit", "Kredit", "Saldo"),
        lines.map { it + (saldo.merge(it[0], (it[4] as Number).toDouble() - (it[5] as Number).toDouble(), Double::plus)) }, 4, 5
    )
}

/** Cash and bank accounts: the Connected Account defaults "Kas" and "Bank". */
private fun akunKas(): List<String> =
    db.query("SELECT kodeAkun FROM connected_account WHERE tipeTransaksi IN ('Kas', 'Bank')") { it.getString(1) }

private fun arusKas(f: ReportFilter): ReportResult {
    // The cash and bank codes are resolved first. The query sums every account per journal source,
    // and the filter keeps only those codes.
    val kas = akunKas()
    val lines = rows(
        "SELECT h.sumber, d.kodeAkun, SUM(d.debit), SUM(d.kredit) FROM jurnal_detail d JOIN jurnal_head h ON h.id = d.headId " +
            "WHERE substr(h.tanggal, 1, 10) BETWEEN ? AND ? GROUP BY h.sumber, d.kodeAkun ORDER BY h.sumber", f.dari, f.sampai
    ).filter { it[1] in kas }.map { listOf(it[0], it[1], it[2], it[3], (it[2] as Number).toDouble() - (it[3] as Number).toDouble()) }
    // Masuk is the debit sum and Keluar the kredit sum, so Masuk 500 and Keluar 200 give a Bersih
    // of 300. Columns 2 to 4 are totalled.
    return result(listOf("Sumber", "Akun", "Masuk", "Keluar", "Bersih"), lines, 2, 3, 4)
}

private fun perubahanModal(f: ReportFilter): ReportResult {
    // Opening capital is taken as of the day before the period. For example, dari "2024-03-01"
    // gives awal "2024-02-29". With no start date, "0001-01-01" minus one day gives "0000-12-31".
    val awal = LocalDate.parse(f.dari.takeIf { it != "0000-01-01" } ?: "0001-01-01").minusDays(1).toString()
    // Modal Awal is the Modal balance plus all profit up to awal, so earlier profit counts as
    // capital.
    val modalAwal = saldoAkun(listOf("Modal"), "0000-01-01", awal).sumOf { it.third } + labaBersih("0000-01-01", awal)
    // Modal Akhir below is the sum of three figures: opening capital, the Modal movement within
    // the period and the period's profit.
    val setoran = saldoAkun(listOf("Modal"), f.dari, f.sampai).sumOf { it.third }
    val laba = labaBersih(f.dari, f.sampai)
    return ReportResult(listOf("Uraian", "Jumlah"), listOf(listOf("Modal Awal", modalAwal), listOf("Perubahan Modal", setoran), listOf("Laba Bersih", laba), listOf("Modal Akhir", modalAwal + setoran + laba)))
}

/** The twelve months of the chosen year side by side, one figure per row of [bulanan]. */
private fun multiBulan(f: ReportFilter, bulanan: (ReportFilter) -> ReportResult): ReportResult {
    // The year comes from the start date. The default "0000-01-01" reads as 0, which fails the
    // check, so the current year is used.
    val tahun = f.dari.take(4).toIntOrNull()?.takeIf { it > 1 } ?: LocalDate.now().year
    val perBulan = (1..12).map { m ->
        val ym = YearMonth.of(tahun, m)
        // Runs the one-month report once per month, over that month's first to last day. As a
        // result, neraca yields month-end balances and labaRugi yields each month's own figures.
        bulanan(f.copy(tanggalAwal = ym.atDay(1).toString(), tanggalAkhir = ym.atEndOfMonth().toString())).rows
    }
    // Rows are matched across months by their first three columns. distinct keeps the order in
    // which keys first appear, so an account first seen in a later month is listed after the
    // earlier ones.
    val keys = perBulan.flatten().map { listOf(it[0], it[1], it[2]) }.distinct()
    // Column 3 of each monthly row holds the figure; a month without that key shows 0.0.
    val rows = keys.map { k -> k + perBulan.map { rs -> rs.firstOrNull { listOf(it[0], it[1], it[2]) == k }?.get(3) ?: 0.0 } }
    return ReportResult(listOf("Kelompok", "Kode", "Akun") + (1..12).map { YearMonth.of(tahun, it).toString() }, rows)
}

private val periode = FilterConfig(showPeriode = true)
/**
 * Shared by the accounting reports. showCompareMode changes only what the dialog offers, since no
 * report here reads compare.
 */
private val akuntansi = FilterConfig(showPeriode = true, showCompareMode = true)

/** Every report of the Laporan section, by group. */
val daftarLaporan: List<Laporan> = listOf(
    Laporan("Penjualan", "Penjualan", "LapPenjualan", periode.copy(showLokasi = true, showCustomer = true, showUserId = true, showTipeCustomer = true)) { f ->
        result(
            listOf("No Trx", "Tanggal", "Customer", "Kasir", "Total", "Diskon", "Grand Total", "Tunai", "Non Tunai", "Kredit"),
            rows(
                "SELECT noTrx, tanggal, namaCustomer, userName, total, diskon, grandTotal, tunai - kembali, nonTunai, kredit FROM jual_head j " +
                    "WHERE deleted = 0 AND status = 'SELESAI' AND $PERIODE AND (? = '' OR kodeLokasi = ?) AND (? = '' OR kodeCustomer = ?) " +
                    "AND (? = '' OR userName = (SELECT userName FROM users WHERE userId = ?)) " +
                    "AND (? = '' OR kodeCustomer IN (SELECT kode FROM customer WHERE tipe = ?)) ORDER BY tanggal",
                f.dari, f.sampai, f.lokasi, f.lokasi, f.customer, f.customer, f.userId, f.userId, f.tipeCustomer, f.tipeCustomer
            ), 4, 5, 6, 7, 8, 9
        )
    },
    Laporan("Penjualan per Barang", "Penjualan", "LapPenjualan", periode.copy(showJenis = true, showLokasi = true, showBarang = true, showSort = true)) { f ->
        val order = when (f.sort) { "Qty" -> "3 DESC"; "Laba" -> "6 DESC"; "NamaBrg" -> "2"; "KodeBrg" -> "1"; else -> "4 DESC" }
        // Filters take the form (? = '' OR col = ?) with each value bound twice, so an empty field
        // matches everything. The ORDER BY picked above counts select columns from 1: Qty is 3,
        // Laba 6, NamaBrg 2 and KodeBrg 1. Any other value sorts by SubTotal, column 4, highest
        // first.
        result(
            listOf("Kode", "Nama", "Qty", "SubTotal", "HPP", "Laba"),
            rows(
                "SELECT d.kodeBarang, d.namaBarang, SUM(d.qty), SUM(d.subTotal), SUM(d.hpp), SUM(d.subTotal - d.hpp) FROM jual_detail d " +
                    "JOIN jual_head h ON h.noTrx = d.noTrx LEFT JOIN barang b ON b.kode = d.kodeBarang WHERE h.deleted = 0 AND h.status = 'SELESAI' " +
                    "AND substr(h.tanggal, 1, 10) BETWEEN ? AND ? AND (? = '' OR b.jenis = ?) AND (? = '' OR d.kodeLokasi = ?) AND (? = '' OR d.kodeBarang = ?) " +
                    "GROUP BY d.kodeBarang ORDER BY $order",
                f.dari, f.sampai, f.jenis, f.jenis, f.lokasi, f.lokasi, f.barang, f.barang
            ), 2, 3, 4, 5
        )
    },
    Laporan("Pembelian", "Pembelian", "LapPembelian", periode.copy(showLokasi = true, showSupplier = true)) { f ->
        result(
            listOf("No Trx", "Tanggal", "Supplier", "No Faktur", "Grand Total", "Tunai", "Non Tunai", "Kredit", "Sisa Hutang"),
            rows(
                "SELECT noTrx, tanggal, namaSupplier, noFaktur, grandTotal, tunai, nonTunai, kredit, sisaHutang FROM beli_head " +
                    "WHERE $PERIODE AND (? = '' OR kodeLokasi = ?) AND (? = '' OR kodeSupplier = ?) ORDER BY tanggal",
                f.dari, f.sampai, f.lokasi, f.lokasi, f.supplier, f.supplier
            ), 4, 5, 6, 7, 8
        )
    },
    Laporan("Mutasi Stok", "Stok", "LapStok", periode.copy(showJenis = true, showLokasi = true, showBarang = true, showMutasiFilter = true)) { f ->
        val lines = rows(
            "SELECT b.kode, b.nama, COALESCE(SUM(CASE WHEN substr(m.tanggal, 1, 10) < ? THEN m.qty END), 0), " +
                "COALESCE(SUM(CASE WHEN substr(m.tanggal, 1, 10) BETWEEN ? AND ? AND m.qty > 0 THEN m.qty END), 0), " +
                "COALESCE(-SUM(CASE WHEN substr(m.tanggal, 1, 10) BETWEEN ? AND ? AND m.qty < 0 THEN m.qty END), 0) " +
                "FROM barang b LEFT JOIN stok_mutasi m ON m.kodeBarang = b.kode AND (? = '' OR m.kodeLokasi = ?) " +
                "WHERE (? = '' OR b.jenis = ?) AND (? = '' OR b.kode = ?) GROUP BY b.kode ORDER BY b.kode",
            f.dari, f.dari, f.sampai, f.dari, f.sampai, f.lokasi, f.lokasi, f.jenis, f.jenis, f.barang, f.barang
        ).map { it + ((it[2] as Number).toDouble() + (it[3] as Number).toDouble() - (it[4] as Number).toDouble()) }
            .filter { f.mutasi == "SEMUA_DATA" || (it[3] as Number).toDouble() != 0.0 || (it[4] as Number).toDouble() != 0.0 }
        // Awal sums all movement before dari. Masuk is the positive movement and Keluar the
        // negated negative movement within the period. Akhir is Awal + Masuk − Keluar, so 10, 5
        // and 3 give 12. The lokasi filter sits in the join, so items with no movement still
        // appear. Unless mutasi is SEMUA_DATA, items with neither Masuk nor Keluar are dropped.
        result(listOf("Kode", "Nama", "Awal", "Masuk", "Keluar", "Akhir"), lines, 3, 4)
    },
    Laporan("Daftar Produk", "Stok", "LapStok", FilterConfig(showJenis = true)) { f ->
        result(listOf("Kode", "Nama", "Jenis", "Satuan", "Harga Beli", "Harga Jual"),
            rows("SELECT kode, nama, jenis, satuan, hargaBeli, harga FROM barang WHERE (? = '' OR jenis = ?) ORDER BY kode", f.jenis, f.jenis))
    },
    Laporan("Stock", "Stok", "LapStok", FilterConfig(showJenis = true, showLokasi = true)) { f ->
        result(
            listOf("Kode", "Nama", "Lokasi", "Satuan", "Batch", "Expired", "Qty"),
            rows(
                "SELECT s.kodeBarang, b.nama, s.kodeLokasi, s.unit, s.noBatch, s.expired, s.qty FROM stok s JOIN barang b ON b.kode = s.kodeBarang " +
                    "WHERE s.qty <> 0 AND (? = '' OR b.jenis = ?) AND (? = '' OR s.kodeLokasi = ?) ORDER BY s.kodeBarang, s.kodeLokasi",
                f.jenis, f.jenis, f.lokasi, f.lokasi
            ), 6
        )
    },
    Laporan("Laporan Akun", "Keuangan", "LapKeuangan", periode) { f -> bukuBesar(f, if (f.akun.isEmpty()) akunKas() else listOf(f.akun)) },
    Laporan("Buku Besar", "Keuangan", "LapKeuangan", akuntansi.copy(showAkun = true)) { f -> bukuBesar(f, f.akun.takeIf { it.isNotEmpty() }?.let { listOf(it) }) },
    Laporan("Neraca", "Keuangan", "LapKeuangan", akuntansi, ::neraca),
    Laporan("Laba Rugi", "Keuangan", "LapKeuangan", akuntansi, ::labaRugi),
    Laporan("Arus Kas", "Keuangan", "LapKeuangan", akuntansi, ::arusKas),
    Laporan("Perubahan Modal", "Keuangan", "LapKeuangan", akuntansi, ::perubahanModal),
    Laporan("SPK", "Produksi", "LapProduksi", periode.copy(showJenis = true, showStatus = true)) { f ->
        result(
            listOf("No SPK", "Tanggal", "Produk", "Tipe", "Rekanan", "Status", "Qty", "Selesai", "Gagal"),
            rows(
                "SELECT o.noTrx, o.tanggal, COALESCE(b.nama, o.kodeProduk), o.tipe, o.kodeRekanan, o.status, o.qty, o.qtySelesai, o.qtyGagal " +
                    "FROM production_order o LEFT JOIN barang b ON b.kode = o.kodeProduk WHERE $PERIODE AND (? = '' OR o.tipe = ?) " +
                    "AND (? = '' OR o.status = ?) ORDER BY o.tanggal",
                f.dari, f.sampai, f.jenis, f.jenis, f.status, f.status
            ), 6, 7, 8
        )
    },
    Laporan("Laba Rugi Multi-Bulan", "Keuangan", "LapKeuangan", akuntansi) { f -> multiBulan(f, ::labaRugi) },
    Laporan("Neraca Multi-Bulan", "Keuangan", "LapKeuangan", akuntansi) { f -> multiBulan(f, ::neraca) },
)

/** Writes the report's columns, rows and totals to an .xlsx file. */
fun exportExcel(name: String, result: ReportResult, file: File) {
    // The sheet name is cut to its first 31 characters, the sheet-name limit of Excel files. use
    // closes the workbook even when writing throws.
    XSSFWorkbook().use { wb ->
        val sheet = wb.createSheet(name.take(31))
        (listOf(result.columns) + result.rows + listOfNotNull(result.totals)).forEachIndexed { r, values ->
            val row = sheet.createRow(r)
            // Row 0 holds the headers, data rows follow and the totals row comes last. Each value
            // fills the cell at its column index.
            values.forEachIndexed { c, v ->
                val cell = row.createCell(c)
                // Numbers are stored as numeric cells so a spreadsheet can sum them; null becomes
                // an empty text cell.
                if (v is Number) cell.setCellValue(v.toDouble()) else cell.setCellValue(v?.toString() ?: "")
            }
        }
        // The file is written in one pass at the end and its stream closed. Any existing file at
        // that path is overwritten.
        file.outputStream().use { wb.write(it) }
    }
}
