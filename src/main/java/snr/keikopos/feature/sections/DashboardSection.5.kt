package snr.keikopos.feature.sections

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import snr.keikopos.feature.sections.dashboard.DetailListItem
import snr.keikopos.feature.sections.dashboard.SortableHeader
import snr.keikopos.global.formatCurrency
import snr.keikopos.models.SupplierModel
import snr.keikopos.theme.errorSoft

// Moves to the next debt page unless already on the last one.
private fun advanceHutangPage(hutangTotalPages: Int, hutangPage: MutableIntState) {
    // The page never rises above hutangTotalPages. When the total is 0, the page stays unchanged.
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
    // The list first shows Saldo descending, matching a Saldo header click.
    val sortColumn = remember { mutableStateOf("Saldo") }
    val sortAscending = remember { mutableStateOf(false) }

    // Sort again only when the list or the sort settings change
    val sortedHutang = remember(
        supplierListOf(hutangSupplierList),
        sortColumnOf(sortColumn),
        isSortAscending(sortAscending)
    ) {
        // An unknown column name sorts by kode.
        val comparator: Comparator<SupplierModel> = when (sortColumnOf(sortColumn)) {
            "Nama" -> compareBy { it.nama }
            "Saldo" -> compareBy { it.saldo }
            else -> compareBy { it.kode }
        }
        // Descending order reverses the same comparator. compareBy ranks null keys lowest, so a
        // null nama or saldo comes first ascending and last descending.
        if (isSortAscending(sortAscending)) supplierListOf(hutangSupplierList).sortedWith(comparator) else supplierListOf(hutangSupplierList).sortedWith(
            comparator.reversed()
        )
    }

    // Paginate the sorted list (100 rows per page)
    val pageSize = 100
    // Use remember with key to avoid recalculating paginated list unnecessarily
    val displayed = remember(hutangPageOf(hutangPage), sortedHutang) {
        // Pages are 1-based: page 1 drops 0 rows and page 3 drops 200 before taking up to 100. The
        // page must be at least 1, because drop rejects a negative count. A page past the end
        // yields an empty list.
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
            isActive = sortColumnOf(sortColumn) == "Nama", isAscending = isSortAscending(sortAscending),
            onClick = {
                if (sortColumnOf(sortColumn) == "Nama") setSortAscending(sortAscending, !isSortAscending(sortAscending))
                else { setSortColumn(sortColumn, "Nama"); setSortAscending(sortAscending, true) }
            }
        )
        // Switching to Saldo starts descending so the largest debts come first. Switching to Nama
        // starts ascending.
        SortableHeader(
            title = "Saldo", modifier = Modifier.weight(1f), textAlign = TextAlign.End,
            isActive = sortColumnOf(sortColumn) == "Saldo", isAscending = isSortAscending(sortAscending),
            onClick = {
                if (sortColumnOf(sortColumn) == "Saldo") setSortAscending(sortAscending, !isSortAscending(sortAscending))
                else { setSortColumn(sortColumn, "Saldo"); setSortAscending(sortAscending, false) }
            }
        )
    }

    for (supplier in displayed) {
        // A null or blank nama falls back to kode. The check ensures nama is non-null for !!.
        val displayName = if (!supplier.nama.isNullOrBlank()) supplier.nama!! else supplier.kode
        val address =  supplier.alamat ?: "No Address"

        DetailListItem(
            title = displayName,
            subtitle = address,
            valueText = formatCurrency(supplier.saldo),
            valueColor = errorSoft
        )
    }
}
