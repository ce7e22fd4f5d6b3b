package snr.keikopos.shared.repository

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import snr.keikopos.db.KeikoDatabase

/** Sales as Home reads them: the parked ones are jual_head rows with status PENDING. */
class JualRepository(private val db: KeikoDatabase) {
    suspend fun getPendingSales(): List<String>? = withContext(Dispatchers.IO) {
        db.query("SELECT noTrx FROM jual_head WHERE status = 'PENDING' AND deleted = 0") { it.getString(1) }
    }
}

data class StockAlertRow(val kode: String, val nama: String?, val stok: Double?)

data class StockAlert(val items: List<StockAlertRow>?)

/** The dashboard's figures; Home reads the stock of every item. */
class DashboardRepository(private val db: KeikoDatabase) {
    suspend fun getStockAlert(): StockAlert? = withContext(Dispatchers.IO) {
        StockAlert(db.query("SELECT kode, nama, stok FROM barang ORDER BY stok") { StockAlertRow(it.getString(1), it.getString(2), it.getDouble(3)) })
    }
}
