/*
 * Single-column sale screen for narrow windows. It reads everything from PenjualanViewModel.state
 * and forwards every user action to view model methods. The header carries back, customer and a
 * menu for history, pending, PPOB and cash in/out. Below it come the code field with scan and
 * search, location chips, the cart and the summary, all in one vertical scroll. Dialogs are drawn
 * by PenjualanDialogs, which shares this screen's snackbar host. The caller is told whenever the
 * cart becomes empty or non-empty.
 */
package snr.keikopos.feature.transaksi.penjualan_android

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBackIos
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.QrCodeScanner
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.AssistChip
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.testTag
import cafe.adriel.voyager.navigator.LocalNavigator
import snr.keikopos.feature.transaksi.kas_keluar.KasKeluarFullScreenBinding
import snr.keikopos.feature.transaksi.kas_keluar.KasMasukFullScreenBinding
import snr.keikopos.feature.transaksi.penjualan.CartSection
import snr.keikopos.feature.transaksi.penjualan.PPOBScreen
import snr.keikopos.feature.transaksi.penjualan.PenjualanDialogs
import snr.keikopos.feature.transaksi.penjualan.PenjualanViewModel
import snr.keikopos.feature.transaksi.penjualan.SummarySection
import snr.keikopos.feature.transaksi.penjualan.rememberPenjualanViewModel
import snr.keikopos.feature.tools.scanner.ScannerDialog
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomIconButton
import snr.keikopos.global.CustomToastSnackbar
import snr.keikopos.global.formatCurrency
import snr.keikopos.global.formatGroupedNumber
import snr.keikopos.global.formatInputNumber
import snr.keikopos.feature.transaksi.penjualan_android.ComposableSingletonsPenjualanAndroidScreen as S

/** The sale on a narrow window: the same view model in one column, with a menu and chips. */
@Composable
fun PenjualanAndroidScreen(onBack: () -> Unit, onCartChanged: (Boolean) -> Unit, viewModel: PenjualanViewModel = rememberPenjualanViewModel()) {
    val state = viewModel.state
    // The navigator may be null; every push below uses ?. and is then skipped.
    val navigator = LocalNavigator.current
    val snackbarHostState = remember { SnackbarHostState() }
    var menuOpen by remember { mutableStateOf(false) }
    var showScanner by remember { mutableStateOf(false) }
    // Eight requesters, handed to SummarySection by index: 0 cash, 1 card, 2 bank, 3 card number,
    // 4 simpan, 5 cetak, 6 batal, 7 pending.
    val focus = remember { List(8) { FocusRequester() } }
    // The effect is keyed on the cart size, so it re-runs whenever items are added or removed.
    // Emptiness can only change with the size, so quantity edits need no report.
    LaunchedEffect(state.cartItems.size) { onCartChanged(state.cartItems.isNotEmpty()) }
    // This closes the menu first. With items in the cart, the target goes to requestKasNavigation
    // instead of leaving the sale. With an empty cart, "kas_keluar" pushes the Kas Keluar screen,
    // and any other target pushes Kas Masuk.
    val kas = { target: String ->
        menuOpen = false
        if (state.cartItems.isNotEmpty()) viewModel.requestKasNavigation(target)
        else navigator?.push(if (target == "kas_keluar") KasKeluarFullScreenBinding() else KasMasukFullScreenBinding())
    }

    Box(Modifier.fillMaxSize()) {
        // The whole screen scrolls as one column, so a tall cart and summary are reached by
        // scrolling rather than by nested weights.
        Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(CommonUiDimens.spacingSm), verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                CustomIconButton(Icons.AutoMirrored.Outlined.ArrowBackIos, onBack, contentDescription = "Kembali")
                Text("Penjualan", Modifier.weight(1f), style = MaterialTheme.typography.titleLarge)
                // The chip falls back to "Customer" while no customer name is set, and a tap opens
                // the customer search.
                AssistChip({ viewModel.showFindCustomer() }, label = { Text(state.customerName.ifBlank { "Customer" }) }, leadingIcon = S.customerIcon)
                Box {
                    CustomIconButton(Icons.Default.MoreVert, { menuOpen = true }, contentDescription = "Menu")
                    DropdownMenu(menuOpen, { menuOpen = false }) {
                        // Each menu entry closes the menu before acting; the cash entries close it
                        // inside kas.
                        DropdownMenuItem(S.riwayatText, { menuOpen = false; viewModel.toggleHistory() }, leadingIcon = S.riwayatIcon)
                        DropdownMenuItem(S.pendingText, { menuOpen = false; viewModel.showPendingList() }, leadingIcon = S.pendingIcon)
                        DropdownMenuItem(S.ppobText, { menuOpen = false; navigator?.push(PPOBScreen()) }, leadingIcon = S.ppobIcon)
                        DropdownMenuItem(S.kasKeluarText, { kas("kas_keluar") }, leadingIcon = S.kasKeluarIcon)
                        DropdownMenuItem(S.kasMasukText, { kas("kas_masuk") }, leadingIcon = S.kasMasukIcon)
                    }
                }
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Pressing Search or Done on the keyboard in this field adds the typed code to the
                // cart through addToCart.
                PosSearchField(state.kodeInput, viewModel::onKodeChange, viewModel::addToCart, "Kode / Barcode", Modifier.weight(1f).testTag("kode"))
                CustomIconButton(Icons.Default.QrCodeScanner, { showScanner = true }, contentDescription = "Scan")
                CustomIconButton(Icons.Default.Search, viewModel::showFindBarang, contentDescription = "Cari Barang")
            }
            Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXXs)) {
                // Chips scroll sideways, and one is marked selected when its value equals the
                // selected location.
                state.availableLokasi.forEach { PosChip(it, it == state.selectedLokasi) { viewModel.onLokasiChange(it) } }
            }
            CartSection(
                state.cartItems, state.focusedCartIndex ?: -1, state.cartSearchQuery, viewModel::onCartSearchQueryChange, viewModel::setFocusedCartIndex,
                viewModel::updateCartItemQuantity, viewModel::openEditItem, { formatCurrency(it) }, { formatGroupedNumber(it) }, compact = true,
                modifier = Modifier.fillMaxWidth()
            )
            SummarySection(
                state, compact = true,
                onDiscountAkhirChange = viewModel::onDiscountAkhirChange, onTotalBayarChange = viewModel::onTotalBayarChange,
                onCashInputChange = { viewModel.onCashInputChange(formatInputNumber(it)) }, onCardInputChange = { viewModel.onCardInputChange(formatInputNumber(it)) },
                onBankChange = viewModel::onBankChange, onNoKartuChange = viewModel::onNoKartuChange,
                onSimpan = viewModel::onSimpan, onCetak = viewModel::onCetak, onBatal = viewModel::onBatal, onPending = viewModel::onPending,
                cashFocusRequester = focus[0], cardFocusRequester = focus[1], bankFocusRequester = focus[2], noKartuFocusRequester = focus[3],
                simpanFocusRequester = focus[4], cetakFocusRequester = focus[5], batalFocusRequester = focus[6], pendingFocusRequester = focus[7],
                onKembalianAkhirChange = viewModel::onKembalianAkhirChange, onLinkKendaraan = viewModel::openFindKendaraan,
                showKembalianAkhir = false, compactLayout = true
            )
        }
        // The snackbar is styled by the current toastLevel in state.
        SnackbarHost(snackbarHostState, Modifier.align(Alignment.BottomCenter)) { CustomToastSnackbar(it, state.toastLevel) }
    }
    if (showScanner) {
        // A successful scan hands the code to the view model and then closes the scanner.
        ScannerDialog({ showScanner = false }) { viewModel.onBarcodeScanned(it); showScanner = false }
    }
    // The dialogs are composed after the Box and get the same snackbarHostState, so their messages
    // appear in this screen's host.
    PenjualanDialogs(viewModel, onBack, snackbarHostState)
}
