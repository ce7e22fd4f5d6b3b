package snr.keikopos.db.entities

/** One journal (jurnal_head); [sumber] and [noBukti] name the transaction it was posted from. */
data class JurnalHeadEntity(
    val id: Long,
    val noJurnal: String,
    val tanggal: String,
    val keterangan: String,
    val sumber: String,
    val noBukti: String
)

/** One journal line (jurnal_detail) with the date and source of its journal. */
data class JurnalDetailEntity(
    val id: Long,
    val headId: Long,
    val kodeAkun: String,
    val debit: Double,
    val kredit: Double,
    val keterangan: String,
    val tanggal: String,
    val sumber: String
)
