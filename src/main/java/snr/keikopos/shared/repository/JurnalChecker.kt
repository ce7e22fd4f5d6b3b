/*
 * Finds three kinds of journal problem in a period from one query over journal heads and their
 * detail lines, then groups the rows in memory. Journals whose debit and credit differ, detail
 * lines whose account code has no akun name, and HPP-linked accounts ending below zero each become
 * JurnalIssue rows. Every issue carries the whole period's debit and credit totals beside its own.
 */
package snr.keikopos.shared.repository

import snr.keikopos.db.KeikoDatabase

/**
 * Cek Jurnal: the journals of a period that do not balance, the lines on accounts the CoA does
 * not know, and the HPP accounts (Connected Account "HPP") whose balance went below zero.
 */
class JurnalChecker(private val db: KeikoDatabase) {
    data class JurnalIssue(
        val issueType: String,
        val kode: String,
        val namaAkun: String,
        val keterangan: String,
        val periodeDebet: Double,
        val periodeKredit: Double,
        val totalDebet: Double,
        val totalKredit: Double,
        val isHpp: Boolean = false,
        val totalHppAkhir: Double = 0.0
    )

    private class Baris(val noJurnal: String, val info: String, val kodeAkun: String?, val namaAkun: String?, val debit: Double, val kredit: Double)

    fun check(dari: String, sampai: String): List<JurnalIssue> {
        /**
         * The '~' after sampai lets timestamps on the last day (sampai followed by a time) still
         * pass the upper bound, since '~' sorts after digits and spaces. A head with no lines
         * yields one row with a null account and zero amounts.
         */
        val baris = db.query(
            "SELECT h.noJurnal, h.tanggal || ' ' || COALESCE(h.keterangan, ''), d.kodeAkun, " +
                "(SELECT nama FROM akun WHERE kode = d.kodeAkun LIMIT 1), COALESCE(d.debit, 0), COALESCE(d.kredit, 0) " +
                "FROM jurnal_head h LEFT JOIN jurnal_detail d ON d.headId = h.id WHERE h.tanggal >= ? AND h.tanggal <= ? ORDER BY h.tanggal, h.id, d.id",
            dari, "$sampai~"
        ) { Baris(it.getString(1), it.getString(2), it.getString(3), it.getString(4), it.getDouble(5), it.getDouble(6)) }
        val periodeDebet = baris.sumOf { it.debit }
        val periodeKredit = baris.sumOf { it.kredit }
        fun issue(type: String, kode: String, nama: String, ket: String, rows: List<Baris>, hpp: Boolean = false) = JurnalIssue(
            type, kode, nama, ket, periodeDebet, periodeKredit, rows.sumOf { it.debit }, rows.sumOf { it.kredit },
            hpp, rows.sumOf { it.debit - it.kredit }
        )

        /**
         * The 0.005 tolerance absorbs floating-point sums: a debit of 100 against a credit of
         * 99.996 leaves 0.004, so it is not flagged.
         */
        val notBalance = baris.groupBy { it.noJurnal }.filterValues { rows -> Math.abs(rows.sumOf { it.debit - it.kredit }) >= 0.005 }
            .map { (no, rows) ->
                issue("NOT_BALANCE", no, rows.mapNotNull { it.kodeAkun?.let { k -> "$k ${it.namaAkun ?: "?"}" } }.distinct().joinToString(", "), rows.first().info, rows)
            }
        val akunInvalid = baris.filter { it.kodeAkun != null && it.namaAkun == null }.groupBy { it.kodeAkun!! }
            .map { (kode, rows) -> issue("AKUN_INVALID", kode, "Akun tidak dikenal", rows.map { it.noJurnal }.distinct().joinToString(", "), rows) }
        val hppAkun = db.query("SELECT DISTINCT kodeAkun FROM connected_account WHERE tipeTransaksi = 'HPP'") { it.getString(1) }
        /**
         * The balance here is debit minus credit within the period only. Lines on unknown codes
         * are left to AKUN_INVALID.
         */
        val hpp = baris.filter { it.kodeAkun in hppAkun && it.namaAkun != null }.groupBy { it.kodeAkun!! }
            .map { (kode, rows) -> issue("HPP_MINUS", kode, rows.first().namaAkun!!, "Saldo HPP di bawah nol", rows, hpp = true) }
            .filter { it.totalHppAkhir < 0 }
        return notBalance + akunInvalid + hpp
    }
}
