package snr.keikopos.feature.transaksi.resto.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import snr.keikopos.feature.transaksi.resto.OrderSlot
import snr.keikopos.theme.neonAqua
import snr.keikopos.theme.orangeMaterial

internal class OrderSlotItem(
    private val items: List<OrderSlot>,
    private val selectedId: String?,
    private val onSelect: (OrderSlot) -> Unit,
    private val compact: Boolean,
    private val onClose: (OrderSlot) -> Unit,
    private val cartPerMeja: Map<String, List<OrderItemEntity>>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // index must lie within items; an out-of-range index throws.
        val slot = items[index]
        val isSelected = slot.id == selectedId
        // Only the exact tipe "TAKE_AWAY" gets neonAqua; every other value, including null, falls
        // back to orangeMaterial.
        val color = if (slot.tipe == "TAKE_AWAY") neonAqua else orangeMaterial
        Surface(
            modifier = Modifier.clickable(onClick = remember(onSelect, slot) { { onSelect(slot) } }),
            shape = MaterialTheme.shapes.medium,
            color = if (isSelected) color else color.copy(alpha = 0.12f),
            border = if (isSelected) {
                BorderStroke(2.dp, color)
            } else {
                // Unselected slots keep the type color but faded: 12% fill and a 1dp border at 30%
                // alpha.
                BorderStroke(1.dp, color.copy(alpha = 0.3f))
            }
        ) {
            orderSlotContent(compact, slot, isSelected, onClose, cartPerMeja)
        }
    }
}
