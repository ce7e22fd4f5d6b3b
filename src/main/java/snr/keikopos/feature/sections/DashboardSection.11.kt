package snr.keikopos.feature.sections

import androidx.compose.runtime.MutableState
import snr.keikopos.db.dao.StockVarianDiscrepancy
import snr.keikopos.db.entities.DashboardSummaryEntity
import snr.keikopos.feature.sections.dashboard.DailyMetric
import snr.keikopos.feature.sections.dashboard.DashboardPeriod

// Click handlers for the cash flow chart and the stock variance discrepancy list.
// A short range (today, or a custom range that is not long) opens the matching sheet;
// any longer range shows a per-day breakdown in the cash flow detail sheet instead.

private fun onBiayaOpsClick(
    chartTitleText: String,
    chartData: List<DailyMetric>,
    selectedPeriod: MutableState<DashboardPeriod>,
    isCustomLongRange: MutableState<Boolean>,
    showBiayaSheet: MutableState<Boolean>,
    cashFlowDetailTitle: MutableState<String>,
    cashFlowDetailItems: MutableState<List<Pair<String, Double>>>,
    showCashFlowDetailSheet: MutableState<Boolean>
) {
    // Only TODAY, or a CUSTOM range not flagged long, counts as short; every other period gets the
    // per-day breakdown.
    val isShortRange = selectedPeriodOf(selectedPeriod) == DashboardPeriod.TODAY ||
            (selectedPeriodOf(selectedPeriod) == DashboardPeriod.CUSTOM && !isCustomLongRangeOf(isCustomLongRange))

    if (isShortRange) {
        setShowBiayaSheet(showBiayaSheet, true)
    } else {
        setCashFlowDetailTitle(cashFlowDetailTitle, "Biaya Ops - $chartTitleText")
        // Rows come from the chart points' labels, not from the summaries' dates as in the other
        // cash flow handlers.
        val items = chartData.map { it.label to it.biayaOperasional }
        setCashFlowDetailItems(cashFlowDetailItems, items)
        // Title and items are set before the flag, so the sheet is filled before it is shown.
        setShowCashFlowDetailSheet(showCashFlowDetailSheet, true)
    }
}

private fun onBeliBayarHutangClick(
    chartTitleText: String,
    selectedPeriod: MutableState<DashboardPeriod>,
    isCustomLongRange: MutableState<Boolean>,
    showBeliBayarSheet: MutableState<Boolean>,
    cashFlowDetailTitle: MutableState<String>,
    summaries: MutableState<List<DashboardSummaryEntity>>,
    cashFlowDetailItems: MutableState<List<Pair<String, Double>>>,
    showCashFlowDetailSheet: MutableState<Boolean>
) {
    // The same short-range rule as the Biaya Ops handler; keep the four handlers in step.
    val isShortRange = selectedPeriodOf(selectedPeriod) == DashboardPeriod.TODAY ||
            (selectedPeriodOf(selectedPeriod) == DashboardPeriod.CUSTOM && !isCustomLongRangeOf(isCustomLongRange))

    if (isShortRange) {
        setShowBeliBayarSheet(showBeliBayarSheet, true)
    } else {
        setCashFlowDetailTitle(cashFlowDetailTitle, "Beli/Bayar Hutang - $chartTitleText")
        // Each day's row adds cash purchases and debt payments, so 100.0 bought plus 50.0 paid
        // shows as 150.0.
        val items = summariesOf(summaries).map { it.date to (it.beliCash + it.bayarHutang) }
        setCashFlowDetailItems(cashFlowDetailItems, items)
        setShowCashFlowDetailSheet(showCashFlowDetailSheet, true)
    }
}

private fun onNonTunaiClick(
    chartTitleText: String,
    selectedPeriod: MutableState<DashboardPeriod>,
    isCustomLongRange: MutableState<Boolean>,
    showNonTunaiSheet: MutableState<Boolean>,
    cashFlowDetailTitle: MutableState<String>,
    summaries: MutableState<List<DashboardSummaryEntity>>,
    cashFlowDetailItems: MutableState<List<Pair<String, Double>>>,
    showCashFlowDetailSheet: MutableState<Boolean>
) {
    val isShortRange = selectedPeriodOf(selectedPeriod) == DashboardPeriod.TODAY ||
            (selectedPeriodOf(selectedPeriod) == DashboardPeriod.CUSTOM && !isCustomLongRangeOf(isCustomLongRange))

    if (isShortRange) {
        setShowNonTunaiSheet(showNonTunaiSheet, true)
    } else {
        setCashFlowDetailTitle(cashFlowDetailTitle, "Non-Tunai - $chartTitleText")
        // Only card sales are listed per day here.
        val items = summariesOf(summaries).map { it.date to it.cardSales }
        setCashFlowDetailItems(cashFlowDetailItems, items)
        setShowCashFlowDetailSheet(showCashFlowDetailSheet, true)
    }
}

private fun onJualKreditClick(
    chartTitleText: String,
    selectedPeriod: MutableState<DashboardPeriod>,
    isCustomLongRange: MutableState<Boolean>,
    showJualKreditSheet: MutableState<Boolean>,
    cashFlowDetailTitle: MutableState<String>,
    summaries: MutableState<List<DashboardSummaryEntity>>,
    cashFlowDetailItems: MutableState<List<Pair<String, Double>>>,
    showCashFlowDetailSheet: MutableState<Boolean>
) {
    val isShortRange = selectedPeriodOf(selectedPeriod) == DashboardPeriod.TODAY ||
            (selectedPeriodOf(selectedPeriod) == DashboardPeriod.CUSTOM && !isCustomLongRangeOf(isCustomLongRange))

    if (isShortRange) {
        setShowJualKreditSheet(showJualKreditSheet, true)
    } else {
        setCashFlowDetailTitle(cashFlowDetailTitle, "Kredit - $chartTitleText")
        // Only credit sales are listed per day here.
        val items = summariesOf(summaries).map { it.date to it.jualKredit }
        setCashFlowDetailItems(cashFlowDetailItems, items)
        setShowCashFlowDetailSheet(showCashFlowDetailSheet, true)
    }
}

private fun onDiscrepancyRowClick(
    selectedDiscrepancy: MutableState<StockVarianDiscrepancy?>,
    showDiscrepancyDialog: MutableState<Boolean>,
    item: StockVarianDiscrepancy
) {
    // The item is stored before the dialog flag is raised, so the dialog has the row to show.
    setSelectedDiscrepancy(selectedDiscrepancy, item)
    setShowDiscrepancyDialog(showDiscrepancyDialog, true)
}

private fun onDiscrepancyRowTap(
    selectedDiscrepancy: MutableState<StockVarianDiscrepancy?>,
    showDiscrepancyDialog: MutableState<Boolean>,
    item: StockVarianDiscrepancy
) {
    // Same steps and order as the row click handler: store the item, then show the dialog.
    setSelectedDiscrepancy(selectedDiscrepancy, item)
    setShowDiscrepancyDialog(showDiscrepancyDialog, true)
}
