package snr.keikopos.models

/** One purchase (`beli_head`); `kredit` is what was left as the supplier's debt, `sisaHutang` what is still unpaid. */
data class BeliHeadModel(
    val id: Long? = null,
    val noTrx: String? = null,
    val tanggal: String = "",
    val kodeSupplier: String? = null,
    val namaSupplier: String? = null,
    val kodeLokasi: String? = null,
    val noFaktur: String? = null,
    val userName: String? = null,
    val total: Double = 0.0,
    val diskon: Double = 0.0,
    val ppn: Double = 0.0,
    val grandTotal: Double = 0.0,
    val tunai: Double? = 0.0,
    val nonTunai: Double? = 0.0,
    val kredit: Double = 0.0,
    val sisaHutang: Double = 0.0
) {
    companion object {
        /**
         * Arguments are positional, so their order must follow the constructor. A missing tanggal
         * becomes an empty string.
         */
        fun fromRow(row: Map<String, Any?>) = BeliHeadModel(
            row.long("id"), row.str("noTrx"), row.str("tanggal") ?: "", row.str("kodeSupplier"), row.str("namaSupplier"),
            row.str("kodeLokasi"), row.str("noFaktur"), row.str("userName"), row.num("total"), row.num("diskon"), row.num("ppn"),
            row.num("grandTotal"), row.num("tunai"), row.num("nonTunai"), row.num("kredit"), row.num("sisaHutang")
        )
    }
}

/** One purchase line as the cart holds it (`beli_detail`); an invoice line whose code the item master lacks is unmatched. */
data class BeliDetailModel(
    val kodeBarang: String = "",
    val namaBarang: String = "",
    val satuan: String = "",
    val qty: Double = 1.0,
    val harga: Double = 0.0,
    val diskon: Double = 0.0,
    val kodeLokasi: String = "",
    val noBatch: String = "",
    val expired: String? = null,
    val isUnmatched: Boolean = false,
    val units: List<snr.keikopos.db.entities.BarangUnitEntity> = emptyList()
) {
    /**
     * The discount is the line's amount, not a per-unit one. For example, 3 × 2000 − 500 = 5500.
     */
    val subTotal: Double get() = qty * harga - diskon
}
