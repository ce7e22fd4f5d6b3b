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

// This part of the file holds small read and write helpers that the dashboard
// section uses to get and set its Compose state holders.
private fun getFirstSortColumn(state: MutableState<String>): String = state.value

/**
 * Writing value goes through the Compose snapshot system, so every composable that read this
 * holder is scheduled to recompose. The same applies to every setter below.
 */
private fun setFirstSortColumn(state: MutableState<String>, value: String) {
    state.value = value
}

private fun getFirstSortAscending(state: MutableState<Boolean>): Boolean = state.value

private fun setFirstSortAscending(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun getSecondSortColumn(state: MutableState<String>): String = state.value

private fun setSecondSortColumn(state: MutableState<String>, value: String) {
    state.value = value
}

private fun getSecondSortAscending(state: MutableState<Boolean>): Boolean = state.value

private fun setSecondSortAscending(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun getTodayData(state: MutableState<DashboardModel>): DashboardModel = state.value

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

private fun getSummaries(state: MutableState<List<DashboardSummaryEntity>>): List<DashboardSummaryEntity> =
    state.value

private fun setSummaries(state: MutableState<List<DashboardSummaryEntity>>, value: List<DashboardSummaryEntity>) {
    state.value = value
}

private fun getTopProducts(state: MutableState<List<ChartItem>>): List<ChartItem> = state.value

private fun setTopProducts(state: MutableState<List<ChartItem>>, value: List<ChartItem>) {
    state.value = value
}

/**
 * doubleValue reads the primitive directly, so the Double is never boxed the way it would be
 * through a plain MutableState<Double>.
 */
private fun getTotalPoints(state: MutableDoubleState): Double = state.doubleValue

private fun setTotalPoints(state: MutableDoubleState, value: Double) {
    state.doubleValue = value
}

private fun getPenukaranPoint(state: MutableDoubleState): Double = state.doubleValue

private fun setPenukaranPoint(state: MutableDoubleState, value: Double) {
    state.doubleValue = value
}

/**
 * intValue keeps the count unboxed, matching the MutableIntState holder the caller passes in.
 */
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
 * Unlike most helpers here, the period getter and setter are internal, so other files in this
 * module can read and change the selected period.
 */
internal fun getSelectedPeriod(state: MutableState<DashboardPeriod>): DashboardPeriod = state.value

internal fun setSelectedPeriod(state: MutableState<DashboardPeriod>, value: DashboardPeriod) {
    state.value = value
}

/**
 * The getter is internal but its setter below is private, so only this file can change the custom
 * start date.
 */
internal fun getCustomFromDate(state: MutableState<String>): String = state.value

/**
 * Dates are held as plain strings and are not parsed or checked here, so whatever format the
 * caller writes is what readers get.
 */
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
 * Only a getter exists for this flag, so nothing in this file writes it.
 */
private fun getIsCustomLongRange(state: MutableState<Boolean>): Boolean = state.value

private fun getIsRefreshing(state: MutableState<Boolean>): Boolean = state.value

/**
 * Internal so code outside this file can start and end the refresh indicator.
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
 * Internal so other files in the module can replace the stock discrepancy list. The whole list is
 * swapped in one write.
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

/**
 * The holder is nullable, so this can return null and callers must handle that case.
 */
private fun getSelectedDiscrepancy(state: MutableState<StockVarianDiscrepancy?>): StockVarianDiscrepancy? =
    state.value
