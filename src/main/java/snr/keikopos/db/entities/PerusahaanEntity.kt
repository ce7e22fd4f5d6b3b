/*
 * Holds the company row that PerusahaanDao.get reads, one field per column.
 */
package snr.keikopos.db.entities

data class PerusahaanEntity(
    val id: Int,
    val nama: String,
    val alamat: String,
    val telepon: String,
    val tipeUsaha: String?
)
