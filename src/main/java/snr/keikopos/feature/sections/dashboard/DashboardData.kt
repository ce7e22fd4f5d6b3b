package snr.keikopos.feature.sections.dashboard

import snr.keikopos.models.StockModel
import java.time.LocalDate

enum class DashboardPeriod(val label: String) {
    TODAY("Hari Ini"), THIS_WEEK("7 Hari"), THIS_MONTH("Bulan Ini"), THIS_YEAR("Tahun Ini"), CUSTOM("Custom");

    /** The inclusive window of this period; an unreadable custom range falls back to the last 30 days. */
    fun window(customFrom: String?, customTo: String?, today: LocalDate = LocalDate.now()): Pair<LocalDate, LocalDate> = when (this) {
        TODAY -> today to today
        // Seven days inclusive of today: with today the 10th, the window is the 4th to the 10th.
        THIS_WEEK -> today.minusDays(6) to today
        THIS_MONTH -> today.withDayOfMonth(1) to today
        THIS_YEAR -> today.withDayOfYear(1) to today
        // LocalDate.parse throws on a null or malformed bound, so either one missing gives the
        // fallback. 29 days back plus today makes 30 days. A parsed range is not checked for from
        // ≤ to.
        CUSTOM -> runCatching { LocalDate.parse(customFrom) to LocalDate.parse(customTo) }.getOrElse { today.minusDays(29) to today }
    }

    /** This period's window as "dd/MM – dd/MM". */
    val dateRange: String
        get() = window(null, null).let { (from, to) -> "${from.format(ddMM)} – ${to.format(ddMM)}" }
}

/**
 * Day and month only, so a THIS_YEAR range reads like "01/01 – 15/03" with no year. CUSTOM always
 * shows its fallback window here because dateRange passes null bounds.
 */
private val ddMM = java.time.format.DateTimeFormatter.ofPattern("dd/MM")

/** One choice of a searchable list: its value, its name and the line beneath. */
data class SearchableSelectOption<T>(val value: T, val label: String, val subtitle: String)

data class DailyMetric(
    val label: String,
    val omzet: Double = 0.0,
    val labaKotor: Double = 0.0,
    val labaBersih: Double = 0.0,
    val hpp: Double = 0.0,
    val biayaOperasional: Double = 0.0,
    val cashSales: Double = 0.0,
    val penerimaanPiutang: Double = 0.0,
    val jualKredit: Double = 0.0,
    val cardSales: Double = 0.0,
    val totalPayables: Double = 0.0,
    val beliCash: Double = 0.0,
    val bayarHutang: Double = 0.0,
    val customLabaOperasional: Double = 0.0,
    val date: String = ""
)

data class ChartItem(val label: String, val value: Double)

data class RecentTransactionItem(val noTrx: String, val tanggal: String, val namaCustomer: String?, val total: Double)

typealias StockAlertItem = StockModel

/** An item whose available serial units do not match its stock. */
data class UnitDiscrepancyItem(val kode: String, val nama: String?, val stok: Double, val jumlahUnit: Int)

data class ExpiringBatchItem(val kode: String, val nama: String?, val noBatch: String, val expired: String, val qty: Double)

data class LabaBarangItem(val kode: String, val nama: String?, val qty: Double, val omzet: Double, val hpp: Double) {
    /**
     * Negative when hpp exceeds omzet.
     */
    val laba get() = omzet - hpp
}
