/*
 * Maps a company's tipeUsaha to its production wording: F&B and APOTEK get their own names, and
 * any other value or null gets the generic BOM wording.
 */
package snr.keikopos.feature.produksi

/** Production wording per business type. */
data class ProductionLabels(val bom: String, val rekanan: String, val menuProduksi: String = "Produksi") {
    companion object {
        fun get(tipeUsaha: String?): ProductionLabels = when (tipeUsaha) {
            "F&B" -> ProductionLabels(bom = "Resep", rekanan = "rekanan dapur")
            "APOTEK" -> ProductionLabels(bom = "Racikan", rekanan = "rekanan racik")
            else -> ProductionLabels(bom = "BOM", rekanan = "rekanan produksi")
        }
    }
}
