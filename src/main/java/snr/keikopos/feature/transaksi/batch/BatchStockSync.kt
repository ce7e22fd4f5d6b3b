package snr.keikopos.feature.transaksi.batch

import snr.keikopos.db.Stok

/** Batch stock of the transactions, moved through [Stok]. */
object BatchStockSync {
    /** A production order uses [qty] of the item's batch (a negative qty puts it back). */
    fun onSPK(kodeBarang: String, noBatch: String?, lokasi: String, qty: Double, noSpk: String) =
        Stok.move(kodeBarang, lokasi, -qty, noBatch = noBatch ?: "", sumber = noSpk)
}
