package snr.keikopos.feature.transaksi.returbeli

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Inventory
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp
import snr.keikopos.global.CustomIconButton

/**
 * Batch icon for one cart row; passes the row index to onBatch rather than acting itself.
 */
private class ReturBeliCartBatchButton(
    private val onBatch: (Int) -> Unit,
    private val index: Int
) {
    @Composable
    fun Content() {
        // Keyed on onBatch and index so the lambda stays stable across recompositions and always
        // reports this row's current index.
        val onBatchClick = remember(onBatch, index) { { onBatch(index) } }
        CustomIconButton(
            icon = Icons.Default.Inventory,
            onClick = onBatchClick,
            contentDescription = "Batch",
            tint = MaterialTheme.colorScheme.secondary,
            size = 38.dp,
            tooltipText = "Atur batch (Ctrl+B)"
        )
    }
}
