/*
 * Counts stock at one location and saves the counts as a stock opname document. The screen
 * searches items and lists one row per stock row of each match, with its system qty. Typed counts
 * are kept in hitung by line id. Save turns each readable count into a line whose qty is the
 * counted amount and passes them to simpanOpname. For each line, simpanOpname reads the system
 * qty, moves the difference so the stock matches the count, and records both figures, the
 * difference and hpp.
 */
package snr.keikopos.feature.transaksi.stock_opname

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Save
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import snr.keikopos.db.Stok
import snr.keikopos.feature.tools.showToast
import snr.keikopos.feature.transaksi.LokasiDropdown
import snr.keikopos.feature.transaksi.StokDokumenScaffold
import snr.keikopos.feature.transaksi.StokLine
import snr.keikopos.feature.transaksi.StokLineCard
import snr.keikopos.feature.transaksi.cariBarang
import snr.keikopos.feature.transaksi.daftarLokasi
import snr.keikopos.feature.transaksi.label
import snr.keikopos.feature.transaksi.simpan
import snr.keikopos.feature.transaksi.simpanDokumen
import snr.keikopos.feature.transaksi.stokRows
import snr.keikopos.feature.transaksi.toQty
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomButton
import snr.keikopos.global.CustomInput
import snr.keikopos.global.CustomToastSnackbar
import snr.keikopos.global.ToastLevel
import snr.keikopos.global.formatNumber
import snr.keikopos.theme.errorSoft
import snr.keikopos.theme.successSoft

/** Sets each counted row's stock at [lokasi] to the counted qty (line qty) and keeps the count with its differences. */
fun simpanOpname(lokasi: String, lines: List<StokLine>): String =
    simpanDokumen("stock_opname", "SO", mapOf("kodeLokasi" to lokasi), lines) { it, noTrx ->
        val sistem = Stok.qty(it.barang.kode, lokasi, it.row.unit, it.row.noBatch)
        // The difference, counted minus system, is what moves: a count of 8 against 10 moves -2, a
        // count of 12 moves +2, and equal amounts move 0.
        Stok.move(it.barang.kode, lokasi, it.qty - sistem, it.row.unit, it.row.noBatch, sumber = noTrx)
        mapOf("qtySistem" to sistem, "qtyFisik" to it.qty, "selisih" to it.qty - sistem, "hpp" to it.barang.hpp)
    }

@Composable
fun StockOpnameScreen(onDone: () -> Unit) {
    val host = remember { SnackbarHostState() }
    val level = remember { mutableStateOf(ToastLevel.Info) }
    val scope = rememberCoroutineScope()
    var lokasi by remember { mutableStateOf(daftarLokasi().firstOrNull() ?: "") }
    var cari by remember { mutableStateOf("") }
    // Bumped after a save, so daftar is rebuilt and the system qty shown reflects the new stock.
    var versi by remember { mutableIntStateOf(0) }
    // Keyed on lokasi, so changing location starts an empty map and drops counts typed for another
    // location. A new search keeps them, so counted rows that the search hides are still saved.
    val hitung = remember(lokasi) { mutableStateMapOf<String, Pair<StokLine, String>>() }
    // Builds one line per stock row of each matching item, with qty set to the system qty and id
    // "kode|unit|batch". The same item in two units or batches therefore gets two rows.
    val daftar = remember(lokasi, cari, versi) {
        cariBarang(cari).flatMap { b -> stokRows(b.kode, lokasi).map { StokLine(b, it, it.qty, id = "${b.kode}|${it.unit}|${it.noBatch}") } }
    }
    StokDokumenScaffold("Stock Opname", onDone, host, ComposableSingletonsStockOpnameScreen.stockOpnameHelpAction, { CustomToastSnackbar(it, level.value) }) {
        Row(horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm)) {
            LokasiDropdown("Lokasi", lokasi, { lokasi = it }, Modifier.weight(1f))
            CustomInput(
                cari, { cari = it }, Modifier.weight(2f).testTag("cariBarang"), label = "Cari barang",
                trailingIcon = ComposableSingletonsStockOpnameScreen.cariBarangIcon
            )
        }
        if (daftar.isEmpty()) {
            Row(horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm), verticalAlignment = Alignment.CenterVertically) {
                ComposableSingletonsStockOpnameScreen.notFoundIcon()
                Text("Barang tidak ditemukan")
            }
        }
        LazyColumn(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm)) {
            items(daftar, key = { it.id }) { line ->
                val fisik = hitung[line.id]?.second ?: ""
                // Null when toQty cannot read the text. For example, a count of 8 against system
                // 10 gives -2, shown in the error colour; zero or more uses the success colour.
                val selisih = fisik.toQty()?.minus(line.qty)
                StokLineCard(line, "${line.barang.kode} · ${line.barang.satuan} · ${line.row.label()}") {
                    Text("Sistem ${formatNumber(line.qty)}")
                    // Stores the line together with the raw text, so the count keeps the system
                    // qty of the row it was typed on.
                    CustomInput(
                        fisik, { hitung[line.id] = line to it }, Modifier.width(120.dp).testTag("fisik"), label = "Fisik",
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal)
                    )
                    Text(
                        selisih?.let { "Selisih ${formatNumber(it)}" } ?: "",
                        Modifier.width(110.dp),
                        color = if ((selisih ?: 0.0) < 0) errorSoft else successSoft
                    )
                }
            }
        }
        CustomButton("Simpan", {
            // Entries whose text toQty cannot read are left out.
            val lines = hitung.values.mapNotNull { (line, fisik) -> fisik.toQty()?.let { line.copy(qty = it) } }
            if (simpan({ m, l -> showToast(scope, level, host, m, l) }, "Stock Opname") { simpanOpname(lokasi, lines) }) {
                // Only after simpan reports success are the counts cleared and the list reloaded.
                hitung.clear()
                versi++
            }
        }, Modifier.fillMaxWidth(), icon = Icons.Default.Save)
    }
}
