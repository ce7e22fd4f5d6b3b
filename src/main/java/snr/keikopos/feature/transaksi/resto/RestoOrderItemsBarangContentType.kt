/*
 * Adapts an item-based contentType lambda to an index-based one by reading items[index].
 */
package snr.keikopos.feature.transaksi.resto

internal class RestoOrderItemsBarangContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
