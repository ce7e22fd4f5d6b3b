/*
 * Stores the material uses, overhead costs and results of a production order, each keyed by noSpk.
 * Material cost sums qtyuse times the item's hargaBeli. For example, uses of 3 and 2 units of an
 * item bought at 1500 cost 7500. An item with no barang row counts as 0, and an order with no live
 * uses costs 0. Overheads are replaced as a whole set, and saving a result also moves stock; both
 * of these run inside db.transaction.
 */
package snr.keikopos.db.dao

import snr.keikopos.db.KeikoDatabase
import snr.keikopos.db.Stok
import snr.keikopos.db.entities.ProductionMaterialUseEntity
import snr.keikopos.db.entities.ProductionOverheadCostEntity
import snr.keikopos.db.entities.ProductionResultEntity
import java.sql.ResultSet

/** Materials an order uses; a removed one stays with isDeleted = 1. */
class ProductionMaterialUseDao(private val db: KeikoDatabase) {
    /**
     * INSERT OR REPLACE swaps in the whole row when the id already exists, so a removal is an
     * upsert with isDeleted = 1.
     */
    fun upsert(m: ProductionMaterialUseEntity) = db.update(
        "INSERT OR REPLACE INTO production_material_use (id, noSpk, kode, qtyuse, kodeLokasi, tanggal, no, varianId, createdAt, noBatch, unitId, isDeleted) " +
            "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
        m.id, m.noSpk, m.kode, m.qtyuse, m.kodeLokasi, m.tanggal, m.no, m.varianId, m.createdAt, m.noBatch, m.unitId, m.isDeleted
    )

    /**
     * Skips removed rows and orders by the line number no.
     */
    fun selectByNoSpk(noSpk: String): List<ProductionMaterialUseEntity> =
        db.query("SELECT * FROM production_material_use WHERE noSpk = ? AND isDeleted = 0 ORDER BY no", noSpk, map = ::toMaterial)

    /**
     * Unlike selectByNoSpk, this returns the row even when it is marked deleted.
     */
    fun selectById(id: String): ProductionMaterialUseEntity? =
        db.query("SELECT * FROM production_material_use WHERE id = ?", id, map = ::toMaterial).firstOrNull()

    /** The materials' cost at the items' purchase price. */
    fun totalBiaya(noSpk: String): Double = db.query(
        "SELECT COALESCE(SUM(m.qtyuse * COALESCE(b.hargaBeli, 0)), 0) FROM production_material_use m " +
            "LEFT JOIN barang b ON b.kode = m.kode WHERE m.noSpk = ? AND m.isDeleted = 0", noSpk
    ) { it.getDouble(1) }.first()

    private fun toMaterial(rs: ResultSet) = ProductionMaterialUseEntity(
        rs.getString("id"), rs.getString("noSpk"), rs.getString("kode"), rs.getDouble("qtyuse"), rs.getString("kodeLokasi"),
        rs.getString("tanggal"), rs.getInt("no"), rs.getString("varianId"), rs.getLong("createdAt"), rs.getString("noBatch"),
        rs.getString("unitId"), rs.getInt("isDeleted")
    )
}

class ProductionOverheadCostDao(private val db: KeikoDatabase) {
    /**
     * Ordered by rowid, so rows written by replaceAll normally come back in the order of its
     * items.
     */
    fun selectByNoSpk(noSpk: String): List<ProductionOverheadCostEntity> =
        db.query("SELECT * FROM production_overhead_cost WHERE noSpk = ? ORDER BY rowid", noSpk) {
            ProductionOverheadCostEntity(it.getString("id"), it.getString("noSpk"), it.getString("nama"), it.getDouble("biaya"), it.getString("kodeAkunBayar"))
        }

    /** The order's overhead costs become exactly [items]. */
    fun replaceAll(noSpk: String, items: List<ProductionOverheadCostEntity>) = db.transaction {
        // Because the delete runs first, an empty items list leaves the order with no overhead
        // costs.
        db.update("DELETE FROM production_overhead_cost WHERE noSpk = ?", noSpk)
        items.forEach {
            // Each row takes the noSpk parameter, not the item's own noSpk.
            db.update("INSERT INTO production_overhead_cost (id, noSpk, nama, biaya, kodeAkunBayar) VALUES (?, ?, ?, ?, ?)", it.id, noSpk, it.nama, it.biaya, it.kodeAkunBayar)
        }
    }
}

class ProductionResultDao(private val db: KeikoDatabase) {
    /** Writes the result and puts its finished goods into stock at its location, in one transaction. */
    fun upsert(r: ProductionResultEntity) = db.transaction {
        // Reads the quantity already saved under this id before it is overwritten; a new id counts
        // as 0.
        val sebelumnya = db.query("SELECT qtySelesai FROM production_result WHERE id = ?", r.id) { it.getDouble(1) }.firstOrNull() ?: 0.0
        db.update(
            "INSERT OR REPLACE INTO production_result (id, noSpk, kodeProduk, qtySelesai, qtyGagal, lokasi, createdDate, createdBy, varianId, createdMdate) " +
                "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
            r.id, r.noSpk, r.kodeProduk, r.qtySelesai, r.qtyGagal, r.lokasi, r.createdDate, r.createdBy, r.varianId, r.createdMdate
        )
        // Only the change in finished quantity moves stock. Saving a result as 10 and then
        // re-saving it as 15 moves 10 and then 5. A null lokasi is passed as an empty string.
        Stok.move(r.kodeProduk, r.lokasi ?: "", r.qtySelesai - sebelumnya, sumber = r.noSpk)
    }
}
