/*
 * Turns an item-based span lambda into the index-based form the grid calls. The span scope is
 * passed through unchanged with items[index], and an index outside items throws.
 */
package snr.keikopos.feature.transaksi.resto

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

internal class RestoOrderItemsBarangSpan(
    private val span: (LazyGridItemSpanScope, Any?) -> GridItemSpan,
    private val items: List<Any?>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(gridScope: LazyGridItemSpanScope, index: Int): GridItemSpan =
        span(gridScope, items[index])
}
