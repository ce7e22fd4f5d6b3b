package snr.keikopos.db.entities

/** A restaurant table; status KOSONG, TERISI (an order is open) or RESERVASI. */
data class MejaEntity(val id: String, val nomor: String, val kapasitas: Int, val status: String)
