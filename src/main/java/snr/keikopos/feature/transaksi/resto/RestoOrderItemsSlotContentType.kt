/*
 * Adapts an item-based contentType lambda to an index-based one using items[index].
 */
package snr.keikopos.feature.transaksi.resto

internal class RestoOrderItemsSlotContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
