package snr.keikopos.db.dao

/** An item whose stock differs from the sum of its variants' stock. */
data class StockVarianDiscrepancy(val kode: String, val nama: String?, val stokInduk: Double, val stokVarian: Double)
