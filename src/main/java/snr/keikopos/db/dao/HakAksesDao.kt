package snr.keikopos.db.dao

import snr.keikopos.db.KeikoDatabase
import snr.keikopos.db.entities.HakAksesEntity

class HakAksesDao(private val db: KeikoDatabase) {
    fun getByLevel(level: String): HakAksesEntity? =
        db.query("SELECT * FROM hak_akses WHERE level = ?", level) {
            HakAksesEntity(it.getInt("id"), it.getString("level"), it.getString("akses"))
        }.firstOrNull()
}
