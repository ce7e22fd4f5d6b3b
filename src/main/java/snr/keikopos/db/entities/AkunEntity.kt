/*
 * Carries account rows between generic column maps and typed fields. toRow builds the map with the
 * same column names that fromRow reads, so a row survives a round trip.
 */
package snr.keikopos.db.entities

/** One chart-of-accounts row; a "Header" account groups the detail accounts whose headerKode names it. */
data class AkunEntity(
    val id: Int,
    val kode: String,
    val nama: String,
    val kategori: String?,
    val grup: String?,
    val tipe: String?,
    val headerKode: String?
) {
    fun toRow(): Map<String, Any?> =
        mapOf("id" to id, "kode" to kode, "nama" to nama, "kategori" to kategori, "grup" to grup, "tipe" to tipe, "headerKode" to headerKode)

    companion object {
        // id may be any Number and is narrowed to Int; the nullable columns must hold strings or
        // null, and any other type throws.
        fun fromRow(row: Map<String, Any?>) = AkunEntity(
            (row["id"] as Number).toInt(), row["kode"].toString(), row["nama"].toString(),
            row["kategori"] as String?, row["grup"] as String?, row["tipe"] as String?, row["headerKode"] as String?
        )
    }
}

data class JenisEntity(val kode: String, val nama: String?)

data class LokasiEntity(val kode: String, val nama: String?)

data class TipeCustomer(val kode: String, val nama: String)
