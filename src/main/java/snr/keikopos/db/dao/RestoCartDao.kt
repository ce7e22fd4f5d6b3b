/*
 * Keeps open restaurant order lines in resto_cart and table states in meja, reading db from
 * DatabaseHelper on every access. Adding a line marks its table TERISI in the same transaction.
 * Clearing a table deletes its lines, frees it and then calls syncStatusMeja.
 */
package snr.keikopos.db.dao

import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.entities.MejaEntity
import snr.keikopos.feature.transaksi.resto.CartItem
import snr.keikopos.feature.transaksi.resto.syncStatusMeja

/**
 * The open restaurant orders, kept until paid so they survive a restart; [mejaId] is a table's id
 * or a take-away slot's id. A table with lines is TERISI, one cleared is free again.
 */
class RestoCartDao {
    private val db get() = DatabaseHelper.database

    /**
     * A null or blank status reads as KOSONG, through COALESCE in SQL and ifBlank for blank text.
     */
    fun selectMeja(): List<MejaEntity> =
        db.query("SELECT id, nomor, kapasitas, COALESCE(status, 'KOSONG') FROM meja ORDER BY id") {
            MejaEntity(it.getString(1), it.getString(2), it.getInt(3), it.getString(4).ifBlank { "KOSONG" })
        }

    /**
     * Groups lines by mejaId, keeping rowid order within each group; a table with no lines has no
     * key.
     */
    fun selectAll(): Map<String, List<CartItem>> =
        db.query("SELECT mejaId, id, kodeBarang, namaBarang, harga, qty, catatan, sentToKitchen FROM resto_cart ORDER BY rowid") {
            it.getString(1) to CartItem(it.getString(2), it.getString(3), it.getString(4), it.getDouble(5), it.getInt(6), it.getString(7), it.getInt(8))
        }.groupBy({ it.first }, { it.second })

    /**
     * For a repeated line id, only mejaId, qty, catatan and sentToKitchen change; kodeBarang,
     * namaBarang and harga keep their first values.
     */
    fun upsert(mejaId: String, item: CartItem) = db.transaction {
        db.update(
            "INSERT INTO resto_cart (id, mejaId, kodeBarang, namaBarang, harga, qty, catatan, sentToKitchen) VALUES (?, ?, ?, ?, ?, ?, ?, ?) " +
                "ON CONFLICT (id) DO UPDATE SET mejaId = excluded.mejaId, qty = excluded.qty, catatan = excluded.catatan, sentToKitchen = excluded.sentToKitchen",
            item.id, mejaId, item.kodeBarang, item.namaBarang, item.harga, item.qty, item.catatan, item.sentToKitchen
        )
        // Ids are compared as text because mejaId is a String; an id with no meja row updates
        // nothing.
        db.update("UPDATE meja SET status = 'TERISI' WHERE CAST(id AS TEXT) = ?", mejaId)
    }

    fun delete(id: String) = db.update("DELETE FROM resto_cart WHERE id = ?", id)

    suspend fun clearByMeja(mejaId: String) = clear(mejaId)

    fun clear(mejaId: String) = db.transaction {
        db.update("DELETE FROM resto_cart WHERE mejaId = ?", mejaId)
        // Only a TERISI table goes back to KOSONG, so a RESERVASI table keeps its status.
        db.update("UPDATE meja SET status = 'KOSONG' WHERE CAST(id AS TEXT) = ? AND status = 'TERISI'", mejaId)
        syncStatusMeja()
    }
}
