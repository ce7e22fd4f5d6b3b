package snr.keikopos.db

import snr.keikopos.data.SessionManager
import snr.keikopos.feature.transaksi.kasRules
import snr.keikopos.feature.transaksi.pembelian.PembelianJurnal

/** One journal line: an account and its debit or credit. */
data class JurnalLine(val kodeAkun: String, val debit: Double = 0.0, val kredit: Double = 0.0, val keterangan: String = "")

/** A journal to post; [sumber] and [noBukti] name the transaction it comes from ("UMUM" for Jurnal Umum). */
data class JurnalDraft(val sumber: String, val noBukti: String, val tanggal: String, val keterangan: String, val lines: List<JurnalLine>)

/** How one transaction type becomes journals: the drafts of its documents dated from..to (yyyy-MM-dd). */
class JurnalRule(val sumber: String, val drafts: (dari: String, sampai: String) -> List<JurnalDraft>)

/**
 * An IllegalStateException, so a catch of that also takes a closed period.
 */
class PeriodeTertutupException(message: String) : IllegalStateException(message)

data class ProsesJurnalResult(val posted: Int, val skipped: Int, val errors: List<String>)

/**
 * The books: posting journals, the periods closed by Tutup Buku, the Connected Account defaults
 * and Proses Jurnal over the rules of every transaction type.
 */
object Pembukuan {
    private val db get() = DatabaseHelper.database

    /** The Connected Account types the rules read (`connected_account.tipeTransaksi`). */
    val tipeAkun = listOf(
        "Kas", "Bank", "Persediaan", "Hutang Usaha", "Piutang Usaha", "Penjualan", "HPP", "Retur Penjualan",
        "Diskon Penjualan", "Biaya", "Uang Muka Supplier", "Barang Dalam Proses", "Modal", "Laba Ditahan",
        "PPN Masukan", "PPN Keluaran", "Pendapatan Lain"
    )

    /**
     * Each transaction type's rule. A new transaction type adds its own here; Proses Jurnal posts
     * every document once.
     */
    val rules: List<JurnalRule> = listOf(
        snr.keikopos.feature.produksi.spkJurnalRule,
        snr.keikopos.feature.transaksi.stockOpnameRule,
        snr.keikopos.feature.transaksi.stockUsageRule
    ) + kasRules + listOf(PembelianJurnal.beli, PembelianJurnal.returBeli, PembelianJurnal.returJual) +
        snr.keikopos.shared.repository.PenjualanRepository.jurnalRule

    /** The transaction tables Hapus Semua Transaksi empties; master tables are never listed. */
    val transaksiTables: List<String> = listOf(
        "jurnal_detail",
        "jurnal_head",
        "stok",
        "jual_head",
        "jual_detail",
        "beli_head",
        "beli_detail",
        "stok_mutasi",
        "void_log",
        "production_order",
        "production_material_use",
        "production_overhead_cost",
        "production_result",
        "kas",
        "biaya_operasional",
        "piutang_bayar",
        "hutang_bayar",
        "uang_muka_supplier",
        "bilyet_giro",
        "expedisi",
        "stock_opname_head",
        "stock_opname_detail",
        "transfer_stock_head",
        "transfer_stock_detail",
        "stock_usage_head",
        "stock_usage_detail",
        "reservasi",
        "hitung_kas",
        "retur_beli_head",
        "retur_beli_detail",
        "retur_jual_head",
        "retur_jual_detail",
        "resto_cart"
    )

    /**
     * The next document number of [table] ([kolom]) for today: PREFIX-yyyyMMdd-0001, -0002, …, with
     * this terminal's Kode Terminal after the prefix where it has one (PREFIX-02-yyyyMMdd-0001), so
     * two terminals never give the same number.
     * Saved in a server mode, the document (head and lines) is queued for the server as its save ends.
     */
    fun nextNoTrx(table: String, prefix: String, tanggal: String = java.time.LocalDate.now().toString(), kolom: String = "noTrx"): String {
        // Trimmed; a blank Kode Terminal leaves no segment.
        val terminal = SessionManager.getInstance().terminalId.trim()
        // Empty parts are dropped, so no "--", and the postfix makes the stem always end in '-'.
        // take(10) lets a date with a time pass.
        val stem = listOf(prefix, terminal, tanggal.take(10).replace("-", "")).filter { it.isNotEmpty() }.joinToString("-", postfix = "-")
        // MAX compares text; the four-digit zero padding keeps that the numeric order. The LIKE on
        // the whole stem keeps other terminals and days out.
        val last = db.query("SELECT MAX($kolom) FROM $table WHERE $kolom LIKE ?", "$stem%") { it.getString(1) }.firstOrNull()
        // A last "…-0041" gives "…-0042"; none, or a tail that isn't a number, gives "…-0001".
        return (stem + ((last?.removePrefix(stem)?.toIntOrNull() ?: 0) + 1).toString().padStart(4, '0')).also { noTrx ->
            if (kolom == "noTrx") db.atEndOfTransaction {
                RepositoryHelper.getSyncRepository().enqueue(table.removeSuffix("_head"), noTrx, listOf(table, table.replace("_head", "_detail")).distinct())
            }
        }
    }

    /** The account of a Connected Account type; refused when none is set. */
    fun akun(tipe: String): String =
        db.query("SELECT kodeAkun FROM connected_account WHERE tipeTransaksi = ? ORDER BY id LIMIT 1", tipe) { it.getString(1) }
            .firstOrNull() ?: throw IllegalStateException("Akun default '$tipe' belum diatur di Connected Account")

    /** Refused with [PeriodeTertutupException] when the month or the year of [tanggal] (yyyy-MM-dd…) is closed. */
    fun cekPeriode(tanggal: String) {
        // Either the month row (yyyy-MM) or the year row (yyyy) closes the date.
        val bulan = tanggal.take(7)
        val tahun = tanggal.take(4)
        val tutup = db.query("SELECT periode FROM tutup_buku WHERE periode IN (?, ?)", bulan, tahun) { it.getString(1) }
        if (tutup.isNotEmpty()) throw PeriodeTertutupException("Periode ${tutup.first()} sudah ditutup (Tutup Buku)")
    }

    /** Posts one journal: balanced, on known accounts, in an open period. Answers the head's id. */
    fun post(draft: JurnalDraft): Long {
        // Period, balance and accounts are all checked before anything is written.
        cekPeriode(draft.tanggal)
        val debit = draft.lines.sumOf { it.debit }
        val kredit = draft.lines.sumOf { it.kredit }
        // Sums of doubles, so a difference under 0.005 counts as balanced; a draft with no lines
        // is refused.
        require(draft.lines.isNotEmpty() && Math.abs(debit - kredit) < 0.005) { "Jurnal tidak seimbang: debit $debit, kredit $kredit" }
        draft.lines.map { it.kodeAkun }.distinct().forEach { kode ->
            require(db.query("SELECT 1 FROM akun WHERE kode = ?", kode) { 1 }.isNotEmpty()) { "Akun $kode tidak dikenal" }
        }
        // Head and lines land together; called inside another transaction, it joins that one.
        return db.transaction {
            val id = db.insert(
                "INSERT INTO jurnal_head (noJurnal, tanggal, keterangan, sumber, noBukti) VALUES (?, ?, ?, ?, ?)",
                "${draft.sumber}-${draft.noBukti}", draft.tanggal, draft.keterangan, draft.sumber, draft.noBukti
            )
            // Zero lines count toward the balance but are not stored.
            draft.lines.filter { it.debit != 0.0 || it.kredit != 0.0 }.forEach {
                db.update(
                    "INSERT INTO jurnal_detail (headId, kodeAkun, debit, kredit, keterangan) VALUES (?, ?, ?, ?, ?)",
                    id, it.kodeAkun, it.debit, it.kredit, it.keterangan
                )
            }
            id
        }
    }

    /** Whether the document already has its journal. */
    fun isPosted(sumber: String, noBukti: String): Boolean =
        db.query("SELECT 1 FROM jurnal_head WHERE sumber = ? AND noBukti = ?", sumber, noBukti) { 1 }.isNotEmpty()

    /** Proses Jurnal: every rule's documents dated from..to become journals, each document once. */
    fun prosesJurnal(dari: String, sampai: String, rules: List<JurnalRule> = this.rules): ProsesJurnalResult {
        var posted = 0
        var skipped = 0
        val errors = mutableListOf<String>()
        // A rule whose drafts fail is reported and skipped; the other rules still run.
        rules.forEach { rule ->
            val drafts = try { rule.drafts(dari, sampai) } catch (e: Exception) { errors += "${rule.sumber}: ${e.message}"; emptyList() }
            // Each draft posts on its own, so one refused leaves the rest posted; posted ones
            // count as skipped, so running the same range twice posts nothing new.
            drafts.forEach { draft ->
                if (isPosted(draft.sumber, draft.noBukti)) skipped++
                else try { post(draft); posted++ } catch (e: Exception) { errors += "${draft.sumber} ${draft.noBukti}: ${e.message}" }
            }
        }
        return ProsesJurnalResult(posted, skipped, errors)
    }

    /** Debit minus credit of [kodeAkun] over the journals dated from..to (either may be null), without the sources in [kecuali]. */
    fun saldo(kodeAkun: String, dari: String? = null, sampai: String? = null, kecuali: String = ""): Double =
        db.query(
            "SELECT COALESCE(SUM(d.debit - d.kredit), 0) FROM jurnal_detail d JOIN jurnal_head h ON h.id = d.headId " +
                "WHERE d.kodeAkun = ? AND (? IS NULL OR h.tanggal >= ?) AND (? IS NULL OR h.tanggal <= ? || '~') AND h.sumber <> ?",
            kodeAkun, dari, dari, sampai, sampai, kecuali
        ) { it.getDouble(1) }.first()

    /** Deletes a journal with its lines; refused when its period is closed. */
    fun hapus(headId: Long) {
        // An unknown id deletes nothing and is not an error.
        val tanggal = db.query("SELECT tanggal FROM jurnal_head WHERE id = ?", headId) { it.getString(1) }.firstOrNull() ?: return
        cekPeriode(tanggal)
        db.transaction {
            db.update("DELETE FROM jurnal_detail WHERE headId = ?", headId)
            db.update("DELETE FROM jurnal_head WHERE id = ?", headId)
        }
    }

    /** Replaces a journal by [draft]: all of it, or nothing when the new one is refused. */
    fun ubah(headId: Long, draft: JurnalDraft): Long = db.transaction {
        // Both inner transactions join this one, so a refused post brings the deleted journal
        // back. The old date and the new one must both be open.
        hapus(headId)
        post(draft)
    }

    /** Tutup Buku: closes a month (yyyy-MM) or a year (yyyy); journals dated in it are refused afterwards. */
    fun tutupBuku(periode: String) {
        // Whole match: "yyyy", or "yyyy-MM" with month 01 to 12; month 13 is refused.
        require(Regex("\\d{4}(-(0[1-9]|1[0-2]))?").matches(periode)) { "Periode harus yyyy-MM (bulan) atau yyyy (tahun)" }
        require(db.query("SELECT 1 FROM tutup_buku WHERE periode = ?", periode) { 1 }.isEmpty()) { "Periode $periode sudah ditutup" }
        // Records the day of closing, not the period.
        db.update("INSERT INTO tutup_buku (periode, tanggal) VALUES (?, ?)", periode, java.time.LocalDate.now().toString())
    }

    /**
     * Newest first, by text order of yyyy-MM and yyyy.
     */
    fun periodeTertutup(): List<String> = db.query("SELECT periode FROM tutup_buku ORDER BY periode DESC") { it.getString(1) }

    /**
     * Jurnal Penutup of [tahun]: each Pendapatan and Beban account's balance of that year reversed,
     * the difference (the year's profit or loss) to the "Laba Ditahan" account.
     */
    fun jurnalPenutupDraft(tahun: String): JurnalDraft {
        val akun = db.query("SELECT kode FROM akun WHERE kategori IN ('Pendapatan', 'Beban') ORDER BY kode") { it.getString(1) }
        val lines = akun.mapNotNull { kode ->
            val s = saldo(kode, "$tahun-01-01", "$tahun-12-31", kecuali = "PENUTUP")
            // Reversed: a revenue balance of -1000 (credit) becomes debit 1000, an expense balance
            // of 600 becomes credit 600.
            if (Math.abs(s) < 0.005) null else JurnalLine(kode, debit = maxOf(-s, 0.0), kredit = maxOf(s, 0.0), keterangan = "Penutup $tahun")
        }
        require(lines.isNotEmpty()) { "Tidak ada saldo pendapatan/beban di tahun $tahun" }
        // Debits minus credits of those lines: 1000 - 600 = 400, a profit, so Laba Ditahan is
        // credited 400 and the draft balances; a loss lands as a debit.
        val laba = lines.sumOf { it.debit - it.kredit }
        val labaDitahan = JurnalLine(akun("Laba Ditahan"), debit = maxOf(-laba, 0.0), kredit = maxOf(laba, 0.0), keterangan = "Laba/rugi $tahun")
        // Dated the year's last day, so once that year is closed its closing journal is refused.
        return JurnalDraft("PENUTUP", tahun, "$tahun-12-31", "Jurnal Penutup $tahun", lines + labaDitahan)
    }

    /** Posts the closing journal of [tahun], once. */
    fun jurnalPenutup(tahun: String): Long {
        // Once per year: the year is its noBukti.
        require(!isPosted("PENUTUP", tahun)) { "Jurnal Penutup $tahun sudah dibuat" }
        return post(jurnalPenutupDraft(tahun))
    }
}
