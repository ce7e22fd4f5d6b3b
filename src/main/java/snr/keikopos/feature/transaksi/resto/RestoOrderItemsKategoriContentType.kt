/*
 * Adapts an item-based contentType lambda to index-based lookup through items[index].
 */
package snr.keikopos.feature.transaksi.resto

internal class RestoOrderItemsKategoriContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
