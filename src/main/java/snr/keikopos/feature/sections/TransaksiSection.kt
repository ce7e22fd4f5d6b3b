/*
 * Builds the Transaksi section: a list of menu tiles filtered by the user's rights and the
 * company's business type, shown in an adaptive grid, where a tapped tile is sent to one of four
 * routes. transaksiMenuItems builds TransaksiMenuItem values whose lambdas point at the tab
 * wrappers and screens in this file. TransaksiSection remembers that list, and its onNavigate
 * chooses a desktop window, a pushed full-screen binding, a DocTabs tab or an inline sub-screen.
 * The inline route lives in the local state current, which is copied into AppState.isSubScreenOpen
 * and cleared by back or by the screen's onDone. Each tab wrapper closes itself through
 * DocTabs.closeScreen with the id it was given.
 */
package snr.keikopos.feature.sections

import androidx.compose.runtime.Composable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.CallMissedOutgoing
import androidx.compose.material.icons.automirrored.filled.CallReceived
import androidx.compose.material.icons.automirrored.filled.ReceiptLong
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material.icons.filled.Assignment
import androidx.compose.material.icons.filled.EventSeat
import androidx.compose.material.icons.filled.Factory
import androidx.compose.material.icons.filled.Inventory
import androidx.compose.material.icons.filled.LocalShipping
import androidx.compose.material.icons.filled.Payments
import androidx.compose.material.icons.filled.PointOfSale
import androidx.compose.material.icons.filled.Restaurant
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material.icons.filled.SwapHoriz
import androidx.compose.material.icons.filled.Undo
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.keikopos.data.SessionManager
import snr.keikopos.db.entities.hasPermission
import snr.keikopos.desktop.PenjualanWindowManager
import snr.keikopos.desktop.RestoOrderWindowManager
import snr.keikopos.feature.akuntansi.jurnal.JurnalUmumFullScreenBinding
import snr.keikopos.feature.akuntansi.jurnal.ProsesJurnalFullScreenBinding
import snr.keikopos.feature.master.MasterFullScreenBinding
import snr.keikopos.feature.produksi.ProductionLabels
import snr.keikopos.feature.produksi.SPKFullScreenBinding
import snr.keikopos.feature.transaksi.kas_keluar.KasKeluarFullScreenBinding
import snr.keikopos.feature.transaksi.kas_keluar.KasMasukFullScreenBinding
import snr.keikopos.feature.transaksi.penjualan_android.PenjualanAndroidFullScreenBinding
import snr.keikopos.feature.transaksi.resto.RestoOrderFullScreenBinding
import snr.keikopos.feature.transaksi.resto.ReservasiFullScreenBinding
import snr.keikopos.feature.transaksi.resto.StockUsageFullScreenBinding
import snr.keikopos.feature.transaksi.stock_opname.StockOpnameFullScreenBinding
import snr.keikopos.feature.transaksi.transfer_stock.TransferStockFullScreenBinding
import snr.keikopos.global.AppState
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.theme.errorSoft
import snr.keikopos.theme.neonAqua
import snr.keikopos.theme.orangeMaterial
import snr.keikopos.theme.primary
import snr.keikopos.theme.successSoft
import snr.keikopos.theme.violet
import snr.keikopos.util.BackHandler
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
    // The tabId is the one DocTabs.openScreen passes to the content lambda in TransaksiSection, so
    // finishing the screen closes only this tab and leaves other open documents alone; the
    // wrappers below follow the same pattern.
    PembelianScreen(
        onDone = { DocTabs.closeScreen(tabId) }
    )
}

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
 * The journal screens take an onBack callback instead of onDone, but leaving them closes the tab
 * the same way.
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
 * This tab is reachable only through the StockUsage tile, which transaksiMenuItems adds only when
 * the company type is exactly "F&B".
 */
@Composable
private fun StockUsageTab(tabId: String) {
    StockUsageScreen(
        onDone = { DocTabs.closeScreen(tabId) }
    )
}

/**
 * Like StockUsageTab, this wrapper is used only for F&B companies, because the Reservasi tile is
 * null otherwise.
 */
@Composable
private fun ReservasiTab(tabId: String) {
    ReservasiScreen(
        onDone = { DocTabs.closeScreen(tabId) }
    )
}

/**
 * The tile opening this tab always has the key "SPK", so the tab and its permission stay the same
 * even when ProductionLabels gives the tile a different title.
 */
@Composable
private fun SPKTab(tabId: String) {
    SPKScreen(
        onDone = { DocTabs.closeScreen(tabId) }
    )
}

/**
 * One tile of the Transaksi grid. [key] is the DocTabs key and the permission key; [tab] is the
 * tab wrapper above, [screen] the same screen inline, [binding] the full-screen route of narrow
 * windows and [window] the desktop's own window for the sale and restaurant screens.
 */
class TransaksiMenuItem(
    val title: String,
    val description: String,
    val icon: ImageVector,
    val badges: List<String>,
    val color: Color,
    val key: String = title,
    val tab: @Composable (String) -> Unit = {},
    val screen: @Composable (onDone: () -> Unit) -> Unit = {},
    val binding: () -> Screen? = { null },
    val window: (() -> Unit)? = null
)

/** The tiles the signed-in user's rights and the company's business type allow. */
fun transaksiMenuItems(sessionManager: SessionManager): List<TransaksiMenuItem> {
    // A null hakAkses, for example before anyone signs in, makes the final filter reject every
    // tile, so the result is an empty list rather than an error.
    val hakAkses = sessionManager.currentHakAkses
    // A missing company gives a null tipeUsaha; it still goes to ProductionLabels.get, and it
    // turns fnb false.
    val tipeUsaha = sessionManager.currentPerusahaan?.tipeUsaha
    val labels = ProductionLabels.get(tipeUsaha)
    // The comparison is exact, so only the string "F&B" enables the restaurant tiles; any other
    // spelling or case counts as non-F&B.
    val fnb = tipeUsaha == "F&B"
    // There are twenty entries in order; the three F&B-only ones become null and are dropped here,
    // leaving seventeen for other companies. The permission filter then runs on item.key, not the
    // title. For example, an F&B user who holds only "Penjualan" and "StockUsage" gets two tiles,
    // while a non-F&B user who holds "StockUsage" gets none, because that entry was already
    // removed.
    return listOfNotNull(
        TransaksiMenuItem("Penjualan", "Kasir penjualan.\nBuka jendela baru.", Icons.Default.PointOfSale, listOf("POS"), primary,
            binding = { PenjualanAndroidFullScreenBinding() }, window = { PenjualanWindowManager.openWindow() }),
        if (fnb) TransaksiMenuItem("Order Resto", "Pesanan per meja.\nKirim ke dapur.", Icons.Default.Restaurant, listOf("F&B"), orangeMaterial, key = "OrderResto",
            binding = { RestoOrderFullScreenBinding() }, window = { RestoOrderWindowManager.openWindow() }) else null,
        TransaksiMenuItem("Pembelian", "Pembelian dari supplier.\nStok bertambah.", Icons.Default.ShoppingCart, listOf("Beli"), successSoft,
            tab = { PembelianTab(it) }, screen = { PembelianScreen(it) }, binding = { MasterFullScreenBinding { PembelianScreen(it) } }),
        TransaksiMenuItem("Retur Jual", "Retur dari customer.\nStok bertambah.", Icons.Default.Undo, listOf("Retur"), errorSoft, key = "ReturJual",
            tab = { ReturJualTab(it) }, screen = { ReturJualScreen(it) }, binding = { MasterFullScreenBinding { ReturJualScreen(it) } }),
        TransaksiMenuItem("Retur Beli", "Retur ke supplier.\nStok berkurang.", Icons.Default.Undo, listOf("Retur"), errorSoft, key = "ReturBeli",
            tab = { ReturBeliTab(it) }, screen = { ReturBeliScreen(it) }, binding = { MasterFullScreenBinding { ReturBeliScreen(it) } }),
        TransaksiMenuItem("Uang Muka Supplier", "Uang muka ke supplier.\nDipakai saat bayar hutang.", Icons.Default.AccountBalanceWallet, listOf("UM"), violet, key = "UangMukaSupplier",
            tab = { UangMukaSupplierTab(it) }, screen = { UangMukaSupplierScreen(it) }, binding = { MasterFullScreenBinding { UangMukaSupplierScreen(it) } }),
        TransaksiMenuItem("Expedisi", "Pengiriman barang.\nKurir, biaya, status.", Icons.Default.LocalShipping, listOf("Kirim"), neonAqua,
            tab = { ExpedisiTab(it) }, screen = { ExpedisiScreen(it) }, binding = { MasterFullScreenBinding { ExpedisiScreen(it) } }),
        TransaksiMenuItem("Bilyet Giro", "Giro masuk dan keluar.\nJatuh tempo, status.", Icons.Default.Payments, listOf("BG"), violet, key = "BilyetGiro",
            tab = { BilyetGiroTab(it) }, screen = { BilyetGiroScreen(it) }, binding = { MasterFullScreenBinding { BilyetGiroScreen(it) } }),
        TransaksiMenuItem("Biaya Operasional", "Pengeluaran operasional.\nDari kas atau bank.", Icons.AutoMirrored.Filled.ReceiptLong, listOf("Ops"), orangeMaterial, key = "BiayaOperasional",
            tab = { BiayaOperasionalTab(it) }, screen = { BiayaOperasionalScreen(it) }, binding = { MasterFullScreenBinding { BiayaOperasionalScreen(it) } }),
        TransaksiMenuItem("Kas Keluar", "Kas keluar.\nAkun lawan dan keterangan.", Icons.AutoMirrored.Filled.CallMissedOutgoing, listOf("Kas"), errorSoft, key = "KasKeluar",
            tab = { KasKeluarTab(it) }, screen = { KasKeluarScreen(it) }, binding = { KasKeluarFullScreenBinding() }),
        TransaksiMenuItem("Kas Masuk", "Kas masuk.\nAkun lawan dan keterangan.", Icons.AutoMirrored.Filled.CallReceived, listOf("Kas"), successSoft, key = "KasMasuk",
            tab = { KasMasukTab(it) }, screen = { KasMasukScreen(it) }, binding = { KasMasukFullScreenBinding() }),
        TransaksiMenuItem("Penerimaan Piutang", "Pelunasan dari customer.\nPiutang berkurang.", Icons.Default.Payments, listOf("Piutang"), neonAqua, key = "PenerimaanPiutang",
            tab = { PenerimaanPiutangTab(it) }, screen = { PenerimaanPiutangScreen(it) }, binding = { MasterFullScreenBinding { PenerimaanPiutangScreen(it) } }),
        TransaksiMenuItem("Pembayaran Hutang", "Pelunasan ke supplier.\nHutang berkurang.", Icons.Default.Payments, listOf("Hutang"), violet, key = "PembayaranHutang",
            tab = { PembayaranHutangTab(it) }, screen = { PembayaranHutangScreen(it) }, binding = { MasterFullScreenBinding { PembayaranHutangScreen(it) } }),
        TransaksiMenuItem("Transfer Stock", "Pindah stok antar lokasi.", Icons.Default.SwapHoriz, listOf("Stok"), primary, key = "TransferStock",
            tab = { TransferStockTab(it) }, screen = { TransferStockScreen(it) }, binding = { TransferStockFullScreenBinding() }),
        TransaksiMenuItem("Stock Opname", "Hitung fisik stok.\nSelisih disesuaikan.", Icons.Default.Inventory, listOf("Stok"), primary, key = "StockOpname",
            tab = { StockOpnameTab(it) }, screen = { StockOpnameScreen(it) }, binding = { StockOpnameFullScreenBinding() }),
        TransaksiMenuItem("Jurnal Transaksi", "Jurnal umum.\nDebit dan kredit.", Icons.Default.Assignment, listOf("Akun"), neonAqua, key = "JurnalTransaksi",
            tab = { JurnalTransaksiTab(it) }, screen = { JurnalTransaksiScreen(it) }, binding = { JurnalUmumFullScreenBinding() }),
        TransaksiMenuItem("Proses Jurnal", "Jurnal dari transaksi.\nPer periode.", Icons.Default.Assignment, listOf("Akun"), violet, key = "ProsesJurnal",
            tab = { ProsesJurnalTab(it) }, screen = { ProsesJurnalScreen(it) }, binding = { ProsesJurnalFullScreenBinding() }),
        if (fnb) TransaksiMenuItem("Penggunaan Stok", "Pemakaian dapur dan waste.", Icons.Default.Inventory, listOf("F&B"), orangeMaterial, key = "StockUsage",
            tab = { StockUsageTab(it) }, screen = { StockUsageScreen(it) }, binding = { StockUsageFullScreenBinding() }) else null,
        if (fnb) TransaksiMenuItem("Reservasi", "Reservasi meja.", Icons.Default.EventSeat, listOf("F&B"), orangeMaterial,
            tab = { ReservasiTab(it) }, screen = { ReservasiScreen(it) }, binding = { ReservasiFullScreenBinding() }) else null,
        TransaksiMenuItem(labels.menuProduksi, "Perintah produksi.\nBahan, biaya, hasil.", Icons.Default.Factory, listOf("Prod"), successSoft, key = "SPK",
            tab = { SPKTab(it) }, screen = { SPKScreen(it) }, binding = { SPKFullScreenBinding() })
    ).filter { hakAkses?.hasPermission(it.key) ?: false }
}

@Composable
fun TransaksiSection(sessionManager: SessionManager) {
    // A null value means the grid is shown; a non-null value is the tile whose screen is currently
    // shown inline in place of the grid.
    var current by remember { mutableStateOf<TransaksiMenuItem?>(null) }
    // Back is handled here only while an inline screen is open, so on the grid itself the press
    // goes to whatever handler is outside this section.
    BackHandler(enabled = current != null) { current = null }
    // Runs after every change of current and writes the global flag, so code elsewhere can tell
    // that a sub-screen covers the section.
    LaunchedEffect(current) { AppState.isSubScreenOpen = current != null }
    // currentOrThrow throws if no Voyager navigator is provided above this composable. It is read
    // before the early return, so every composition needs one.
    val navigator = LocalNavigator.currentOrThrow
    // The inline screen gets an onDone that resets current to null, which brings back the grid on
    // the next recomposition.
    current?.let { item ->
        item.screen { current = null }
        // Returning here leaves the grid and its remembered values out of composition while the
        // inline screen is shown. They are rebuilt when current returns to null.
        return
    }
    // Keyed on the rights and the company, so switching user or company rebuilds the tile list;
    // other session changes reuse the cached list.
    val items = remember(sessionManager.currentHakAkses, sessionManager.currentPerusahaan) { transaksiMenuItems(sessionManager) }
    // This one flag decides both the routing in onNavigate and the minimum column width of the
    // grid.
    val isWide = CommonUiDimens.isWideScreen()
    // The same three routes as the Master section: a tab on wide screens with DocTabs, the inline
    // sub-screen on wide screens without, a full-screen binding on narrow ones. The sale and
    // restaurant screens open a window of their own on the desktop.
    val onNavigate = { item: TransaksiMenuItem ->
        val binding = item.binding()
        when {
            // The window check comes first, so on a wide screen the sale and restaurant tiles
            // always open their own window and never reach DocTabs. Their tab and screen lambdas
            // are the empty defaults.
            item.window != null && isWide -> item.window.invoke()
            // Every tile built by transaksiMenuItems returns a binding, so on a narrow screen each
            // tap pushes a full-screen route and the inline branch is not reached.
            !isWide && binding != null -> navigator.push(binding)
            // item.key is the tab's identity in DocTabs, and the content lambda passes the tab id
            // on to the wrapper so it can close itself later.
            DocTabs.isEnabled() && isWide -> DocTabs.openScreen(item.key, item.title) { tabId -> item.tab(tabId) }
            else -> current = item
        }
    }
    // Rebuilt only when the tile list or the width class changes. It keeps the onNavigate from the
    // composition that created it, which stays valid because isWide is one of its keys.
    val gridItem = remember(items, isWide) { TransaksiMenuGridItemContent(items, onNavigate) }
    // Adaptive columns fit as many columns as the width allows at the given minimum. For example,
    // a 1000dp-wide grid holds at most four 240dp columns, and a 400dp one at most two 160dp
    // columns.
    LazyVerticalGrid(
        columns = GridCells.Adaptive(if (isWide) 240.dp else 160.dp),
        modifier = Modifier.fillMaxSize().padding(top = CommonUiDimens.topPadding),
        contentPadding = PaddingValues(vertical = CommonUiDimens.spacingXXs),
        verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingMd),
        horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingMd)
    ) {
        // Tiles are addressed by index into items, so the order built in transaksiMenuItems is the
        // order shown. Content is called in the scope of the remembered grid content.
        items(items.size) { index -> with(gridItem) { Content(index) } }
    }
}
