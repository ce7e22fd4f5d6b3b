package snr.keikopos.feature.sections

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import snr.keikopos.db.dao.StockVarianDiscrepancy
import snr.keikopos.db.entities.BarangVarianEntity
import snr.keikopos.models.CustomerModel
import snr.keikopos.models.JualHeadModel
import snr.keikopos.models.StockModel
import snr.keikopos.models.SupplierModel

// Paired read and write helpers for the dashboard's dialog flags, sales, profit,
// stock, debt and paging state, each wrapping a Compose state holder.

// --- Helpers for state mutation ---
fun setSelectedDiscrepancy(selectedDiscrepancy: MutableState<StockVarianDiscrepancy?>, discrepancy: StockVarianDiscrepancy?) { selectedDiscrepancy.value = discrepancy }
/**
 * Reading through these getters inside a composable registers a state read just like reading
 * .value directly, so later writes still trigger recomposition.
 */
private fun getShowDiscrepancyDialog(showDiscrepancyDialog: MutableState<Boolean>) = showDiscrepancyDialog.value
/**
 * Only the setters for the discrepancy dialog, the manual distribution dialog and the selected
 * discrepancy are visible outside this file. Of the getters, only the manual distribution list is,
 * so other callers can change these flags but not read them through here.
 */
fun setShowDiscrepancyDialog(showDiscrepancyDialog: MutableState<Boolean>, value: Boolean) { showDiscrepancyDialog.value = value }
private fun getShowManualDistDialog(showManualDistDialog: MutableState<Boolean>) = showManualDistDialog.value
fun setShowManualDistDialog(showManualDistDialog: MutableState<Boolean>, value: Boolean) { showManualDistDialog.value = value }
/**
 * The setter replaces the list wholesale. Readers see exactly the list that was last passed in,
 * with no merging with the previous one.
 */
fun getManualDistVarianList(manualDistVarianList: MutableState<List<BarangVarianEntity>>): List<BarangVarianEntity> = manualDistVarianList.value
fun setManualDistVarianList(manualDistVarianList: MutableState<List<BarangVarianEntity>>, list: List<BarangVarianEntity>) { manualDistVarianList.value = list }
/**
 * Each value is kept as the raw field text and is not parsed here. The setter replaces the whole
 * map, so to change one entry, pass a copy of the map that holds the new value.
 */
private fun getManualDistValues(manualDistValues: MutableState<Map<String, String>>): Map<String, String> = manualDistValues.value
fun setManualDistValues(manualDistValues: MutableState<Map<String, String>>, map: Map<String, String>) { manualDistValues.value = map }
private fun getShowTodaySalesSheet(showTodaySalesSheet: MutableState<Boolean>) = showTodaySalesSheet.value
private fun setShowTodaySalesSheet(showTodaySalesSheet: MutableState<Boolean>, value: Boolean) { showTodaySalesSheet.value = value }
private fun getTodaySalesList(todaySalesList: MutableState<List<JualHeadModel>>) = todaySalesList.value
private fun setTodaySalesList(todaySalesList: MutableState<List<JualHeadModel>>, list: List<JualHeadModel>) { todaySalesList.value = list }
/**
 * Today's sales, month sales, profit, stock and debt each keep their own loading flag, so one
 * sheet can load while another shows its finished list.
 */
private fun getIsLoadingTodaySales(isLoadingTodaySales: MutableState<Boolean>) = isLoadingTodaySales.value
private fun setIsLoadingTodaySales(isLoadingTodaySales: MutableState<Boolean>, value: Boolean) { isLoadingTodaySales.value = value }
private fun getShowMonthSalesSheet(showMonthSalesSheet: MutableState<Boolean>) = showMonthSalesSheet.value
private fun setShowMonthSalesSheet(showMonthSalesSheet: MutableState<Boolean>, value: Boolean) { showMonthSalesSheet.value = value }
private fun getMonthSalesList(monthSalesList: MutableState<List<JualHeadModel>>) = monthSalesList.value
private fun setMonthSalesList(monthSalesList: MutableState<List<JualHeadModel>>, list: List<JualHeadModel>) { monthSalesList.value = list }
private fun getIsLoadingMonthSales(isLoadingMonthSales: MutableState<Boolean>) = isLoadingMonthSales.value
private fun setIsLoadingMonthSales(isLoadingMonthSales: MutableState<Boolean>, value: Boolean) { isLoadingMonthSales.value = value }
/**
 * The page is a MutableIntState read through intValue, so it holds a plain Int. The setter stores
 * any Int unchanged, including negatives, so callers must keep the page within the list's range.
 */
private fun getMonthPage(monthPage: MutableIntState) = monthPage.intValue
private fun setMonthPage(monthPage: MutableIntState, value: Int) { monthPage.intValue = value }
private fun getShowPiutangSheet(showPiutangSheet: MutableState<Boolean>) = showPiutangSheet.value
private fun setShowPiutangSheet(showPiutangSheet: MutableState<Boolean>, value: Boolean) { showPiutangSheet.value = value }
private fun getPiutangCustomerList(piutangCustomerList: MutableState<List<CustomerModel>>) = piutangCustomerList.value
private fun setPiutangCustomerList(piutangCustomerList: MutableState<List<CustomerModel>>, list: List<CustomerModel>) { piutangCustomerList.value = list }
private fun getIsLoadingPiutang(isLoadingPiutang: MutableState<Boolean>) = isLoadingPiutang.value
private fun setIsLoadingPiutang(isLoadingPiutang: MutableState<Boolean>, value: Boolean) { isLoadingPiutang.value = value }
/**
 * The debt page is kept apart from the month and stock pages, so paging one sheet leaves the
 * others where they were.
 */
private fun getPiutangPage(piutangPage: MutableIntState) = piutangPage.intValue
private fun setPiutangPage(piutangPage: MutableIntState, value: Int) { piutangPage.intValue = value }
private fun getShowLabaSheet(showLabaSheet: MutableState<Boolean>) = showLabaSheet.value
private fun setShowLabaSheet(showLabaSheet: MutableState<Boolean>, value: Boolean) { showLabaSheet.value = value }
private fun getShowLabaDetailBarangSheet(showLabaDetailBarangSheet: MutableState<Boolean>) = showLabaDetailBarangSheet.value
private fun setShowLabaDetailBarangSheet(showLabaDetailBarangSheet: MutableState<Boolean>, value: Boolean) { showLabaDetailBarangSheet.value = value }
private fun getShowMonthLabaSheet(showMonthLabaSheet: MutableState<Boolean>) = showMonthLabaSheet.value
private fun setShowMonthLabaSheet(showMonthLabaSheet: MutableState<Boolean>, value: Boolean) { showMonthLabaSheet.value = value }
private fun getShowMonthLabaBarangSheet(showMonthLabaBarangSheet: MutableState<Boolean>) = showMonthLabaBarangSheet.value
private fun setShowMonthLabaBarangSheet(showMonthLabaBarangSheet: MutableState<Boolean>, value: Boolean) { showMonthLabaBarangSheet.value = value }
/**
 * LabaBarangItem is named by its full package path instead of an import. Both the daily and the
 * monthly per-item profit lists use that type.
 */
private fun getLabaBarangList(labaBarangList: MutableState<List<snr.keikopos.feature.sections.dashboard.LabaBarangItem>>) = labaBarangList.value
private fun setLabaBarangList(labaBarangList: MutableState<List<snr.keikopos.feature.sections.dashboard.LabaBarangItem>>, list: List<snr.keikopos.feature.sections.dashboard.LabaBarangItem>) { labaBarangList.value = list }
private fun getMonthLabaBarangList(monthLabaBarangList: MutableState<List<snr.keikopos.feature.sections.dashboard.LabaBarangItem>>) = monthLabaBarangList.value
private fun setMonthLabaBarangList(monthLabaBarangList: MutableState<List<snr.keikopos.feature.sections.dashboard.LabaBarangItem>>, list: List<snr.keikopos.feature.sections.dashboard.LabaBarangItem>) { monthLabaBarangList.value = list }
private fun getIsLoadingLabaBarang(isLoadingLabaBarang: MutableState<Boolean>) = isLoadingLabaBarang.value
private fun setIsLoadingLabaBarang(isLoadingLabaBarang: MutableState<Boolean>, value: Boolean) { isLoadingLabaBarang.value = value }
private fun getIsLoadingMonthLabaBarang(isLoadingMonthLabaBarang: MutableState<Boolean>) = isLoadingMonthLabaBarang.value
private fun setIsLoadingMonthLabaBarang(isLoadingMonthLabaBarang: MutableState<Boolean>, value: Boolean) { isLoadingMonthLabaBarang.value = value }
/**
 * The profit source is a free string with no validation here. Any value a caller writes is the one
 * later read back.
 */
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
private fun getHutangSupplierList(hutangSupplierList: MutableState<List<SupplierModel>>) = hutangSupplierList.value
private fun setHutangSupplierList(hutangSupplierList: MutableState<List<SupplierModel>>, list: List<SupplierModel>) { hutangSupplierList.value = list }
private fun getIsLoadingHutang(isLoadingHutang: MutableState<Boolean>) = isLoadingHutang.value
