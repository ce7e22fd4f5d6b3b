/*
 * Holds one sale line and builds it from a query row keyed by column name, using the row helpers
 * that sit next to the sale header model.
 */
package snr.keikopos.models

/** One sale line (`jual_detail`); `satuan2` is the item's second unit, offered when it has one. */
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
    val subTotal: Double? = null,
    val hpp: Double = 0.0,
    val kodeLokasi: String? = null,
    val noBatch: String = "",
    val unitId: String? = null,
    val varianId: String? = null,
    val approvedBy: String? = null,
    val expired: String? = null,
    val unit: String = ""
) {
    companion object {
        /**
         * The second unit is never read from the row and is always null here. Missing numbers
         * become 0.0, so subTotal from a row is 0.0 rather than null, and noTrx, noBatch and unit
         * default to "".
         */
        fun fromRow(row: Map<String, Any?>) = JualDetailModel(
            row.long("id"), row.str("noTrx") ?: "", row.str("kodeBarang"), row.str("namaBarang"), row.str("satuan"), null,
            row.num("qty"), row.num("harga"), row.num("hargaAsli"), row.num("diskon"), row.num("subTotal"), row.num("hpp"),
            row.str("kodeLokasi"), row.str("noBatch") ?: "", row.str("unitId"), row.str("varianId"), row.str("approvedBy"),
            row.str("expired"), row.str("unit") ?: ""
        )
    }
}
