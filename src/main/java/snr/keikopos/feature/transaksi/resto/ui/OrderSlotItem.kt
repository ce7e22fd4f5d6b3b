/*
 * Draws one selectable order slot chip for a lazy list. OrderSlotItem holds the slot list, the
 * selected id and the callbacks, and each call with a row index draws a clickable tinted Surface
 * whose inner row comes from orderSlotContent. Take-away slots use the aqua accent and other slots
 * use orange.
 */
package snr.keikopos.feature.transaksi.resto.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import snr.keikopos.feature.transaksi.resto.CartItem
import snr.keikopos.feature.transaksi.resto.OrderSlot
import snr.keikopos.feature.transaksi.resto.TAKE_AWAY
import snr.keikopos.global.CustomIconButton
import snr.keikopos.theme.neonAqua
import snr.keikopos.theme.orangeMaterial

/**
 * One instance serves every row. The list reads a slot by index, and the cart map is keyed by slot
 * id to give the item counts.
 */
internal class OrderSlotItem(
    private val items: List<OrderSlot>,
    private val selectedId: String?,
    private val onSelect: (OrderSlot) -> Unit,
    private val compact: Boolean,
    private val onClose: (OrderSlot) -> Unit,
    private val cartPerMeja: Map<String, List<CartItem>>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must be within items, or the list lookup throws.
        val slot = items[index]
        val isSelected = slot.id == selectedId
        val color = if (slot.tipe == TAKE_AWAY) neonAqua else orangeMaterial
        // The click lambda is remembered with onSelect and slot as keys, so it is rebuilt only
        // when one of them changes.
        Surface(
            modifier = Modifier.clickable(onClick = remember(onSelect, slot) { { onSelect(slot) } }),
            shape = MaterialTheme.shapes.medium,
            color = if (isSelected) color else color.copy(alpha = 0.12f),
            border = if (isSelected) {
                // A selected slot gets a solid fill and a 2dp border in the full accent colour.
                BorderStroke(2.dp, color)
            } else {
                // An unselected slot gets a fill at 12% alpha and a 1dp border at 30% alpha.
                BorderStroke(1.dp, color.copy(alpha = 0.3f))
            }
        ) {
            orderSlotContent(compact, slot, isSelected, onClose, cartPerMeja)
        }
    }
}

/** The slot's order number and item count, and a close button. */
@Composable
internal fun orderSlotContent(
    compact: Boolean,
    slot: OrderSlot,
    isSelected: Boolean,
    onClose: (OrderSlot) -> Unit,
    cartPerMeja: Map<String, List<CartItem>>,
) {
    // Text on the solid selected fill uses onPrimary, and text on the faint tint uses onSurface.
    val color = if (isSelected) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.onSurface
    Row(
        Modifier.padding(start = if (compact) 6.dp else 10.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            (if (slot.tipe == TAKE_AWAY) "Take Away #" else "Order #") + slot.nomor,
            color = color, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelMedium
        )
        // A slot id that is not in the map counts as an empty cart and shows "0 item". Cart
        // quantities of 2 and 3 show "5 item".
        Text("${cartPerMeja[slot.id].orEmpty().sumOf { it.qty }} item", color = color, style = MaterialTheme.typography.labelSmall)
        CustomIconButton(Icons.Default.Close, { onClose(slot) }, contentDescription = "Tutup ${slot.id}", tint = color, size = 28.dp, iconPadding = 6.dp)
    }
}
