package snr.keikopos.feature.transaksi.resto

internal object RestoOrderItemsNoKey : (Any?) -> Nothing? {
    override fun invoke(it: Any?): Nothing? = null
}
