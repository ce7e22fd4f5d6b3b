/*
 * Moves stock between two locations as one transfer document. The screen picks a source and a
 * destination and builds lines from the source's stock. Save hands a copy of the lines to
 * simpanTransfer, which checks that the two locations differ. Then, through simpanDokumen, it
 * takes each line out of the source and moves the same qty into the destination with the row's
 * unit, batch and expiry, recording the qty as the line value.
 */
package snr.keikopos.feature.transaksi.transfer_stock

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Save
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import snr.keikopos.db.Stok
import snr.keikopos.feature.help.HelpButton
import snr.keikopos.feature.tools.showToast
import snr.keikopos.feature.transaksi.LokasiDropdown
import snr.keikopos.feature.transaksi.StokDokumenScaffold
import snr.keikopos.feature.transaksi.StokLine
import snr.keikopos.feature.transaksi.StokLineEditor
import snr.keikopos.feature.transaksi.ambil
import snr.keikopos.feature.transaksi.daftarLokasi
import snr.keikopos.feature.transaksi.simpan
import snr.keikopos.feature.transaksi.simpanDokumen
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomButton
import snr.keikopos.global.CustomToastSnackbar
import snr.keikopos.global.ToastLevel

/** Moves the lines from [asal] to [tujuan] (same unit and batch) as one document; refused between the same location. */
fun simpanTransfer(asal: String, tujuan: String, lines: List<StokLine>): String {
    // Checked before any document is written, so a transfer within one location changes nothing.
    require(asal != tujuan) { "Lokasi asal dan tujuan tidak boleh sama" }
    return simpanDokumen("transfer_stock", "TRF", mapOf("lokasiAsal" to asal, "lokasiTujuan" to tujuan), lines) { it, noTrx ->
        it.ambil(asal, noTrx)
        // Passes the row's own expiry along, so the batch arrives at the destination with the same
        // expiry it had at the source.
        Stok.move(it.barang.kode, tujuan, it.qty, it.row.unit, it.row.noBatch, it.row.expired, noTrx)
        mapOf("qty" to it.qty)
    }
}

@Composable
fun TransferStockScreen(onDone: () -> Unit) {
    val host = remember { SnackbarHostState() }
    val level = remember { mutableStateOf(ToastLevel.Info) }
    val scope = rememberCoroutineScope()
    // Read once. The first two locations are the defaults, and with a single location the
    // destination starts empty.
    val lokasi = remember { daftarLokasi() }
    var asal by remember { mutableStateOf(lokasi.firstOrNull() ?: "") }
    var tujuan by remember { mutableStateOf(lokasi.getOrNull(1) ?: "") }
    val lines = remember { mutableStateListOf<StokLine>() }
    StokDokumenScaffold("Transfer Stock", onDone, host, { HelpButton(title = "Transfer Stock") }, { CustomToastSnackbar(it, level.value) }) {
        Row(horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm)) {
            LokasiDropdown("Dari Lokasi", asal, { asal = it }, Modifier.weight(1f))
            LokasiDropdown("Ke Lokasi", tujuan, { tujuan = it }, Modifier.weight(1f))
        }
        // The editor works against asal, so lines are picked from the source location's stock.
        StokLineEditor(asal, lines, Modifier.weight(1f))
        CustomButton("Simpan", {
            // Lines are cleared only when simpan returns true.
            if (simpan({ m, l -> showToast(scope, level, host, m, l) }, "Transfer") { simpanTransfer(asal, tujuan, lines.toList()) }) lines.clear()
        }, Modifier.fillMaxWidth(), icon = Icons.Default.Save)
    }
}
