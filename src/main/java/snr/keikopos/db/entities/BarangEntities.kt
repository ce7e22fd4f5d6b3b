package snr.keikopos.db.entities

/** One of an item's multi-prices (barang_harga). */
data class BarangHargaEntity(val id: Int, val barangKode: String, val nama: String, val minQty: Double, val harga: Double)
