package snr.keikopos.feature.sections

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import snr.keikopos.data.model.JualHeadModel
import snr.keikopos.feature.sections.dashboard.TodayTransactionsContent

// Sheet content listing today's sales.
@Composable
private fun ColumnScope.TodaySalesSheetContent(
    todaySalesList: MutableState<List<JualHeadModel>>,
    isLoadingTodaySales: MutableState<Boolean>,
    showTodaySalesSheet: MutableState<Boolean>,
) {
    // Closing only clears the visibility flag; the loaded list and loading state stay as they are.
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
    // Reuses the today-sales layout with paging added. Pages count from 1: previous stops at page
    // 1, and next stops at monthTotalPages, so with zero total pages the page never advances.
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
    // The strict less-than keeps the page at or below the total; a total of zero or less leaves
    // the page unchanged.
    if (piutangPageValue(piutangPage) < piutangTotalPagesCalc) {
        setPiutangPage(piutangPage, piutangPageValue(piutangPage) + 1)
    }
}
