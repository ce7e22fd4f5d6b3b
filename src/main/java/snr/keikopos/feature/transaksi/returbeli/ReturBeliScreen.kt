/*
 * Sets up the shared return screen for purchases. ReturBeliViewModel fixes the purchase tables,
 * supplier columns, RB prefix and outgoing stock. ReturBeliScreen adds two buttons to each row:
 * one opens the batch sheet and one removes the line.
 */
package snr.keikopos.feature.transaksi.returbeli

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Inventory
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp
import snr.keikopos.feature.transaksi.retur.ReturJenis
import snr.keikopos.feature.transaksi.retur.ReturScreenContent
import snr.keikopos.feature.transaksi.retur.ReturViewModel
import snr.keikopos.global.CustomIconButton

/** A return of a purchase to its supplier: stock goes out, the supplier's debt (or the cash paid) comes back. */
class ReturBeliViewModel : ReturViewModel(
    ReturJenis("beli", "supplier", "kodeSupplier", "noBeli", "sisaHutang", "potongHutang", "subTotal", "RB", stokMasuk = false)
) {
    /**
     * Exposes the protected hapus; after a removal, the later lines shift down one index.
     */
    fun removeItem(index: Int) = hapus(index)
}

@Composable
fun ReturBeliScreen(onDone: () -> Unit) {
    // remember keeps one view model, and with it the loaded lines, across recompositions.
    val viewModel = remember { ReturBeliViewModel() }
    ReturScreenContent(viewModel, "Retur Pembelian", "Supplier", onDone) { index, onBatch ->
        ReturBeliCartBatchButton(onBatch, index).Content()
        ReturBeliCartDeleteButton(viewModel, index).Content()
    }
}

private class ReturBeliCartBatchButton(
    private val onBatch: (Int) -> Unit,
    private val index: Int
) {
    @Composable
    fun Content() {
        // The click lambda is rebuilt only when the callback or the row index changes.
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

private class ReturBeliCartDeleteButton(
    private val viewModel: ReturBeliViewModel,
    private val index: Int
) {
    @Composable
    fun Content() {
        // Keyed on index, so after a removal the shifted rows rebuild their lambda and delete from
        // their new position.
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
