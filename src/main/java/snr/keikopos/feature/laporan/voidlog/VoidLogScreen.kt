/*
 * Lists the void log entries of a period in time order through the shared report screen, with
 * source, transaction number, user, approver, reason and total. The period compares only the first
 * ten characters of each entry's tanggal.
 */
package snr.keikopos.feature.laporan.voidlog

import androidx.compose.runtime.Composable
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.feature.laporan.FilterConfig
import snr.keikopos.feature.laporan.Laporan
import snr.keikopos.feature.laporan.LaporanScreen
import snr.keikopos.feature.laporan.ReportResult

/** The voids of the sale and restaurant screens. */
val voidLogLaporan = Laporan("Void Log", "Penjualan", "LapPenjualan", FilterConfig(showPeriode = true)) { f ->
    ReportResult(
        listOf("Tanggal", "Sumber", "No Trx", "User", "Disetujui", "Alasan", "Total"),
        DatabaseHelper.database.query(
            "SELECT tanggal, sumber, noTrx, userName, approvedBy, alasan, total FROM void_log WHERE substr(tanggal, 1, 10) BETWEEN ? AND ? ORDER BY tanggal",
            f.dari, f.sampai
        ) { rs -> (1..7).map { rs.getObject(it) } }
    )
}

@Composable
fun VoidLogScreen(onBack: () -> Unit) = LaporanScreen(voidLogLaporan, onBack)
