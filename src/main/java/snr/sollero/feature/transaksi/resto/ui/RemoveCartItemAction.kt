package snr.sollero.feature.transaksi.resto.ui

import snr.sollero.feature.transaksi.resto.CartItem

/** Removes the given cart item by its item code. */
internal class RemoveCartItemAction(
    private val onRemoveItem: (String) -> Unit,
    private val item: CartItem,
) : () -> Unit {
    /**
     * Removal is keyed by the item's code, so every cart row sharing that code is removed
     * together.
     */
    override fun invoke() {
        onRemoveItem(item.kodeBarang)
    }
}
