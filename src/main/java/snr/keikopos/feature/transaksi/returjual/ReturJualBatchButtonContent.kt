/*
 * Renders the batch icon button for one return-sale row, and clicking it reports that row's index
 * to the caller through onBatch.
 */
package snr.keikopos.feature.transaksi.returjual

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Inventory
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp
import snr.keikopos.global.CustomIconButton

@Composable
internal fun ReturJualBatchButtonContent(onBatch: (Int) -> Unit, index: Int) {
    // Keyed on both onBatch and index, so the same click lambda is reused across recompositions
    // and rebuilt only when either value changes.
    val onClick = remember(onBatch, index) {
        { onBatch(index) }
    }
    CustomIconButton(
        icon = Icons.Default.Inventory,
        contentDescription = "Batch",
        onClick = onClick,
        tint = MaterialTheme.colorScheme.secondary,
        size = 38.dp,
        tooltipText = "Atur batch (Ctrl+B)"
    )
}
