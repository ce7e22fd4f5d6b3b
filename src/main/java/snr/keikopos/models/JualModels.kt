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

/** One sale line (jual_detail); in the cart before it is saved. */
data class JualDetailModel(
    val id: Long? = null,
    val noTrx: String = "",
    val kodeBarang: String? = null,
    val namaBarang: String? = null,
    val satuan: String? = null,
    val satuan2: String? = null,
    val qty: Double = 0.0,
    val harga: Double = 0.0,
    val hargaAsli: Double = 0.0,
    val diskon: Double = 0.0,
    val subTotal: Double? = 0.0,
    val hpp: Double = 0.0,
    val kodeLokasi: String? = null,
    val noBatch: String = "",
    val expired: String? = null,
    val unitId: String? = null,
    val unit: String = "",
    val varianId: String? = null,
    val approvedBy: String? = null
)

/** What the void dialog shows of the sale it cancels. */
data class VoidPreviewData(val voidType: String, val nomorNota: String, val total: Double, val itemCount: Int)
