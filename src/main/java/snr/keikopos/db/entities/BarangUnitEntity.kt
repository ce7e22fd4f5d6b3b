package snr.keikopos.db.entities

/** One serial unit of an item (`barang_unit`): its barcode / serial number and status (TERSEDIA, WIP, …). */
data class BarangUnitEntity(
    val id: String = "",
    val barangKode: String = "",
    val barcode: String = "",
    val status: String? = "TERSEDIA"
)
