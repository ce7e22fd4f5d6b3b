/*
 * Shows the Laporan section as a grid of report cards and opens the one chosen. laporanMenu adds
 * the PPN, rekap kasir, jurnal, diskon override and void log reports to daftarLaporan, then keeps
 * only those whose permission the current hak akses has. A user with no hak akses gets an empty
 * grid. Clicking a card opens the report in a DocTabs tab, inline in place of the grid, or as a
 * pushed full screen, depending on the screen width and on DocTabs.
 */
package snr.keikopos.feature.sections

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Assessment
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.keikopos.data.SessionManager
import snr.keikopos.db.entities.hasPermission
import snr.keikopos.feature.akuntansi.jurnal.jurnalLaporan
import snr.keikopos.feature.laporan.Laporan
import snr.keikopos.feature.laporan.LaporanScreen
import snr.keikopos.feature.laporan.daftarLaporan
import snr.keikopos.feature.laporan.diskoverride.diskonOverrideLaporan
import snr.keikopos.feature.laporan.ppn.PpnReportType
import snr.keikopos.feature.laporan.ppn.ppnLaporan
import snr.keikopos.feature.laporan.rekap_kasir.rekapKasirLaporan
import snr.keikopos.feature.laporan.voidlog.voidLogLaporan
import snr.keikopos.feature.master.MasterFullScreenBinding
import snr.keikopos.feature.tabs.DocTabs
import snr.keikopos.global.AppState
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.MenuCard
import snr.keikopos.theme.primary
import snr.keikopos.util.BackHandler

/** The reports of the Laporan section the signed-in user's rights allow. */
fun laporanMenu(sessionManager: SessionManager): List<Laporan> =
    (daftarLaporan + listOf(ppnLaporan(PpnReportType.MASUKAN), ppnLaporan(PpnReportType.KELUARAN), rekapKasirLaporan, jurnalLaporan, diskonOverrideLaporan, voidLogLaporan))
        .filter { sessionManager.currentHakAkses?.hasPermission(it.permission) ?: false }

/**
 * Shows the report open inline when there is one, otherwise the grid.
 */
@Composable
fun LaporanSection(sessionManager: SessionManager) {
    // Holds the name of the report open inline, or null for the grid.
    val currentSubScreen = remember { mutableStateOf<String?>(null) }
    // Back is handled here only while a report is open inline, and it returns to the grid.
    BackHandler(enabled = currentSubScreen.value != null) { currentSubScreen.value = null }
    // Runs after each change of currentSubScreen and sets AppState.isSubScreenOpen to whether a
    // report is open inline.
    LaunchedEffect(currentSubScreen.value) { AppState.isSubScreenOpen = currentSubScreen.value != null }
    val navigator = LocalNavigator.currentOrThrow
    // The menu is rebuilt only when currentHakAkses changes.
    val menu = remember(sessionManager.currentHakAkses) { laporanMenu(sessionManager) }
    // The open report is looked up by name in the filtered menu, so a name not in it shows the
    // grid. The return skips the grid while a report is open.
    menu.firstOrNull { it.name == currentSubScreen.value }?.let { laporan ->
        LaporanScreen(laporan, onBack = { currentSubScreen.value = null })
        return
    }
    val isWide = CommonUiDimens.isWideScreen()
    // Wide screens use cards at least 240 dp wide, narrow ones 160 dp.
    LazyVerticalGrid(
        columns = GridCells.Adaptive(if (isWide) 240.dp else 160.dp),
        modifier = Modifier.fillMaxSize().padding(top = CommonUiDimens.topPadding),
        contentPadding = PaddingValues(vertical = CommonUiDimens.spacingXXs),
        verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingMd),
        horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingMd)
    ) {
        items(menu) { laporan ->
            MenuCard(laporan.name, laporan.group, Icons.Default.Assessment, listOf(laporan.group), primary) {
                // The same three routes as the other sections: a tab on wide screens with DocTabs,
                // the inline sub-screen on wide screens without, a full screen on narrow ones.
                val key = "Laporan${laporan.name.replace(" ", "")}"
                // The branches are tried in order, so DocTabs takes priority on wide screens. The
                // tab key is Laporan plus the name without spaces; for example, PPN Masukan gives
                // LaporanPPNMasukan.
                when {
                    // Five reports get their own tab content by name. Any other report opens
                    // LaporanScreen, and its back button closes the tab with this tabId.
                    DocTabs.isEnabled() && isWide -> DocTabs.openScreen(key, laporan.name) { tabId ->
                        when (laporan.name) {
                            "PPN Masukan" -> ComposableSingletonsLaporanSection.ppnMasukanTab(tabId)
                            "PPN Keluaran" -> ComposableSingletonsLaporanSection.ppnKeluaranTab(tabId)
                            "Laporan Jurnal" -> ComposableSingletonsLaporanSection.jurnalReportTab(tabId)
                            "Diskon Override" -> ComposableSingletonsLaporanSection.diskonOverrideTab(tabId)
                            "Void Log" -> ComposableSingletonsLaporanSection.voidLogTab(tabId)
                            else -> LaporanScreen(laporan, onBack = { DocTabs.closeScreen(tabId) })
                        }
                    }
                    // Only the name is stored here; the next composition finds it in the menu and
                    // shows that report instead of the grid.
                    isWide -> currentSubScreen.value = laporan.name
                    // On narrow screens three reports have their own navigation helpers, which
                    // receive the navigator and currentSubScreen. Every other report is pushed as
                    // LaporanScreen inside a MasterFullScreenBinding, whose lambda argument
                    // becomes the back callback.
                    laporan.name == "PPN Masukan" -> laporanSectionNavPpnMasukan(navigator, currentSubScreen)
                    laporan.name == "PPN Keluaran" -> laporanSectionNavPpnKeluaran(navigator, currentSubScreen)
                    laporan.name == "Rekap Kasir" -> laporanSectionNavRekapKasir(navigator, currentSubScreen)
                    else -> navigator.push(MasterFullScreenBinding { LaporanScreen(laporan, it) })
                }
            }
        }
    }
}
