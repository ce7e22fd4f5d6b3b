/*
 * Click handler that passes this order to writeStartItem, then has writeShowStartDialog open the
 * start dialog.
 */
package snr.keikopos.feature.produksi

import androidx.compose.runtime.MutableState
import snr.keikopos.db.entities.ProductionOrderEntity

internal class StartItemClick(
    private val item: ProductionOrderEntity,
    private val startItemState: MutableState<ProductionOrderEntity?>,
    private val showStartDialogState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        writeStartItem(startItemState, item)
        // Runs after the item is passed on, so the dialog has its item.
        writeShowStartDialog(showStartDialogState, true)
    }
}
