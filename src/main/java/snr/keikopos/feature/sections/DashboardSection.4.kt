package snr.keikopos.feature.sections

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
import snr.keikopos.models.CustomerModel
import snr.keikopos.theme.errorSoft

@Composable
fun DashboardSection(
    updateUIState: () -> Unit,
    triggerBackToTop: Boolean,
    resetBackToTopTrigger: () -> Unit
) {
    val piutangCustomerList = remember { mutableStateOf<List<CustomerModel>>(emptyList()) }
    // Page numbers start at 1.
    val piutangPage = remember { mutableIntStateOf(1) }

    // Receivables table: sorted, paged customer list under a sortable header row
    @Composable
    fun ColumnScope.PiutangTableContent() {
        // State for sorting
        val sortColumn = remember { mutableStateOf("Saldo") }
        val sortAscending = remember { mutableStateOf(false) } // false = descending

        // Sort the list based on column
        val sortedList = remember(piutangCustomerList.value, sortColumn.value, sortAscending.value) {
            // Names fall back to kode when blank, matching the title each row shows. Any unknown
            // column sorts by saldo.
            val comparator = when (sortColumn.value) {
                "Nama" -> compareBy<CustomerModel> { it.nama.ifBlank { it.kode } }
                "Saldo" -> compareBy<CustomerModel> { it.saldo }
                else -> compareBy<CustomerModel> { it.saldo }
            }
            // sortedWith is stable, so tied rows keep their input order in both directions.
            if (sortAscending.value) piutangCustomerList.value.sortedWith(comparator)
            else piutangCustomerList.value.sortedWith(comparator.reversed())
        }

        // This is keyed on sortedList, so a new sort or new data recomputes the page, but the page
        // number itself is kept.
        val displayedList = remember(piutangPage.intValue, sortedList) {
            // Pages are 1-based with 100 rows each, so page 3 starts at index 200 and shows rows
            // 200 to 299. A page past the end yields an empty list, and a page below 1 makes drop
            // throw on its negative count.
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
                        // Clicking the active column only flips its direction.
                        sortAscending.value = !sortAscending.value
                    } else {
                        sortColumn.value = "Nama"
                        // Switching to names starts A to Z.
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
                        // Switching to balances starts largest first, the same as the initial
                        // state.
                        sortAscending.value = false
                    }
                },
                textAlign = TextAlign.End
            )
        }

        displayedList.forEach { customer ->
            DetailListItem(
                productNameOrTitle = customer.nama.ifBlank { customer.kode },
                codeOrNote = customer.alamat ?: "No Address",
                valueOrStock = formatCurrency(customer.saldo),
                valueColor = errorSoft
            )
        }
    }
}
