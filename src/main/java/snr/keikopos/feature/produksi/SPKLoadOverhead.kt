/*
 * Loads the overhead costs stored for a production order and formats each cost with thousand
 * separators for display. It records the order being edited, then toggles the overhead panel while
 * closing the material panel.
 */
package snr.keikopos.feature.produksi

import androidx.compose.runtime.MutableState
import snr.keikopos.db.dao.ProductionOverheadCostDao
import snr.keikopos.db.entities.ProductionOrderEntity
import snr.keikopos.global.formatThousandSeparator

internal suspend fun loadOverhead(
    overheadDao: ProductionOverheadCostDao,
    item: ProductionOrderEntity,
    overheadItems: MutableState<List<SPKScreen.OverheadItem>>,
    editOverheadItem: MutableState<ProductionOrderEntity?>,
    showAddOverhead: MutableState<Boolean>,
    showAddBahan: MutableState<Boolean>
) {
    val overheads = overheadDao.selectByNoSpk(item.noSpk)
    overheadItems.value = overheads.map { SPKScreen.OverheadItem(it.id, it.nama, formatThousandSeparator(it.biaya), it.kodeAkunBayar) }
    editOverheadItem.value = item
    showAddOverhead.value = !(showAddOverhead.value)
    // Forcing the material panel shut means at most one of the two panels is open after this call.
    showAddBahan.value = false
}
