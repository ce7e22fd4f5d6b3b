package snr.keikopos.models

/**
 * One transaction made in LOCAL_LAN / CLOUD_VPS mode waiting to be pushed to the server.
 * [payload] is JSON: table name → rows (column → value) as written locally.
 */
data class OfflineTransaction(
    val id: String,
    val transaksi_id: String,
    val type: String,
    val payload: String,
    val status: String = "Pending",
    val attempts: Int = 0,
    val createdAt: String = ""
)
