/*
 * Plain holders for low-stock rows; the name, the stock and the list itself may be null.
 */
package snr.keikopos.shared.repository

data class StockAlertRow(val kode: String, val nama: String?, val stok: Double?)

data class StockAlert(val items: List<StockAlertRow>?)
