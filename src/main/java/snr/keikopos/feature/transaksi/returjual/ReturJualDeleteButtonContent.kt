package snr.keikopos.feature.transaksi.returjual

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp
import snr.keikopos.global.CustomIconButton

@Composable
internal fun ReturJualDeleteButtonContent(viewModel: ReturJualViewModel, index: Int) {
    // The lambda is rebuilt only when the view model or index changes, so later clicks delete the
    // row this button was last composed for.
    val onClick = remember(viewModel, index) {
        { viewModel.deleteItem(index) }
    }
    CustomIconButton(
        icon = Icons.Default.Delete,
        contentDescription = "Hapus item",
        onClick = onClick,
        tint = MaterialTheme.colorScheme.error,
        size = 38.dp,
        tooltipText = "Hapus item (Del)"
    )
}
