package snr.keikopos.feature.transaksi.returbeli

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp
import snr.keikopos.global.CustomIconButton

/**
 * Delete icon for one cart row, removing the item at index from the view model.
 */
private class ReturBeliCartDeleteButton(
    private val viewModel: ReturBeliViewModel,
    private val index: Int
) {
    @Composable
    fun Content() {
        // Keyed on viewModel and index so the same click lambda survives recomposition; a row that
        // moves to a new index gets a fresh lambda and deletes its current item.
        val onDelete = remember(viewModel, index) { { viewModel.removeItem(index) } }
        CustomIconButton(
            icon = Icons.Default.Delete,
            onClick = onDelete,
            contentDescription = "Hapus item",
            tint = MaterialTheme.colorScheme.error,
            size = 38.dp,
            tooltipText = "Hapus item (Del)"
        )
    }
}
