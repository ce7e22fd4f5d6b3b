/*
 * Gives every category item the same null content type.
 */
package snr.keikopos.feature.transaksi.resto

internal object RestoOrderItemsKategoriNullContentType : (Any?) -> Nothing? {
    override fun invoke(it: Any?): Nothing? = null
}
