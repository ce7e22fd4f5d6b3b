/*
 * Lists, saves and reads completed production orders in the production_order table. list and save
 * run on the IO dispatcher, while completed runs on the caller's thread. save writes the entity's
 * noSpk into the noTrx column, and toOrder reads noTrx back as the first constructor argument, so
 * both must keep the same column order.
 */
package snr.keikopos.shared.repository

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.entities.ProductionOrderEntity
import java.sql.ResultSet

/** Production orders (table production_order, numbered in noTrx). */
class ProductionOrderRepository {
    private val db get() = DatabaseHelper.database

    /**
     * Newest date comes first; orders on the same date fall back to noTrx descending.
     */
    suspend fun list(): List<ProductionOrderEntity> = withContext(Dispatchers.IO) {
        db.query("SELECT * FROM production_order ORDER BY tanggal DESC, noTrx DESC", map = ::toOrder)
    }

    suspend fun save(order: ProductionOrderEntity) = withContext(Dispatchers.IO) {
        with(order) {
            // With INSERT OR REPLACE, saving a key that is already present overwrites that order
            // instead of failing.
            db.update(
                "INSERT OR REPLACE INTO production_order (noTrx, tanggal, kodeProduk, qty, tipe, kodeRekanan, lokasi, status, qtySelesai, qtyGagal, completedDate, createdBy) " +
                    "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                noSpk, tanggal, kodeProduk, qty, tipe, kodeRekanan, lokasi, status, qtySelesai, qtyGagal, completedDate, createdBy
            )
        }
    }

    /** The orders completed from..to (yyyy-MM-dd). */
    fun completed(dari: String, sampai: String): List<ProductionOrderEntity> =
        db.query("SELECT * FROM production_order WHERE status = 'COMPLETED' AND completedDate BETWEEN ? AND ?", dari, sampai, map = ::toOrder)

    private fun toOrder(rs: ResultSet) = ProductionOrderEntity(
        rs.getString("noTrx"), rs.getString("tanggal"), rs.getString("kodeProduk"), rs.getDouble("qty"), rs.getString("tipe"),
        rs.getString("kodeRekanan"), rs.getString("lokasi"), rs.getString("status"), rs.getDouble("qtySelesai"),
        rs.getDouble("qtyGagal"), rs.getString("completedDate"), rs.getString("createdBy")
    )
}
