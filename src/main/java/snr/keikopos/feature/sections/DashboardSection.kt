/*
 * Shows the dashboard screen. DashboardSection creates the Compose state, and loadDashboard fills
 * a DashboardState from DashboardRepository whenever the period key changes or the refresh flag is
 * raised. DashboardSectionContent then lays out today's cards, the period picker and three tabs
 * from that state. Clicks on figures go through DashboardDrillDown and the on*Click functions: for
 * a short range (TODAY, or CUSTOM of at most 7 days) they open a per-transaction sheet, and
 * otherwise they fill the shared per-day detail sheet. Each list sheet fetches its rows through
 * SheetLoader when its show flag turns true, and a stock discrepancy row leads through a dialog to
 * a manual sheet whose save writes variant stocks and reloads the discrepancy list.
 */
package snr.keikopos.feature.sections

import androidx.compose.runtime.MutableDoubleState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import snr.keikopos.db.dao.StockVarianDiscrepancy
import snr.keikopos.db.entities.DashboardSummaryEntity
import snr.keikopos.feature.sections.dashboard.ChartItem
import snr.keikopos.feature.sections.dashboard.DailyMetric
import snr.keikopos.feature.sections.dashboard.DashboardPeriod
import snr.keikopos.feature.sections.dashboard.ExpiringBatchItem
import snr.keikopos.feature.sections.dashboard.RecentTransactionItem
import snr.keikopos.feature.sections.dashboard.StockAlertItem
import snr.keikopos.feature.sections.dashboard.UnitDiscrepancyItem
import snr.keikopos.models.DashboardModel
import snr.keikopos.db.entities.BarangVarianEntity
import snr.keikopos.models.CustomerModel
import snr.keikopos.models.JualHeadModel
import snr.keikopos.models.StockModel
import snr.keikopos.models.SupplierModel
import snr.keikopos.models.BiayaOperasionalModel
import snr.keikopos.models.PiutangModel
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import snr.keikopos.feature.sections.dashboard.DetailListItem
import snr.keikopos.feature.sections.dashboard.SortableHeader
import snr.keikopos.global.formatCurrency
import snr.keikopos.theme.errorSoft
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import snr.keikopos.feature.sections.dashboard.GenericDetailContent
import snr.keikopos.feature.sections.dashboard.TodayTransactionsContent
import snr.keikopos.global.CommonResponsiveSheet
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.models.BeliHeadModel
import snr.keikopos.models.HutangModel
import snr.keikopos.theme.primaryNormal
import snr.keikopos.global.formatNumber
import snr.keikopos.theme.successSoft
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.ui.text.font.FontWeight
import kotlin.Pair
import snr.keikopos.global.CustomIconButton
import androidx.compose.foundation.layout.width
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.TextButton
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import snr.keikopos.global.CustomButton
import snr.keikopos.global.CustomInput
import snr.keikopos.global.ThousandSeparatorTransformation
import snr.keikopos.feature.sections.dashboard.LabaBarangDetailContent
import snr.keikopos.feature.sections.dashboard.LabaDetailContent
import snr.keikopos.feature.sections.dashboard.StockDetailContent
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.material.icons.automirrored.filled.ShowChart
import androidx.compose.material.icons.filled.AccountBalance
import androidx.compose.material.icons.filled.Receipt
import androidx.compose.material.icons.rounded.Refresh
import snr.keikopos.feature.NavigationItem
import snr.keikopos.feature.sections.dashboard.DashboardCashFlowSection
import snr.keikopos.feature.sections.dashboard.DashboardChart
import snr.keikopos.feature.sections.dashboard.DashboardExpiringBatchAlert
import snr.keikopos.feature.sections.dashboard.DashboardLoadingSkeleton
import snr.keikopos.feature.sections.dashboard.DashboardLowStockList
import snr.keikopos.feature.sections.dashboard.DashboardPerformanceRow
import snr.keikopos.feature.sections.dashboard.DashboardRecentTransactions
import snr.keikopos.feature.sections.dashboard.DashboardStockDiscrepancyAlert
import snr.keikopos.feature.sections.dashboard.DashboardTopProducts
import snr.keikopos.feature.sections.dashboard.DashboardUnitDiscrepancyAlert
import snr.keikopos.global.CommonDateRangePicker
import snr.keikopos.global.CustomOutlinedButton
import snr.keikopos.global.LocalHeaderSection
import snr.keikopos.global.ModernTab
import snr.keikopos.global.ModernTabItem
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableDoubleStateOf
import androidx.compose.runtime.rememberCoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import snr.keikopos.db.RepositoryHelper
import snr.keikopos.feature.sections.dashboard.LabaBarangItem
import snr.keikopos.global.CustomDialog
import snr.keikopos.global.formatDecimal
import snr.keikopos.shared.repository.DashboardRepository
import snr.keikopos.theme.neonAqua
import snr.keikopos.theme.primary
import snr.keikopos.theme.violet
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.automirrored.filled.TrendingUp
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material.icons.filled.InsertChart
import androidx.compose.material.icons.filled.Inventory2
import androidx.compose.material.icons.filled.Payments
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import snr.keikopos.feature.sections.dashboard.SearchableSelectOption
import snr.keikopos.global.CommonSurfaceCard
import java.time.LocalDate
import java.time.YearMonth
import java.time.format.DateTimeFormatter

// This part of the file holds small read and write helpers that the dashboard
// section uses to get and set its Compose state holders.
private fun getFirstSortColumn(state: MutableState<String>): String = state.value

private fun setFirstSortColumn(state: MutableState<String>, value: String) {
    state.value = value
}

private fun getFirstSortAscending(state: MutableState<Boolean>): Boolean = state.value

private fun setFirstSortAscending(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun sortColumnOf(state: MutableState<String>): String = state.value

private fun setSortColumn(state: MutableState<String>, value: String) {
    state.value = value
}

private fun isSortAscending(state: MutableState<Boolean>): Boolean = state.value

private fun setSortAscending(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun getTodayData(state: MutableState<DashboardModel>): DashboardModel = state.value

/**
 * Called by loadDashboard with the figures repo.ringkasan returns for the current day.
 * DashboardTodayCards compares these figures with yesterdayData to build each card's change line.
 */
private fun setTodayData(state: MutableState<DashboardModel>, value: DashboardModel) {
    state.value = value
}

private fun getMonthData(state: MutableState<DashboardModel>): DashboardModel = state.value

private fun setMonthData(state: MutableState<DashboardModel>, value: DashboardModel) {
    state.value = value
}

private fun getPeriodData(state: MutableState<DashboardModel>): DashboardModel = state.value

private fun setPeriodData(state: MutableState<DashboardModel>, value: DashboardModel) {
    state.value = value
}

private fun getRecentTransactions(state: MutableState<List<RecentTransactionItem>>): List<RecentTransactionItem> =
    state.value

private fun setRecentTransactions(state: MutableState<List<RecentTransactionItem>>, value: List<RecentTransactionItem>) {
    state.value = value
}

private fun getLowStockItems(state: MutableState<List<StockAlertItem>>): List<StockAlertItem> = state.value

private fun setLowStockItems(state: MutableState<List<StockAlertItem>>, value: List<StockAlertItem>) {
    state.value = value
}

private fun getWeeklySales(state: MutableState<List<ChartItem>>): List<ChartItem> = state.value

private fun setWeeklySales(state: MutableState<List<ChartItem>>, value: List<ChartItem>) {
    state.value = value
}

private fun getDailyMetrics(state: MutableState<List<DailyMetric>>): List<DailyMetric> = state.value

private fun setDailyMetrics(state: MutableState<List<DailyMetric>>, value: List<DailyMetric>) {
    state.value = value
}

private fun getMonthlyMetrics(state: MutableState<List<DailyMetric>>): List<DailyMetric> = state.value

private fun setMonthlyMetrics(state: MutableState<List<DailyMetric>>, value: List<DailyMetric>) {
    state.value = value
}

/**
 * Read by the beli/bayar, non-tunai and kredit click handlers. Each of them maps every stored
 * per-day summary row to a (date, amount) pair for the cash flow detail sheet.
 */
private fun summariesOf(state: MutableState<List<DashboardSummaryEntity>>): List<DashboardSummaryEntity> =
    state.value

private fun setSummaries(state: MutableState<List<DashboardSummaryEntity>>, value: List<DashboardSummaryEntity>) {
    state.value = value
}

private fun getTopProducts(state: MutableState<List<ChartItem>>): List<ChartItem> = state.value

private fun setTopProducts(state: MutableState<List<ChartItem>>, value: List<ChartItem>) {
    state.value = value
}

private fun getTotalPoints(state: MutableDoubleState): Double = state.doubleValue

/**
 * loadDashboard stores here the sum of every point customer's point value, with a null point
 * counted as zero. For example, customers holding 10, null and 2.5 points give 12.5.
 */
private fun setTotalPoints(state: MutableDoubleState, value: Double) {
    state.doubleValue = value
}

private fun getPenukaranPoint(state: MutableDoubleState): Double = state.doubleValue

private fun setPenukaranPoint(state: MutableDoubleState, value: Double) {
    state.doubleValue = value
}

private fun getCountStok(state: MutableIntState): Int = state.intValue

private fun setCountStok(state: MutableIntState, value: Int) {
    state.intValue = value
}

private fun getCountHutang(state: MutableIntState): Int = state.intValue

private fun setCountHutang(state: MutableIntState, value: Int) {
    state.intValue = value
}

private fun getCountPiutang(state: MutableIntState): Int = state.intValue

private fun setCountPiutang(state: MutableIntState, value: Int) {
    state.intValue = value
}

private fun getCountPoint(state: MutableIntState): Int = state.intValue

private fun setCountPoint(state: MutableIntState, value: Int) {
    state.intValue = value
}

private fun getIsLoadingDashboard(state: MutableState<Boolean>): Boolean = state.value

private fun setIsLoadingDashboard(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

/**
 * Internal because the short-range test in the on*Click handlers reads the chosen period through
 * it. That test compares the value against TODAY and CUSTOM.
 */
internal fun selectedPeriodOf(state: MutableState<DashboardPeriod>): DashboardPeriod = state.value

internal fun setSelectedPeriod(state: MutableState<DashboardPeriod>, value: DashboardPeriod) {
    state.value = value
}

internal fun getCustomFromDate(state: MutableState<String>): String = state.value

private fun setCustomFromDate(state: MutableState<String>, value: String) {
    state.value = value
}

private fun getCustomToDate(state: MutableState<String>): String = state.value

private fun setCustomToDate(state: MutableState<String>, value: String) {
    state.value = value
}

private fun getShowCustomDatePicker(state: MutableState<Boolean>): Boolean = state.value

private fun setShowCustomDatePicker(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

/**
 * Holds the flag loadDashboard derives from the custom dates. It matters only when the period is
 * CUSTOM, because every short-range test checks the period first.
 */
private fun isCustomLongRangeOf(state: MutableState<Boolean>): Boolean = state.value

/**
 * Read by refreshDashboard, so a press while the flag is already true leaves it unchanged.
 */
private fun getIsRefreshing(state: MutableState<Boolean>): Boolean = state.value

/**
 * Raised by refreshDashboard and lowered by the section's load effect once loadDashboard returns.
 * Because the flag is an effect key, each of these two writes restarts that effect.
 */
internal fun setIsRefreshing(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun getSelectedDashboardTab(state: MutableState<String>): String = state.value

private fun setSelectedDashboardTab(state: MutableState<String>, value: String) {
    state.value = value
}

private fun getStockDiscrepancyItems(state: MutableState<List<StockVarianDiscrepancy>>): List<StockVarianDiscrepancy> =
    state.value

/**
 * Written both by loadDashboard and by saveManualDistribution. After a manual save, the aktivitas
 * tab therefore shows the reloaded discrepancy list without a full dashboard reload.
 */
internal fun setStockDiscrepancyItems(
    state: MutableState<List<StockVarianDiscrepancy>>,
    value: List<StockVarianDiscrepancy>
) {
    state.value = value
}

private fun getUnitDiscrepancyItems(state: MutableState<List<UnitDiscrepancyItem>>): List<UnitDiscrepancyItem> =
    state.value

private fun setUnitDiscrepancyItems(state: MutableState<List<UnitDiscrepancyItem>>, value: List<UnitDiscrepancyItem>) {
    state.value = value
}

private fun getExpiringBatchItems(state: MutableState<List<ExpiringBatchItem>>): List<ExpiringBatchItem> =
    state.value

private fun setExpiringBatchItems(state: MutableState<List<ExpiringBatchItem>>, value: List<ExpiringBatchItem>) {
    state.value = value
}

private fun getSelectedDiscrepancy(state: MutableState<StockVarianDiscrepancy?>): StockVarianDiscrepancy? =
    state.value

// Paired read and write helpers for the dashboard's dialog flags, sales, profit,
// stock, debt and paging state, each wrapping a Compose state holder.

// --- Helpers for state mutation ---
fun setSelectedDiscrepancy(selectedDiscrepancy: MutableState<StockVarianDiscrepancy?>, discrepancy: StockVarianDiscrepancy?) { selectedDiscrepancy.value = discrepancy }
private fun getShowDiscrepancyDialog(showDiscrepancyDialog: MutableState<Boolean>) = showDiscrepancyDialog.value
/**
 * Public because saveManualDistribution lowers the dialog flag after a save, and the dialog's own
 * dismiss also uses it.
 */
fun setShowDiscrepancyDialog(showDiscrepancyDialog: MutableState<Boolean>, value: Boolean) { showDiscrepancyDialog.value = value }
private fun getShowManualDistDialog(showManualDistDialog: MutableState<Boolean>) = showManualDistDialog.value
/**
 * Raised by the discrepancy dialog's confirm. It is lowered by the manual sheet's dismiss, its
 * Batal button and a finished save.
 */
fun setShowManualDistDialog(showManualDistDialog: MutableState<Boolean>, value: Boolean) { showManualDistDialog.value = value }
/**
 * Returns the variants loaded by the dialog confirm. ManualDistContent draws one row per entry,
 * and saveManualDistribution writes one stock per entry.
 */
fun getManualDistVarianList(manualDistVarianList: MutableState<List<BarangVarianEntity>>): List<BarangVarianEntity> = manualDistVarianList.value
fun setManualDistVarianList(manualDistVarianList: MutableState<List<BarangVarianEntity>>, list: List<BarangVarianEntity>) { manualDistVarianList.value = list }
private fun getManualDistValues(manualDistValues: MutableState<Map<String, String>>): Map<String, String> = manualDistValues.value
/**
 * The dialog confirm passes the manualValues holder here. It seeds the holder with each variant's
 * current stock text, so every input starts filled with the stored figure.
 */
fun setManualDistValues(manualDistValues: MutableState<Map<String, String>>, map: Map<String, String>) { manualDistValues.value = map }
private fun getShowTodaySalesSheet(showTodaySalesSheet: MutableState<Boolean>) = showTodaySalesSheet.value
private fun setShowTodaySalesSheet(showTodaySalesSheet: MutableState<Boolean>, value: Boolean) { showTodaySalesSheet.value = value }
/**
 * Read by TodaySalesSheetContent each time it composes, so the sheet shows whatever SheetLoader
 * last stored.
 */
private fun todaySalesListValue(todaySalesList: MutableState<List<JualHeadModel>>) = todaySalesList.value
private fun setTodaySalesList(todaySalesList: MutableState<List<JualHeadModel>>, list: List<JualHeadModel>) { todaySalesList.value = list }
private fun isLoadingTodaySalesValue(isLoadingTodaySales: MutableState<Boolean>) = isLoadingTodaySales.value
private fun setIsLoadingTodaySales(isLoadingTodaySales: MutableState<Boolean>, value: Boolean) { isLoadingTodaySales.value = value }
private fun getShowMonthSalesSheet(showMonthSalesSheet: MutableState<Boolean>) = showMonthSalesSheet.value
private fun setShowMonthSalesSheet(showMonthSalesSheet: MutableState<Boolean>, value: Boolean) { showMonthSalesSheet.value = value }
private fun monthSalesListValue(monthSalesList: MutableState<List<JualHeadModel>>) = monthSalesList.value
private fun setMonthSalesList(monthSalesList: MutableState<List<JualHeadModel>>, list: List<JualHeadModel>) { monthSalesList.value = list }
private fun isLoadingMonthSalesValue(isLoadingMonthSales: MutableState<Boolean>) = isLoadingMonthSales.value
private fun setIsLoadingMonthSales(isLoadingMonthSales: MutableState<Boolean>, value: Boolean) { isLoadingMonthSales.value = value }
private fun monthPageValue(monthPage: MutableIntState) = monthPage.intValue
private fun setMonthPage(monthPage: MutableIntState, value: Int) { monthPage.intValue = value }
private fun getShowPiutangSheet(showPiutangSheet: MutableState<Boolean>) = showPiutangSheet.value
private fun setShowPiutangSheet(showPiutangSheet: MutableState<Boolean>, value: Boolean) { showPiutangSheet.value = value }
private fun getPiutangCustomerList(piutangCustomerList: MutableState<List<CustomerModel>>) = piutangCustomerList.value
private fun setPiutangCustomerList(piutangCustomerList: MutableState<List<CustomerModel>>, list: List<CustomerModel>) { piutangCustomerList.value = list }
private fun getIsLoadingPiutang(isLoadingPiutang: MutableState<Boolean>) = isLoadingPiutang.value
private fun setIsLoadingPiutang(isLoadingPiutang: MutableState<Boolean>, value: Boolean) { isLoadingPiutang.value = value }
private fun piutangPageValue(piutangPage: MutableIntState) = piutangPage.intValue
private fun setPiutangPage(piutangPage: MutableIntState, value: Int) { piutangPage.intValue = value }
private fun getShowLabaSheet(showLabaSheet: MutableState<Boolean>) = showLabaSheet.value
private fun setShowLabaSheet(showLabaSheet: MutableState<Boolean>, value: Boolean) { showLabaSheet.value = value }
private fun getShowLabaDetailBarangSheet(showLabaDetailBarangSheet: MutableState<Boolean>) = showLabaDetailBarangSheet.value
private fun setShowLabaDetailBarangSheet(showLabaDetailBarangSheet: MutableState<Boolean>, value: Boolean) { showLabaDetailBarangSheet.value = value }
private fun getShowMonthLabaSheet(showMonthLabaSheet: MutableState<Boolean>) = showMonthLabaSheet.value
private fun setShowMonthLabaSheet(showMonthLabaSheet: MutableState<Boolean>, value: Boolean) { showMonthLabaSheet.value = value }
private fun getShowMonthLabaBarangSheet(showMonthLabaBarangSheet: MutableState<Boolean>) = showMonthLabaBarangSheet.value
private fun setShowMonthLabaBarangSheet(showMonthLabaBarangSheet: MutableState<Boolean>, value: Boolean) { showMonthLabaBarangSheet.value = value }
private fun getLabaBarangList(labaBarangList: MutableState<List<snr.keikopos.feature.sections.dashboard.LabaBarangItem>>) = labaBarangList.value
private fun setLabaBarangList(labaBarangList: MutableState<List<snr.keikopos.feature.sections.dashboard.LabaBarangItem>>, list: List<snr.keikopos.feature.sections.dashboard.LabaBarangItem>) { labaBarangList.value = list }
private fun getMonthLabaBarangList(monthLabaBarangList: MutableState<List<snr.keikopos.feature.sections.dashboard.LabaBarangItem>>) = monthLabaBarangList.value
private fun setMonthLabaBarangList(monthLabaBarangList: MutableState<List<snr.keikopos.feature.sections.dashboard.LabaBarangItem>>, list: List<snr.keikopos.feature.sections.dashboard.LabaBarangItem>) { monthLabaBarangList.value = list }
private fun getIsLoadingLabaBarang(isLoadingLabaBarang: MutableState<Boolean>) = isLoadingLabaBarang.value
private fun setIsLoadingLabaBarang(isLoadingLabaBarang: MutableState<Boolean>, value: Boolean) { isLoadingLabaBarang.value = value }
private fun getIsLoadingMonthLabaBarang(isLoadingMonthLabaBarang: MutableState<Boolean>) = isLoadingMonthLabaBarang.value
private fun setIsLoadingMonthLabaBarang(isLoadingMonthLabaBarang: MutableState<Boolean>, value: Boolean) { isLoadingMonthLabaBarang.value = value }
private fun getLabaSource(labaSource: MutableState<String>) = labaSource.value
private fun setLabaSource(labaSource: MutableState<String>, s: String) { labaSource.value = s }

private fun getShowStockSheet(showStockSheet: MutableState<Boolean>) = showStockSheet.value
private fun setShowStockSheet(showStockSheet: MutableState<Boolean>, value: Boolean) { showStockSheet.value = value }
private fun getShowHutangSheet(showHutangSheet: MutableState<Boolean>) = showHutangSheet.value
private fun setShowHutangSheet(showHutangSheet: MutableState<Boolean>, value: Boolean) { showHutangSheet.value = value }
private fun getStockList(stockList: MutableState<List<StockModel>>) = stockList.value
private fun setStockList(stockList: MutableState<List<StockModel>>, list: List<StockModel>) { stockList.value = list }
private fun getIsLoadingStock(isLoadingStock: MutableState<Boolean>) = isLoadingStock.value
private fun setIsLoadingStock(isLoadingStock: MutableState<Boolean>, value: Boolean) { isLoadingStock.value = value }
private fun getStockPage(stockPage: MutableIntState) = stockPage.intValue
private fun setStockPage(stockPage: MutableIntState, value: Int) { stockPage.intValue = value }
private fun supplierListOf(hutangSupplierList: MutableState<List<SupplierModel>>) = hutangSupplierList.value
private fun setHutangSupplierList(hutangSupplierList: MutableState<List<SupplierModel>>, list: List<SupplierModel>) { hutangSupplierList.value = list }
private fun getIsLoadingHutang(isLoadingHutang: MutableState<Boolean>) = isLoadingHutang.value

// Small getter and setter helpers that read and write the section's Compose state
// delegates for the dashboard's sheets, lists, pages and loading flags.

private fun setIsLoadingHutang(isLoadingHutang: MutableState<Boolean>, value: Boolean) {
    isLoadingHutang.value = value
}

private fun hutangPageOf(hutangPage: MutableIntState): Int {
    return hutangPage.intValue
}

private fun setHutangPage(hutangPage: MutableIntState, value: Int) {
    hutangPage.intValue = value
}

private fun getShowPointSheet(showPointSheet: MutableState<Boolean>): Boolean {
    return showPointSheet.value
}

private fun setShowPointSheet(showPointSheet: MutableState<Boolean>, value: Boolean) {
    showPointSheet.value = value
}

private fun getPointCustomerList(pointCustomerList: MutableState<List<CustomerModel>>): List<CustomerModel> {
    return pointCustomerList.value
}

private fun setPointCustomerList(pointCustomerList: MutableState<List<CustomerModel>>, list: List<CustomerModel>) {
    pointCustomerList.value = list
}

private fun getIsLoadingPoint(isLoadingPoint: MutableState<Boolean>): Boolean {
    return isLoadingPoint.value
}

private fun setIsLoadingPoint(isLoadingPoint: MutableState<Boolean>, value: Boolean) {
    isLoadingPoint.value = value
}

private fun getPointPage(pointPage: MutableIntState): Int {
    return pointPage.intValue
}

private fun setPointPage(pointPage: MutableIntState, value: Int) {
    pointPage.intValue = value
}

private fun getShowPiutangBayarSheet(showPiutangBayarSheet: MutableState<Boolean>): Boolean {
    return showPiutangBayarSheet.value
}

private fun setShowPiutangBayarSheet(showPiutangBayarSheet: MutableState<Boolean>, value: Boolean) {
    showPiutangBayarSheet.value = value
}

private fun getPiutangBayarList(piutangBayarList: MutableState<List<PiutangModel>>): List<PiutangModel> {
    return piutangBayarList.value
}

private fun setPiutangBayarList(piutangBayarList: MutableState<List<PiutangModel>>, list: List<PiutangModel>) {
    piutangBayarList.value = list
}

private fun getIsLoadingPiutangBayar(isLoadingPiutangBayar: MutableState<Boolean>): Boolean {
    return isLoadingPiutangBayar.value
}

private fun setIsLoadingPiutangBayar(isLoadingPiutangBayar: MutableState<Boolean>, value: Boolean) {
    isLoadingPiutangBayar.value = value
}

private fun getShowNonTunaiSheet(showNonTunaiSheet: MutableState<Boolean>): Boolean {
    return showNonTunaiSheet.value
}

private fun setShowNonTunaiSheet(showNonTunaiSheet: MutableState<Boolean>, value: Boolean) {
    showNonTunaiSheet.value = value
}

private fun getNonTunaiList(nonTunaiList: MutableState<List<JualHeadModel>>): List<JualHeadModel> {
    return nonTunaiList.value
}

private fun setNonTunaiList(nonTunaiList: MutableState<List<JualHeadModel>>, list: List<JualHeadModel>) {
    nonTunaiList.value = list
}

private fun getIsLoadingNonTunai(isLoadingNonTunai: MutableState<Boolean>): Boolean {
    return isLoadingNonTunai.value
}

private fun setIsLoadingNonTunai(isLoadingNonTunai: MutableState<Boolean>, value: Boolean) {
    isLoadingNonTunai.value = value
}

private fun getShowJualKreditSheet(showJualKreditSheet: MutableState<Boolean>): Boolean {
    return showJualKreditSheet.value
}

private fun setShowJualKreditSheet(showJualKreditSheet: MutableState<Boolean>, value: Boolean) {
    showJualKreditSheet.value = value
}

private fun getJualKreditList(jualKreditList: MutableState<List<JualHeadModel>>): List<JualHeadModel> {
    return jualKreditList.value
}

private fun setJualKreditList(jualKreditList: MutableState<List<JualHeadModel>>, list: List<JualHeadModel>) {
    jualKreditList.value = list
}

private fun getIsLoadingJualKredit(isLoadingJualKredit: MutableState<Boolean>): Boolean {
    return isLoadingJualKredit.value
}

private fun setIsLoadingJualKredit(isLoadingJualKredit: MutableState<Boolean>, value: Boolean) {
    isLoadingJualKredit.value = value
}

private fun getShowBeliBayarSheet(showBeliBayarSheet: MutableState<Boolean>): Boolean {
    return showBeliBayarSheet.value
}

private fun setShowBeliBayarSheet(showBeliBayarSheet: MutableState<Boolean>, value: Boolean) {
    showBeliBayarSheet.value = value
}

private fun getBeliBayarList(beliBayarList: MutableState<List<Any>>): List<Any> {
    return beliBayarList.value
}

private fun setBeliBayarList(beliBayarList: MutableState<List<Any>>, list: List<Any>) {
    beliBayarList.value = list
}

private fun getIsLoadingBeliBayar(isLoadingBeliBayar: MutableState<Boolean>): Boolean {
    return isLoadingBeliBayar.value
}

private fun setIsLoadingBeliBayar(isLoadingBeliBayar: MutableState<Boolean>, value: Boolean) {
    isLoadingBeliBayar.value = value
}

private fun getShowBiayaSheet(showBiayaSheet: MutableState<Boolean>): Boolean {
    return showBiayaSheet.value
}

/**
 * Raised by onBiayaOpsClick for a short range and lowered by the biaya sheet's close. Turning it
 * true also makes the section's SheetLoader fetch the biaya list.
 */
private fun setShowBiayaSheet(showBiayaSheet: MutableState<Boolean>, value: Boolean) {
    showBiayaSheet.value = value
}

private fun getBiayaList(biayaList: MutableState<List<BiayaOperasionalModel>>): List<BiayaOperasionalModel> {
    return biayaList.value
}

private fun setBiayaList(biayaList: MutableState<List<BiayaOperasionalModel>>, list: List<BiayaOperasionalModel>) {
    biayaList.value = list
}

private fun getIsLoadingBiaya(isLoadingBiaya: MutableState<Boolean>): Boolean {
    return isLoadingBiaya.value
}

private fun setIsLoadingBiaya(isLoadingBiaya: MutableState<Boolean>, value: Boolean) {
    isLoadingBiaya.value = value
}

private fun getShowMetricDetailSheet(showMetricDetailSheet: MutableState<Boolean>): Boolean {
    return showMetricDetailSheet.value
}

private fun setShowMetricDetailSheet(showMetricDetailSheet: MutableState<Boolean>, value: Boolean) {
    showMetricDetailSheet.value = value
}

private fun getMetricDetailTitle(metricDetailTitle: MutableState<String>): String {
    return metricDetailTitle.value
}

private fun setMetricDetailTitle(metricDetailTitle: MutableState<String>, s: String) {
    metricDetailTitle.value = s
}

private fun getMetricDetailItems(metricDetailItems: MutableState<List<DailyMetric>>): List<DailyMetric> {
    return metricDetailItems.value
}

private fun setMetricDetailItems(metricDetailItems: MutableState<List<DailyMetric>>, list: List<DailyMetric>) {
    metricDetailItems.value = list
}

private fun getMetricDetailType(metricDetailType: MutableState<String>): String {
    return metricDetailType.value
}

private fun setMetricDetailType(metricDetailType: MutableState<String>, s: String) {
    metricDetailType.value = s
}

private fun getShowCashFlowDetailSheet(showCashFlowDetailSheet: MutableState<Boolean>): Boolean {
    return showCashFlowDetailSheet.value
}

private fun setShowCashFlowDetailSheet(showCashFlowDetailSheet: MutableState<Boolean>, value: Boolean) {
    showCashFlowDetailSheet.value = value
}

private fun getCashFlowDetailTitle(cashFlowDetailTitle: MutableState<String>): String {
    return cashFlowDetailTitle.value
}

/**
 * The click handlers set the title, then the items, then the show flag, so the sheet opens with a
 * matching title and rows.
 */
private fun setCashFlowDetailTitle(cashFlowDetailTitle: MutableState<String>, s: String) {
    cashFlowDetailTitle.value = s
}

private fun getCashFlowDetailItems(cashFlowDetailItems: MutableState<List<Pair<String, Double>>>): List<Pair<String, Double>> {
    return cashFlowDetailItems.value
}

private fun setCashFlowDetailItems(cashFlowDetailItems: MutableState<List<Pair<String, Double>>>, list: List<Pair<String, Double>>) {
    cashFlowDetailItems.value = list
}

/**
 * Internal so saveManualDistribution can read the typed texts. Keys are variant ids and values are
 * the raw input strings.
 */
internal fun getManualValues(manualValues: MutableState<Map<String, String>>): Map<String, String> {
    return manualValues.value
}

private fun setManualValues(manualValues: MutableState<Map<String, String>>, map: Map<String, String>) {
    manualValues.value = map
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DashboardSection(
    onNavigate: (NavigationItem) -> Unit,
    updateUIState: () -> Unit = {},
    triggerBackToTop: Boolean = false,
    resetBackToTopTrigger: () -> Unit = {}
) {
    // The piutang list and page are kept at the top because both the SheetLoader below and
    // piutangSection use them. The page starts at 1, the first block of 100 rows.
    val piutangCustomerList = remember { mutableStateOf<List<CustomerModel>>(emptyList()) }
    val piutangPage = remember { mutableIntStateOf(1) }
    // Held as List<Any>. The sheet below checks each entry's type and draws only PiutangModel
    // entries, so entries of any other type are skipped without a row.
    var piutangBayarList by remember { mutableStateOf<List<Any>>(emptyList()) }
    var nonTunaiList by remember { mutableStateOf<List<JualHeadModel>>(emptyList()) }
    var jualKreditList by remember { mutableStateOf<List<JualHeadModel>>(emptyList()) }
    // A mixed list. The beli/bayar sheet draws BeliHeadModel entries as purchases and HutangModel
    // entries as hutang payments, and skips anything else.
    var beliBayarList by remember { mutableStateOf<List<Any>>(emptyList()) }

    // Each of these flags is raised by its SheetLoader while the list is fetched, then lowered,
    // and is handed to the matching sheet.
    var isLoadingPiutangBayar by remember { mutableStateOf(false) }
    var isLoadingNonTunai by remember { mutableStateOf(false) }
    var isLoadingJualKredit by remember { mutableStateOf(false) }
    var isLoadingBeliBayar by remember { mutableStateOf(false) }

    // Kept both as a State object and, below, as a delegated var. The object goes into
    // DashboardSectionContent so its click handlers can open the sheet, and the var keeps the
    // local sheet code short.
    val showPiutangBayarSheetState = remember { mutableStateOf(false) }

    var showPiutangBayarSheet by showPiutangBayarSheetState
    // The same object-plus-delegate pattern is repeated for the non-tunai, kredit and beli/bayar
    // sheets.
    val showNonTunaiSheetState = remember { mutableStateOf(false) }
    var showNonTunaiSheet by showNonTunaiSheetState
    val showJualKreditSheetState = remember { mutableStateOf(false) }
    var showJualKreditSheet by showJualKreditSheetState
    val showBeliBayarSheetState = remember { mutableStateOf(false) }
    var showBeliBayarSheet by showBeliBayarSheetState


    // These four sheets are composed ahead of the dashboard body. Each shows while its flag is
    // true, and both its dismiss and its close callback write false back to that flag.
    if (showPiutangBayarSheet) {
        CommonResponsiveSheet(
            onDismissRequest = { showPiutangBayarSheet = false }
        ) {
            GenericDetailContent(
                "Pelunasan Piutang",
                isLoadingPiutangBayar,
                { showPiutangBayarSheet = false }
            ) {
                // An empty list shows a fixed message instead of rows.
                if (piutangBayarList.isEmpty()) {
                    Text("Tidak ada pelunasan piutang hari ini", modifier = Modifier.padding(CommonUiDimens.spacingMd))
                } else {
                    piutangBayarList.forEach { hutang ->
                        if (hutang is PiutangModel) {
                            // A row shows the noTrx, then the customer name with a fallback text
                            // when namaCustomer is null, then the paid amount formatted as
                            // currency.
                            DetailListItem(
                                hutang.noTrx,
                                "Pelunasan Piutang: ${hutang.namaCustomer ?: "General"}",
                                formatCurrency(hutang.bayar),
                                primaryNormal
                            )
                        }
                    }
                }
            }
        }
    }

    if (showNonTunaiSheet) {
        CommonResponsiveSheet(
            onDismissRequest = { showNonTunaiSheet = false }
        ) {
            // The non-tunai and kredit sheets reuse TodayTransactionsContent with their own
            // filtered lists. The trailing lambda is the close action.
            TodayTransactionsContent(
                "Penjualan Non-Tunai",
                nonTunaiList,
                isLoadingNonTunai
            ) { showNonTunaiSheet = false }
        }
    }

    if (showJualKreditSheet) {
        CommonResponsiveSheet(
            onDismissRequest = { showJualKreditSheet = false }
        ) {
            TodayTransactionsContent(
                "Penjualan Kredit (Piutang)",
                jualKreditList,
                isLoadingJualKredit
            ) { showJualKreditSheet = false }
        }
    }

    if (showBeliBayarSheet) {
        CommonResponsiveSheet(
            onDismissRequest = { showBeliBayarSheet = false }
        ) {
            GenericDetailContent(
                "Beli & Bayar Hutang",
                isLoadingBeliBayar,
                { showBeliBayarSheet = false }
            ) {
                if (beliBayarList.isEmpty()) {
                    Text("Tidak ada transaksi pengeluaran hari ini", modifier = Modifier.padding(CommonUiDimens.spacingMd))
                } else {
                    beliBayarList.forEach { item ->
                        if (item is BeliHeadModel) {
                            // A purchase's amount is tunai plus nonTunai, each null read as 0.0.
                            // For example, tunai 50,000 with nonTunai null shows 50,000, and a
                            // missing noTrx falls back to a fixed text.
                            DetailListItem(
                                item.noTrx ?: "Beli",
                                "Pembelian Cash: ${item.namaSupplier ?: "Umum"}",
                                formatCurrency((item.tunai ?: 0.0) + (item.nonTunai ?: 0.0)),
                                errorSoft
                            )
                        } else if (item is HutangModel) {
                            // Hutang payments show the paid amount, in the same colour as
                            // purchases, so both outgoing kinds look alike in this list.
                            DetailListItem(
                                item.noTrx,
                                "Pelunasan Hutang: ${item.namaSupplier ?: "Umum"}",
                                formatCurrency(item.bayar),
                                errorSoft
                            )
                        }
                    }
                }
            }
        }
    }

    // One repository instance is kept for the section's lifetime. The sheet loaders, the
    // discrepancy confirm and loadDashboard all use it.
    val repo = remember { RepositoryHelper.getDashboardRepository() }
    // Holds every figure loadDashboard fills. Its holders are passed by reference to the body and
    // the sheets, so a load redraws them without new parameters.
    val st = remember { DashboardState() }
    val scope = rememberCoroutineScope()
    val scrollState = rememberScrollState()
    // The effect restarts whenever the trigger value changes, and it scrolls only when the trigger
    // is true.
    LaunchedEffect(triggerBackToTop) {
        if (triggerBackToTop) {
            scrollState.animateScrollTo(0)
            // Resetting the trigger lets the caller set it true again later, which changes the key
            // once more and scrolls again.
            resetBackToTopTrigger()
        }
    }
    // TODAY is the period on first show. Picking another period or confirming a custom range
    // changes periodKey and starts a load.
    val selectedPeriod = remember { mutableStateOf(DashboardPeriod.TODAY) }
    // Both custom dates stay null until the date picker is confirmed. loadDashboard treats a null
    // or unparsable date as a long range.
    val customFromDate = remember { mutableStateOf<String?>(null) }
    val customToDate = remember { mutableStateOf<String?>(null) }
    val showCustomDatePicker = remember { mutableStateOf(false) }
    // Starts true, so the skeleton shows and the cards stay hidden until the first load finishes.
    val isLoadingDashboard = remember { mutableStateOf(true) }
    val isRefreshing = remember { mutableStateOf(false) }
    val selectedDashboardTab = remember { mutableStateOf("tren") }
    // Remembers the period key of the last finished load. Without it the effect would load again
    // when it restarts only because isRefreshing went back to false.
    val loadedKey = remember { mutableStateOf<Any?>(null) }
    // Triple equality compares all three parts, so confirming a new custom range while CUSTOM is
    // already selected still counts as a new key.
    val periodKey = Triple(selectedPeriod.value, customFromDate.value, customToDate.value)
    // A new period loads once; the refresh button raises isRefreshing, which loads the same period again.
    LaunchedEffect(periodKey, isRefreshing.value) {
        // Trace of a refresh: the button sets isRefreshing to true, the effect restarts and loads
        // because the flag is true, and it then lowers the flag. That write restarts the effect
        // once more, but now loadedKey equals periodKey and the flag is false, so nothing is
        // loaded.
        if (isRefreshing.value || loadedKey.value != periodKey) {
            isLoadingDashboard.value = true
            // Runs inside the effect's coroutine and fills st field by field. isLoadingDashboard
            // is lowered only after the last field is set.
            loadDashboard(st, repo, periodKey.first, periodKey.second, periodKey.third)
            loadedKey.value = periodKey
            isLoadingDashboard.value = false
            setIsRefreshing(isRefreshing, false)
        }
    }
    // String forms of the current window's bounds, which the period-based sheet loaders below pass
    // to the repository.
    val (dari, sampai) = selectedPeriod.value.window(customFromDate.value, customToDate.value).let { "${it.first}" to "${it.second}" }
    val labaSource = remember { mutableStateOf("") }
    // Rewritten on every composition, so the laba sheets always title themselves with the label of
    // the period currently selected.
    labaSource.value = selectedPeriod.value.label

    // The remaining sheet states follow a fixed pattern: a show flag, a list and a loading flag.
    // The longer lists also get a page counter that starts at 1.
    val showTodaySalesSheet = remember { mutableStateOf(false) }
    val todaySalesList = remember { mutableStateOf<List<JualHeadModel>>(emptyList()) }
    val isLoadingTodaySales = remember { mutableStateOf(false) }
    val showPiutangSheet = remember { mutableStateOf(false) }
    val isLoadingPiutang = remember { mutableStateOf(false) }
    val showHutangSheet = remember { mutableStateOf(false) }
    val hutangSupplierList = remember { mutableStateOf<List<SupplierModel>>(emptyList()) }
    val isLoadingHutang = remember { mutableStateOf(false) }
    val hutangPage = remember { mutableIntStateOf(1) }
    val showPointSheet = remember { mutableStateOf(false) }
    val pointCustomerList = remember { mutableStateOf<List<CustomerModel>>(emptyList()) }
    val isLoadingPoint = remember { mutableStateOf(false) }
    val pointPage = remember { mutableIntStateOf(1) }
    val showStockSheet = remember { mutableStateOf(false) }
    val stockList = remember { mutableStateOf<List<StockModel>>(emptyList()) }
    val isLoadingStock = remember { mutableStateOf(false) }
    val stockPage = remember { mutableIntStateOf(1) }
    val showLabaSheet = remember { mutableStateOf(false) }
    val showLabaDetailBarangSheet = remember { mutableStateOf(false) }
    val labaBarangList = remember { mutableStateOf<List<LabaBarangItem>>(emptyList()) }
    val isLoadingLabaBarang = remember { mutableStateOf(false) }
    val showBiayaSheet = remember { mutableStateOf(false) }
    val biayaList = remember { mutableStateOf<List<BiayaOperasionalModel>>(emptyList()) }
    val isLoadingBiaya = remember { mutableStateOf(false) }
    // State untuk metric detail sheet (Omzet/Laba/dll per hari)
    val showMetricDetailSheet = remember { mutableStateOf(false) }
    val metricDetailTitle = remember { mutableStateOf("") }
    val metricDetailItems = remember { mutableStateOf<List<DailyMetric>>(emptyList()) }
    val metricDetailType = remember { mutableStateOf("") }
    // State untuk cash flow detail sheet (Non-Tunai, Kredit, etc per hari)
    val showCashFlowDetailSheet = remember { mutableStateOf(false) }
    val cashFlowDetailTitle = remember { mutableStateOf("") }
    val cashFlowDetailItems = remember { mutableStateOf<List<Pair<String, Double>>>(emptyList()) }
    // The discrepancy picked in the aktivitas tab. Both the dialog and the manual sheet below
    // render only while it is non-null.
    val selectedDiscrepancy = remember { mutableStateOf<StockVarianDiscrepancy?>(null) }
    val showDiscrepancyDialog = remember { mutableStateOf(false) }
    val showManualDistDialog = remember { mutableStateOf(false) }
    // Filled from repo.varian when the dialog is confirmed. ManualDistContent draws one input row
    // per entry.
    val manualDistVarianList = remember { mutableStateOf<List<BarangVarianEntity>>(emptyList()) }
    // Typed stock per variant id, kept as text, so input such as a trailing separator survives
    // between keystrokes and is parsed only when summed or saved.
    val manualValues = remember { mutableStateOf<Map<String, String>>(emptyMap()) }

    // Each loader fetches when its flag turns true. The today-sales call reads dari and sampai of
    // the composition in which the sheet opened, so it follows the selected period and not only
    // the current day.
    SheetLoader(showTodaySalesSheet.value, { isLoadingTodaySales.value = it }, { todaySalesList.value = it }) { repo.penjualan(dari, sampai) }
    // The piutang, hutang, point and stock lists take no window and always list the current state
    // of those records.
    SheetLoader(showPiutangSheet.value, { isLoadingPiutang.value = it }, { piutangCustomerList.value = it }) { repo.piutangCustomers() }
    SheetLoader(showHutangSheet.value, { isLoadingHutang.value = it }, { hutangSupplierList.value = it }) { repo.hutangSuppliers() }
    SheetLoader(showPointSheet.value, { isLoadingPoint.value = it }, { pointCustomerList.value = it }) { repo.pointCustomers() }
    SheetLoader(showStockSheet.value, { isLoadingStock.value = it }, { stockList.value = it }) { repo.stockList() }
    // The laba per barang and biaya lists follow the selected window, like the sales list above.
    SheetLoader(showLabaDetailBarangSheet.value, { isLoadingLabaBarang.value = it }, { labaBarangList.value = it }) { repo.labaBarang(dari, sampai) }
    SheetLoader(showBiayaSheet.value, { isLoadingBiaya.value = it }, { biayaList.value = it }) { repo.biaya(dari, sampai) }
    SheetLoader(showPiutangBayarSheet, { isLoadingPiutangBayar = it }, { piutangBayarList = it }) { repo.piutangBayar(dari, sampai) }
    // The non-tunai and kredit sheets call the same penjualan query as the sales sheet with an
    // extra condition string appended, so each sheet gets its own subset.
    SheetLoader(showNonTunaiSheet, { isLoadingNonTunai = it }, { nonTunaiList = it }) { repo.penjualan(dari, sampai, "AND nonTunai > 0") }
    SheetLoader(showJualKreditSheet, { isLoadingJualKredit = it }, { jualKreditList = it }) { repo.penjualan(dari, sampai, "AND kredit > 0") }
    SheetLoader(showBeliBayarSheet, { isLoadingBeliBayar = it }, { beliBayarList = it }) { repo.beliBayar(dari, sampai) }

    BoxWithConstraints {
        // Every state holder is passed as an object, so the body's click handlers write into the
        // same states the sheets below read.
        DashboardSectionContent(
            scrollState, onNavigate, st.isCustomLongRange, scope, isRefreshing, selectedPeriod, customFromDate, customToDate,
            showCustomDatePicker, isLoadingDashboard, st.todayData, st.periodData, st.totalPoints, st.countStok, st.countHutang,
            st.countPiutang, st.countPoint, showStockSheet, showHutangSheet, showPointSheet, showPiutangSheet, selectedDashboardTab,
            st.monthlyMetrics, st.dailyMetrics, showTodaySalesSheet, metricDetailTitle, metricDetailItems, metricDetailType,
            showMetricDetailSheet, showLabaDetailBarangSheet, showLabaSheet, cashFlowDetailTitle, cashFlowDetailItems,
            showCashFlowDetailSheet, showPiutangBayarSheetState, st.summaries, showBiayaSheet, showBeliBayarSheetState,
            showNonTunaiSheetState, showJualKreditSheetState, st.topProducts, st.recentTransactions, st.lowStockItems,
            st.stockDiscrepancyItems, selectedDiscrepancy, showDiscrepancyDialog, st.unitDiscrepancyItems, st.expiringBatchItems,
            st.yesterdayData
        )
    }

    // These sheets are composed after the body. Each passes its dismiss lambda first, and that
    // lambda clears the flag that also ends the sheet's SheetLoader run.
    if (showTodaySalesSheet.value) CommonResponsiveSheet({ showTodaySalesSheet.value = false }) {
        TodaySalesSheetContent(todaySalesList, isLoadingTodaySales, showTodaySalesSheet)
    }
    if (showPiutangSheet.value) CommonResponsiveSheet({ showPiutangSheet.value = false }) {
        piutangSection(piutangCustomerList, isLoadingPiutang, showPiutangSheet, piutangPage)
    }
    if (showHutangSheet.value) CommonResponsiveSheet({ showHutangSheet.value = false }) {
        HutangSheetContent(hutangSupplierList, isLoadingHutang, showHutangSheet, hutangPage)
    }
    if (showPointSheet.value) CommonResponsiveSheet({ showPointSheet.value = false }) {
        PointSheetContent(pointCustomerList, isLoadingPoint, showPointSheet, pointPage)
    }
    if (showStockSheet.value) CommonResponsiveSheet({ showStockSheet.value = false }) {
        stockSection(stockList, isLoadingStock, stockPage, showStockSheet)
    }
    if (showLabaSheet.value) CommonResponsiveSheet({ showLabaSheet.value = false }) {
        // labaSection receives st.periodData, not today's figures, so the laba sheet shows the
        // selected window together with its penukaranPoint.
        labaSection(st.periodData, labaSource, st.penukaranPoint, showLabaSheet)
    }
    if (showLabaDetailBarangSheet.value) CommonResponsiveSheet({ showLabaDetailBarangSheet.value = false }) {
        // labaSource supplies the source name, so the per-barang list is headed by the selected
        // period's label.
        labaBarangSection(labaBarangList, isLoadingLabaBarang, labaSource, showLabaDetailBarangSheet)
    }
    if (showBiayaSheet.value) CommonResponsiveSheet({ showBiayaSheet.value = false }) {
        BiayaSheetContent(isLoadingBiaya, showBiayaSheet, biayaList)
    }
    // Composed on every pass. Unlike the other sheets, its visibility goes in as isVisible rather
    // than through an if.
    MetricDetailSheet(showMetricDetailSheet.value, { showMetricDetailSheet.value = false }, metricDetailTitle.value, metricDetailItems.value, metricDetailType.value)
    // The cash flow detail sheet takes 0.9 of the height, matching the metric detail sheet,
    // because both list a row per day.
    if (showCashFlowDetailSheet.value) CommonResponsiveSheet({ showCashFlowDetailSheet.value = false }, heightFraction = 0.9f) {
        CashFlowDetailContent(cashFlowDetailTitle, showCashFlowDetailSheet, cashFlowDetailItems)
    }
    // Read once into a local, so the null check smart-casts for both the dialog and the manual
    // sheet.
    val discrepancy = selectedDiscrepancy.value
    if (showDiscrepancyDialog.value && discrepancy != null) {
        CustomDialog(
            title = "Stok Varian Tidak Sesuai",
            onDismiss = { setShowDiscrepancyDialog(showDiscrepancyDialog, false) },
            confirmText = "Atur Manual",
            dismissText = "Tutup",
            onConfirm = {
                val varian = repo.varian(discrepancy.kode)
                setManualDistVarianList(manualDistVarianList, varian)
                setManualDistValues(manualValues, varian.associate { it.id to formatDecimal(it.stok) })
                setShowManualDistDialog(showManualDistDialog, true)
            }
        ) { StockDiscrepancyDetail(discrepancy) }
    }
    // Needs the same non-null discrepancy as the dialog. After a save clears selectedDiscrepancy,
    // neither the dialog nor this sheet renders.
    if (showManualDistDialog.value && discrepancy != null) {
        CommonResponsiveSheet({ setShowManualDistDialog(showManualDistDialog, false) }, heightFraction = 0.9f) {
            ManualDistContent(
                discrepancy, manualDistVarianList, manualValues, scope, showManualDistDialog, st.stockDiscrepancyItems,
                showDiscrepancyDialog, selectedDiscrepancy
            )
        }
    }
}

// Receivables table: sorted, paged customer list under a sortable header row
@Composable
private fun ColumnScope.piutangListContent(piutangCustomerList: MutableState<List<CustomerModel>>, piutangPage: MutableIntState) {
    // State for sorting
    val sortColumn = remember { mutableStateOf("Saldo") }
    // Together with the Saldo column, this makes the default order highest saldo first.
    val sortAscending = remember { mutableStateOf(false) } // false = descending

    // Sort the list based on column
    val sortedList = remember(piutangCustomerList.value, sortColumn.value, sortAscending.value) {
        // Nama sorts by name and uses kode where the name is blank. Saldo sorts by the balance
        // value.
        val comparator = when (sortColumn.value) {
            "Nama" -> compareBy<CustomerModel> { it.nama.ifBlank { it.kode } }
            "Saldo" -> compareBy<CustomerModel> { it.saldo }
            else -> compareBy<CustomerModel> { it.saldo }
        }
        // Sorting covers the whole list before paging, so page 1 holds the first 100 rows in the
        // chosen order, not the first 100 loaded.
        if (sortAscending.value) piutangCustomerList.value.sortedWith(comparator)
        else piutangCustomerList.value.sortedWith(comparator.reversed())
    }

    // With 100 rows per page, page 3 drops the first 200 sorted rows and takes the next 100. A
    // page past the end yields an empty slice.
    val displayedList = remember(piutangPage.intValue, sortedList) {
        val startIndex = (piutangPage.intValue - 1) * 100
        sortedList.drop(startIndex).take(100)
    }

    // Table Header
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(MaterialTheme.colorScheme.primaryContainer)
            .padding(8.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        val isNamaSorted = sortColumn.value == "Nama"
        val isSaldoSorted = sortColumn.value == "Saldo"

        SortableHeader(
            title = "Nama Customer",
            modifier = Modifier.weight(1f),
            isSorted = isNamaSorted,
            sortAscending = sortAscending.value,
            onClick = {
                if (sortColumn.value == "Nama") {
                    // Clicking the column already sorted flips only the direction.
                    sortAscending.value = !sortAscending.value
                } else {
                    // Switching to Nama starts ascending, while switching to Saldo below starts
                    // descending, so each column opens in its most useful order.
                    sortColumn.value = "Nama"
                    sortAscending.value = true
                }
            }
        )
        SortableHeader(
            title = "Saldo",
            modifier = Modifier.weight(1f),
            isSorted = isSaldoSorted,
            sortAscending = sortAscending.value,
            onClick = {
                if (sortColumn.value == "Saldo") {
                    sortAscending.value = !sortAscending.value
                } else {
                    sortColumn.value = "Saldo"
                    sortAscending.value = false
                }
            },
            textAlign = TextAlign.End
        )
    }

    // Each row shows the name with kode as fallback, then the address or a fixed text, then the
    // saldo as currency.
    displayedList.forEach { customer ->
        DetailListItem(
            customer.nama.ifBlank { customer.kode },
            customer.alamat ?: "No Address",
            formatCurrency(customer.saldo),
            errorSoft
        )
    }
}


@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun MetricDetailSheet(
    showMetricDetailSheet: Boolean,
    onClose: () -> Unit,
    metricDetailTitle: String,
    metricDetailItems: List<DailyMetric>,
    metricDetailType: String
) {
    // Visibility comes in as a parameter, which lets DashboardSection and DashboardTodayCards each
    // keep their own instance with separate state.
    CommonResponsiveSheet(isVisible = showMetricDetailSheet, onDismissRequest = onClose, heightFraction = 0.9f) {
        Column(Modifier.fillMaxWidth().fillMaxHeight().padding(CommonUiDimens.spacingMd)) {
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                Text(metricDetailTitle, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
                CustomIconButton(icon = Icons.Default.Close, onClick = onClose, contentDescription = "Tutup", tooltipText = "Tutup detail metrik")
            }
            Spacer(Modifier.height(CommonUiDimens.spacingMd))
            Box(Modifier.weight(1f).fillMaxWidth()) {
                Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    metricDetailItems.forEach { item ->
                        val value = when (metricDetailType) { "omzet" -> item.omzet; "labaKotor" -> item.labaKotor; "labaBersih" -> item.labaBersih; else -> 0.0 }
                        // The colour follows the same type: primary for omzet, neonAqua for
                        // labaKotor, violet for labaBersih, and the surface text colour otherwise.
                        val valueColor = when (metricDetailType) { "omzet" -> primary; "labaKotor" -> neonAqua; "labaBersih" -> violet; else -> MaterialTheme.colorScheme.onSurface }
                        DetailListItem(item.label, item.date, formatCurrency(value), valueColor)
                    }
                }
            }
        }
    }
}

// Sheet content listing today's sales.
@Composable
private fun ColumnScope.TodaySalesSheetContent(
    todaySalesList: MutableState<List<JualHeadModel>>,
    isLoadingTodaySales: MutableState<Boolean>,
    showTodaySalesSheet: MutableState<Boolean>,
) {
    // Reads the current values through the helper getters. onDismiss lowers the flag, which the
    // section's loader watches for the next open.
    TodayTransactionsContent(
        title = "Penjualan Hari Ini",
        salesList = todaySalesListValue(todaySalesList),
        isLoading = isLoadingTodaySalesValue(isLoadingTodaySales),
        onDismiss = { setShowTodaySalesSheet(showTodaySalesSheet, false) },
    )
}

// Sheet content listing this month's sales, paged.
@Composable
private fun ColumnScope.MonthSalesSheetContent(
    monthTotalPages: Int,
    monthSalesList: MutableState<List<JualHeadModel>>,
    isLoadingMonthSales: MutableState<Boolean>,
    monthPage: MutableIntState,
    showMonthSalesSheet: MutableState<Boolean>,
) {
    TodayTransactionsContent(
        title = "Penjualan Bulan Ini",
        salesList = monthSalesListValue(monthSalesList),
        isLoading = isLoadingMonthSalesValue(isLoadingMonthSales),
        currentPage = monthPageValue(monthPage),
        totalPages = monthTotalPages,
        onPreviousPage = {
            if (monthPageValue(monthPage) > 1) setMonthPage(monthPage, monthPageValue(monthPage) - 1)
        },
        onNextPage = {
            if (monthPageValue(monthPage) < monthTotalPages) setMonthPage(monthPage, monthPageValue(monthPage) + 1)
        },
        onDismiss = { setShowMonthSalesSheet(showMonthSalesSheet, false) },
    )
}

// Advances the receivables (piutang) page unless already on the last one.
private fun nextPiutangPage(piutangTotalPagesCalc: Int, piutangPage: MutableIntState) {
    if (piutangPageValue(piutangPage) < piutangTotalPagesCalc) {
        setPiutangPage(piutangPage, piutangPageValue(piutangPage) + 1)
    }
}

// Moves to the next debt page unless already on the last one.
private fun advanceHutangPage(hutangTotalPages: Int, hutangPage: MutableIntState) {
    if (hutangPage.intValue < hutangTotalPages) {
        hutangPage.intValue += 1
    }
}

// Sortable header row and current page of the supplier debt (hutang) list.
@Composable
private fun ColumnScope.HutangTableContent(
    hutangSupplierList: MutableState<List<SupplierModel>>,
    hutangPage: MutableIntState
) {
    val sortColumn = remember { mutableStateOf("Saldo") }
    val sortAscending = remember { mutableStateOf(false) }

    // Sort again only when the list or the sort settings change
    val sortedHutang = remember(
        supplierListOf(hutangSupplierList),
        sortColumnOf(sortColumn),
        isSortAscending(sortAscending)
    ) {
        val comparator: Comparator<SupplierModel> = when (sortColumnOf(sortColumn)) {
            "Nama" -> compareBy { it.nama }
            "Saldo" -> compareBy { it.saldo }
            else -> compareBy { it.kode }
        }
        if (isSortAscending(sortAscending)) supplierListOf(hutangSupplierList).sortedWith(comparator) else supplierListOf(hutangSupplierList).sortedWith(
            comparator.reversed()
        )
    }

    // Paginate the sorted list (100 rows per page)
    val pageSize = 100
    // Use remember with key to avoid recalculating paginated list unnecessarily
    val displayed = remember(hutangPageOf(hutangPage), sortedHutang) {
        sortedHutang.drop((hutangPageOf(hutangPage) - 1) * pageSize).take(pageSize)
    }

    // Table header
    Row(
        Modifier.fillMaxWidth()
            .background(MaterialTheme.colorScheme.primaryContainer)
            .padding(8.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        SortableHeader(
            title = "Nama Supplier", modifier = Modifier.weight(1f),
            isSorted = sortColumnOf(sortColumn) == "Nama", sortAscending = isSortAscending(sortAscending),
            onClick = {
                if (sortColumnOf(sortColumn) == "Nama") setSortAscending(sortAscending, !isSortAscending(sortAscending))
                else { setSortColumn(sortColumn, "Nama"); setSortAscending(sortAscending, true) }
            }
        )
        SortableHeader(
            title = "Saldo", modifier = Modifier.weight(1f), textAlign = TextAlign.End,
            isSorted = sortColumnOf(sortColumn) == "Saldo", sortAscending = isSortAscending(sortAscending),
            onClick = {
                if (sortColumnOf(sortColumn) == "Saldo") setSortAscending(sortAscending, !isSortAscending(sortAscending))
                else { setSortColumn(sortColumn, "Saldo"); setSortAscending(sortAscending, false) }
            }
        )
    }

    for (supplier in displayed) {
        val displayName = if (!supplier.nama.isNullOrBlank()) supplier.nama!! else supplier.kode
        val address =  supplier.alamat ?: "No Address"

        DetailListItem(
            displayName,
            address,
            formatCurrency(supplier.saldo),
            errorSoft
        )
    }
}

@Composable
private fun ColumnScope.HutangSheetContent(hutangSupplierList: MutableState<List<SupplierModel>>, isLoadingHutang: MutableState<Boolean>, showHutangSheet: MutableState<Boolean>, hutangPage: MutableIntState) {
    // 1. Logic Filter Data
    val itemsPerPage = 100
    // Recomputed only when the list object changes, which happens when SheetLoader stores a new
    // list.
    val totalItems = remember(
        hutangSupplierList.value
    ) { hutangSupplierList.value.size }
    val totalPages = remember(totalItems) {
        // This is a ceiling division with at least one page. For example, 250 suppliers give
        // (250+99)/100 = 3 pages, and an empty list gives 1.
        if (totalItems <= 0) 1 else (totalItems + itemsPerPage - 1) / itemsPerPage
    }

    // 2. Panggil Template Generik
    GenericDetailContent(
        title = "Daftar Hutang (Supplier)",
        isLoading = isLoadingHutang.value,
        onClose = { showHutangSheet.value = false },

        currentPage = hutangPage.intValue,
        totalPages = totalPages,
        onPrevPage = {
            if (hutangPage.intValue > 1) {
                // Previous is ignored on page 1, and next is ignored on the last page, so the page
                // stays between 1 and totalPages.
                hutangPage.intValue = hutangPage.intValue - 1
            }
        },
        onNextPage = {
            if (hutangPage.intValue < totalPages) {
                hutangPage.intValue = hutangPage.intValue + 1
            }
        }
    ) {
        val currentPage = hutangPage.intValue
        // The slice is taken from the list in the order the repository returned it, unsorted. The
        // rows show namaToko, kode and totalSisaHutang.
        val displayedHutang = remember(currentPage, hutangSupplierList.value) {
            val startIndex = (currentPage - 1) * itemsPerPage
            hutangSupplierList.value
                .drop(startIndex)
                .take(itemsPerPage)
        }

        // 3. Masukkan List Item di sini
        displayedHutang.forEach { supplier ->
            DetailListItem(
                title = supplier.namaToko,
                subTitle = supplier.kode,
                amount = formatCurrency(supplier.totalSisaHutang),
                amountColor = MaterialTheme.colorScheme.errorContainer
            )
        }
    }
}

@Composable
private fun ColumnScope.PointSheetContent(pointCustomerList: MutableState<List<CustomerModel>>, isLoadingPoint: MutableState<Boolean>, showPointSheet: MutableState<Boolean>, pointPage: MutableIntState) {

    // 1. Logic Filter Data
    val itemsPerPage = 100
    val totalItems =
        remember(pointCustomerList.value) { pointCustomerList.value.size }
    // Same ceiling rule as the hutang sheet: 100 customers give 1 page, and 101 give 2.
    val totalPages = remember(totalItems) {
        if (totalItems <= 0) 1 else (totalItems + itemsPerPage - 1) / itemsPerPage
    }

    // 2. Panggil Template Generik
    GenericDetailContent(
        title = "Daftar Point (Customer)",
        isLoading = isLoadingPoint.value,
        onClose = { showPointSheet.value = false },

        currentPage = pointPage.intValue,
        totalPages = totalPages,
        onPrevPage = {
            if (pointPage.intValue > 1) {
                pointPage.intValue = pointPage.intValue - 1
            }
        },
        onNextPage = {
            if (pointPage.intValue < totalPages) {
                pointPage.intValue = pointPage.intValue + 1
            }
        }
    ) {
        val currentPage = pointPage.intValue
        // An unsorted slice of 100 customers. A null point is shown as 0 followed by "Pts".
        val displayedPoint = remember(currentPage, pointCustomerList.value) {
            val startIndex = (currentPage - 1) * itemsPerPage
            pointCustomerList.value
                .drop(startIndex)
                .take(itemsPerPage)
        }

        // 3. Masukkan List Item di sini
        displayedPoint.forEach { customer ->
            DetailListItem(
                title = customer.nama.ifBlank { customer.kode },
                subTitle = customer.telepon ?: "No Phone",
                amount = "${formatNumber(customer.point ?: 0.0)} Pts",
                amountColor = successSoft
            )
        }
    }
}

@Composable
private fun ColumnScope.PiutangBayarListContent(piutangBayarList: MutableState<List<PiutangModel>>) {
    piutangBayarList.value.forEach {
        DetailListItem(
            title = it.noTrx,
            subTitle = it.namaCustomer ?: "Umum",
            amount = formatCurrency(it.bayar),
            amountColor = successSoft
        )
    }
}

// Cash flow detail sheet content: a title row with a close button, then a
// scrollable list of labelled amounts coloured by sign.
@Composable
private fun ColumnScope.CashFlowDetailContent(
    cashFlowDetailTitle: MutableState<String>,
    showCashFlowDetailSheet: MutableState<Boolean>,
    cashFlowDetailItems: MutableState<List<Pair<String, Double>>>
) {
    // The title row sits above a scrolling list. The weight(1f) box takes the height left under
    // the title, so only the rows scroll.
    Column(
        Modifier.fillMaxWidth().fillMaxHeight().padding(CommonUiDimens.spacingMd),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(cashFlowDetailTitle.value, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
            CustomIconButton(
                icon = Icons.Default.Close,
                onClick = { showCashFlowDetailSheet.value = false },
                contentDescription = "Tutup",
                tooltipText = "Tutup detail arus kas"
            )
        }
        Spacer(Modifier.height(CommonUiDimens.spacingMd))
        Box(
            modifier = Modifier.weight(1f).fillMaxWidth(),
            contentAlignment = Alignment.TopStart
        ) {
            Column(
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.Start,
                modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState())
            ) {
                // Each pair is a label and an amount. An amount of zero or more gets successSoft,
                // and only a negative amount gets errorSoft.
                cashFlowDetailItems.value.forEach { (itemLabel, itemAmount) ->
                    DetailListItem(
                        title = itemLabel,
                        subTitle = "",
                        amount = formatCurrency(itemAmount),
                        amountColor = if (itemAmount >= 0) successSoft else errorSoft
                    )
                }
            }
        }
    }
}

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
    // THIS_WEEK, THIS_MONTH and THIS_YEAR always count as long here. A CUSTOM range of 5 days is
    // short, and one of 10 days is long.
    val isShortRange = selectedPeriodOf(selectedPeriod) == DashboardPeriod.TODAY ||
            (selectedPeriodOf(selectedPeriod) == DashboardPeriod.CUSTOM && !isCustomLongRangeOf(isCustomLongRange))

    if (isShortRange) {
        setShowBiayaSheet(showBiayaSheet, true)
    } else {
        setCashFlowDetailTitle(cashFlowDetailTitle, "Biaya Ops - $chartTitleText")
        // This handler reads the chart rows, so every day (or every month for THIS_YEAR) appears,
        // zero days included, with dd/MM or MM/yyyy labels. The other three handlers map summary
        // rows, which list only dates that have a row.
        val items = chartData.map { it.label to it.biayaOperasional }
        setCashFlowDetailItems(cashFlowDetailItems, items)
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
    val isShortRange = selectedPeriodOf(selectedPeriod) == DashboardPeriod.TODAY ||
            (selectedPeriodOf(selectedPeriod) == DashboardPeriod.CUSTOM && !isCustomLongRangeOf(isCustomLongRange))

    if (isShortRange) {
        setShowBeliBayarSheet(showBeliBayarSheet, true)
    } else {
        setCashFlowDetailTitle(cashFlowDetailTitle, "Beli/Bayar Hutang - $chartTitleText")
        // Purchases and hutang payments are combined per date. For example, beliCash 200,000 plus
        // bayarHutang 50,000 shows 250,000 for that date.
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
        // Non-tunai per date is the summary's cardSales figure.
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
        // Kredit per date is the summary's jualKredit figure.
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
    // The selection is set before the flag, so the dialog, which needs a non-null selection, can
    // render on the next pass.
    setSelectedDiscrepancy(selectedDiscrepancy, item)
    setShowDiscrepancyDialog(showDiscrepancyDialog, true)
}

@Composable
private fun StockDiscrepancyDetail(issue: StockVarianDiscrepancy) {
    Column {
        // Falls back to kode when nama is null, so a heading is always shown.
        Text(issue.nama ?: issue.kode, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.bodyMedium)
        Text("Kode: ${issue.kode}", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        
        Spacer(modifier = Modifier.height(12.dp))
        
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            Column {
                Text("Stok Induk (Stock)", style = MaterialTheme.typography.labelSmall, fontWeight = FontWeight.Bold)
                // Both numbers turn errorSoft when stokInduk and stokVarian differ at all, because
                // the comparison is exact equality of the two doubles.
                Text(
                    text = formatNumber(issue.stokInduk),
                    style = MaterialTheme.typography.bodyLarge,
                    fontWeight = FontWeight.Bold,
                    color = if (issue.stokInduk == issue.stokVarian) MaterialTheme.colorScheme.onSurface else errorSoft
                )
            }
            Column(horizontalAlignment = Alignment.End) {
                Text("Stok Varian", style = MaterialTheme.typography.labelSmall, fontWeight = FontWeight.Bold)
                Text(
                    text = formatNumber(issue.stokVarian),
                    style = MaterialTheme.typography.bodyLarge,
                    fontWeight = FontWeight.Bold,
                    color = if (issue.stokInduk == issue.stokVarian) MaterialTheme.colorScheme.onSurface else errorSoft
                )
            }
        }

        Spacer(modifier = Modifier.height(16.dp))
        Text("Pilih aksi untuk menyelaraskan stok:", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}

private fun updateManualValue(vId: String, manualValues: MutableState<Map<String, String>>, text: String) {
    // Only allow numbers and point/comma
    val cleaned = text.filter { char -> char.isDigit() || char == '.' || char == ',' }
    // Every character other than digits, '.' and ',' is dropped. For example, typing "1.2a5"
    // stores "1.25", and the new map replaces any earlier text for that id.
    manualValues.value = manualValues.value + (vId to cleaned)
}

@Composable
fun ColumnScope.ManualDistContent(
    item: StockVarianDiscrepancy,
    manualDistVarianList: MutableState<List<BarangVarianEntity>>,
    manualValues: MutableState<Map<String, String>>,
    scope: CoroutineScope,
    showManualDistDialog: MutableState<Boolean>,
    stockDiscrepancyItems: MutableState<List<StockVarianDiscrepancy>>,
    showDiscrepancyDialog: MutableState<Boolean>,
    selectedDiscrepancy: MutableState<StockVarianDiscrepancy?>,
) {
    // The heading, the scrolling variant inputs, the total and the buttons are stacked. Only the
    // middle column takes weight(1f), so the total and buttons stay visible.
    Column(
        modifier = Modifier
            .padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            "Atur Stok Varian Manual",
            style = MaterialTheme.typography.titleLarge,
            fontWeight = FontWeight.Bold
        )
        Spacer(Modifier.height(4.dp))
        val nama = item.nama ?: item.kode
        Text(
            "$nama — Stok Induk: ${formatNumber(item.stokInduk)}",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )

        HorizontalDivider(modifier = Modifier.padding(vertical = 12.dp))

        Column(
            modifier = Modifier
                .weight(1f)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // One row is drawn per variant loaded by the dialog confirm. The input reads and
            // writes manualValues under the variant's id.
            getManualDistVarianList(manualDistVarianList).forEach { varian ->
                val vId = varian.id
                // For example, nilai1 "Merah" with nilai2 "XL" gives "Merah / XL". A null nilai1
                // contributes nothing, and a null nilai2 adds no slash.
                val varianLabel = buildString {
                    append(varian.nilai1 ?: "")
                    if (varian.nilai2 != null) append(" / ${varian.nilai2}")
                }
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Column(modifier = Modifier.weight(1f)) {
                        Text(
                            text = varianLabel,
                            style = MaterialTheme.typography.bodySmall,
                            fontWeight = FontWeight.Medium
                        )
                        // The barcode line appears only for variants that have one.
                        if (varian.barcode != null) {
                            Text(
                                "Barcode: ${varian.barcode}",
                                style = MaterialTheme.typography.labelSmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant
                            )
                        }
                    }
                    // A variant without an entry shows "0", which manualQty also reads as 0.0, so
                    // the shown value and the summed value agree.
                    val v = getManualValues(manualValues)[vId] ?: "0"
                    // The lambda is remembered per holder and id, so the input keeps the same
                    // callback across recompositions.
                    val onValueChange = remember(manualValues, vId) { { v: String -> updateManualValue(vId, manualValues, v) } }
                    // ThousandSeparatorTransformation changes only how the text looks. The stored
                    // text stays the filtered digits and separators.
                    CustomInput(
                        value = v,
                        onValueChange = onValueChange,
                        label = "Stok",
                        modifier = Modifier.width(120.dp),
                        textAlign = TextAlign.End,
                        visualTransformation = ThousandSeparatorTransformation()
                    )
                }
            }
        }

        Spacer(Modifier.height(8.dp))

        // The total parses each typed text with manualQty, so "2,5" and "2.5" both add 2.5, and
        // unreadable text adds 0.
        val totalInput = getManualDistVarianList(manualDistVarianList).sumOf { manualQty(getManualValues(manualValues)[it.id]) }
        // The total turns errorSoft when it differs from stokInduk by more than 0.01. For example,
        // parent 10 with inputs "4" and "5,5" gives 9.5, a gap of 0.5, so it is shown in error
        // colour.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            // Highlight the total when it does not match the parent stock
            Text(
                "Total Input: ${formatNumber(totalInput)}",
                style = MaterialTheme.typography.bodyMedium,
                fontWeight = FontWeight.Bold,
                color = if (abs(totalInput - item.stokInduk) > 0.01) errorSoft
                else successSoft
            )
        }
        HorizontalDivider(modifier = Modifier.padding(vertical = 8.dp))

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Batal lowers only the manual sheet's flag. The discrepancy dialog flag and the
            // selection are left as they were.
            TextButton(onClick = { setShowManualDistDialog(showManualDistDialog, false) }) {
                Text("Batal")
            }
            Spacer(Modifier.width(8.dp))
            // The lambda launches on the section's scope. It reads the holders at click time, so
            // it saves the latest typed values even though it is remembered.
            val onSave: () -> Unit = remember(scope, manualValues, item) {
                {
                    scope.launch {
                        saveManualDistribution(
                            item,
                            manualDistVarianList,
                            manualValues,
                            stockDiscrepancyItems,
                            showManualDistDialog,
                            showDiscrepancyDialog,
                            selectedDiscrepancy
                        )
                    }
                }
            }
            // Saving is allowed whatever the total is. The red or green total only signals whether
            // the inputs match stokInduk.
            CustomButton(
                text = "Simpan",
                onClick = onSave
            )
        }
    }
}

// --- COMPONENTS ---

@Composable
private fun ColumnScope.piutangSection(
    piutangCustomerList: androidx.compose.runtime.MutableState<List<CustomerModel>>,
    isLoadingPiutang: androidx.compose.runtime.MutableState<Boolean>,
    showPiutangSheet: androidx.compose.runtime.MutableState<Boolean>,
    piutangPage: androidx.compose.runtime.MutableIntState,
) {
    // Same page rule as the other lists: 100 customers per page, at least one page, and the page
    // counter moves only within 1..totalPagesCalc.
    val totalItems = remember(piutangCustomerList.value) { piutangCustomerList.value.size }
    // 100 rows per page, at least one page
    val totalPagesCalc = remember(totalItems) { if (totalItems <= 0) 1 else ((totalItems + 99) / 100) }

    GenericDetailContent(
        title = "Daftar Piutang (Customer)",
        isLoading = isLoadingPiutang.value,
        onClose = { showPiutangSheet.value = false },
        currentPage = piutangPage.value,
        totalPages = totalPagesCalc,
        onPrevPage = { if (piutangPage.value > 1) piutangPage.value -= 1 },
        onNextPage = { if (piutangPage.value < totalPagesCalc) piutangPage.value += 1 }
    ) {
        // piutangListContent sorts the full list and then takes the slice for piutangPage.
        piutangListContent(piutangCustomerList, piutangPage)
    }
}

@Composable
private fun ColumnScope.labaSection(
    todayData: androidx.compose.runtime.MutableState<DashboardModel>,
    labaSource: androidx.compose.runtime.MutableState<String>,
    penukaranPoint: androidx.compose.runtime.MutableDoubleState,
    showLabaSheet: androidx.compose.runtime.MutableState<Boolean>,
) {
    // The data comes from the holder DashboardSection passes in, which is st.periodData, and the
    // title is the selected period's label.
    LabaDetailContent(
        data = todayData.value,
        title = labaSource.value,
        penukaranPoint = penukaranPoint.doubleValue,
        onClose = { showLabaSheet.value = false }
    )
}

@Composable
private fun ColumnScope.labaBarangSection(
    labaBarangList: androidx.compose.runtime.MutableState<List<LabaBarangItem>>,
    isLoadingLabaBarang: androidx.compose.runtime.MutableState<Boolean>,
    labaSource: androidx.compose.runtime.MutableState<String>,
    showLabaDetailBarangSheet: androidx.compose.runtime.MutableState<Boolean>,
) {
    // The per-barang profit list arrives through the holder SheetLoader fills when this sheet
    // opens.
    LabaBarangDetailContent(
        list = labaBarangList.value,
        isLoading = isLoadingLabaBarang.value,
        sourceName = labaSource.value,
        onClose = { showLabaDetailBarangSheet.value = false }
    )
}

@Composable
private fun ColumnScope.monthLabaSection(
    monthData: androidx.compose.runtime.MutableState<DashboardModel>,
    penukaranPoint: androidx.compose.runtime.MutableDoubleState,
    showMonthLabaSheet: androidx.compose.runtime.MutableState<Boolean>,
) {
    LabaDetailContent(
        data = monthData.value,
        title = "Bulan Ini",
        penukaranPoint = penukaranPoint.doubleValue,
        onClose = { showMonthLabaSheet.value = false }
    )
}

@Composable
private fun ColumnScope.monthLabaBarangSection(
    monthLabaBarangList: androidx.compose.runtime.MutableState<List<LabaBarangItem>>,
    isLoadingMonthLabaBarang: androidx.compose.runtime.MutableState<Boolean>,
    showMonthLabaBarangSheet: androidx.compose.runtime.MutableState<Boolean>,
) {
    LabaBarangDetailContent(
        list = monthLabaBarangList.value,
        isLoading = isLoadingMonthLabaBarang.value,
        sourceName = "Bulan Ini",
        onClose = { showMonthLabaBarangSheet.value = false }
    )
}

@Composable
private fun ColumnScope.stockSection(
    stockList: androidx.compose.runtime.MutableState<List<StockModel>>,
    isLoadingStock: androidx.compose.runtime.MutableState<Boolean>,
    stockPage: androidx.compose.runtime.MutableIntState,
    showStockSheet: androidx.compose.runtime.MutableState<Boolean>,
) {
    // totalPages is computed inline with the same ceiling rule. The page number StockDetailContent
    // reports back is stored as given.
    StockDetailContent(
        list = stockList.value,
        isLoading = isLoadingStock.value,
        currentPage = stockPage.value,
        totalPages = if (stockList.value.isEmpty()) 1 else ((stockList.value.size + 99) / 100),
        onPageChange = { stockPage.value = it }, // Direct set
        onClose = { showStockSheet.value = false }
    )
}

// Content of the operational-expense sheet: a detail panel that lists the expenses,
// or shows an empty-state text when there are none.
@Composable
private fun ColumnScope.BiayaSheetContent(
    isLoadingBiayaState: MutableState<Boolean>,
    showBiayaSheetState: MutableState<Boolean>,
    biayaListState: MutableState<List<BiayaOperasionalModel>>
) {
    // The close lambda is remembered once. Because it writes through the stable holder object, it
    // still lowers the current flag.
    GenericDetailContent(
        "Biaya Operasional",
        getIsLoadingBiaya(isLoadingBiayaState),
        remember { { setShowBiayaSheet(showBiayaSheetState, false) } }
    ) {
        BiayaListContent(biayaListState)
    }
}

@Composable
private fun ColumnScope.BiayaListContent(
    biayaListState: MutableState<List<BiayaOperasionalModel>>
) {
    // An empty list shows a fixed message in a 200dp box instead of rows.
    if (getBiayaList(biayaListState).isEmpty()) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(200.dp),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = "Belum ada transaksi hari ini",
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
    } else {
        for (item in getBiayaList(biayaListState)) {
            // A missing namaBiaya falls back to a fixed text and a missing noTrx to an empty
            // subtitle. Amounts are shown in error colour as outgoing money.
            DetailListItem(
                item.namaBiaya ?: "Biaya",
                item.noTrx ?: "",
                amount = formatCurrency(item.jumlah),
                amountColor = errorSoft
            )
        }
    }
}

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
    monthlyMetrics: MutableState<List<DailyMetric>>,
    dailyMetrics: MutableState<List<DailyMetric>>,
    showTodaySalesSheet: MutableState<Boolean>,
    metricDetailTitle: MutableState<String>,
    metricDetailItems: MutableState<List<DailyMetric>>,
    metricDetailType: MutableState<String>,
    showMetricDetailSheet: MutableState<Boolean>,
    showLabaDetailBarangSheet: MutableState<Boolean>,
    showLabaSheet: MutableState<Boolean>,
    cashFlowDetailTitle: MutableState<String>,
    cashFlowDetailItems: MutableState<List<Pair<String, Double>>>,
    showCashFlowDetailSheet: MutableState<Boolean>,
    showPiutangBayarSheet: MutableState<Boolean>,
    summaries: MutableState<List<DashboardSummaryEntity>>,
    showBiayaSheet: MutableState<Boolean>,
    showBeliBayarSheet: MutableState<Boolean>,
    showNonTunaiSheet: MutableState<Boolean>,
    showJualKreditSheet: MutableState<Boolean>,
    topProducts: MutableState<List<ChartItem>>,
    recentTransactions: MutableState<List<RecentTransactionItem>>,
    lowStockItems: MutableState<List<StockAlertItem>>,
    stockDiscrepancyItems: MutableState<List<StockVarianDiscrepancy>>,
    selectedDiscrepancy: MutableState<StockVarianDiscrepancy?>,
    showDiscrepancyDialog: MutableState<Boolean>,
    unitDiscrepancyItems: MutableState<List<UnitDiscrepancyItem>>,
    expiringBatchItems: MutableState<List<ExpiringBatchItem>>,
    yesterdayData: MutableState<DashboardModel>
) {
    // isWideScreen decides the two-column layouts. isPhoneLandscape, measured from this scope's
    // constraints, hides the header even on wide screens.
    val isWideScreen = CommonUiDimens.isWideScreen()
    val isPhoneLandscape = CommonUiDimens.isAndroidPhoneLandscape(maxWidth, maxHeight)

    // Chart Data Selection based on period
    val currentChartData = if (selectedPeriod.value == DashboardPeriod.THIS_YEAR) {
        // THIS_YEAR charts the per-month metrics, and every other period charts the per-day ones
        // built by loadDashboard.
        monthlyMetrics.value
    } else {
        dailyMetrics.value
    }
    
    val chartTitleText = when (selectedPeriod.value) {
        DashboardPeriod.TODAY -> "Hari Ini"
        DashboardPeriod.THIS_WEEK -> "Tren 7 Hari"
        DashboardPeriod.THIS_MONTH -> "Tren Bulan Ini"
        DashboardPeriod.THIS_YEAR -> "Tren Tahun Ini (per Bulan)"
        // CUSTOM shows its dates, or "?" for a date not yet chosen.
        DashboardPeriod.CUSTOM -> "Custom: ${customFromDate.value ?: "?"} s/d ${customToDate.value ?: "?"}"
    }

    // Rebuilt on every composition, so each click handler sees the current chart data, summaries
    // and title.
    val drill = DashboardDrillDown(
        selectedPeriod, isCustomLongRange, customFromDate, customToDate, showTodaySalesSheet, showLabaSheet, showLabaDetailBarangSheet,
        showPiutangBayarSheet, metricDetailTitle, metricDetailItems, metricDetailType, showMetricDetailSheet, cashFlowDetailTitle,
        cashFlowDetailItems, showCashFlowDetailSheet, chartTitleText, currentChartData, summaries.value
    )

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(scrollState),
        verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingMd),
        horizontalAlignment = Alignment.Start,
    ) {
        // Premium Tablet/Desktop Header with Back Button
        if (isWideScreen && !isPhoneLandscape) {
            // Shown only on wide screens that are not phones in landscape. Its back action
            // navigates to Home.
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
            // The button only raises isRefreshing, and its spinner follows that flag until the
            // load effect lowers it.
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
            Spacer(modifier = Modifier.weight(1f))

            // The picker gets the custom dates as strings, with null turned into an empty string,
            // only to build its CUSTOM label.
            DashboardPeriodPicker(selectedPeriod, customFromDate.value.orEmpty(), customToDate.value.orEmpty(), isWideScreen)

            // Custom date picker button
            val customBtnLabel = if (customFromDate.value != null && customToDate.value != null) {
                "${customFromDate.value} ~ ${customToDate.value}"
            } else "Custom"
            // The label shows both custom dates once both are set, and "Custom" otherwise.
            CustomOutlinedButton(
                text = customBtnLabel,
                onClick = {
                    showCustomDatePicker.value = true
                },
                modifier = Modifier.height(60.dp).padding(top = 8.dp)
            )
        }

        // Confirming stores the range through the drill-down, which switches the period to CUSTOM,
        // and then closes the picker. maxDays limits a range to 31 days.
        CommonDateRangePicker(
            isVisible = showCustomDatePicker.value,
            onDismiss = { showCustomDatePicker.value = false },
            onConfirm = { from, to ->
                drill.onOpenCustomPeriodSelect(from, to)
                showCustomDatePicker.value = false
            },
            initialStartDate = customFromDate.value,
            initialEndDate = customToDate.value,
            maxDays = 31
        )

        // Premium Performance Cards (Ringkasan) — hidden during loading
        if (!isLoadingDashboard.value) {
            // Today's three cards are hidden while loading, so they never show the empty models
            // from before the first load.
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingMd)) {
                DashboardTodayCards(todayData.value, yesterdayData.value)
            }
            // On wide screens the performance row sits up here. On narrow screens it moves under
            // the chart in the tren tab.
            if (isWideScreen) {
                DashboardPerformanceRow(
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
                Spacer(modifier = Modifier.height(CommonUiDimens.spacingMd))
            }
        }

        // ── Modular Chart Tab Selector ──
        val chartTabItems = listOf(
            ModernTabItem("tren", "Tren", Icons.AutoMirrored.Filled.ShowChart),
            ModernTabItem("kas", "Ringkasan Keuangan", Icons.Filled.AccountBalance),
            ModernTabItem("aktivitas", "Aktivitas", Icons.Filled.Receipt),
        )
        // The tab keys "tren", "kas" and "aktivitas" must match the string checks below, and
        // "tren" is the initial selection.
        ModernTab(
            items = chartTabItems,
            selectedKey = selectedDashboardTab.value,
            onSelect = { selectedDashboardTab.value = it },
            modifier = Modifier.fillMaxWidth(),
            showChipBackground = false,
            useHardShadow = true
        )

        Spacer(modifier = Modifier.height(CommonUiDimens.spacingMd))

        // ── Loading Skeleton ──
        // Loading indicator for chart
        if (isLoadingDashboard.value) {
            // While a load runs, only the skeleton shows in place of all tab contents.
            DashboardLoadingSkeleton(isWideScreen = isWideScreen)
        } else {
            // ── Tab: Tren (chart) + Performance cards (mobile/tablet only) ──
            if (selectedDashboardTab.value == "tren") {
                // The three chart figures route through the drill-down, which picks a transaction
                // sheet or a per-day sheet by range.
                DashboardChart(
                    chartData = currentChartData,
                    title = chartTitleText,
                    subtitle = "Omzet, Laba, Biaya & Transaksi.",
                    onOmzetClick = {
                        drill.onOpenOmzetClick()
                    },
                    onLabaKotorClick = {
                        drill.onOpenLabaKotorClick()
                    },
                    onLabaBersihClick = {
                        drill.onOpenLabaBersihClick()
                    }
                )

                // On mobile/tablet show compact performance cards below
                if (!isWideScreen) {
                    // The same performance row as the wide header version, with the same four
                    // sheet openers.
                    DashboardPerformanceRow(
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
                // On wide screens the cash flow section takes two thirds of the row and the top
                // products one third.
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
                                    drill.onOpenSalesCashFlowClick()
                                },
                                onPiutangBayarClick = {
                                    drill.onOpenReceivableCashFlowClick()
                                },
                                onBiayaClick = {
                                    onBiayaOpsClick(chartTitleText, currentChartData, selectedPeriod, isCustomLongRange, showBiayaSheet, cashFlowDetailTitle, cashFlowDetailItems, showCashFlowDetailSheet)
                                },
                                onBeliBayarClick = {
                                    onBeliBayarHutangClick(chartTitleText, selectedPeriod, isCustomLongRange, showBeliBayarSheet, cashFlowDetailTitle, summaries, cashFlowDetailItems, showCashFlowDetailSheet)
                                },
                                onNonTunaiClick = {
                                    onNonTunaiClick(chartTitleText, selectedPeriod, isCustomLongRange, showNonTunaiSheet, cashFlowDetailTitle, summaries, cashFlowDetailItems, showCashFlowDetailSheet)
                                },
                                onJualKreditClick = {
                                    onJualKreditClick(chartTitleText, selectedPeriod, isCustomLongRange, showJualKreditSheet, cashFlowDetailTitle, summaries, cashFlowDetailItems, showCashFlowDetailSheet)
                                },
                            )
                        }
                        Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                            DashboardTopProducts(topProducts = topProducts.value)
                        }
                    }
                } else {
                    // On narrow screens the same handlers are stacked in a single column, with top
                    // products below.
                    DashboardCashFlowSection(
                        periodData = periodData.value,
                        isWideScreen = isWideScreen,
                        onOmzetClick = {
                            drill.onOpenSalesCashFlowClick()
                        },
                        onPiutangBayarClick = {
                            drill.onOpenReceivableCashFlowClick()
                        },
                        onBiayaClick = {
                            onBiayaOpsClick(chartTitleText, currentChartData, selectedPeriod, isCustomLongRange, showBiayaSheet, cashFlowDetailTitle, cashFlowDetailItems, showCashFlowDetailSheet)
                        },
                        onBeliBayarClick = {
                            onBeliBayarHutangClick(chartTitleText, selectedPeriod, isCustomLongRange, showBeliBayarSheet, cashFlowDetailTitle, summaries, cashFlowDetailItems, showCashFlowDetailSheet)
                        },
                        onNonTunaiClick = {
                            onNonTunaiClick(chartTitleText, selectedPeriod, isCustomLongRange, showNonTunaiSheet, cashFlowDetailTitle, summaries, cashFlowDetailItems, showCashFlowDetailSheet)
                        },
                        onJualKreditClick = {
                            onJualKreditClick(chartTitleText, selectedPeriod, isCustomLongRange, showJualKreditSheet, cashFlowDetailTitle, summaries, cashFlowDetailItems, showCashFlowDetailSheet)
                        },
                    )
                    DashboardTopProducts(topProducts = topProducts.value)
                }
            }

            // ── Tab: Aktivitas (recent transactions, low stock, alerts) ──
            if (selectedDashboardTab.value == "aktivitas") {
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
                    // A click on a discrepancy row stores it and opens the dialog in
                    // DashboardSection.
                    DashboardStockDiscrepancyAlert(
                        items = stockDiscrepancyItems.value,
                        onDiscrepancyClick = { item -> onDiscrepancyRowClick(selectedDiscrepancy, showDiscrepancyDialog, item)
                        }
                    )
                    DashboardUnitDiscrepancyAlert(items = unitDiscrepancyItems.value)
                    DashboardExpiringBatchAlert(items = expiringBatchItems.value)
                } else {
                    // The narrow layout stacks the same five blocks in the order used by the wide
                    // layout.
                    DashboardRecentTransactions(recentTransactions = recentTransactions.value, isWideScreen = isWideScreen)
                    DashboardLowStockList(items = lowStockItems.value)
                    DashboardStockDiscrepancyAlert(
                        items = stockDiscrepancyItems.value,
                        onDiscrepancyClick = { item -> onDiscrepancyRowClick(selectedDiscrepancy, showDiscrepancyDialog, item)
                        }
                    )
                    DashboardUnitDiscrepancyAlert(items = unitDiscrepancyItems.value)
                    DashboardExpiringBatchAlert(items = expiringBatchItems.value)
                }
            }

            // Extra space at the end lets the last card scroll clear of the screen edge.
            Spacer(modifier = Modifier.height(CommonUiDimens.spacingLg))
        }
    }
}

/** The figures the loader fills for the chosen period and the layout shows. */
internal class DashboardState {
    /**
     * Each holder is replaced in full by loadDashboard. The initial empty values stay on screen
     * only until the first load ends.
     */
    val todayData = mutableStateOf(DashboardModel())
    val yesterdayData = mutableStateOf(DashboardModel())
    val monthData = mutableStateOf(DashboardModel())
    val periodData = mutableStateOf(DashboardModel())
    val dailyMetrics = mutableStateOf<List<DailyMetric>>(emptyList())
    val monthlyMetrics = mutableStateOf<List<DailyMetric>>(emptyList())
    val summaries = mutableStateOf<List<DashboardSummaryEntity>>(emptyList())
    val topProducts = mutableStateOf<List<ChartItem>>(emptyList())
    val recentTransactions = mutableStateOf<List<RecentTransactionItem>>(emptyList())
    val lowStockItems = mutableStateOf<List<StockAlertItem>>(emptyList())
    val totalPoints = mutableDoubleStateOf(0.0)
    val penukaranPoint = mutableDoubleStateOf(0.0)
    val countStok = mutableIntStateOf(0)
    val countHutang = mutableIntStateOf(0)
    val countPiutang = mutableIntStateOf(0)
    val countPoint = mutableIntStateOf(0)
    val stockDiscrepancyItems = mutableStateOf<List<StockVarianDiscrepancy>>(emptyList())
    val unitDiscrepancyItems = mutableStateOf<List<UnitDiscrepancyItem>>(emptyList())
    val expiringBatchItems = mutableStateOf<List<ExpiringBatchItem>>(emptyList())
    /**
     * Starts true, so before any custom range is parsed, CUSTOM counts as long.
     */
    val isCustomLongRange = mutableStateOf(true)
}

/**
 * customLabaOperasional is custom transaction revenue minus its hpp. For example, revenue 150 with
 * hpp 100 gives 50.
 */
private fun toMetric(summary: DashboardSummaryEntity, displayLabel: String) =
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
        customLabaOperasional = summary.totalCustomTxRevenue - summary.totalCustomTxHpp,
        date = summary.date
    )

/** Loads every figure of [period] (its window ends today) into [st]. */
internal fun loadDashboard(st: DashboardState, repo: DashboardRepository, period: DashboardPeriod, customFromDate: String?, customToDate: String?, today: LocalDate = LocalDate.now()) {
    // The window comes from the period. For CUSTOM it uses the stored dates, and its end is
    // counted against today.
    val (dari, sampai) = period.window(customFromDate, customToDate, today)
    // LocalDate.parse throws on null or malformed text, so a missing custom date falls into the
    // catch and yields true.
    st.isCustomLongRange.value =
        try {
            val from = java.time.LocalDate.parse(customFromDate)
            val to = java.time.LocalDate.parse(customToDate)
            // The count includes both ends. An end six days after the start counts 7 and stays
            // short, and seven days after gives 8, which counts as long.
            val diff = java.time.temporal.ChronoUnit.DAYS.between(from, to).toInt() + 1
            diff > 7
        } catch (e: Exception) { true }
    // Four summaries are loaded: today, yesterday, month to date from the first of the month, and
    // the selected window.
    setTodayData(st.todayData, repo.ringkasan("$today", "$today"))
    st.yesterdayData.value = repo.ringkasan("${today.minusDays(1)}", "${today.minusDays(1)}")
    setMonthData(st.monthData, repo.ringkasan("${today.withDayOfMonth(1)}", "$today"))
    setPeriodData(st.periodData, repo.ringkasan("$dari", "$sampai"))
    // The per-day rows are stored as they come for the cash flow handlers, and they also feed the
    // chart below.
    val perHari = repo.summaries("$dari", "$sampai")
    setSummaries(st.summaries, perHari)
    val hari = perHari.associateBy { it.date }
    // Every day from dari to sampai gets a metric. For example, a five-day window with rows for
    // only two days still yields five metrics, the other three built from an entity made with just
    // the date.
    setDailyMetrics(st.dailyMetrics, generateSequence(dari) { it.plusDays(1) }.takeWhile { it <= sampai }.map {
        toMetric(hari["$it"] ?: DashboardSummaryEntity("$it"), it.format(DateTimeFormatter.ofPattern("dd/MM")))
    }.toList())
    // The monthly lookup is keyed by the row's date string, which is matched against YearMonth
    // text with a dash, so only rows stored under that form are found.
    val bulan = repo.summaries("$dari", "$sampai", 7).associateBy { it.date }
    // One metric per calendar month the window touches. A window crossing three months gives three
    // entries labelled MM/yyyy.
    setMonthlyMetrics(st.monthlyMetrics, generateSequence(YearMonth.from(dari)) { it.plusMonths(1) }.takeWhile { it <= YearMonth.from(sampai) }.map {
        toMetric(bulan["$it"] ?: DashboardSummaryEntity("$it"), it.format(DateTimeFormatter.ofPattern("MM/yyyy")))
    }.toList())
    setTopProducts(st.topProducts, repo.topProducts("$dari", "$sampai"))
    setRecentTransactions(st.recentTransactions, repo.recentTransactions())
    val stok = repo.stockList()
    // A stok of 5 or less counts as low, and a null stok counts as 0, so items without stock data
    // also appear.
    setLowStockItems(st.lowStockItems, stok.filter { (it.stok ?: 0.0) <= 5.0 })
    setCountStok(st.countStok, stok.size)
    // Only list sizes are kept for the hutang and piutang counters, so these calls fetch full
    // lists to count them.
    setCountHutang(st.countHutang, repo.hutangSuppliers().size)
    setCountPiutang(st.countPiutang, repo.piutangCustomers().size)
    val point = repo.pointCustomers()
    setCountPoint(st.countPoint, point.size)
    setTotalPoints(st.totalPoints, point.sumOf { it.point ?: 0.0 })
    // Must run after periodData is set above, because it copies that model's penukaranPoint.
    setPenukaranPoint(st.penukaranPoint, st.periodData.value.penukaranPoint)
    setStockDiscrepancyItems(st.stockDiscrepancyItems, repo.stockDiscrepancies())
    setUnitDiscrepancyItems(st.unitDiscrepancyItems, repo.unitDiscrepancies())
    // Passes the date 30 days after today to expiringBatches.
    setExpiringBatchItems(st.expiringBatchItems, repo.expiringBatches("${today.plusDays(30)}"))
}

/** Loads a sheet's list each time the sheet opens. */
@Composable
private fun <T> SheetLoader(show: Boolean, setLoading: (Boolean) -> Unit, setList: (T) -> Unit, load: () -> T) {
    // Keyed on the flag, so each open (false to true) fetches again. Closing also restarts the
    // effect but loads nothing.
    LaunchedEffect(show) {
        if (show) {
            // The loading flag is raised before the list is replaced and lowered after, around a
            // load that runs inside the effect.
            setLoading(true)
            setList(load())
            setLoading(false)
        }
    }
}

// Raising the flag makes the section's loader read the current period again; the loader lowers it.
private fun refreshDashboard(
    scope: CoroutineScope,
    isRefreshing: MutableState<Boolean>,
    selectedPeriod: MutableState<DashboardPeriod>,
    customFromDate: MutableState<String?>
) {
    // A press while the flag is already true changes nothing. The loader lowers it when the reload
    // completes.
    if (!getIsRefreshing(isRefreshing)) setIsRefreshing(isRefreshing, true)
}

/** A typed stock: "2,5" and "2.5" are 2.5, anything unreadable 0. */
internal fun manualQty(text: String?) = text?.replace(',', '.')?.toDoubleOrNull() ?: 0.0

/** Writes each variant's typed stock, reloads the discrepancies and closes both dialogs. */
internal suspend fun saveManualDistribution(
    item: StockVarianDiscrepancy,
    manualDistVarianList: MutableState<List<BarangVarianEntity>>,
    manualValues: MutableState<Map<String, String>>,
    stockDiscrepancyItems: MutableState<List<StockVarianDiscrepancy>>,
    showManualDistDialog: MutableState<Boolean>,
    showDiscrepancyDialog: MutableState<Boolean>,
    selectedDiscrepancy: MutableState<StockVarianDiscrepancy?>
) {
    // The repository is fetched here again rather than passed in, so the function needs only the
    // state holders.
    val repo = RepositoryHelper.getDashboardRepository()
    // The write and the reload both run on the IO dispatcher. The reload comes after the write, so
    // the returned list already reflects the new variant stocks.
    val sisa = withContext(Dispatchers.IO) {
        // The map goes from variant id to parsed quantity. For example, inputs "3" and "2,5" save
        // 3.0 and 2.5, and an unreadable input saves 0.0.
        repo.simpanStokVarian(getManualDistVarianList(manualDistVarianList).associate { it.id to manualQty(getManualValues(manualValues)[it.id]) })
        repo.stockDiscrepancies()
    }
    // These writes run back on the caller's context, after withContext returns. Clearing the
    // selection last keeps it non-null while the flags are lowered.
    setStockDiscrepancyItems(stockDiscrepancyItems, sisa)
    setShowManualDistDialog(showManualDistDialog, false)
    setShowDiscrepancyDialog(showDiscrepancyDialog, false)
    setSelectedDiscrepancy(selectedDiscrepancy, null)
}

/**
 * Today's three cards, each with its change against yesterday; a click fills the metric-detail
 * sheet with yesterday's and today's figures.
 */
@Composable
private fun RowScope.DashboardTodayCards(
    todayStats: DashboardModel,
    yesterdayStats: DashboardModel
) {
    // This is state local to the cards and separate from the section's metric sheet, so a card
    // opens its own MetricDetailSheet, drawn at the end.
    var showMetricDetailSheet by remember { mutableStateOf(false) }
    var metricDetailTitle by remember { mutableStateOf("") }
    var metricDetailItems by remember { mutableStateOf<List<DailyMetric>>(emptyList()) }
    var metricDetailType by remember { mutableStateOf("") }

    // Rebuilt on every recomposition, so the figures always match the latest load.
    val calculations = DashboardCalculations(todayStats, yesterdayStats)

    // A day counts as active when any of omzet, labaKotor or labaBersih is above zero.
    val todayRelated = calculations.todayStats.omzet > 0 || calculations.todayStats.labaKotor > 0 || calculations.todayStats.labaBersih > 0
    val yesterdayRelated = calculations.yesterdayStats.omzet > 0 || calculations.yesterdayStats.labaKotor > 0 || calculations.yesterdayStats.labaBersih > 0

    // For example, omzet today 120 and yesterday 100 give +20% and up. A yesterday of 0 gives a
    // null percent.
    val omzetChange = calculateChange(todayRelated, calculations.todayStats.omzet, yesterdayRelated, calculations.yesterdayStats.omzet)
    val labaKotorChange = calculateChange(todayRelated, calculations.todayStats.labaKotor, yesterdayRelated, calculations.yesterdayStats.labaKotor)
    val labaBersihChange = calculateChange(todayRelated, calculations.todayStats.labaBersih, yesterdayRelated, calculations.yesterdayStats.labaBersih)

    // A card whose change percent is null shows the no-comparison text.
    val omzetCompare = MetricCompare(calculations.todayStats.omzet, omzetChange.first, omzetChange.second)
    val labaKotorCompare = MetricCompare(calculations.todayStats.labaKotor, labaKotorChange.first, labaKotorChange.second)
    val labaBersihCompare = MetricCompare(calculations.todayStats.labaBersih, labaBersihChange.first, labaBersihChange.second)

    // Each card carries the type key that MetricDetailSheet uses to pick the figure and colour.
    // The count is 0, and all three are clickable.
    val summaryCards = listOf(
        DashboardSummaryCardData("Uang Masuk Hari Ini", calculations.todayStats.omzet, 0, Icons.Default.Payments, primary, formatCurrency(calculations.todayStats.omzet), omzetCompare, true, "omzet", "Uang Masuk Hari Ini"),
        DashboardSummaryCardData("Laba Kotor", calculations.todayStats.labaKotor, 0, Icons.AutoMirrored.Filled.TrendingUp, neonAqua, formatCurrency(calculations.todayStats.labaKotor), labaKotorCompare, true, "labaKotor", "Laba Kotor"),
        DashboardSummaryCardData("Laba Bersih", calculations.todayStats.labaBersih, 0, Icons.Default.AccountBalanceWallet, violet, formatCurrency(calculations.todayStats.labaBersih), labaBersihCompare, true, "labaBersih", "Laba Bersih")
    )

    // Cards cycle through two corner icons by index: card 0 gets InsertChart, card 1 Inventory2
    // and card 2 InsertChart again.
    val icons = listOf(Icons.Default.InsertChart, Icons.Default.Inventory2)
    // A click builds the two rows for yesterday and today, then sets the title, items and type
    // before raising the sheet flag.
    summaryCards.forEachIndexed { index, it ->
        DashboardHeroCard(it, index, icons, onCardClick = { type, title ->
            val (detailItems, _) = calculations.getDetailMetrics(type, showMetricDetailSheet)
            metricDetailTitle = title; metricDetailItems = detailItems; metricDetailType = type; showMetricDetailSheet = true
        })
    }
    MetricDetailSheet(showMetricDetailSheet, { showMetricDetailSheet = false }, metricDetailTitle, metricDetailItems, metricDetailType)
}

/** Today's and yesterday's figures, each from DashboardRepository.ringkasan of its day. */
internal class DashboardCalculations(val todayStats: DashboardModel, val yesterdayStats: DashboardModel, val today: LocalDate = LocalDate.now()) {
    /** A card's detail: yesterday's and today's rows (the sheet picks the [type]'s figure), and whether the sheet was open. */
    fun getDetailMetrics(type: String, shown: Boolean): Pair<List<DailyMetric>, Boolean> =
        listOf(row("Kemarin", yesterdayStats, today.minusDays(1)), row("Hari Ini", todayStats, today)) to shown

    /**
     * Each DashboardModel is turned into a DailyMetric row that carries its label and the day's
     * date as text.
     */
    private fun row(label: String, m: DashboardModel, date: LocalDate) =
        DailyMetric(label, omzet = m.omzet, labaKotor = m.labaKotor, labaBersih = m.labaBersih, hpp = m.hpp, biayaOperasional = m.biaya, date = "$date")
}

/** The change in percent against yesterday (null when yesterday had nothing to compare with) and whether it went up. */
internal fun calculateChange(todayActive: Boolean, today: Double, yesterdayActive: Boolean, yesterday: Double): Pair<Double?, Boolean> =
    (if (yesterdayActive && yesterday != 0.0) (today - yesterday) / abs(yesterday) * 100 else null) to (todayActive && today >= yesterday)

/**
 * changePercent is null when there is no comparison, and isUp picks the arrow and colour.
 */
internal data class MetricCompare(val value: Double, val changePercent: Double?, val isUp: Boolean)

/**
 * type must be one of the keys MetricDetailSheet understands, and detailTitle becomes that sheet's
 * heading.
 */
internal data class DashboardSummaryCardData(
    val title: String,
    val value: Double,
    val count: Int,
    val icon: ImageVector,
    val color: Color,
    val valueText: String,
    val compare: MetricCompare,
    val isClickable: Boolean,
    val type: String,
    val detailTitle: String
)

@Composable
private fun RowScope.DashboardHeroCard(data: DashboardSummaryCardData, index: Int, icons: List<ImageVector>, onCardClick: (String, String) -> Unit) {
    // takeIf passes the click lambda only for clickable cards, and null otherwise.
    CommonSurfaceCard(Modifier.weight(1f), onClick = { onCardClick(data.type, data.detailTitle) }.takeIf { data.isClickable }) {
        Row(Modifier.padding(CommonUiDimens.spacingMd), Arrangement.spacedBy(CommonUiDimens.spacingSm), Alignment.CenterVertically) {
            Icon(data.icon, null, tint = data.color)
            Column(Modifier.weight(1f)) {
                Text(data.title, style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
                Text(data.valueText, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium, color = data.color)
                // The percent is shown as an absolute value with an arrow. For example, -25.0 with
                // isUp false reads as a down arrow and 25.
                val change = data.compare.changePercent
                Text(
                    if (change == null) "Belum ada pembanding kemarin" else "${if (data.compare.isUp) "▲" else "▼"} ${formatNumber(abs(change))}% dari kemarin",
                    style = MaterialTheme.typography.labelSmall,
                    color = if (change == null) MaterialTheme.colorScheme.onSurfaceVariant else if (data.compare.isUp) successSoft else errorSoft
                )
            }
            // The icon list wraps around by index, so any number of cards works with two icons.
            Icon(icons[index % icons.size], null, tint = data.color.copy(alpha = 0.3f))
        }
    }
}

/** The period choice: a pill naming the period opens a searchable list, each period with its dates beneath. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun DashboardPeriodPicker(selectedPeriodState: MutableState<DashboardPeriod>, customFromDate: String, customToDate: String, isWideScreen: Boolean) {
    // Writing this delegate sets the section's selectedPeriod state, which changes periodKey and
    // starts a load.
    var selectedPeriod by selectedPeriodState
    // CUSTOM is left out of the list, so the period becomes CUSTOM only through the date picker
    // confirm beside it.
    val standardPeriods = DashboardPeriod.entries.filter { it != DashboardPeriod.CUSTOM }

    // Label yang ditampilkan di pill utama — searchable + custom
    val selectedLabel = when (selectedPeriod) {
        // CUSTOM shows both dates as dd/MM. A date that fails to parse, such as an empty string,
        // is shown as raw text instead.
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

    // Search dialog state
    var showPeriodSearchDialog by remember { mutableStateOf(false) }
    var periodSearchQuery by remember { mutableStateOf("") }

    // The options are rebuilt whenever the pill label changes. Each option shows its period's
    // dateRange as the subtitle.
    val periodOptions = remember(selectedLabel) {
        standardPeriods.map { period ->
            SearchableSelectOption(
                value = period,
                label = period.label,
                subtitle = period.dateRange
            )
        }
    }

    fun onOpenStandardPeriodSelect(label: String) {
        // Looks up the period by label, so the first period with that label wins. The labels come
        // from the same list, so one is found.
        selectedPeriod = standardPeriods.first { it.label == label }
    }

    CustomOutlinedButton(
        text = selectedLabel,
        onClick = { showPeriodSearchDialog = true },
        modifier = Modifier.width(if (isWideScreen) 180.dp else 120.dp).height(60.dp).padding(top = 8.dp),
        semanticsDescription = "Pilih periode"
    )
    if (showPeriodSearchDialog) {
        // The searchable list opens as a sheet at 0.3 of the width.
        CommonResponsiveSheet({ showPeriodSearchDialog = false }, widthFraction = 0.3f) {
            CustomInput(periodSearchQuery, { periodSearchQuery = it }, Modifier.fillMaxWidth().padding(CommonUiDimens.spacingMd), label = "Cari periode")
            // The search keeps options whose label contains the trimmed query, ignoring case. A
            // blank query keeps every option.
            periodOptions.filter { it.label.contains(periodSearchQuery.trim(), ignoreCase = true) }.forEach { option ->
                ListItem(
                    headlineContent = { Text(option.label) },
                    supportingContent = { Text(option.subtitle) },
                    modifier = Modifier.clickable {
                        // Picking a period also closes the sheet and clears the query, so the next
                        // open starts with the full list.
                        onOpenStandardPeriodSelect(option.label)
                        showPeriodSearchDialog = false
                        periodSearchQuery = ""
                    }
                )
            }
        }
    }
}

/**
 * The drill-downs of the figures shown under [chartTitleText]: what each figure's click opens,
 * and the custom period's confirm.
 */
internal class DashboardDrillDown(
    selectedPeriodState: MutableState<DashboardPeriod>,
    isCustomLongRangeState: MutableState<Boolean>,
    customFromDateState: MutableState<String?>,
    customToDateState: MutableState<String?>,
    showTodaySalesSheetState: MutableState<Boolean>,
    showLabaSheetState: MutableState<Boolean>,
    showLabaDetailBarangSheetState: MutableState<Boolean>,
    showPiutangBayarSheetState: MutableState<Boolean>,
    metricDetailTitleState: MutableState<String>,
    metricDetailItemsState: MutableState<List<DailyMetric>>,
    metricDetailTypeState: MutableState<String>,
    showMetricDetailSheetState: MutableState<Boolean>,
    cashFlowDetailTitleState: MutableState<String>,
    cashFlowDetailItemsState: MutableState<List<Pair<String, Double>>>,
    showCashFlowDetailSheetState: MutableState<Boolean>,
    private val chartTitleText: String,
    private val chartData: List<DailyMetric>,
    private val summaries: List<DashboardSummaryEntity>
) {
    /**
     * Each delegate reads and writes the holder passed in, so the drill-down changes the section's
     * own states.
     */
    private var selectedPeriod by selectedPeriodState
    /**
     * Read-only here: the flag is set only by loadDashboard.
     */
    private val isCustomLongRange by isCustomLongRangeState
    private var customFromDate by customFromDateState
    private var customToDate by customToDateState
    private var showTodaySalesSheet by showTodaySalesSheetState
    private var showLabaSheet by showLabaSheetState
    private var showLabaDetailBarangSheet by showLabaDetailBarangSheetState
    private var showPiutangBayarSheet by showPiutangBayarSheetState
    private var metricDetailTitle by metricDetailTitleState
    private var metricDetailItems by metricDetailItemsState
    private var metricDetailType by metricDetailTypeState
    private var showMetricDetailSheet by showMetricDetailSheetState
    private var cashFlowDetailTitle by cashFlowDetailTitleState
    private var cashFlowDetailItems by cashFlowDetailItemsState
    private var showCashFlowDetailSheet by showCashFlowDetailSheetState

    /**
     * Setting the dates and the period changes periodKey, which starts a load of the new range.
     */
    fun onOpenCustomPeriodSelect(from: String, to: String) {
        customFromDate = from
        // The end keeps at most its first ten characters, and the start is stored as given.
        customToDate = to.take(10)
        selectedPeriod = DashboardPeriod.CUSTOM
    }

    /**
     * A short range opens the sales sheet. A longer one shows the chart's per-day or per-month
     * omzet in the metric sheet.
     */
    fun onOpenOmzetClick() {
        if (selectedPeriod == DashboardPeriod.TODAY || (selectedPeriod == DashboardPeriod.CUSTOM && !isCustomLongRange)) {
            showTodaySalesSheet = true
        } else {
            metricDetailTitle = "Omzet - $chartTitleText"
            // The rows come from the chart data captured when this object was built in the current
            // composition.
            metricDetailItems = chartData
            metricDetailType = "omzet"
            showMetricDetailSheet = true
        }
    }

    /**
     * A short range opens the per-barang profit sheet. A longer one charts labaKotor per row.
     */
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

    /**
     * A short range opens the laba summary sheet. A longer one charts labaBersih per row.
     */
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

    /**
     * A short range opens the sales sheet. A longer one lists omzet per chart row in the cash flow
     * sheet.
     */
    fun onOpenSalesCashFlowClick() {
        if (selectedPeriod == DashboardPeriod.TODAY || (selectedPeriod == DashboardPeriod.CUSTOM && !isCustomLongRange)) {
            showTodaySalesSheet = true
        } else {
            cashFlowDetailTitle = "Penjualan - $chartTitleText"
            // Chart rows include zero days, so every day or month in the window appears.
            cashFlowDetailItems = chartData.map { it.label to it.omzet }
            showCashFlowDetailSheet = true
        }
    }

    /**
     * A short range opens the piutang payment sheet. A longer one lists penerimaanPiutang per
     * summary row.
     */
    fun onOpenReceivableCashFlowClick() {
        if (selectedPeriod == DashboardPeriod.TODAY || (selectedPeriod == DashboardPeriod.CUSTOM && !isCustomLongRange)) {
            showPiutangBayarSheet = true
        } else {
            cashFlowDetailTitle = "Piutang - $chartTitleText"
            // Summary rows cover only dates that have a stored row, keyed by that row's date
            // string.
            cashFlowDetailItems = summaries.map { it.date to it.penerimaanPiutang }
            showCashFlowDetailSheet = true
        }
    }
}
