/*
 * Defines the Diskon Override report and a screen that shows it through LaporanScreen with the
 * date and cashier filters. The query reads sale lines joined to their heads and keeps a line when
 * its price differs from hargaAsli or its diskon is not zero. The result is built without totals,
 * so no TOTAL row is shown or exported.
 */
package snr.keikopos.feature.laporan.diskoverride

import androidx.compose.runtime.Composable
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.feature.laporan.FilterConfig
import snr.keikopos.feature.laporan.Laporan
import snr.keikopos.feature.laporan.LaporanScreen
import snr.keikopos.feature.laporan.ReportResult

/** Sale lines whose price or discount was changed from the item's, with who approved it. */
val diskonOverrideLaporan = Laporan("Diskon Override", "Penjualan", "LapPenjualan", FilterConfig(showPeriode = true, showUserId = true)) { f ->
    ReportResult(
        listOf("No Trx", "Tanggal", "Kasir", "Barang", "Harga Barang", "Harga Jual", "Diskon", "Disetujui"),
        DatabaseHelper.database.query(
            "SELECT h.noTrx, h.tanggal, h.userName, d.namaBarang, d.hargaAsli, d.harga, d.diskon, d.approvedBy FROM jual_detail d " +
                "JOIN jual_head h ON h.noTrx = d.noTrx WHERE (d.harga <> d.hargaAsli OR d.diskon <> 0) AND substr(h.tanggal, 1, 10) BETWEEN ? AND ? " +
                "AND (? = '' OR h.userName = (SELECT userName FROM users WHERE userId = ?)) ORDER BY h.tanggal",
            f.dari, f.sampai, f.userId, f.userId
        ) { rs -> (1..8).map { rs.getObject(it) } }
    )
}

/**
 * Uses LaporanScreen's default Excel file chooser.
 */
@Composable
fun DiskonOverrideScreen(onBack: () -> Unit) = LaporanScreen(diskonOverrideLaporan, onBack)
