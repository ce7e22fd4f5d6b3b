package snr.keikopos.models

/** What the void dialog shows of the sale it cancels. */
data class VoidPreviewData(val voidType: String, val nomorNota: String, val total: Double, val itemCount: Int, val namaCustomer: String? = null)
