/*
 * Defines the journal report as a Laporan whose query joins journal lines to their head and to the
 * account name. It filters by period on the first ten characters of tanggal, and by account, where
 * an empty akun filter matches every account. Rows are ordered by account, then date, then head
 * id.
 */
package snr.keikopos.feature.akuntansi.jurnal

import androidx.compose.runtime.Composable
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.feature.laporan.FilterConfig
import snr.keikopos.feature.laporan.Laporan
import snr.keikopos.feature.laporan.LaporanScreen
import snr.keikopos.feature.laporan.ReportResult

/** The journals of a period, line by line, by account. */
val jurnalLaporan = Laporan("Laporan Jurnal", "Keuangan", "LapKeuangan", FilterConfig(showPeriode = true, showAkun = true)) { f ->
    val rows = DatabaseHelper.database.query(
        "SELECT substr(h.tanggal, 1, 10), h.noJurnal, h.sumber, d.kodeAkun, a.nama, d.debit, d.kredit, COALESCE(d.keterangan, h.keterangan) " +
            "FROM jurnal_detail d JOIN jurnal_head h ON h.id = d.headId LEFT JOIN akun a ON a.kode = d.kodeAkun " +
            "WHERE substr(h.tanggal, 1, 10) BETWEEN ? AND ? AND (? = '' OR d.kodeAkun = ?) ORDER BY d.kodeAkun, h.tanggal, h.id",
        f.dari, f.sampai, f.akun, f.akun
    ) { rs -> (1..8).map { rs.getObject(it) } }
    // A TOTAL row summing the Debit and Kredit columns is added only when there are rows. The
    // casts expect both columns to hold non-null numbers.
    ReportResult(
        listOf("Tanggal", "No Jurnal", "Sumber", "Akun", "Nama Akun", "Debit", "Kredit", "Keterangan"), rows,
        if (rows.isEmpty()) null else listOf("TOTAL", null, null, null, null, rows.sumOf { (it[5] as Number).toDouble() }, rows.sumOf { (it[6] as Number).toDouble() }, null)
    )
}

@Composable
fun JurnalReportScreen(onBack: () -> Unit) = LaporanScreen(jurnalLaporan, onBack)
