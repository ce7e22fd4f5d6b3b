package snr.keikopos.db.entities

/** One day's (or month's) dashboard totals; [date] is yyyy-MM-dd (yyyy-MM for a month). */
data class DashboardSummaryEntity(
    val date: String,
    val totalOmzet: Double = 0.0,
    val totalLabaKotor: Double = 0.0,
    val totalLabaBersih: Double = 0.0,
    val totalHpp: Double = 0.0,
    val totalOperasional: Double = 0.0,
    val cashSales: Double = 0.0,
    val penerimaanPiutang: Double = 0.0,
    val jualKredit: Double = 0.0,
    val cardSales: Double = 0.0,
    val currentPayables: Double = 0.0,
    val beliCash: Double = 0.0,
    val bayarHutang: Double = 0.0,
    val totalCustomTxRevenue: Double = 0.0,
    val totalCustomTxHpp: Double = 0.0
)
