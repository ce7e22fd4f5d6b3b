package snr.keikopos.models

/** One sale (jual_head). */
data class JualHeadModel(
    val id: Long? = null,
    val noTrx: String = "",
    val tanggal: String = "",
    val kodeCustomer: String? = null,
    val namaCustomer: String? = null,
    val noHp: String? = null,
    val kodeLokasi: String? = null,
    val userName: String? = null,
    val deviceId: String? = null,
    val total: Double = 0.0,
    val diskon: Double = 0.0,
    val ppn: Double = 0.0,
    val grandTotal: Double = 0.0,
    val tunai: Double? = 0.0,
    val nonTunai: Double? = 0.0,
    val bank: String? = null,
    val noKartu: String? = null,
    val kembali: Double = 0.0,
    val kredit: Double = 0.0,
    val sisaPiutang: Double = 0.0,
    val point: Double = 0.0,
    val status: String = "SELESAI",
    val keterangan: String? = null
)
