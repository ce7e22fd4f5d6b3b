package snr.keikopos.feature.shared

/** What one serial unit of an item is called in a business type. */
object UnitLabelHelper {
    /**
     * Matching is exact and case-sensitive. Any other type gets "Unit".
     */
    fun getUnitLabel(tipeUsaha: String): String = when (tipeUsaha) {
        "RETAIL", "TOKO" -> "IMEI/SN"
        "MANUFAKTUR" -> "No. Seri"
        else -> "Unit"
    }
}
