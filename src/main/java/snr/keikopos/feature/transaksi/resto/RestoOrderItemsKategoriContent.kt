/*
 * Draws one category filter chip in a lazy list. The item must be a String, used as the label and
 * marked selected when it equals kategoriSelected for selectedKategori.
 */
package snr.keikopos.feature.transaksi.resto

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import snr.keikopos.global.CommonFilterChip

internal class RestoOrderItemsKategoriContent(
    private val items: List<Any?>,
    private val selectedKategori: MutableState<String?>,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        val kat = items[index] as String
        CommonFilterChip(
            label = kat,
            selected = kategoriSelected(selectedKategori) == kat,
            onClick = remember(kat) { kategoriChipClick(kat, selectedKategori) }
        )
    }
}
