/*
 * Holds the state and derived data for the dashboard of daily summaries. The selected period,
 * which defaults to MONTH, or a custom from/to range sets a date window. The summaries inside that
 * window are filtered and mapped into DailyMetric rows for the chart. Each click handler opens one
 * of two things: for TODAY or a custom range of at most seven days, a dedicated sheet; for longer
 * periods, a per-day detail sheet built from chartData or filteredSummaries. Refresh runs through
 * onRefresh, which launches refreshDashboardData; that calls both refresh callbacks and clears
 * isRefreshing after a fixed delay.
 */
package snr.keikopos.feature.sections

import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import snr.keikopos.db.entities.DashboardSummaryEntity
import snr.keikopos.db.entities.ProductSalesEntity
import snr.keikopos.db.entities.TransactionEntity
import snr.keikopos.feature.sections.dashboard.DailyMetric
import snr.keikopos.feature.sections.dashboard.DashboardPeriod

/**
 * topSelling may contain null entries, and printerManager may be absent. Both loading flags come
 * from the caller, which owns the actual fetching.
 */
@Composable
fun DashboardSection(
    allTransactions: List<TransactionEntity>,
    summaries: List<DashboardSummaryEntity>,
    isSummariesLoading: Boolean,
    onRefreshSummaries: () -> Unit,
    topSelling: List<ProductSalesEntity?>,
    isTopSellingLoading: Boolean,
    onRefreshTopSelling: (startDate: String, endDate: String) -> Unit,
    printerManager: PrinterManager?
) {
    // MONTH means the first day of the current month through today.
    var selectedPeriod by remember { mutableStateOf(DashboardPeriod.MONTH) }
    // Read at each composition, so a screen left open past midnight moves its windows to the new day.
    val today = java.time.LocalDate.now()
    // minusDays(29) plus today gives a default custom range of 30 days, counted inclusively.
    var customFromDate by remember { mutableStateOf(today.minusDays(29).toString()) }
    var customToDate by remember { mutableStateOf(today.toString()) }
    // The day count is inclusive: from equal to to gives 1, and a range of eight days gives 8,
    // which counts as long. Unparseable dates count as long. A reversed range gives a negative
    // count, so it counts as short.
    val isCustomLongRange = remember(customFromDate, customToDate) {
        try {
            val from = java.time.LocalDate.parse(customFromDate)
            val to = java.time.LocalDate.parse(customToDate)
            val diff = java.time.temporal.ChronoUnit.DAYS.between(from, to).toInt() + 1
            diff > 7
        } catch (e: Exception) { true }
    }
    var isPrinting by remember { mutableStateOf(false) }
    val context = LocalContext.current
    // Created once and kept for as long as this composable stays in composition.
    val soundManager = remember { SoundManager(context) }
    val scrollState = rememberScrollState()

    var showTodaySalesSheet by remember { mutableStateOf(false) }
    var showLabaSheet by remember { mutableStateOf(false) }
    var showLabaDetailBarangSheet by remember { mutableStateOf(false) }
    var showPiutangBayarSheet by remember { mutableStateOf(false) }
    var showNonTunaiSheet by remember { mutableStateOf(false) }
    var showJualKreditSheet by remember { mutableStateOf(false) }
    var showBeliBayarSheet by remember { mutableStateOf(false) }
    var showBiayaSheet by remember { mutableStateOf(false) }
    var todaySalesData by remember { mutableStateOf<TodaySalesData?>(null) }
    var isLoadingTodaySales by remember { mutableStateOf(false) }
    // Only cleared here, by the effect below, once top-selling loading finishes.
    var isStockLoading by remember { mutableStateOf(false) }

    // State untuk metric detail sheet (Omzet/Laba/dll per hari)
    var showMetricDetailSheet by remember { mutableStateOf(false) }
    var metricDetailTitle by remember { mutableStateOf("") }
    var metricDetailItems by remember { mutableStateOf<List<DailyMetric>>(emptyList()) }
    var metricDetailType by remember { mutableStateOf("") } // "omzet", "labaKotor", "labaBersih"

    // State untuk cash flow detail sheet (Non-Tunai, Kredit, etc per hari)
    var showCashFlowDetailSheet by remember { mutableStateOf(false) }
    var cashFlowDetailTitle by remember { mutableStateOf("") }
    var cashFlowDetailItems by remember { mutableStateOf<List<Pair<String, Double>>>(emptyList()) }

    var isRefreshing by remember { mutableStateOf(false) }
    // Reruns each time the loading flag flips, and acts only on the transition to not loading.
    LaunchedEffect(isTopSellingLoading) {
        if (!isTopSellingLoading) isStockLoading = false
    }

    // Resolves the same window as filteredSummaries, except that a failed custom parse falls back
    // to the last 30 days. TODAY and any other period use today through today. The fixed 1500 ms
    // delay keeps isRefreshing true long enough for onRefresh to ignore repeated triggers. The
    // delay does not wait for the callbacks' loading to finish.
    suspend fun refreshDashboardData() {
        val currentDate = today
        val (startDate, endDate) = when (selectedPeriod) {
            DashboardPeriod.LAST_7_DAYS -> {
                val start = currentDate.minusDays(6)
                start to currentDate
            }
            DashboardPeriod.MONTH -> {
                val start = currentDate.withDayOfMonth(1)
                start to currentDate
            }
            DashboardPeriod.CUSTOM -> {
                try {
                    java.time.LocalDate.parse(customFromDate) to java.time.LocalDate.parse(customToDate)
                } catch (e: Exception) { currentDate.minusDays(29) to currentDate }
            }
            else -> currentDate to currentDate
        }

        onRefreshSummaries()
        onRefreshTopSelling(startDate.toString(), endDate.toString())
        delay(1500)
        isRefreshing = false
    }

    // Coroutines launched from this scope are cancelled when the composable leaves composition.
    val scope = rememberCoroutineScope()

    // CUSTOM is not listed; it is entered only through onOpenCustomPeriodSelect.
    val standardPeriods = listOf(
        DashboardPeriod.MONTH,
        DashboardPeriod.LAST_7_DAYS
    )

    // Label yang ditampilkan di pill utama — searchable + custom
    val selectedLabel = when (selectedPeriod) {
        // A parseable ISO date is shown as day/month, and an unparseable string is shown as it is.
        DashboardPeriod.CUSTOM -> {
            val from = try {
                java.time.LocalDate.parse(customFromDate).format(java.time.format.DateTimeFormatter.ofPattern("dd/MM"))
            } catch (e: Exception) { customFromDate }
            val to = try {
                java.time.LocalDate.parse(customToDate).format(java.time.format.DateTimeFormatter.ofPattern("dd/MM"))
            } catch (e: Exception) { customToDate }
            "$from – $to"
        }
        else -> selectedPeriod.label
    }

    // Hitung derived filtered summaries dari summaries (DB), filter by period window
    val filteredSummaries = remember(summaries, selectedPeriod, customFromDate, customToDate) {
        val currentDate = today
        val (startDate, endDate) = when (selectedPeriod) {
            DashboardPeriod.LAST_7_DAYS -> currentDate.minusDays(6) to currentDate
            DashboardPeriod.MONTH -> currentDate.withDayOfMonth(1) to currentDate
            DashboardPeriod.CUSTOM -> {
                try {
                    java.time.LocalDate.parse(customFromDate) to java.time.LocalDate.parse(customToDate)
                } catch (e: Exception) { currentDate.minusDays(29) to currentDate }
            }
            else -> currentDate to currentDate
        }
        // Both ends are inclusive. Summaries with an unparseable date are dropped, and a reversed
        // custom range yields an empty list.
        summaries.filter { summary ->
            try {
                val summaryDate = java.time.LocalDate.parse(summary.date)
                !summaryDate.isBefore(startDate) && !summaryDate.isAfter(endDate)
            } catch (e: Exception) { false }
        }
    }

    // Search dialog state
    var showPeriodSearchDialog by remember { mutableStateOf(false) }
    var periodSearchQuery by remember { mutableStateOf("") }
    var showCustomDatePicker by remember { mutableStateOf(false) }
    var pendingFromDate by remember { mutableStateOf("") }
    var pendingToDate by remember { mutableStateOf("") }
    var customDateError by remember { mutableStateOf("") }

    // ISO_LOCAL_DATE matches the yyyy-MM-dd form that LocalDate.toString produces and
    // LocalDate.parse expects.
    val customDateFormatter = remember { java.time.format.DateTimeFormatter.ISO_LOCAL_DATE }

    // chartData derived dari filteredSummaries (DB)
    val chartData = remember(filteredSummaries) {
        // Sorting the ISO date strings as text gives calendar order. If a date fails to parse, its
        // last five characters become the label.
        filteredSummaries.sortedBy { it.date }.map { summary ->
            val labelFormatter = try {
                java.time.format.DateTimeFormatter.ofPattern("dd/MM")
            } catch (e: Exception) { java.time.format.DateTimeFormatter.ofPattern("dd/MM") }
            val displayLabel = try {
                java.time.LocalDate.parse(summary.date).format(labelFormatter)
            } catch (e: Exception) { summary.date.takeLast(5) }

            // customLabaOperasional is custom-transaction revenue minus its HPP, e.g. 150000 −
            // 100000 = 50000.
            DailyMetric(
                label = displayLabel,
                omzet = summary.totalOmzet,
                labaKotor = summary.totalLabaKotor,
                labaBersih = summary.totalLabaBersih,
                hpp = summary.totalHpp,
                biayaOperasional = summary.totalOperasional,
                cashSales = summary.cashSales,
                penerimaanPiutang = summary.penerimaanPiutang,
                jualKredit = summary.jualKredit,
                cardSales = summary.cardSales,
                totalPayables = summary.currentPayables,
                beliCash = summary.beliCash,
                bayarHutang = summary.bayarHutang,
                customLabaOperasional = summary.totalCustomTxRevenue - summary.totalCustomTxHpp
            )
        }
    }

    val chartTitleText = selectedLabel

    // Each option carries the period itself as its value, with its date range as the subtitle.
    val periodOptions = remember(selectedLabel) {
        standardPeriods.map { period ->
            snr.keikopos.core.ui.SearchableSelectOption(
                value = period,
                label = period.label,
                subtitle = period.dateRange
            )
        }
    }

    // Loading indicator for chart
    val isChartLoading = (selectedPeriod == DashboardPeriod.CUSTOM && isCustomLongRange) || isSummariesLoading

    // Does nothing while the chart is loading. For CUSTOM it passes the parsed range, or today
    // through today if parsing fails. For every other period it passes empty strings to
    // onRefreshTopSelling.
    val onRefreshChart = {
        if (!isChartLoading) {
            val (startDate, endDate) = when (selectedPeriod) {
                DashboardPeriod.CUSTOM -> {
                    try {
                        java.time.LocalDate.parse(customFromDate) to java.time.LocalDate.parse(customToDate)
                    } catch (e: Exception) { java.time.LocalDate.now() to java.time.LocalDate.now() }
                }
                else -> null to null
            }
            onRefreshSummaries()
            onRefreshTopSelling(startDate?.toString() ?: "", endDate?.toString() ?: "")
        }
    }

    // Combined state: show shimmer when loading OR without valid data
    val showChartShimmer = isChartLoading || chartData.all { it.omzet == 0.0 && it.labaKotor == 0.0 }


    // The guard together with the delayed reset in refreshDashboardData allows only one refresh at
    // a time.
    fun onRefresh() {
        if (!isRefreshing) {
            isRefreshing = true
            scope.launch {
                refreshDashboardData()
            }
        }
    }

    fun onOpenStandardPeriodSelect(label: String) {
        // first() throws if the label matches neither MONTH nor LAST_7_DAYS, so the label must
        // come from standardPeriods.
        selectedPeriod = standardPeriods.first { it.label == label }
    }



    fun onOpenCustomPeriodSelect(from: String, to: String) {
        customFromDate = from
        // take(10) keeps only the yyyy-MM-dd prefix, so a value with a time part still parses as a
        // date. The period is switched last, after both dates are set.
        customToDate = to.take(10)
        selectedPeriod = DashboardPeriod.CUSTOM
    }

    var selectedDashboardTab by remember { mutableStateOf("Laporan") }

    fun onOpenDashboardTabSelect(it: String) {
        selectedDashboardTab = it
    }

    // Every click handler below shares this test. TODAY or a custom range of at most seven days
    // opens a dedicated sheet; any longer period fills the shared detail sheet with the current
    // chartData.
    fun onOpenOmzetClick() {
        if (selectedPeriod == DashboardPeriod.TODAY || (selectedPeriod == DashboardPeriod.CUSTOM && !isCustomLongRange)) {
            showTodaySalesSheet = true
        } else {
            metricDetailTitle = "Omzet - $chartTitleText"
            metricDetailItems = chartData
            metricDetailType = "omzet"
            showMetricDetailSheet = true
        }
    }

    // Short periods open the per-item gross-profit sheet, and longer ones open the per-day
    // labaKotor rows.
    fun onOpenLabaKotorClick() {
        if (selectedPeriod == DashboardPeriod.TODAY || (selectedPeriod == DashboardPeriod.CUSTOM && !isCustomLongRange)) {
            showLabaDetailBarangSheet = true
        } else {
            metricDetailTitle = "Laba Kotor - $chartTitleText"
            metricDetailItems = chartData
            metricDetailType = "labaKotor"
            showMetricDetailSheet = true
        }
    }

    fun onOpenLabaBersihClick() {
        if (selectedPeriod == DashboardPeriod.TODAY || (selectedPeriod == DashboardPeriod.CUSTOM && !isCustomLongRange)) {
            showLabaSheet = true
        } else {
            metricDetailTitle = "Laba Bersih - $chartTitleText"
            metricDetailItems = chartData
            metricDetailType = "labaBersih"
            showMetricDetailSheet = true
        }
    }

    // The per-day rows use chartData's day/month labels paired with omzet.
    fun onOpenSalesCashFlowClick() {
        if (selectedPeriod == DashboardPeriod.TODAY || (selectedPeriod == DashboardPeriod.CUSTOM && !isCustomLongRange)) {
            showTodaySalesSheet = true
        } else {
            cashFlowDetailTitle = "Penjualan - $chartTitleText"
            cashFlowDetailItems = chartData.map { it.label to it.omzet }
            showCashFlowDetailSheet = true
        }
    }

    fun onOpenReceivableCashFlowClick() {
        if (selectedPeriod == DashboardPeriod.TODAY || (selectedPeriod == DashboardPeriod.CUSTOM && !isCustomLongRange)) {
            showPiutangBayarSheet = true
        } else {
            cashFlowDetailTitle = "Piutang - $chartTitleText"
            // Rows come from the summaries inside the period, keyed by the raw date string.
            cashFlowDetailItems = filteredSummaries.map { it.date to it.penerimaanPiutang }
            showCashFlowDetailSheet = true
        }
    }

    // The per-day rows are labelled by day/month and pair each day with its operational cost.
    fun onOpenExpenseCashFlowClick() {
        if (selectedPeriod == DashboardPeriod.TODAY || (selectedPeriod == DashboardPeriod.CUSTOM && !isCustomLongRange)) {
            showBiayaSheet = true
        } else {
            cashFlowDetailTitle = "Biaya Ops - $chartTitleText"
            cashFlowDetailItems = chartData.map { it.label to it.biayaOperasional }
            showCashFlowDetailSheet = true
        }
    }

    fun onOpenDebtCashFlowClick() {
        if (selectedPeriod == DashboardPeriod.TODAY || (selectedPeriod == DashboardPeriod.CUSTOM && !isCustomLongRange)) {
            showBeliBayarSheet = true
        } else {
            cashFlowDetailTitle = "Beli/Bayar Hutang - $chartTitleText"
            // Each day's value is cash purchases plus debt payments, e.g. 200000 + 50000 = 250000.
            cashFlowDetailItems = filteredSummaries.map { it.date to it.beliCash + it.bayarHutang }
            showCashFlowDetailSheet = true
        }
    }

    fun onOpenNonCashCashFlowClick() {
        if (selectedPeriod == DashboardPeriod.TODAY || (selectedPeriod == DashboardPeriod.CUSTOM && !isCustomLongRange)) {
            showNonTunaiSheet = true
        } else {
            cashFlowDetailTitle = "Non-Tunai - $chartTitleText"
            // Like the receivable rows, these are keyed by the raw summary date rather than the
            // chart label.
            cashFlowDetailItems = filteredSummaries.map { it.date to it.cardSales }
            showCashFlowDetailSheet = true
        }
    }

    fun onOpenCreditCashFlowClick() {
        if (selectedPeriod == DashboardPeriod.TODAY || (selectedPeriod == DashboardPeriod.CUSTOM && !isCustomLongRange)) {
            showJualKreditSheet = true
        } else {
            cashFlowDetailTitle = "Kredit - $chartTitleText"
            cashFlowDetailItems = filteredSummaries.map { it.date to it.jualKredit }
            showCashFlowDetailSheet = true
        }
    }

    // Behaves the same as onOpenSalesCashFlowClick, with the same title and the same rows.
    fun onOpenSalesTrendClick() {
        if (selectedPeriod == DashboardPeriod.TODAY || (selectedPeriod == DashboardPeriod.CUSTOM && !isCustomLongRange)) {
            showTodaySalesSheet = true
        } else {
            cashFlowDetailTitle = "Penjualan - $chartTitleText"
            cashFlowDetailItems = chartData.map { it.label to it.omzet }
            showCashFlowDetailSheet = true
        }
    }

    // Behaves the same as onOpenReceivableCashFlowClick, with raw date keys.
    fun onOpenReceivableTrendClick() {
        if (selectedPeriod == DashboardPeriod.TODAY || (selectedPeriod == DashboardPeriod.CUSTOM && !isCustomLongRange)) {
            showPiutangBayarSheet = true
        } else {
            cashFlowDetailTitle = "Piutang - $chartTitleText"
            cashFlowDetailItems = filteredSummaries.map { it.date to it.penerimaanPiutang }
            showCashFlowDetailSheet = true
        }
    }

}
