/*
 * Builds the PPN Masukan and PPN Keluaran reports of a period from the purchase or sale headers,
 * shows either one through the shared report screen, and binds each type to its own full-screen
 * navigation entry.
 */
package snr.keikopos.feature.laporan.ppn

import androidx.compose.runtime.Composable
import snr.keikopos.feature.laporan.FilterConfig
import snr.keikopos.feature.laporan.Laporan
import snr.keikopos.feature.laporan.LaporanScreen
import snr.keikopos.feature.laporan.ReportResult
import snr.keikopos.feature.master.MasterFullScreenBinding
import snr.keikopos.db.DatabaseHelper

enum class PpnReportType { MASUKAN, KELUARAN }

/** PPN Masukan (tax on purchases) or Keluaran (tax on sales) of a period. */
fun ppnLaporan(type: PpnReportType) = Laporan(
    if (type == PpnReportType.MASUKAN) "PPN Masukan" else "PPN Keluaran", "Pajak", "LapPajak", FilterConfig(showPeriode = true)
) { f ->
    val (table, nama) = if (type == PpnReportType.MASUKAN) "beli_head" to "namaSupplier" else "jual_head" to "namaCustomer"
    // Keluaran counts only sales that are not deleted and have status SELESAI; Masukan takes every
    // purchase with a non-zero PPN.
    val extra = if (type == PpnReportType.KELUARAN) " AND deleted = 0 AND status = 'SELESAI'" else ""
    // DPP is worked out as grandTotal less ppn, so a total of 111000 with ppn 11000 gives 100000;
    // the period compares only the first ten characters of tanggal.
    val rows = DatabaseHelper.database.query(
        "SELECT noTrx, tanggal, $nama, grandTotal - ppn, ppn, grandTotal FROM $table WHERE ppn <> 0$extra AND substr(tanggal, 1, 10) BETWEEN ? AND ? ORDER BY tanggal",
        f.dari, f.sampai
    ) { rs -> (1..6).map { rs.getObject(it) } }
    // The totals row sums columns 3 to 5 (DPP, PPN, Total) over all rows, leaves the others blank,
    // and is null when there are no rows.
    ReportResult(
        listOf("No Trx", "Tanggal", if (type == PpnReportType.MASUKAN) "Supplier" else "Customer", "DPP", "PPN", "Total"), rows,
        if (rows.isEmpty()) null else listOf("TOTAL", null, null) + (3..5).map { i -> rows.sumOf { (it[i] as Number).toDouble() } }
    )
}

@Composable
fun PpnReportScreen(type: PpnReportType, onBack: () -> Unit) = LaporanScreen(ppnLaporan(type), onBack)

class PpnMasukanScreenBinding : MasterFullScreenBinding({ PpnReportScreen(PpnReportType.MASUKAN, it) })
class PpnKeluaranScreenBinding : MasterFullScreenBinding({ PpnReportScreen(PpnReportType.KELUARAN, it) })
