/*
 * Builds the cashier recap: finished, undeleted sales grouped by day and cashier, each group
 * filled in by correlated subqueries. These give the number of voids by that cashier on that day,
 * and the day's Kas Masuk and Kas Keluar, which are filtered only by date, so every cashier on a
 * day shows the same cash totals. They also give the total and selisih of the cashier's hitung_kas
 * row for that day with the highest id. Tunai is the cash received less change. The userId filter
 * is passed twice: an empty id keeps all cashiers, and any other id is matched to a userName
 * through users.
 */
package snr.keikopos.feature.laporan.rekap_kasir

import androidx.compose.runtime.Composable
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.feature.laporan.FilterConfig
import snr.keikopos.feature.laporan.Laporan
import snr.keikopos.feature.laporan.LaporanScreen
import snr.keikopos.feature.laporan.ReportResult
import snr.keikopos.feature.master.MasterFullScreenBinding

/** Per cashier and day: sales by payment type, the voids, the day's Kas Masuk/Keluar and the last Hitung Kas with its difference. */
val rekapKasirLaporan = Laporan("Rekap Kasir", "Penjualan", "LapKasir", FilterConfig(showPeriode = true, showUserId = true)) { f ->
    ReportResult(
        listOf("Tanggal", "Kasir", "Transaksi", "Tunai", "Non Tunai", "Kredit", "Total", "Void", "Kas Masuk", "Kas Keluar", "Hitung Kas", "Selisih"),
        DatabaseHelper.database.query(
            "SELECT substr(h.tanggal, 1, 10) AS hari, h.userName, COUNT(*), SUM(h.tunai - h.kembali), SUM(h.nonTunai), SUM(h.kredit), SUM(h.grandTotal), " +
                "(SELECT COUNT(*) FROM void_log v WHERE v.userName = h.userName AND substr(v.tanggal, 1, 10) = substr(h.tanggal, 1, 10)), " +
                "(SELECT COALESCE(SUM(jumlah), 0) FROM kas k WHERE k.jenis = 'MASUK' AND substr(k.tanggal, 1, 10) = substr(h.tanggal, 1, 10)), " +
                "(SELECT COALESCE(SUM(jumlah), 0) FROM kas k WHERE k.jenis = 'KELUAR' AND substr(k.tanggal, 1, 10) = substr(h.tanggal, 1, 10)), " +
                "(SELECT total FROM hitung_kas c WHERE c.userName = h.userName AND c.tanggal = substr(h.tanggal, 1, 10) ORDER BY c.id DESC LIMIT 1), " +
                "(SELECT selisih FROM hitung_kas c WHERE c.userName = h.userName AND c.tanggal = substr(h.tanggal, 1, 10) ORDER BY c.id DESC LIMIT 1) " +
                "FROM jual_head h WHERE h.deleted = 0 AND h.status = 'SELESAI' AND substr(h.tanggal, 1, 10) BETWEEN ? AND ? " +
                "AND (? = '' OR h.userName = (SELECT userName FROM users WHERE userId = ?)) GROUP BY hari, h.userName ORDER BY hari, h.userName",
            f.dari, f.sampai, f.userId, f.userId
        ) { rs -> (1..12).map { rs.getObject(it) } }
    )
}

/**
 * Shows the recap through the shared report screen, which supplies the period and user filter.
 */
@Composable
fun RekapKasirScreen(onBack: () -> Unit) = LaporanScreen(rekapKasirLaporan, onBack)

/**
 * Full-screen navigation entry for the recap; its back pops it.
 */
class RekapKasirFullScreenBinding : MasterFullScreenBinding({ RekapKasirScreen(it) })
