package snr.keikopos.feature.transaksi.penjualan.ui

import androidx.compose.runtime.Composable
import snr.keikopos.models.JualHeadModel

// The sale screen's pending list (part two) and PPOB / Mopul modals (the PPOB issue): declared with
// their callers' parameters; their issues give them their bodies.

/** A PPOB product or bill. */
data class MopulItem(val kode: String = "", val nama: String = "", val harga: Double = 0.0)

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

@Composable
fun FindMopulPriceModal(isVisible: Boolean, onDismiss: () -> Unit, onConfirm: (MopulItem) -> Unit) {
}

@Composable
fun MopulPrepaidListModal(isVisible: Boolean, items: List<MopulItem>, onItemSelected: (MopulItem) -> Unit, onBackdropClick: () -> Unit, isLoading: Boolean) {
}

@Composable
fun MopulPostpaidListModal(isVisible: Boolean, items: List<MopulItem>, onItemSelected: (MopulItem) -> Unit, onCloseClicked: () -> Unit, isLoading: Boolean) {
}

@Composable
fun MopulPostpaidDetailModal(
    isVisible: Boolean,
    item: MopulItem?,
    onCheckStatusClicked: (MopulItem) -> Unit,
    onPayClicked: (MopulItem) -> Unit,
    onCloseClicked: () -> Unit,
    isLoading: Boolean
) {
}
