package snr.keikopos.feature.produksi

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import snr.keikopos.data.SessionManager
import snr.keikopos.db.entities.ProductionOrderEntity
import snr.keikopos.global.formatCurrency
import snr.keikopos.global.formatNumber
import snr.keikopos.hardware.getPrinterManager

/** Documents printed on the receipt printer chosen in Settings. */
object DokuPrintUtil {
    /**
     * The production order with its quantities and cost totals (materials, overhead). Nothing is
     * printed while no receipt printer is chosen; a failed print leaves the order as it is.
     */
    suspend fun printSPK(spk: ProductionOrderEntity?, userName: String, totalMaterial: Double, totalJasa: Double) {
        val printer = SessionManager.getInstance().printerName
        // A null order or no chosen printer returns without printing.
        if (spk == null || printer.isBlank()) return
        // TITIP orders print the partner code, empty if none; every other type prints In House.
        val text = listOf(
            "SURAT PERINTAH KERJA",
            "No       : ${spk.noSpk}",
            "Tanggal  : ${spk.tanggal}",
            "Produk   : ${spk.kodeProduk}",
            "Tipe     : ${if (spk.tipe == "TITIP") "Titip Produksi ${spk.kodeRekanan.orEmpty()}" else "In House"}",
            "Status   : ${spk.status}",
            "Qty      : ${formatNumber(spk.qty)}",
            "Jadi     : ${formatNumber(spk.qtySelesai)}",
            "Gagal    : ${formatNumber(spk.qtyGagal)}",
            "Bahan    : ${formatCurrency(totalMaterial)}",
            "Overhead : ${formatCurrency(totalJasa)}",
            "Total    : ${formatCurrency(totalMaterial + totalJasa)}",
            "Oleh     : $userName"
        ).joinToString("\n", postfix = "\n\n\n")
        // The print blocks, so it runs on the IO dispatcher.
        withContext(Dispatchers.IO) {
            try {
                // The text is sent as UTF-8 bytes.
                getPrinterManager().print(printer, text.toByteArray())
            } catch (e: Exception) {
                // A failure is only written to stderr; the caller is not told.
                System.err.println("Cetak SPK ${spk.noSpk} gagal: ${e.message}")
            }
        }
    }
}
