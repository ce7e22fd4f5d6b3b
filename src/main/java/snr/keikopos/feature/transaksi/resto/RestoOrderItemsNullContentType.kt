/*
 * Returns null for every item, so all items share one content type.
 */
package snr.keikopos.feature.transaksi.resto

internal object RestoOrderItemsNullContentType : (Any?) -> Nothing? {
    override fun invoke(it: Any?): Nothing? = null
}
