/*
 * Reads an item's serial units and variants by barcode, item code or id, and sets a unit's status.
 * Each query maps its rows into an entity through the class's private mapper. Single-row lookups
 * take the first row and give null when nothing matches. List lookups return rows in id order.
 */
package snr.keikopos.db.dao

import snr.keikopos.db.KeikoDatabase
import snr.keikopos.db.entities.BarangUnitEntity
import snr.keikopos.db.entities.BarangVarianEntity
import java.sql.ResultSet

class BarangUnitDao(private val db: KeikoDatabase) {
    fun selectByBarcode(barcode: String): BarangUnitEntity? =
        db.query("SELECT * FROM barang_unit WHERE barcode = ?", barcode, map = ::toUnit).firstOrNull()

    /** The units of an item that no order holds (a unit without status counts as TERSEDIA). */
    fun selectTersedia(barangKode: String): List<BarangUnitEntity> =
        db.query("SELECT * FROM barang_unit WHERE barangKode = ? AND COALESCE(status, 'TERSEDIA') = 'TERSEDIA' ORDER BY id", barangKode, map = ::toUnit)

    /**
     * Writes any status text as given; selectTersedia then counts only TERSEDIA or a null status
     * as free.
     */
    fun updateStatus(id: String, status: String) = db.update("UPDATE barang_unit SET status = ? WHERE id = ?", status, id)

    private fun toUnit(rs: ResultSet) = BarangUnitEntity(rs.getString("id"), rs.getString("barangKode"), rs.getString("barcode"), rs.getString("status"))
}

class BarangVarianDao(private val db: KeikoDatabase) {
    fun selectById(id: String): BarangVarianEntity? = db.query("SELECT * FROM barang_varian WHERE id = ?", id, map = ::toVarian).firstOrNull()

    fun selectByBarang(barangKode: String): List<BarangVarianEntity> =
        db.query("SELECT * FROM barang_varian WHERE barangKode = ? ORDER BY id", barangKode, map = ::toVarian)

    /**
     * JDBC getDouble gives 0.0 when stok is SQL NULL.
     */
    private fun toVarian(rs: ResultSet) =
        BarangVarianEntity(rs.getString("id"), rs.getString("barangKode"), rs.getString("nilai1"), rs.getString("nilai2"), rs.getString("barcode"), rs.getDouble("stok"))
}
