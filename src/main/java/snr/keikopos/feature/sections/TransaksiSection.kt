package snr.keikopos.feature.sections

import androidx.compose.runtime.Composable
import snr.keikopos.feature.akuntansi.jurnal.JurnalTransaksiScreen
import snr.keikopos.feature.akuntansi.jurnal.ProsesJurnalScreen
import snr.keikopos.feature.produksi.SPKScreen
import snr.keikopos.feature.tabs.DocTabs
import snr.keikopos.feature.transaksi.biaya_operasional.BiayaOperasionalScreen
import snr.keikopos.feature.transaksi.bilyet_giro.BilyetGiroScreen
import snr.keikopos.feature.transaksi.expedisi.ExpedisiScreen
import snr.keikopos.feature.transaksi.kas_keluar.KasKeluarScreen
import snr.keikopos.feature.transaksi.kas_keluar.KasMasukScreen
import snr.keikopos.feature.transaksi.pembayaran_hutang.PembayaranHutangScreen
import snr.keikopos.feature.transaksi.pembelian.PembelianScreen
import snr.keikopos.feature.transaksi.penerimaan_piutang.PenerimaanPiutangScreen
import snr.keikopos.feature.transaksi.resto.ReservasiScreen
import snr.keikopos.feature.transaksi.resto.StockUsageScreen
import snr.keikopos.feature.transaksi.returbeli.ReturBeliScreen
import snr.keikopos.feature.transaksi.returjual.ReturJualScreen
import snr.keikopos.feature.transaksi.stock_opname.StockOpnameScreen
import snr.keikopos.feature.transaksi.transfer_stock.TransferStockScreen
import snr.keikopos.feature.transaksi.uang_muka_supplier.UangMukaSupplierScreen

// ══════════════════════════════════════════════════════════════════════════════
// TAB PEMBELIAN
// ══════════════════════════════════════════════════════════════════════════════

@Composable
private fun PembelianTab(tabId: String) {
    // Each wrapper ties one screen to the tab it is shown in: the screen only reports that it is
    // finished through onDone, and the wrapper closes its own tab by the tabId it was given, so a
    // screen never needs to know which tab holds it.
    PembelianScreen(
        onDone = { DocTabs.closeScreen(tabId) }
    )
}

/**
 * Same pattern as PembelianTab: onDone closes only the tab whose id was passed in, so two open
 * tabs of the same screen close independently.
 */
@Composable
private fun ReturJualTab(tabId: String) {
    ReturJualScreen(
        onDone = { DocTabs.closeScreen(tabId) }
    )
}

@Composable
private fun ReturBeliTab(tabId: String) {
    ReturBeliScreen(
        onDone = { DocTabs.closeScreen(tabId) }
    )
}

@Composable
private fun UangMukaSupplierTab(tabId: String) {
    UangMukaSupplierScreen(
        onDone = { DocTabs.closeScreen(tabId) }
    )
}

@Composable
private fun ExpedisiTab(tabId: String) {
    ExpedisiScreen(
        onDone = { DocTabs.closeScreen(tabId) }
    )
}

@Composable
private fun BilyetGiroTab(tabId: String) {
    BilyetGiroScreen(
        onDone = { DocTabs.closeScreen(tabId) }
    )
}

@Composable
private fun BiayaOperasionalTab(tabId: String) {
    BiayaOperasionalScreen(
        onDone = { DocTabs.closeScreen(tabId) }
    )
}

@Composable
private fun KasKeluarTab(tabId: String) {
    KasKeluarScreen(
        onDone = { DocTabs.closeScreen(tabId) }
    )
}

@Composable
private fun KasMasukTab(tabId: String) {
    KasMasukScreen(
        onDone = { DocTabs.closeScreen(tabId) }
    )
}

@Composable
private fun PenerimaanPiutangTab(tabId: String) {
    PenerimaanPiutangScreen(
        onDone = { DocTabs.closeScreen(tabId) }
    )
}

@Composable
private fun PembayaranHutangTab(tabId: String) {
    PembayaranHutangScreen(
        onDone = { DocTabs.closeScreen(tabId) }
    )
}

@Composable
private fun TransferStockTab(tabId: String) {
    TransferStockScreen(
        onDone = { DocTabs.closeScreen(tabId) }
    )
}

@Composable
private fun StockOpnameTab(tabId: String) {
    StockOpnameScreen(
        onDone = { DocTabs.closeScreen(tabId) }
    )
}

/**
 * JurnalTransaksiScreen and ProsesJurnalScreen come from the akuntansi jurnal package yet sit in
 * this transaction section with the same close-on-done behaviour.
 */
@Composable
private fun JurnalTransaksiTab(tabId: String) {
    JurnalTransaksiScreen(
        onBack = { DocTabs.closeScreen(tabId) }
    )
}

@Composable
private fun ProsesJurnalTab(tabId: String) {
    ProsesJurnalScreen(
        onBack = { DocTabs.closeScreen(tabId) }
    )
}

/**
 * StockUsageScreen and ReservasiScreen come from the resto package and follow the same
 * close-on-done pattern.
 */
@Composable
private fun StockUsageTab(tabId: String) {
    StockUsageScreen(
        onDone = { DocTabs.closeScreen(tabId) }
    )
}

@Composable
private fun ReservasiTab(tabId: String) {
    ReservasiScreen(
        onDone = { DocTabs.closeScreen(tabId) }
    )
}

/**
 * SPKScreen comes from the produksi package, not transaksi, but it is wired the same way, so
 * closing it on done follows the same rule as the other transaction tabs.
 */
@Composable
private fun SPKTab(tabId: String) {
    SPKScreen(
        onDone = { DocTabs.closeScreen(tabId) }
    )
}
