/*
 * Shows the Tools menu as a grid of cards and sends each tool to one of three places. A card opens
 * a document tab when tabs are enabled on a wide screen, pushes a full screen on a narrow one, and
 * otherwise swaps in an inline sub-screen through AnimatedContent, keyed by the saveable string
 * currentToolScreen. The user's access rights from SessionManager filter the cards.
 * BackgroundSyncManager's syncing flag drives the card spinners and a summary snackbar when a sync
 * ends. Logout clears the stored session and replaces the whole navigation stack with the login
 * screen.
 */
package snr.keikopos.feature.sections

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.FactCheck
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material.icons.filled.AccountBalance
import androidx.compose.material.icons.filled.CloudDownload
import androidx.compose.material.icons.filled.FileDownload
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Print
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Storage
import androidx.compose.material.icons.filled.Sync
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import kotlinx.coroutines.launch
import snr.keikopos.data.SessionManager
import snr.keikopos.db.entities.hasPermission
import snr.keikopos.feature.LoginScreen
import snr.keikopos.feature.akuntansi.CrossCheckFullScreenBinding
import snr.keikopos.feature.akuntansi.CrossCheckScreen
import snr.keikopos.feature.help.HelpScreen
import snr.keikopos.feature.tabs.DocTabs
import snr.keikopos.feature.tools.CekJurnalFullScreenBinding
import snr.keikopos.feature.tools.CekJurnalScreen
import snr.keikopos.feature.tools.ExportImportFullScreenBinding
import snr.keikopos.feature.tools.ExportImportScreen
import snr.keikopos.feature.tools.ForceSyncChoicesFullScreenBinding
import snr.keikopos.feature.tools.ForceSyncChoicesScreen
import snr.keikopos.feature.tools.JurnalPenutupFullScreenBinding
import snr.keikopos.feature.tools.JurnalPenutupScreen
import snr.keikopos.feature.tools.KelolaDatabaseFullScreenBinding
import snr.keikopos.feature.tools.KelolaDatabaseScreen
import snr.keikopos.feature.tools.PrinterTestScreen
import snr.keikopos.feature.tools.SettingScreen
import snr.keikopos.feature.tools.TutupBukuFullScreenBinding
import snr.keikopos.feature.tools.TutupBukuScreen
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomToastSnackbar
import snr.keikopos.global.MenuCard
import snr.keikopos.global.ToastLevel
import snr.keikopos.services.BackgroundSyncManager
import snr.keikopos.theme.errorSoft
import snr.keikopos.theme.neonAqua
import snr.keikopos.theme.orangeMaterial
import snr.keikopos.theme.orangeSoft
import snr.keikopos.theme.primary
import snr.keikopos.theme.successSoft
import snr.keikopos.util.BackHandler

/**
 * Composable entry point for the Tools section. The isWideScreen parameter only sets the
 * snackbar's side padding; routing uses CommonUiDimens.isWideScreen() read at click time.
 * onOpenSetting lets a caller take over Settings on wide screens without tabs.
 */
@Composable
fun ToolsSection(
    sessionManager: SessionManager,
    isWideScreen: Boolean = false,
    onOpenSetting: (() -> Unit)? = null,
) {
    // Read on every recomposition. If it is null, each expression of the form hak?.let {
    // hasPermission(...) } == true becomes null == true, which is false, so every permission-gated
    // card is dropped and only the hasAccess = true cards remain.
    val hak = sessionManager.getCurrentHakAkses()
    val navigator = LocalNavigator.currentOrThrow
    // Collected as Compose state, so each change of the sync flag recomposes the section, rebuilds
    // the menu list and restarts the effect below.
    val isSyncing by BackgroundSyncManager.isSyncing().collectAsState()
    val snackbarHostState = remember { SnackbarHostState() }
    val coroutineScope = rememberCoroutineScope()
    // Holds the previous value of isSyncing so the effect can detect the true-to-false edge. It
    // starts false, so the first run with isSyncing false shows nothing.
    var wasSyncing by remember { mutableStateOf(false) }
    // Read by the SnackbarHost content lambda. It must be set before showSnackbar so the toast is
    // drawn with the level of the current message, not the previous one.
    var lastSnackbarLevel by remember { mutableStateOf(ToastLevel.Info) }
    // Captured by the remembered menu list as the Settings tint. The list keeps this color until
    // hak or isSyncing changes and the list is rebuilt.
    val surfaceColor = MaterialTheme.colorScheme.onSurface

    // Null means the menu grid is shown. A string key selects an inline tool screen.
    // rememberSaveable keeps the open tool across configuration changes.
    var currentToolScreen by rememberSaveable { mutableStateOf<String?>(null) }
    // Back closes an inline tool and returns to the grid. The handler is disabled while the grid
    // is shown, so back then goes to whatever is underneath.
    BackHandler(enabled = currentToolScreen != null) { currentToolScreen = null }

    // Renames the active document tab to match the inline tool being shown. Null and unknown keys
    // match no branch, so returning to the grid leaves the label unchanged.
    LaunchedEffect(currentToolScreen) {
        when (currentToolScreen) {
            "CrossCheck" -> DocTabs.updateActiveTabLabel("Cross-Check")
            "ForceSyncChoices" -> DocTabs.updateActiveTabLabel("Force Sync")
            "ExportImport" -> DocTabs.updateActiveTabLabel("Export / Import Data")
            "TutupBuku" -> DocTabs.updateActiveTabLabel("Tutup Buku / Tahun")
            "JurnalPenutup" -> DocTabs.updateActiveTabLabel("Jurnal Penutup")
            "Help" -> DocTabs.updateActiveTabLabel("Panduan & Bantuan")
            "KelolaDB" -> DocTabs.updateActiveTabLabel("Kelola Database")
            "Settings" -> DocTabs.updateActiveTabLabel("Pengaturan")
            "PrinterTest" -> DocTabs.updateActiveTabLabel("Test Printer")
            "CekJurnal" -> DocTabs.updateActiveTabLabel("Cek Jurnal")
        }
    }

    // Reruns on every change of isSyncing. Only a change from true to false, meaning a sync that
    // just finished, produces a snackbar.
    LaunchedEffect(isSyncing) {
        if (wasSyncing && !isSyncing) {
            // Snapshot of the stats at the moment the sync ended, taken before any new sync can
            // overwrite them.
            val stats = BackgroundSyncManager.syncStats.value

            // Launched in the composition scope rather than the effect's own scope. showSnackbar
            // suspends until the snackbar is dismissed or times out. In the effect scope, a new
            // isSyncing change would cancel it, and wasSyncing would not update until the snackbar
            // closed.
            coroutineScope.launch {
                // Reset dismiss flag to allow showing the new stats
                BackgroundSyncManager.resetSyncStatsDismissed()

                // Failure wins over success. With success 5 and failed 1, the level is Danger and
                // the message starts with "Sync Gagal".
                lastSnackbarLevel = if (stats.failed > 0) ToastLevel.Danger else ToastLevel.Success

                // With failed 0 and success 0, the third message is shown. A null errorMessage
                // falls back to the generic connection text.
                val msg = if (stats.failed > 0) {
                    "Sync Gagal: ${stats.errorMessage ?: "Terjadi kesalahan koneksi"}"
                } else if (stats.success > 0) {
                    "Sync Selesai: ${stats.success} data disinkronkan"
                } else {
                    "Semua data sudah disinkronkan"
                }

                // SnackbarHostState queues calls to showSnackbar, so the current snackbar is
                // dismissed first to let the new result appear at once instead of waiting behind
                // it.
                snackbarHostState.currentSnackbarData?.dismiss()
                snackbarHostState.showSnackbar(
                    message = msg,
                    withDismissAction = true,
                    duration = SnackbarDuration.Long
                )
            }
        }
        // Updated after the comparison so the next run compares against this value. Moving it
        // before the if would hide every finished sync.
        wasSyncing = isSyncing
    }

    // Rebuilt only when hak or isSyncing changes. isSyncing feeds the Sync Data subtitle, tint and
    // spinner and the Force Sync spinner. The final filter removes the cards the user has no
    // access to, while the cards with hasAccess = true are always kept.
    val menuItems = remember(hak, isSyncing) {
        listOf(
            ToolsMenuItem(
                title = "Settings",
                subtitle = "Pengaturan aplikasi dan toko.",
                icon = Icons.Default.Settings,
                tags = listOf("Cfg"),
                iconTint = surfaceColor,
                hasAccess = hak?.let { hasPermission(it, "Setting") } == true,
                onClick = {
                    val isWide = CommonUiDimens.isWideScreen()
                    if (DocTabs.isEnabled && isWide) {
                        // Wide screen with document tabs: the tool opens as a tab under the key
                        // "Settings" with the given title.
                        DocTabs.openScreen("Settings", "Settings") { SettingsTabContent() }
                    } else if (!isWide) {
                        // Narrow screens always push a full navigator screen, whatever
                        // DocTabs.isEnabled says.
                        navigator.push(SettingScreen())
                    } else {
                        // Wide screen without tabs: a caller-supplied handler takes over Settings.
                        // Only when it is absent does Settings open inline.
                        if (onOpenSetting != null) {
                            onOpenSetting()
                        } else {
                            currentToolScreen = "Settings"
                        }
                    }
                }
            ),
            ToolsMenuItem(
                title = "Kelola Database",
                subtitle = "Backup, restore, dan kelola database lokal.",
                icon = Icons.Default.Storage,
                tags = listOf("DB"),
                iconTint = neonAqua,
                hasAccess = hak?.let { hasPermission(it, "KelolaDB") } == true,
                onClick = {
                    val isWide = CommonUiDimens.isWideScreen()
                    if (DocTabs.isEnabled && isWide) {
                        // Same three-way routing as Settings, without a caller hook. The key
                        // "KelolaDB" matches the one KelolaDatabaseTabContent passes to
                        // forceGoBack.
                        DocTabs.openScreen("KelolaDB", "Kelola Database") { KelolaDatabaseTabContent() }
                    } else if (!isWide) {
                        // The FullScreenBinding wrapper is pushed here, while the inline and tab
                        // paths compose KelolaDatabaseScreen directly.
                        navigator.push(KelolaDatabaseFullScreenBinding())
                    } else {
                        // The fallback sets a key that the AnimatedContent below maps to the
                        // inline screen and the tab-label effect maps to "Kelola Database".
                        currentToolScreen = "KelolaDB"
                    }
                }
            ),
            ToolsMenuItem(
                title = "Export / Import",
                subtitle = "Ekspor data ke Excel/CSV atau impor dari file.",
                icon = Icons.Default.FileDownload,
                tags = listOf("Data"),
                iconTint = successSoft,
                hasAccess = hak?.let { hasPermission(it, "ExportImport") } == true,
                onClick = {
                    val isWide = CommonUiDimens.isWideScreen()
                    if (DocTabs.isEnabled && isWide) {
                        // Its tab body closes itself through forceGoBack("ExportImport"), the same
                        // key used here.
                        DocTabs.openScreen("ExportImport", "Export / Import") { ExportImportTabContent() }
                    } else if (!isWide) {
                        navigator.push(ExportImportFullScreenBinding())
                    } else {
                        currentToolScreen = "ExportImport"
                    }
                }
            ),
            ToolsMenuItem(
                title = "Sync Data",
                subtitle = if (isSyncing) "Sedang menyelaraskan data..." else "Sinkronisasi transaksi & master data.",
                icon = Icons.Default.Sync,
                tags = listOf("Cloud"),
                iconTint = if (isSyncing) neonAqua else primary,
                hasAccess = hak?.let { hasPermission(it, "SyncData") } == true,
                isLoading = isSyncing,
                onClick = {
                    if (!isSyncing) {
                        // Ignored while a sync is running. Starting a sync flips isSyncing, which
                        // rebuilds the list with the spinner and later triggers the summary
                        // snackbar.
                        BackgroundSyncManager.triggerImmediateSync()
                    }
                }
            ),
            ToolsMenuItem(
                title = "Force Sync",
                subtitle = "Unduh/Unggah ulang semua data master atau sinkron transaksi (pull/push).",
                icon = Icons.Default.CloudDownload,
                tags = listOf("Force"),
                iconTint = successSoft,
                hasAccess = hak?.let { hasPermission(it, "SyncData") } == true,
                isLoading = isSyncing,
                onClick = {
                    if (!isSyncing) {
                        // Force Sync cannot be opened at all during a sync, so none of its three
                        // routes runs while isSyncing is true.
                        val isWide = CommonUiDimens.isWideScreen()
                        if (DocTabs.isEnabled && isWide) {
                            // The tab body closes through forceGoBack("ForceSyncChoices"), which
                            // matches this key.
                            DocTabs.openScreen("ForceSyncChoices", "Force Sync") { ForceSyncChoicesTabContent() }
                        } else if (!isWide) {
                            navigator.push(ForceSyncChoicesFullScreenBinding())
                        } else {
                            currentToolScreen = "ForceSyncChoices"
                        }
                    }
                }
            ),
            ToolsMenuItem(
                title = "Test Printer",
                subtitle = "Uji koneksi dan cetak struk.",
                icon = Icons.Default.Print,
                tags = listOf("Print"),
                iconTint = successSoft,
                hasAccess = hak?.let { hasPermission(it, "PrinterTest") } == true,
                onClick = {
                    val isWide = CommonUiDimens.isWideScreen()
                    if (DocTabs.isEnabled && isWide) {
                        // Unlike most tools, the narrow route pushes PrinterTestScreen itself, and
                        // the wide routes use its ContentBody.
                        DocTabs.openScreen("PrinterTest", "Test Printer") { PrinterTestTabContent() }
                    } else if (!isWide) {
                        navigator.push(PrinterTestScreen())
                    } else {
                        currentToolScreen = "PrinterTest"
                    }
                }
            ),
            ToolsMenuItem(
                title = "Tutup Buku",
                subtitle = "Tutup periode akuntansi dan kunci transaksi.",
                icon = Icons.Default.Lock,
                tags = listOf("Akunting"),
                iconTint = orangeSoft,
                hasAccess = true,
                onClick = {
                    val isWide = CommonUiDimens.isWideScreen()
                    if (DocTabs.isEnabled && isWide) {
                        // This card and the three accounting cards after it have hasAccess = true,
                        // so they show even when hak is null.
                        DocTabs.openScreen("TutupBuku", "Tutup Buku") { TutupBukuTabContent() }
                    } else if (!isWide) {
                        navigator.push(TutupBukuFullScreenBinding())
                    } else {
                        currentToolScreen = "TutupBuku"
                    }
                }
            ),
            ToolsMenuItem(
                title = "Jurnal Penutup",
                subtitle = "Buat jurnal penutup akhir tahun.",
                icon = Icons.Default.AccountBalance,
                tags = listOf("Tahunan"),
                iconTint = orangeMaterial.copy(alpha = 0.8f),
                hasAccess = true,
                onClick = {
                    val isWide = CommonUiDimens.isWideScreen()
                    if (DocTabs.isEnabled && isWide) {
                        // The key "JurnalPenutup" is shared with the tab body, the inline branch
                        // and the tab-label effect.
                        DocTabs.openScreen("JurnalPenutup", "Jurnal Penutup") { JurnalPenutupTabContent() }
                    } else if (!isWide) {
                        navigator.push(JurnalPenutupFullScreenBinding())
                    } else {
                        currentToolScreen = "JurnalPenutup"
                    }
                }
            ),
            ToolsMenuItem(
                title = "Cek Jurnal",
                subtitle = "Diagnosa jurnal tidak balance & akun invalid.",
                icon = Icons.Default.Search,
                tags = listOf("Audit"),
                iconTint = orangeSoft.copy(alpha = 0.8f),
                hasAccess = true,
                onClick = {
                    val isWide = CommonUiDimens.isWideScreen()
                    if (DocTabs.isEnabled && isWide) {
                        // Routed like the other accounting tools; its tab body closes through
                        // forceGoBack("CekJurnal").
                        DocTabs.openScreen("CekJurnal", "Cek Jurnal") { CekJurnalTabContent() }
                    } else if (!isWide) {
                        navigator.push(CekJurnalFullScreenBinding())
                    } else {
                        currentToolScreen = "CekJurnal"
                    }
                }
            ),
            ToolsMenuItem(
                title = "Cross-Check",
                subtitle = "Cek kesesuaian laporan keuangan dengan data system.",
                icon = Icons.AutoMirrored.Filled.FactCheck,
                tags = listOf("Audit"),
                iconTint = orangeMaterial,
                hasAccess = true,
                onClick = {
                    val isWide = CommonUiDimens.isWideScreen()
                    if (DocTabs.isEnabled && isWide) {
                        // Shown to every user. Its tab body closes through
                        // forceGoBack("CrossCheck").
                        DocTabs.openScreen("CrossCheck", "Cross-Check") { CrossCheckTabContent() }
                    } else if (!isWide) {
                        navigator.push(CrossCheckFullScreenBinding())
                    } else {
                        currentToolScreen = "CrossCheck"
                    }
                }
            ),
            ToolsMenuItem(
                title = "Logout",
                subtitle = "Keluar dari sesi aplikasi.",
                icon = Icons.AutoMirrored.Filled.Logout,
                tags = listOf("Exit"),
                iconTint = errorSoft,
                hasAccess = true,
                onClick = {
                    sessionManager.setUserId(null)
                    sessionManager.setUserName(null)
                    sessionManager.setLevel(null)
                    sessionManager.setKeikoToken(null)
                    sessionManager.setRememberedUserName(null)
                    sessionManager.setRememberedPassword(null)
                    sessionManager.setRememberMeUser(false)
                    DocTabs.reset()
                    navigator.replaceAll(LoginScreen(sessionManager.getId() ?: ""))
                }
            )
        ).filter { it.hasAccess }
    }

    // Entering a tool slides the new screen up from below while the grid leaves upward. Returning
    // to null reverses both directions. A slide offset equal to the full height starts the content
    // fully off-screen.
    AnimatedContent(
        targetState = currentToolScreen,
        modifier = Modifier.padding(top = CommonUiDimens.topPadding),
        transitionSpec = {
            if (targetState != null) (slideInVertically { it } + fadeIn()) togetherWith (slideOutVertically { -it } + fadeOut())
            else (slideInVertically { -it } + fadeIn()) togetherWith (slideOutVertically { it } + fadeOut())
        },
        label = "ToolsSectionNav"
    ) { screenName ->
        when (screenName) {
            "CrossCheck" -> Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) { CrossCheckScreen { currentToolScreen = null } }
            "ForceSyncChoices" -> Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) { ForceSyncChoicesScreen { currentToolScreen = null } }
            "ExportImport" -> Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) { ExportImportScreen { currentToolScreen = null } }
            "TutupBuku" -> Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) { TutupBukuScreen { currentToolScreen = null } }
            "JurnalPenutup" -> Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) { JurnalPenutupScreen { currentToolScreen = null } }
            "Help" -> Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) { HelpScreen({ currentToolScreen = null }) }
            "KelolaDB" -> Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) { KelolaDatabaseScreen { currentToolScreen = null } }
            "Settings" -> Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) { SettingScreen().ContentWithBack { currentToolScreen = null } }
            "CekJurnal" -> Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) { CekJurnalScreen { currentToolScreen = null } }
            "PrinterTest" -> Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) { PrinterTestScreen().ContentBody { currentToolScreen = null } }
            // Only the grid state hosts the snackbar. Every inline branch supplies a close lambda
            // that sets currentToolScreen back to null to return here.
            null -> {
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
                    // Adaptive columns fit as many cells of at least the minimum width as the
                    // space allows. For example, 800dp in narrow mode gives at most 5 columns of
                    // 160dp, fewer once spacing is counted.
                    LazyVerticalGrid(
                        columns = GridCells.Adaptive(minSize = if (CommonUiDimens.isWideScreen()) 240.dp else 160.dp),
                        contentPadding = PaddingValues(vertical = CommonUiDimens.spacingXXs),
                        verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingMd),
                        horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingMd)
                    ) {
                        // Only the filtered items get cards, so grid order follows the listOf
                        // order minus the hidden entries.
                        items(menuItems) { item ->
                            ToolsMenuCard(item)
                        }
                    }
                    // Overlays the bottom of the grid. The side padding comes from the
                    // isWideScreen parameter, and the toast color level comes from
                    // lastSnackbarLevel.
                    SnackbarHost(
                        hostState = snackbarHostState,
                        modifier = Modifier
                            .align(Alignment.BottomCenter)
                            .padding(
                                start = if (isWideScreen) 24.dp else 0.dp,
                                end = if (isWideScreen) 24.dp else 0.dp,
                                bottom = 24.dp
                            )
                    ) { data ->
                        CustomToastSnackbar(data, lastSnackbarLevel)
                    }
                }
            }
            else -> {}
        }
    }
}

/**
 * One menu card. hasAccess is used only to filter the list before display; isLoading adds a small
 * spinner over the card; onClick holds the routing, including its own guard against running during
 * a sync.
 */
data class ToolsMenuItem(
    val title: String,
    val subtitle: String,
    val icon: ImageVector,
    val tags: List<String>,
    val iconTint: Color,
    val hasAccess: Boolean,
    val isLoading: Boolean = false,
    val onClick: () -> Unit
)

/**
 * Draws the card and, while isLoading, stacks a 16dp spinner over its top-end corner. The card
 * stays clickable, so handlers must check isSyncing themselves.
 */
@Composable
private fun ToolsMenuCard(item: ToolsMenuItem) = Box {
    MenuCard(item.title, item.subtitle, item.icon, item.tags, item.iconTint, descriptionMaxLines = 2, onClick = item.onClick)
    if (item.isLoading) {
        CircularProgressIndicator(Modifier.align(Alignment.TopEnd).padding(CommonUiDimens.spacingSm).size(16.dp), strokeWidth = 2.dp)
    }
}

// Tab bodies: each tool in a document tab; leaving it closes the tab opened under the same key.
@Composable
private fun KelolaDatabaseTabContent() = KelolaDatabaseScreen { DocTabs.forceGoBack("KelolaDB") }

/**
 * Tab body for Export / Import; leaving it closes the tab opened under "ExportImport".
 */
@Composable
private fun ExportImportTabContent() = ExportImportScreen { DocTabs.forceGoBack("ExportImport") }

@Composable
private fun ForceSyncChoicesTabContent() = ForceSyncChoicesScreen { DocTabs.forceGoBack("ForceSyncChoices") }

/**
 * Creates a new PrinterTestScreen object and uses only its ContentBody, like the inline
 * PrinterTest branch.
 */
@Composable
private fun PrinterTestTabContent() = PrinterTestScreen().ContentBody { DocTabs.forceGoBack("PrinterTest") }

@Composable
private fun TutupBukuTabContent() = TutupBukuScreen { DocTabs.forceGoBack("TutupBuku") }

@Composable
private fun JurnalPenutupTabContent() = JurnalPenutupScreen { DocTabs.forceGoBack("JurnalPenutup") }

@Composable
private fun CekJurnalTabContent() = CekJurnalScreen { DocTabs.forceGoBack("CekJurnal") }

/**
 * Closes through the same key that the Cross-Check card passes to DocTabs.openScreen.
 */
@Composable
private fun CrossCheckTabContent() = CrossCheckScreen { DocTabs.forceGoBack("CrossCheck") }
