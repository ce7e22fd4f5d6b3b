/*
 * Reads the company profile from the lowest-id row of perusahaan, giving null when the table is
 * empty.
 */
package snr.keikopos.db.dao

import snr.keikopos.db.KeikoDatabase
import snr.keikopos.db.entities.PerusahaanEntity

class PerusahaanDao(private val db: KeikoDatabase) {
    fun get(): PerusahaanEntity? =
        db.query("SELECT * FROM perusahaan ORDER BY id LIMIT 1") {
            PerusahaanEntity(it.getInt("id"), it.getString("nama"), it.getString("alamat"), it.getString("telepon"), it.getString("tipeUsaha"))
        }.firstOrNull()
}
