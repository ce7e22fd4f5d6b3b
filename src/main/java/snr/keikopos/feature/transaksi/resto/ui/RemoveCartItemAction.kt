package snr.keikopos.feature.transaksi.resto.ui

import snr.keikopos.feature.transaksi.resto.CartItem

/** Removes the given cart item by its line id. */
internal class RemoveCartItemAction(
    private val onRemoveItem: (String) -> Unit,
    private val item: CartItem,
) : () -> Unit {
    /**
     * Removal is keyed by the line's id, the same key as the qty buttons, so a line already sent
     * to the kitchen and a newer one of the same code are removed apart.
     */
    override fun invoke() {
        onRemoveItem(item.id)
    }
}
