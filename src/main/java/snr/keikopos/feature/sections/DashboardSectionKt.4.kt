package snr.keikopos.feature.sections

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ShowChart
import androidx.compose.material.icons.filled.AccountBalance
import androidx.compose.material.icons.filled.Receipt
import androidx.compose.material.icons.rounded.Refresh
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableDoubleState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import snr.keikopos.db.dao.StockVarianDiscrepancy
import snr.keikopos.feature.NavigationItem
import snr.keikopos.feature.sections.dashboard.DashboardCashFlowSection
import snr.keikopos.feature.sections.dashboard.DashboardChart
import snr.keikopos.feature.sections.dashboard.DashboardExpiringBatchAlert
import snr.keikopos.feature.sections.dashboard.DashboardLoadingSkeleton
import snr.keikopos.feature.sections.dashboard.DashboardLowStockList
import snr.keikopos.feature.sections.dashboard.DashboardPerformanceRow
import snr.keikopos.feature.sections.dashboard.DashboardPeriod
import snr.keikopos.feature.sections.dashboard.DashboardRecentTransactions
import snr.keikopos.feature.sections.dashboard.DashboardStockDiscrepancyAlert
import snr.keikopos.feature.sections.dashboard.DashboardTopProducts
import snr.keikopos.feature.sections.dashboard.DashboardUnitDiscrepancyAlert
import snr.keikopos.global.CommonDateRangePicker
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomExposedDropdown
import snr.keikopos.global.CustomIconButton
import snr.keikopos.global.CustomOutlinedButton
import snr.keikopos.global.LocalHeaderSection
import snr.keikopos.global.ModernTab
import snr.keikopos.global.ModernTabItem
import snr.keikopos.models.DashboardModel
import kotlinx.coroutines.CoroutineScope

// Scrollable dashboard body laid out inside a BoxWithConstraints: the header, period picker,
// performance cards, tabs and the per-tab content (trends, cash flow, activity).
@Composable
private fun BoxWithConstraintsScope.DashboardSectionContent(
    scrollState: ScrollState,
    onNavigate: (NavigationItem) -> Unit,
    isCustomLongRange: MutableState<Boolean>,
    scope: CoroutineScope,
    isRefreshing: MutableState<Boolean>,
    selectedPeriod: MutableState<DashboardPeriod>,
    customFromDate: MutableState<String?>,
    customToDate: MutableState<String?>,
    showCustomDatePicker: MutableState<Boolean>,
    isLoadingDashboard: MutableState<Boolean>,
    todayData: MutableState<DashboardModel>,
    periodData: MutableState<DashboardModel>,
    totalPoints: MutableDoubleState,
    countStok: MutableIntState,
    countHutang: MutableIntState,
    countPiutang: MutableIntState,
    countPoint: MutableIntState,
    showStockSheet: MutableState<Boolean>,
    showHutangSheet: MutableState<Boolean>,
    showPointSheet: MutableState<Boolean>,
    showPiutangSheet: MutableState<Boolean>,
    selectedDashboardTab: MutableState<String>,
    monthlyMetrics: MutableState<List<snr.keikopos.db.dao.MonthlyMetricsData>>,
    dailyMetrics: MutableState<List<snr.keikopos.db.dao.DailyMetricsData>>,
    showTodaySalesSheet: MutableState<Boolean>,
    metricDetailTitle: MutableState<String>,
    metricDetailItems: MutableState<List<snr.keikopos.global.SalesReportItem>>,
    metricDetailType: MutableState<snr.keikopos.global.CreateRecapType?>,
    showMetricDetailSheet: MutableState<Boolean>,
    showLabaDetailBarangSheet: MutableState<Boolean>,
    showLabaSheet: MutableState<Boolean>,
    cashFlowDetailTitle: MutableState<String>,
    cashFlowDetailItems: MutableState<List<snr.keikopos.global.SalesReportItem>>,
    showCashFlowDetailSheet: MutableState<Boolean>,
    showPiutangBayarSheet: MutableState<Boolean>,
    summaries: MutableState<List<DailySummaryModel>>,
    showBiayaSheet: MutableState<Boolean>,
    showBeliBayarSheet: MutableState<Boolean>,
    showNonTunaiSheet: MutableState<Boolean>,
    showJualKreditSheet: MutableState<Boolean>,
    topProducts: MutableState<List<TopProductModel>>,
    recentTransactions: MutableState<List<Pair<TransactionModel, String>>>,
    lowStockItems: MutableState<List<LowStockProductModel>>,
    stockDiscrepancyItems: MutableState<List<StockVarianDiscrepancy>>,
    selectedDiscrepancy: MutableState<StockVarianDiscrepancy?>,
    showDiscrepancyDialog: MutableState<Boolean>,
    unitDiscrepancyItems: MutableState<List<DetectedUnitDiscrepancy>>,
    expiringBatchItems: MutableState<List<snr.keikopos.db.dao.ExpiringBatchItem>>
) {
    val isWideScreen = CommonUiDimens.isWideScreen()
    // Uses this BoxWithConstraints' maxWidth and maxHeight, so a phone in landscape can be told
    // apart from a real wide screen.
    val isPhoneLandscape = CommonUiDimens.isAndroidPhoneLandscape(maxWidth, maxHeight)

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(scrollState),
        verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingMd),
        horizontalAlignment = Alignment.Start,
    ) {
        // Premium Tablet/Desktop Header with Back Button
        if (isWideScreen && !isPhoneLandscape) {
            // The header appears only on wide screens that are not a phone in landscape. Its back
            // action always navigates to Home.
            LocalHeaderSection(
                title = "Dashboard",
                subtitle = "Ringkasan performa bisnis",
                onBackClick = { onNavigate(NavigationItem.Home) }
            )
        }

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The button's spinner follows isRefreshing, so a refresh in progress shows on the
            // button itself.
            CustomIconButton(
                icon = Icons.Rounded.Refresh,
                onClick = {
                    refreshDashboard(scope, isRefreshing, selectedPeriod, customFromDate)
                },
                modifier = Modifier
                    .height(56.dp)
                    .padding(top = 8.dp),
                labelText = "Refresh",
                tint = MaterialTheme.colorScheme.onSurfaceVariant,
                isLoading = isRefreshing.value,
                contentDescription = "Muat ulang data dashboard"
            )
            // The weighted spacer pushes the period dropdown and custom button to the far end of
            // the row.
            Spacer(modifier = Modifier.weight(1f))

            // CUSTOM is left out of the dropdown, so the period becomes CUSTOM only through the
            // date picker confirm below. While CUSTOM is active, the dropdown still shows its
            // label even though it is not among the options.
            val standardPeriods = DashboardPeriod.entries.filter { it != DashboardPeriod.CUSTOM }
            CustomExposedDropdown(
                value = selectedPeriod.value.label,
                label = "Periode",
                options = standardPeriods.map { it.label },
                onValueChange = { label ->
                    val match = standardPeriods.find { it.label == label }
                    if (match != null) selectedPeriod.value = match
                },
                modifier = Modifier.width(if (isWideScreen) 180.dp else 120.dp)
            )

            // Custom date picker button
            val customBtnLabel = if (customFromDate.value != null && customToDate.value != null) {
                "${customFromDate.value} ~ ${customToDate.value}"
            } else "Custom"
            // The label shows the chosen range only when both dates are set, e.g. "2024-01-01 ~
            // 2024-01-31". Otherwise it reads "Custom".
            CustomOutlinedButton(
                text = customBtnLabel,
                onClick = {
                    showCustomDatePicker.value = true
                },
                modifier = Modifier.height(60.dp).padding(top = 8.dp)
            )
        }

        // Confirming writes both dates, then switches the period to CUSTOM. Dismissing leaves the
        // dates and period unchanged. The picker reopens on the last confirmed range, and maxDays
        // caps the range at 31 days.
        CommonDateRangePicker(
            isVisible = showCustomDatePicker.value,
            onDismiss = { showCustomDatePicker.value = false },
            onConfirm = { from, to ->
                customFromDate.value = from
                customToDate.value = to
                selectedPeriod.value = DashboardPeriod.CUSTOM
            },
            initialStartDate = customFromDate.value,
            initialEndDate = customToDate.value,
            maxDays = 31
        )

        // Premium Performance Cards (Ringkasan) — hidden during loading
        if (!isLoadingDashboard.value) {
            // On wide screens the performance row sits above the tabs and shows on every tab. On
            // narrow screens it appears only inside the "tren" tab, so each layout draws it
            // exactly once.
            if (isWideScreen) {
                DashboardPerformanceRow(
                    todayData = todayData.value,
                    periodData = periodData.value,
                    totalPoints = totalPoints.doubleValue,
                    countStok = countStok.intValue,
                    countHutang = countHutang.intValue,
                    countPiutang = countPiutang.intValue,
                    countPoint = countPoint.intValue,
                    isWideScreen = isWideScreen,
                    onStockClick = { showStockSheet.value = true },
                    onHutangClick = { showHutangSheet.value = true },
                    onPointClick = { showPointSheet.value = true },
                    onPiutangClick = { showPiutangSheet.value = true }
                )
                // This gap comes on top of the column's spacedBy spacing.
                Spacer(modifier = Modifier.height(CommonUiDimens.spacingMd))
            }
        }

        // ── Modular Chart Tab Selector ──
        val chartTabItems = listOf(
            ModernTabItem("tren", "Tren", Icons.AutoMirrored.Filled.ShowChart),
            ModernTabItem("kas", "Ringkasan Keuangan", Icons.Filled.AccountBalance),
            ModernTabItem("aktivitas", "Aktivitas", Icons.Filled.Receipt),
        )
        // These tab ids must match the string checks further down ("tren", "kas", "aktivitas").
        // Any other value in selectedDashboardTab renders no tab content.
        ModernTab(
            items = chartTabItems,
            selectedKey = selectedDashboardTab.value,
            onSelect = { selectedDashboardTab.value = it },
            modifier = Modifier.fillMaxWidth(),
            showChipBackground = false,
            useHardShadow = true
        )

        // This gap comes on top of the column's spacedBy spacing, between the tabs and their
        // content.
        Spacer(modifier = Modifier.height(CommonUiDimens.spacingMd))

        // ── Loading Skeleton ──
        if (isLoadingDashboard.value) {
            // While loading, the skeleton replaces all tab content, and the performance cards
            // above are hidden as well.
            DashboardLoadingSkeleton(isWideScreen = isWideScreen)
        } else {
            // Chart Data Selection based on period
            val currentChartData = if (selectedPeriod.value == DashboardPeriod.THIS_YEAR) {
                // THIS_YEAR is the only period charted per month. Every other period, CUSTOM
                // included, uses the daily rows.
                monthlyMetrics.value
            } else {
                dailyMetrics.value
            }
            
            // This when is exhaustive over DashboardPeriod, so a new period needs its own branch
            // here. The title is also passed to every detail handler below. For CUSTOM, a missing
            // date shows as "?", e.g. "Custom: ? s/d ?".
            val chartTitleText = when (selectedPeriod.value) {
                DashboardPeriod.TODAY -> "Hari Ini"
                DashboardPeriod.THIS_WEEK -> "Tren 7 Hari"
                DashboardPeriod.THIS_MONTH -> "Tren Bulan Ini"
                DashboardPeriod.THIS_YEAR -> "Tren Tahun Ini (per Bulan)"
                DashboardPeriod.CUSTOM -> "Custom: ${customFromDate.value ?: "?"} s/d ${customToDate.value ?: "?"}"
            }

            // ── Tab: Tren (chart) + Performance cards (mobile/tablet only) ──
            if (selectedDashboardTab.value == "tren") {
                // Each click handler captures the title and chart data from this composition, so a
                // detail sheet opens on the data currently shown.
                DashboardChart(
                    chartData = currentChartData,
                    title = chartTitleText,
                    subtitle = "Omzet, Laba, Biaya & Transaksi.",
                    onKatalogClick = {
                        openTrendKatalogDetail(chartTitleText, currentChartData, selectedPeriod, isCustomLongRange, showTodaySalesSheet, metricDetailTitle, metricDetailItems, metricDetailType, showMetricDetailSheet)
                    },
                    onLabaClick = {
                        openTrendLabaDetail(chartTitleText, currentChartData, selectedPeriod, isCustomLongRange, showLabaDetailBarangSheet, metricDetailTitle, metricDetailItems, metricDetailType, showMetricDetailSheet)
                    },
                    onTransaksiClick = {
                        openTrendTransaksiDetail(chartTitleText, currentChartData, selectedPeriod, isCustomLongRange, showLabaSheet, metricDetailTitle, metricDetailItems, metricDetailType, showMetricDetailSheet)
                    }
                )

                // On mobile/tablet show compact performance cards below
                if (!isWideScreen) {
                    // This is the narrow-screen copy of the performance row, with the same values
                    // and click targets as the wide one above the tabs.
                    DashboardPerformanceRow(
                        todayData = todayData.value,
                        periodData = periodData.value,
                        totalPoints = totalPoints.doubleValue,
                        countStok = countStok.intValue,
                        countHutang = countHutang.intValue,
                        countPiutang = countPiutang.intValue,
                        countPoint = countPoint.intValue,
                        isWideScreen = isWideScreen,
                        onStockClick = { showStockSheet.value = true },
                        onHutangClick = { showHutangSheet.value = true },
                        onPointClick = { showPointSheet.value = true },
                        onPiutangClick = { showPiutangSheet.value = true }
                    )
                }
            }

            // ── Tab: Ringkasan Keuangan (cash flow) + Top Products ──
            if (selectedDashboardTab.value == "kas") {
                // On wide screens cash flow and top products share one row at a 2:1 weight, so
                // cash flow gets two thirds of the width. These handlers are the ...Wide variants,
                // and the narrow branch calls the plain ones.
                if (isWideScreen) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingMd),
                        verticalAlignment = Alignment.Top,
                    ) {
                        Box(modifier = Modifier.weight(2f), contentAlignment = Alignment.TopStart) {
                            DashboardCashFlowSection(
                                periodData = periodData.value,
                                isWideScreen = isWideScreen,
                                onOmzetClick = {
                                    openCashFlowOmzetWide(chartTitleText, currentChartData, selectedPeriod, isCustomLongRange, showTodaySalesSheet, cashFlowDetailTitle, cashFlowDetailItems, showCashFlowDetailSheet)
                                },
                                onPiutangBayarClick = {
                                    openCashFlowPiutangBayarWide(chartTitleText, selectedPeriod, isCustomLongRange, showPiutangBayarSheet, cashFlowDetailTitle, summaries, cashFlowDetailItems, showCashFlowDetailSheet)
                                },
                                onBiayaClick = {
                                    openCashFlowBiayaWide(chartTitleText, currentChartData, selectedPeriod, isCustomLongRange, showBiayaSheet, cashFlowDetailTitle, cashFlowDetailItems, showCashFlowDetailSheet)
                                },
                                onBeliBayarClick = {
                                    openCashFlowBeliBayarWide(chartTitleText, selectedPeriod, isCustomLongRange, showBeliBayarSheet, cashFlowDetailTitle, summaries, cashFlowDetailItems, showCashFlowDetailSheet)
                                },
                                onNonTunaiClick = {
                                    openCashFlowNonTunaiWide(chartTitleText, selectedPeriod, isCustomLongRange, showNonTunaiSheet, cashFlowDetailTitle, summaries, cashFlowDetailItems, showCashFlowDetailSheet)
                                },
                                onJualKreditClick = {
                                    openCashFlowJualKreditWide(chartTitleText, selectedPeriod, isCustomLongRange, showJualKreditSheet, cashFlowDetailTitle, summaries, cashFlowDetailItems, showCashFlowDetailSheet)
                                },
                            )
                        }
                        Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                            DashboardTopProducts(topProducts = topProducts.value)
                        }
                    }
                } else {
                    // On narrow screens cash flow and top products stack vertically, using the
                    // non-Wide handlers.
                    DashboardCashFlowSection(
                        periodData = periodData.value,
                        isWideScreen = isWideScreen,
                        onOmzetClick = {
                            openCashFlowOmzet(chartTitleText, currentChartData, selectedPeriod, isCustomLongRange, showTodaySalesSheet, cashFlowDetailTitle, cashFlowDetailItems, showCashFlowDetailSheet)
                        },
                        onPiutangBayarClick = {
                            openCashFlowPiutangBayar(chartTitleText, selectedPeriod, isCustomLongRange, showPiutangBayarSheet, cashFlowDetailTitle, summaries, cashFlowDetailItems, showCashFlowDetailSheet)
                        },
                        onBiayaClick = {
                            openCashFlowBiaya(chartTitleText, currentChartData, selectedPeriod, isCustomLongRange, showBiayaSheet, cashFlowDetailTitle, cashFlowDetailItems, showCashFlowDetailSheet)
                        },
                        onBeliBayarClick = {
                            openCashFlowBeliBayar(chartTitleText, selectedPeriod, isCustomLongRange, showBeliBayarSheet, cashFlowDetailTitle, summaries, cashFlowDetailItems, showCashFlowDetailSheet)
                        },
                        onNonTunaiClick = {
                            openCashFlowNonTunai(chartTitleText, selectedPeriod, isCustomLongRange, showNonTunaiSheet, cashFlowDetailTitle, summaries, cashFlowDetailItems, showCashFlowDetailSheet)
                        },
                        onJualKreditClick = {
                            openCashFlowJualKredit(chartTitleText, selectedPeriod, isCustomLongRange, showJualKreditSheet, cashFlowDetailTitle, summaries, cashFlowDetailItems, showCashFlowDetailSheet)
                        },
                    )
                    DashboardTopProducts(topProducts = topProducts.value)
                }
            }

            // ── Tab: Aktivitas (recent transactions, low stock, alerts) ──
            if (selectedDashboardTab.value == "aktivitas") {
                // On wide screens recent transactions and low stock share a 2:1 row. The three
                // alerts follow at full width under it.
                if (isWideScreen) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingMd),
                        verticalAlignment = Alignment.Top,
                    ) {
                        Box(modifier = Modifier.weight(2f), contentAlignment = Alignment.TopStart) {
                            DashboardRecentTransactions(recentTransactions = recentTransactions.value, isWideScreen = isWideScreen)
                        }
                        Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                            DashboardLowStockList(items = lowStockItems.value)
                        }
                    }
                    // Tapping a discrepancy goes through openDiscrepancyWide here and
                    // openDiscrepancy in the narrow branch, with the same selection and dialog
                    // state.
                    DashboardStockDiscrepancyAlert(
                        items = stockDiscrepancyItems.value,
                        onDiscrepancyClick = { item -> openDiscrepancyWide(selectedDiscrepancy, showDiscrepancyDialog, item)
                        }
                    )
                    DashboardUnitDiscrepancyAlert(items = unitDiscrepancyItems.value)
                    DashboardExpiringBatchAlert(items = expiringBatchItems.value)
                } else {
                    // On narrow screens every activity block stacks vertically in the same order
                    // as the wide layout.
                    DashboardRecentTransactions(recentTransactions = recentTransactions.value, isWideScreen = isWideScreen)
                    DashboardLowStockList(items = lowStockItems.value)
                    DashboardStockDiscrepancyAlert(
                        items = stockDiscrepancyItems.value,
                        onDiscrepancyClick = { item -> openDiscrepancy(selectedDiscrepancy, showDiscrepancyDialog, item)
                        }
                    )
                    DashboardUnitDiscrepancyAlert(items = unitDiscrepancyItems.value)
                    DashboardExpiringBatchAlert(items = expiringBatchItems.value)
                }
            }

            // The bottom padding is added only once content has loaded, not under the skeleton.
            Spacer(modifier = Modifier.height(CommonUiDimens.spacingLg))
        }
    }
}
