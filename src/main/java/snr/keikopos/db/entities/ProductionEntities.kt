/*
 * Typed rows for a production order and for the material uses, overhead costs and results recorded
 * against its noSpk.
 */
package snr.keikopos.db.entities

/** A production order (SPK): [tipe] IN_HOUSE or TITIP (made by [kodeRekanan]); status OPEN, IN_PROGRESS, COMPLETED, CANCELLED. */
data class ProductionOrderEntity(
    val noSpk: String,
    val tanggal: String,
    val kodeProduk: String,
    val qty: Double,
    val tipe: String = "IN_HOUSE",
    val kodeRekanan: String? = null,
    val lokasi: String? = null,
    val status: String = "OPEN",
    val qtySelesai: Double = 0.0,
    val qtyGagal: Double = 0.0,
    val completedDate: String? = null,
    val createdBy: String? = null
)

/**
 * isDeleted is 0 for a live material use and 1 once it is removed; no orders the lines within an
 * order.
 */
data class ProductionMaterialUseEntity(
    val id: String,
    val noSpk: String,
    val kode: String,
    val qtyuse: Double,
    val kodeLokasi: String?,
    val tanggal: String,
    val no: Int,
    val varianId: String?,
    val createdAt: Long,
    val noBatch: String?,
    val unitId: String?,
    val isDeleted: Int = 0
)

/**
 * ProductionOverheadCostDao.replaceAll stores these under its own noSpk argument.
 */
data class ProductionOverheadCostEntity(val id: String, val noSpk: String, val nama: String, val biaya: Double, val kodeAkunBayar: String?)

/**
 * Saving it again under the same id moves stock only by the change in qtySelesai.
 */
data class ProductionResultEntity(
    val id: String,
    val noSpk: String,
    val kodeProduk: String,
    val qtySelesai: Double,
    val qtyGagal: Double,
    val lokasi: String?,
    val createdDate: String,
    val createdBy: String?,
    val varianId: String?,
    val createdMdate: Long
)
