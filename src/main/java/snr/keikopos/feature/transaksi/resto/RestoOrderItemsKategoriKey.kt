/*
 * Maps a list index to the key computed from items[index].
 */
package snr.keikopos.feature.transaksi.resto

internal class RestoOrderItemsKategoriKey(private val key: (Any?) -> Any, private val items: List<Any?>) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
