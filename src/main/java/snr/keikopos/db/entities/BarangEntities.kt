package snr.keikopos.db.entities

/** One serial unit of an item (barang_unit). */
data class BarangUnitEntity(val id: Int, val barangKode: String, val barcode: String, val status: String?)

data class BarangVarianEntity(val id: Int, val barangKode: String, val nilai1: String?, val nilai2: String?, val barcode: String?)

/** One of an item's multi-prices (barang_harga). */
data class BarangHargaEntity(val id: Int, val barangKode: String, val nama: String, val minQty: Double, val harga: Double)
