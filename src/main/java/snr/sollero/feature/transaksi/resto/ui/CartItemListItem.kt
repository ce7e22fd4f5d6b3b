package snr.sollero.feature.transaksi.resto.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import snr.sollero.feature.transaksi.resto.CartItem

/** Renders one cart row of the lazy cart list. */
class CartItemListItem(
    private val items: List<CartItem>,
    private val compact: Boolean,
    private val onRemoveItem: (String) -> Unit,
    private val onUpdateQty: (String, Int) -> Unit,
) : @Composable LazyItemScope.(Int) -> Unit {
    /**
     * Item content lambda for the lazy cart list; the list's size must match the item count given
     * to the lazy list, or indexing throws.
     */
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // Index comes from the lazy list, so it must stay within the items list.
        val item = items[index]
        // Compact mode shrinks vertical spacing from 3dp to 1dp per row; the background is surface
        // variant at 30% alpha.
        Surface(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 0.dp, vertical = if (compact) 1.dp else 3.dp),
            shape = MaterialTheme.shapes.extraSmall,
            color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.3f),
        ) {
            CartItemContent(
                compact = compact,
                item = item,
                onRemoveItem = onRemoveItem,
                onUpdateQty = onUpdateQty,
            )
        }
    }
}
