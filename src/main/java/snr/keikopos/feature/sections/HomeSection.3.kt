package snr.keikopos.feature.sections

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import kotlin.Pair
import snr.keikopos.data.SessionManager
import snr.keikopos.db.entities.HakAksesEntity
import snr.keikopos.feature.laporan.hitung_kas.HitungKasScreen
import snr.keikopos.feature.master.BarangScreen
import snr.keikopos.feature.tools.SettingScreen
import snr.keikopos.feature.transaksi.biaya_operasional.BiayaOperasionalScreen
import snr.keikopos.feature.transaksi.stock_opname.StockOpnameScreen
import snr.keikopos.global.CommonUiDimens

/*
 * Animated home pane content: on a wide layout with a selected sub-screen it shows
 * that sub-screen, otherwise it lays out the shortcuts, the side panel and the snackbar host.
 */
@Composable
private fun AnimatedContentScope.HomeContent(
    currentSubScreen: MutableState<String?>,
    snackbarHostState: SnackbarHostState,
    sessionManager: SessionManager,
    onNavigate: (NavigationItem) -> Unit,
    hak: HakAksesEntity,
    onShowMessage: (String, String) -> Unit,
    notifications: List<String>,
    onSyncNow: () -> Unit,
    onDeleteTransaction: (String) -> Unit,
    offlineTransactions: State<List<OfflineTransaction>>,
    isSyncing: State<Boolean>,
    toastLevel: MutableState<String?>,
    destruct: Pair<Boolean, String?>
) {
    // The first value is the wide-layout flag and the second is the title of the selected
    // sub-screen, or null when none is selected.
    val (wide, subScreen) = destruct

    // A selected sub-screen replaces the home layout only on a wide layout. On a narrow layout a
    // non-null value is ignored here and the home layout is shown.
    if (wide && subScreen != null) {

        // Titles are matched as exact strings, so any other title leaves the pane empty. Each
        // onBack clears currentSubScreen, and the next recomposition then shows the home layout
        // again.
        when (subScreen) {
            "Hitung Kas" -> HitungKasScreen(
                onBack = { currentSubScreen.value = null }
            )
            "Stok Opname" -> StockOpnameScreen(
                onDone = { currentSubScreen.value = null }
            )
            "Setting" -> SettingScreen().ContentWithBack(
                onBack = { currentSubScreen.value = null }
            )
            "By Operasional" -> BiayaOperasionalScreen(
                onDone = { currentSubScreen.value = null }
            )
            "Barang" -> BarangScreen(
                onBack = { currentSubScreen.value = null }
            )
            else -> {
                /* Sub-screen tidak dikenal: tidak menampilkan apa pun */
            }
        }
    } else {
        // The Box lets the snackbar overlay the scrolling column instead of taking up a slot in
        // its layout.
        Box(modifier = Modifier.fillMaxSize()) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(
                        horizontal = if (wide) CommonUiDimens.spacingLg else CommonUiDimens.spacingXXs,
                        vertical = CommonUiDimens.spacingMd
                    ),
                verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingMd)
            ) {
                // A phone in landscape can count as wide, but it falls through to the stacked
                // layout instead of the two-column row.
                val isPhoneLandscape = CommonUiDimens.isAndroidPhoneLandscapeState()
                if (wide && !isPhoneLandscape) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingMd)
                    ) {
                        // With weights of 2 and 1, the shortcuts take two thirds of the row width
                        // and the side panel takes one third.
                        Box(modifier = Modifier.weight(2f)) {
                            HomeShortcuts(
                                sessionManager = sessionManager,
                                onNavigate = onNavigate,
                                wide = wide,
                                hak = hak,
                                onShowMessage = onShowMessage,
                                isPhoneLandscape = isPhoneLandscape,
                                currentSubScreen = currentSubScreen
                            )
                        }
                        Box(modifier = Modifier.weight(1f)) {
                            HomeSideContent(
                                notifications = notifications,
                                onSyncNow = onSyncNow,
                                onDeleteTransaction = onDeleteTransaction,
                                offlineTransactions = offlineTransactions,
                                isSyncing = isSyncing
                            )
                        }
                    }
                } else {
                    // In the stacked layout the shortcuts come first, with the side content below
                    // them in the same scrolling column.
                    HomeShortcuts(
                        sessionManager = sessionManager,
                        onNavigate = onNavigate,
                        wide = wide,
                        hak = hak,
                        onShowMessage = onShowMessage,
                        isPhoneLandscape = isPhoneLandscape,
                        currentSubScreen = currentSubScreen
                    )
                    HomeSideContent(
                        notifications = notifications,
                        onSyncNow = onSyncNow,
                        onDeleteTransaction = onDeleteTransaction,
                        offlineTransactions = offlineTransactions,
                        isSyncing = isSyncing
                    )
                }
                // This adds space after the last item, on top of the spacedBy gap that the column
                // already puts between its children.
                Spacer(modifier = Modifier.height(CommonUiDimens.spacingLg))
            }

            // The host is declared after the Column inside the Box, so it is drawn over the
            // scrolling content and stays pinned to the bottom centre.
            SnackbarHost(
                hostState = snackbarHostState,
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .padding(CommonUiDimens.spacingMd)
            ) { data ->
                HomeSnackbar(toastLevel, data)
            }
        }
    }
}
