/*
 * Click handler that passes this order to writeCancelItem and then asks writeShowCancelDialog to
 * show the cancel dialog.
 */
package snr.keikopos.feature.produksi

import androidx.compose.runtime.MutableState
import snr.keikopos.db.entities.ProductionOrderEntity

internal class CancelItemClick(
    private val item: ProductionOrderEntity,
    private val cancelItemState: MutableState<ProductionOrderEntity?>,
    private val showCancelDialogState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        writeCancelItem(cancelItemState, item)
        // Runs after the item is passed on, so the dialog opens with its item already set.
        writeShowCancelDialog(showCancelDialogState, true)
    }
}
