/*
 * Holds a sale header and maps query rows into it by column name. The three map helpers at the end
 * do that conversion and are shared with the purchase and sale-line models in this package.
 */
package snr.keikopos.models

/** One sale (`jual_head`). */
data class JualHeadModel(
    val id: Long? = null,
    val noTrx: String = "",
    val tanggal: String = "",
    val kodeCustomer: String? = null,
    val namaCustomer: String? = null,
    val kodeLokasi: String? = null,
    val userName: String? = null,
    val deviceId: String? = null,
    val total: Double = 0.0,
    val diskon: Double = 0.0,
    val ppn: Double = 0.0,
    val grandTotal: Double = 0.0,
    val tunai: Double = 0.0,
    val nonTunai: Double = 0.0,
    val bank: String? = null,
    val noKartu: String? = null,
    val kembali: Double = 0.0,
    val kredit: Double = 0.0,
    val sisaPiutang: Double = 0.0,
    val point: Double = 0.0,
    val status: String = "SELESAI",
    val deleted: Int = 0,
    val keterangan: String? = null,
    val noHp: String? = null,
    val kendaraan: String? = null,
    val resep: String? = null
) {
    companion object {
        /**
         * A null status becomes "SELESAI"; deleted is read as a number and truncated to Int,
         * defaulting to 0 when missing.
         */
        fun fromRow(row: Map<String, Any?>) = JualHeadModel(
            row.long("id"), row.str("noTrx") ?: "", row.str("tanggal") ?: "", row.str("kodeCustomer"), row.str("namaCustomer"),
            row.str("kodeLokasi"), row.str("userName"), row.str("deviceId"), row.num("total"), row.num("diskon"), row.num("ppn"),
            row.num("grandTotal"), row.num("tunai"), row.num("nonTunai"), row.str("bank"), row.str("noKartu"), row.num("kembali"),
            row.num("kredit"), row.num("sisaPiutang"), row.num("point"), row.str("status") ?: "SELESAI", row.long("deleted")?.toInt() ?: 0,
            row.str("keterangan"), row.str("noHp"), row.str("kendaraan"), row.str("resep")
        )
    }
}

/**
 * Any non-null value is turned into text, so a numeric column yields its number as a string.
 */
internal fun Map<String, Any?>.str(column: String): String? = this[column]?.toString()
/**
 * Only real Number values count: a null, missing or numeric-string value gives 0.0.
 */
internal fun Map<String, Any?>.num(column: String): Double = (this[column] as? Number)?.toDouble() ?: 0.0
/**
 * Fractions are truncated, e.g. 2.9 gives 2; a missing or non-numeric value gives null.
 */
internal fun Map<String, Any?>.long(column: String): Long? = (this[column] as? Number)?.toLong()
