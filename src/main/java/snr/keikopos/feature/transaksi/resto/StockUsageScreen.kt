/*
 * Records stock that leaves one location for kitchen use or waste. The screen gathers a location,
 * a reason and lines, and its save button hands them to simpanPemakaian, which writes one document
 * through simpanDokumen with the location and reason as header fields. For each line, the lambda
 * first takes the line out of the location through ambil, tagged with the new document number. It
 * then returns the qty and the item's hpp as that line's values.
 */
package snr.keikopos.feature.transaksi.resto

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
import kotlinx.coroutines.launch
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
import snr.keikopos.global.CustomExposedDropdown

/** Kitchen use or waste: the lines leave [lokasi] for [alasan], valued at their purchase price. */
fun simpanPemakaian(lokasi: String, alasan: String, lines: List<StokLine>): String =
    simpanDokumen("stock_usage", "PS", mapOf("kodeLokasi" to lokasi, "alasan" to alasan), lines) { it, noTrx ->
        it.ambil(lokasi, noTrx)
        // hpp is read from the item while the line is saved, so the document keeps the cost as it
        // stood at that moment, not as it changes later.
        mapOf("qty" to it.qty, "hpp" to it.barang.hpp)
    }

@Composable
fun StockUsageScreen(onDone: () -> Unit) {
    val host = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()
    // Starts at the first known location, or at an empty string when daftarLokasi returns none.
    var lokasi by remember { mutableStateOf(daftarLokasi().firstOrNull() ?: "") }
    var alasan by remember { mutableStateOf("Pemakaian Dapur") }
    val lines = remember { mutableStateListOf<StokLine>() }
    StokDokumenScaffold(
        "Penggunaan Stok", onDone, host,
        ComposableSingletonsStockUsageScreen.stockUsageHelpAction, ComposableSingletonsStockUsageScreen.stockUsageSnackbar
    ) {
        Row(horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm)) {
            LokasiDropdown("Lokasi", lokasi, { lokasi = it }, Modifier.weight(1f))
            CustomExposedDropdown("Alasan", alasan, listOf("Pemakaian Dapur", "Waste / Rusak"), { alasan = it }, Modifier.weight(1f), readOnly = false)
        }
        StokLineEditor(lokasi, lines, Modifier.weight(1f))
        CustomButton("Simpan", {
            // showSnackbar suspends, so the message is shown from a launched coroutine, and the
            // level argument is ignored here. lines.toList() hands simpanPemakaian a copy. The
            // lines are cleared only when simpan returns true, so a refused save keeps them for
            // correction.
            if (simpan({ m, _ -> scope.launch { host.showSnackbar(m) } }, "Penggunaan Stok") { simpanPemakaian(lokasi, alasan, lines.toList()) }) lines.clear()
        }, Modifier.fillMaxWidth(), icon = Icons.Default.Save)
    }
}
