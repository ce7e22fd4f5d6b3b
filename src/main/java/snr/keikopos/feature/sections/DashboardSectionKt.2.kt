package snr.keikopos.feature.sections

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import snr.keikopos.feature.sections.dashboard.GenericDetailContent
import snr.keikopos.feature.sections.dashboard.LabaBarangDetailContent
import snr.keikopos.feature.sections.dashboard.LabaDetailContent
import snr.keikopos.feature.sections.dashboard.StockDetailContent
import snr.keikopos.models.DashboardModel

// --- COMPONENTS ---

@Composable
private fun ColumnScope.piutangSection(
    piutangCustomerList: androidx.compose.runtime.MutableState<List<Any>>,
    isLoadingPiutang: androidx.compose.runtime.MutableState<Boolean>,
    showPiutangSheet: androidx.compose.runtime.MutableState<Boolean>,
    piutangPage: androidx.compose.runtime.MutableIntState,
) {
    // Recomputed only when a list unequal to the previous one is assigned to the state.
    val totalItems = remember(piutangCustomerList.value) { piutangCustomerList.value.size }
    // 100 rows per page, at least one page
    val totalPagesCalc = remember(totalItems) { if (totalItems <= 0) 1 else ((totalItems + 99) / 100) }

    // Pages are 1-based. Prev and next stop at 1 and totalPagesCalc, so 250 items allow pages 1 to
    // 3.
    GenericDetailContent(
        title = "Daftar Piutang (Customer)",
        isLoading = isLoadingPiutang.value,
        onClose = { showPiutangSheet.value = false },
        currentPage = piutangPage.value,
        totalPages = totalPagesCalc,
        onPrevPage = { if (piutangPage.value > 1) piutangPage.value -= 1 },
        onNextPage = { if (piutangPage.value < totalPagesCalc) piutangPage.value += 1 }
    ) {
        piutangListContent(piutangCustomerList, piutangPage)
    }
}

/**
 * Today's profit sheet, titled by whatever labaSource currently holds.
 */
@Composable
private fun ColumnScope.labaSection(
    todayData: androidx.compose.runtime.MutableState<DashboardModel?>,
    labaSource: androidx.compose.runtime.MutableState<String>,
    penukaranPoint: androidx.compose.runtime.MutableDoubleState,
    showLabaSheet: androidx.compose.runtime.MutableState<Boolean>,
) {
    LabaDetailContent(
        data = todayData.value,
        title = labaSource.value,
        penukaranPoint = penukaranPoint.doubleValue,
        onClose = { showLabaSheet.value = false }
    )
}

/**
 * Its source name shares labaSource with labaSection, so both sheets show the same label.
 */
@Composable
private fun ColumnScope.labaBarangSection(
    labaBarangList: androidx.compose.runtime.MutableState<List<Any>>,
    isLoadingLabaBarang: androidx.compose.runtime.MutableState<Boolean>,
    labaSource: androidx.compose.runtime.MutableState<String>,
    showLabaDetailBarangSheet: androidx.compose.runtime.MutableState<Boolean>,
) {
    LabaBarangDetailContent(
        list = labaBarangList.value,
        isLoading = isLoadingLabaBarang.value,
        sourceName = labaSource.value,
        onClose = { showLabaDetailBarangSheet.value = false }
    )
}

/**
 * Same content as labaSection, but the title is fixed to the month label instead of following
 * labaSource. Both sections read the same penukaranPoint.
 */
@Composable
private fun ColumnScope.monthLabaSection(
    monthData: androidx.compose.runtime.MutableState<DashboardModel?>,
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

/**
 * Month counterpart of labaBarangSection, with a fixed source name.
 */
@Composable
private fun ColumnScope.monthLabaBarangSection(
    monthLabaBarangList: androidx.compose.runtime.MutableState<List<Any>>,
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
    stockList: androidx.compose.runtime.MutableState<List<Any>>,
    isLoadingStock: androidx.compose.runtime.MutableState<Boolean>,
    stockPage: androidx.compose.runtime.MutableIntState,
    showStockSheet: androidx.compose.runtime.MutableState<Boolean>,
) {
    // Same 100-per-page rule as the piutang list: 0 items gives 1 page, 101 gives 2. The new page
    // index is stored as passed, with no range check at this level.
    StockDetailContent(
        list = stockList.value,
        isLoading = isLoadingStock.value,
        currentPage = stockPage.value,
        totalPages = if (stockList.value.isEmpty()) 1 else ((stockList.value.size + 99) / 100),
        onPageChange = { stockPage.value = it }, // Direct set
        onClose = { showStockSheet.value = false }
    )
}
