package snr.keikopos.feature.sections

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import snr.keikopos.feature.sections.dashboard.DetailListItem
import snr.keikopos.feature.sections.dashboard.GenericDetailContent
import snr.keikopos.global.formatCurrency
import snr.keikopos.models.BiayaOperasionalModel
import snr.keikopos.theme.errorSoft

// Content of the operational-expense sheet: a detail panel that lists the expenses,
// or shows an empty-state text when there are none.
@Composable
private fun ColumnScope.BiayaSheetContent(
    isLoadingBiayaState: MutableState<Boolean>,
    showBiayaSheetState: MutableState<Boolean>,
    biayaListState: MutableState<List<BiayaOperasionalModel>>
) {
    // The close callback is wrapped in remember so the same lambda is reused across
    // recompositions; it keeps the showBiayaSheetState it captured on first composition.
    GenericDetailContent(
        "Biaya Operasional",
        isLoadingBiaya(isLoadingBiayaState),
        remember { { setShowBiayaSheet(showBiayaSheetState, false) } }
    ) {
        BiayaListContent(biayaListState)
    }
}

@Composable
private fun ColumnScope.BiayaListContent(
    biayaListState: MutableState<List<BiayaOperasionalModel>>
) {
    // An empty list shows a fixed 200dp placeholder instead of any rows.
    if (biayaList(biayaListState).isEmpty()) {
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
        for (item in biayaList(biayaListState)) {
            // A missing namaBiaya shows as "Biaya" and a missing noTrx as an empty description;
            // amounts use errorSoft because these rows are expenses.
            DetailListItem(
                name = item.namaBiaya ?: "Biaya",
                description = item.noTrx ?: "",
                amount = formatCurrency(item.jumlah),
                amountColor = errorSoft
            )
        }
    }
}
