/*
 * Loads the rights rows for user levels through one shared select that appends a WHERE or ORDER BY
 * fragment; getByLevel takes the first match or null, and getAll sorts by level.
 */
package snr.keikopos.db.dao

import snr.keikopos.db.KeikoDatabase
import snr.keikopos.db.entities.HakAksesEntity

class HakAksesDao(private val db: KeikoDatabase) {
    fun getByLevel(level: String): HakAksesEntity? = select("WHERE level = ?", level).firstOrNull()

    fun getAll(): List<HakAksesEntity> = select("ORDER BY level")

    private fun select(where: String, vararg args: Any?) =
        db.query("SELECT * FROM hak_akses $where", *args) {
            HakAksesEntity(it.getInt("id"), it.getString("level"), it.getString("akses"))
        }
}
