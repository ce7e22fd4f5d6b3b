package snr.keikopos.feature.sections

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.SnackbarData
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import snr.keikopos.data.SessionManager
import snr.keikopos.db.entities.HakAksesEntity
import snr.keikopos.feature.tabs.DocTabs
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomToastSnackbar
import snr.keikopos.global.ToastLevel

/**
 * Routes a tapped shortcut either to a doc tab or to a sub-screen held in onSubScreenSelect.
 */
@Composable
private fun homeShortcutSection(
    sessionManager: SessionManager,
    onNavigate: (String) -> Unit,
    isWide: Boolean,
    hakAkses: HakAksesEntity?,
    onShowToast: (String, String) -> Unit,
    isPhoneLandscape: Boolean,
    onSubScreenSelect: MutableState<String>
) {
    HomeShortcutGrid(
        sessionManager,
        onNavigate,
        isWide,
        hakAkses,
        onShowToast,
        isPhoneLandscape
    ) { item ->
        // On wide layouts with doc tabs enabled, some items open as tabs instead of sub-screens
        if (DocTabs.isEnabled() && isWide) {
            // Only these five labels open as doc tabs, and the match is exact on the visible label
            // text. Renaming a shortcut label silently sends it down the sub-screen path instead.
            // The first openScreen argument is the tab key, distinct from the displayed title.
            when (item) {
                "Barang" -> DocTabs.openScreen("MasterBarang", "Master Barang") { MasterBarangDoc() }
                "Stok Opname" -> DocTabs.openScreen("StockOpname", "Stok Opname") { StockOpnameDoc() }
                "Hitung Kas" -> DocTabs.openScreen("HitungKas", "Hitung Kas") { HitungKasDoc() }
                "By Operasional" -> DocTabs.openScreen("BiayaOperasional", "By Operasional") { BiayaOperasionalDoc() }
                "Setting" -> DocTabs.openScreen("Settings", "Settings") { SettingsDoc() }
                else -> setSubScreen(onSubScreenSelect, item)
            }
        } else {
            // Narrow layouts and a disabled doc-tab feature both fall back to sub-screen
            // navigation, so every item stays reachable either way.
            setSubScreen(onSubScreenSelect, item)
        }
    }
}

@Composable
private fun homeListSection(
    notifications: List<NotificationItem>,
    offlineTransactions: State<List<STAND_ALONETransaction>>,
    isSyncing: State<Boolean>,
    onSyncClick: () -> Unit,
    onDeleteClick: (String) -> Unit
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingMd),
        horizontalAlignment = Alignment.Start
    ) {
        HomeNotificationList(notifications)

        // State objects are unwrapped here, so this section re-reads them on each recomposition.
        HomeSTAND_ALONETransactions(
            offlineTransactionsValue(offlineTransactions),
            isSyncingValue(isSyncing),
            onSyncClick,
            onDeleteClick
        )
    }
}

@Composable
private fun toastSnackbarSection(
    data: SnackbarData,
    toastLevel: MutableState<ToastLevel>
) {
    // The level is read from shared state, so the snackbar style follows whatever level was set
    // when the toast was raised.
    CustomToastSnackbar(
        data,
        toastLevelValue(toastLevel)
    )
}
