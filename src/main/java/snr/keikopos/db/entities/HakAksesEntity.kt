package snr.keikopos.db.entities

/** Rights of one user level: `akses` lists the permission keys, comma-separated. */
data class HakAksesEntity(
    val id: Int,
    val level: String,
    val akses: String
) {
    /**
     * Keys match whole after trimming: "a, b" grants "a" and "b", but not "ab" or "a,b".
     */
    fun hasPermission(key: String): Boolean = akses.split(",").any { it.trim() == key }
}

fun hasPermission(hak: HakAksesEntity, key: String): Boolean = hak.hasPermission(key)
