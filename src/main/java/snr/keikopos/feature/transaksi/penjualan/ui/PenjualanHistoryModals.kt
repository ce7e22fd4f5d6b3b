/*
 * Sale-screen views of pending and past sales, plus the landscape top-bar actions.
 * PendingListModal and PenjualanHistoryList share SaleFilters, which only passes the date preset,
 * range, search category and keyword to the caller's callbacks. Rows are shown exactly as the
 * lists arrive. The history list pages its full list in memory by page and pageSize, and reports
 * edit, delete, undelete and reprint by each row's absolute index in historyList.
 * PenjualanLandscapeActions moves focus through FocusRequesters owned by the caller and toggles
 * history on the view model.
 */
package snr.keikopos.feature.transaksi.penjualan.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBackIos
import androidx.compose.material.icons.outlined.FileDownload
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.dp
import snr.keikopos.feature.transaksi.penjualan.PenjualanState
import snr.keikopos.feature.transaksi.penjualan.PenjualanViewModel
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomExposedDropdown
import snr.keikopos.global.CustomIconButton
import snr.keikopos.global.CustomInput
import snr.keikopos.global.formatCurrency
import snr.keikopos.global.formatDecimal
import snr.keikopos.models.JualDetailModel
import snr.keikopos.models.JualHeadModel
import java.awt.FileDialog
import java.awt.Frame
import java.io.File

// The sale screen's pending list.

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
    // When hidden, nothing is composed, so the AlertDialog does not exist at all rather than being
    // drawn invisibly.
    if (!isVisible) return
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(if (historySourceIsServer) "Transaksi Pending (Server)" else "Transaksi Pending") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm)) {
                // The filters report changes upward only; the list below is whatever the caller
                // supplies after applying them.
                SaleFilters(selectedDateFilter, dateOptions, onDateChange, startDate, endDate, onStartDateChange, onEndDateChange, searchQuery, onSearchChange, selectedSearchCategory, onSearchCategoryChange, searchCategories)
                // The empty message is followed by an empty LazyColumn, which takes no rows.
                if (list.isEmpty()) Text("Tidak ada transaksi pending")
                LazyColumn(Modifier.heightIn(max = 360.dp)) {
                    // Rows have no keys, so items are tracked by position.
                    items(list) { item ->
                        Row(Modifier.fillMaxWidth().clickable { onItemSelect(item) }.padding(CommonUiDimens.spacingSm), horizontalArrangement = Arrangement.SpaceBetween) {
                            // A null customer name shows as nothing after the number and date.
                            Text("${item.noTrx}  ${item.tanggal}  ${item.namaCustomer.orEmpty()}")
                            // The total column shows grandTotal through formatCurrency, with no
                            // "Rp" prefix.
                            Text(formatCurrency(item.grandTotal))
                        }
                    }
                }
            }
        },
        confirmButton = { TextButton(onDismiss) { Text("Tutup") } }
    )
}

/** Date preset or range and a search with its category, for the pending list and the history. */
@Composable
private fun SaleFilters(
    filter: String, options: List<String>, onFilter: (String) -> Unit, start: String, end: String, onStart: (String) -> Unit, onEnd: (String) -> Unit,
    query: String, onQuery: (String) -> Unit, category: String, onCategory: (String) -> Unit, categories: List<String>
) {
    // FlowRow wraps the fixed-width fields onto extra rows when the window is too narrow for all
    // five.
    FlowRow(horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm), verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm)) {
        CustomExposedDropdown("Periode", filter, options, onFilter, Modifier.width(150.dp))
        // Start and end dates are free text; no format is checked here.
        CustomInput(start, onStart, Modifier.width(140.dp), label = "Dari")
        CustomInput(end, onEnd, Modifier.width(140.dp), label = "Sampai")
        // Picks which field the keyword below searches; the choices come from the caller's
        // categories list.
        CustomExposedDropdown("Cari", category, categories, onCategory, Modifier.width(170.dp))
        CustomInput(query, onQuery, Modifier.width(200.dp), label = "Kata kunci")
    }
}

/** The sales of the chosen period: a page of rows, each opening its lines, with edit, delete/undelete and reprint. */
@Composable
fun PenjualanHistoryList(
    historyList: List<JualHeadModel>,
    page: Int,
    onItemClick: (JualHeadModel) -> Unit,
    onBack: () -> Unit,
    modifier: Modifier,
    onNext: () -> Unit,
    onPrev: () -> Unit,
    onNavigate: (Int) -> Unit,
    onExport: (File) -> Unit,
    isOnline: Boolean,
    currentFilter: String,
    availableFilters: List<String>,
    onFilterChange: (String) -> Unit,
    startDate: String,
    endDate: String,
    onDateRangeChange: (String, String) -> Unit,
    onSearchClick: () -> Unit,
    onRefresh: () -> Unit,
    searchQuery: String,
    onSearchQueryChange: (String) -> Unit,
    searchCategory: String,
    onSearchCategoryChange: (String) -> Unit,
    availableSearchCategories: List<String>,
    selectedTransaksi: JualHeadModel?,
    onTransaksiSelected: (JualHeadModel) -> Unit,
    selectedLines: List<JualDetailModel>,
    onEdit: (Int) -> Unit,
    onDelete: (Int) -> Unit,
    onUndelete: (Int) -> Unit,
    onReprint: (Int) -> Unit,
    pageSize: Int
) {
    // The header, filters and pager keep their natural height, and the LazyColumn takes the rest
    // through weight(1f).
    Column(modifier.padding(CommonUiDimens.spacingMd), verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm)) {
        Row(horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm), verticalAlignment = Alignment.CenterVertically) {
            CustomIconButton(Icons.AutoMirrored.Outlined.ArrowBackIos, onBack, contentDescription = "Kembali", tooltipText = "Kembali")
            Text(if (isOnline) "Riwayat Penjualan (Server)" else "Riwayat Penjualan", style = MaterialTheme.typography.titleMedium)
            CustomIconButton(Icons.Outlined.Search, onSearchClick, contentDescription = "Cari", tooltipText = "Cari")
            CustomIconButton(Icons.Outlined.Refresh, onRefresh, contentDescription = "Refresh", tooltipText = "Refresh")
            CustomIconButton(Icons.Outlined.FileDownload, {
                // The AWT save dialog is modal, so setting it visible waits until the user closes
                // it. It suggests riwayat-penjualan.csv as the file name.
                val dialog = FileDialog(null as Frame?, "Ekspor CSV", FileDialog.SAVE).apply { file = "riwayat-penjualan.csv"; isVisible = true }
                // A cancelled dialog leaves file null and nothing is exported; otherwise the
                // chosen directory and name are joined into the target File.
                if (dialog.file != null) onExport(File(dialog.directory, dialog.file))
            }, contentDescription = "Ekspor CSV", tooltipText = "Ekspor CSV")
        }
        // Each date field changes one end of the range and resends the other as it stands. Typing
        // a new start sends (new start, endDate).
        SaleFilters(currentFilter, availableFilters, onFilterChange, startDate, endDate, { onDateRangeChange(it, endDate) }, { onDateRangeChange(startDate, it) }, searchQuery, onSearchQueryChange, searchCategory, onSearchCategoryChange, availableSearchCategories)
        // The page slice starts here. For example, page 2 with pageSize 20 starts at row 40.
        val from = page * pageSize
        LazyColumn(Modifier.weight(1f)) {
            // drop/take cuts one page out of the full list, and a page past the end shows no rows.
            // Each row's action index is from + i, so the third row (i = 2) of page 2 at size 20
            // reports index 42.
            itemsIndexed(historyList.drop(from).take(pageSize)) { i, item ->
                val index = from + i
                Column(Modifier.fillMaxWidth().clickable { onItemClick(item) }.padding(CommonUiDimens.spacingSm)) {
                    Row(horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm), verticalAlignment = Alignment.CenterVertically) {
                        Text("${item.noTrx}  ${item.tanggal}  ${item.namaCustomer.orEmpty()}  ${item.userName.orEmpty()}", Modifier.weight(1f))
                        // A row with deleted equal to 1 is marked "(DIHAPUS)" after its total.
                        Text(formatCurrency(item.grandTotal) + if (item.deleted == 1) "  (DIHAPUS)" else "")
                        // Deleted rows offer only restore and reprint; other rows offer edit and
                        // delete. Reprint is offered in both cases.
                        if (item.deleted == 1) TextButton({ onUndelete(index) }) { Text("Pulihkan") }
                        else {
                            TextButton({ onEdit(index) }) { Text("Ubah") }
                            TextButton({ onDelete(index) }) { Text("Hapus") }
                        }
                        TextButton({ onReprint(index) }) { Text("Cetak") }
                    }
                    // The lines open under every row whose noTrx equals the selected
                    // transaction's. Clicking those lines reports the row through
                    // onTransaksiSelected.
                    if (selectedTransaksi?.noTrx == item.noTrx) Column(Modifier.clickable { onTransaksiSelected(item) }) {
                        selectedLines.forEach {
                            // A missing subTotal is shown as 0.
                            Text("   ${it.namaBarang}  ${formatDecimal(it.qty)} x ${formatCurrency(it.harga)} = ${formatCurrency(it.subTotal ?: 0.0)}", style = MaterialTheme.typography.bodySmall)
                        }
                    }
                }
            }
        }
        FlowRow(horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm)) {
            // Going back is disabled on the first page, page 0.
            TextButton(onPrev, enabled = page > 0) { Text("Sebelumnya") }
            // There is one button per page, by ceiling division. For example, 45 rows at pageSize
            // 20 give (45 + 19) / 20 = 3 buttons; an empty list gives none.
            repeat((historyList.size + pageSize - 1) / pageSize) { p ->
                TextButton({ onNavigate(p) }, enabled = p != page) { Text("${p + 1}") }
            }
            // Next is enabled only while rows remain after this page. With 45 rows at size 20,
            // page 1 checks 40 < 45 and is enabled; page 2 checks 60 < 45 and is disabled.
            TextButton(onNext, enabled = from + pageSize < historyList.size) { Text("Berikutnya") }
        }
    }
}

/** Top-bar actions: quick focus of phone, final discount and cash, and the Kas Keluar / Kas Masuk screens. */
@Composable
fun PenjualanLandscapeActions(
    state: PenjualanState,
    viewModel: PenjualanViewModel,
    discAkhirFocusRequester: FocusRequester,
    cashFocusRequester: FocusRequester,
    noHpFocusRequester: FocusRequester,
    onKasKeluarClicked: () -> Unit,
    onKasMasukClicked: () -> Unit
) {
    Row(horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm), verticalAlignment = Alignment.CenterVertically) {
        // requestFocus throws when the requester is not attached to a composed node. runCatching
        // turns such a tap into a no-op.
        TextButton({ runCatching { noHpFocusRequester.requestFocus() } }) { Text("No. HP") }
        TextButton({ runCatching { discAkhirFocusRequester.requestFocus() } }) { Text("Diskon") }
        TextButton({ runCatching { cashFocusRequester.requestFocus() } }) { Text("Tunai") }
        // The label names the view the button switches to: "Kasir" while history is showing,
        // "Riwayat" otherwise.
        TextButton({ viewModel.toggleHistory() }) { Text(if (state.showHistory) "Kasir" else "Riwayat") }
        TextButton(onKasKeluarClicked) { Text("Kas Keluar") }
        TextButton(onKasMasukClicked) { Text("Kas Masuk") }
    }
}
