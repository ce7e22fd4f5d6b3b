package snr.keikopos.db.entities

/** One serial unit of an item; status TERSEDIA, or WIP while a production order uses it. */
data class BarangUnitEntity(val id: String, val barangKode: String, val barcode: String, val status: String?)

/**
 * stok defaults to 0.0 when it is not given.
 */
data class BarangVarianEntity(val id: String, val barangKode: String, val nilai1: String?, val nilai2: String?, val barcode: String?, val stok: Double = 0.0)
