package snr.keikopos.feature.transaksi.penjualan.ui

import androidx.compose.runtime.Composable
import snr.keikopos.models.JualHeadModel

// The sale screen's pending list (part two): declared with its callers' parameters; its issue gives
// it its body.

@Composable
fun PendingListModal(
    isVisible: Boolean,
    list: List<JualHeadModel>,
    onItemSelect: (JualHeadModel) -> Unit,
    onDismiss: () -> Unit,
    historySourceIsServer: Boolean,
    selectedDateFilter: String,
    dateOptions: List<String>,
    onDateChange: (String) -> Unit,
    startDate: String,
    endDate: String,
    onStartDateChange: (String) -> Unit,
    onEndDateChange: (String) -> Unit,
    searchQuery: String,
    onSearchChange: (String) -> Unit,
    selectedSearchCategory: String,
    onSearchCategoryChange: (String) -> Unit,
    searchCategories: List<String>
) {
}
