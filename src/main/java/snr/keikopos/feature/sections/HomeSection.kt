package snr.keikopos.feature.sections

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.CloudOff
import androidx.compose.material.icons.filled.Error
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import kotlinx.coroutines.launch
import snr.keikopos.data.SessionManager
import snr.keikopos.db.RepositoryHelper
import snr.keikopos.feature.NavigationItem
import snr.keikopos.global.AppState
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.ToastLevel
import snr.keikopos.global.formatNumber
import snr.keikopos.services.BackgroundSyncManager
import snr.keikopos.util.BackHandler

@Composable
fun HomeSection(
    sessionManager: SessionManager,
    onNavigate: (NavigationItem) -> Unit
) {
    val syncRepository = remember { RepositoryHelper.getSyncRepository() }
    val jualRepository = remember { RepositoryHelper.getJualRepository() }
    val dashboardRepository = remember { RepositoryHelper.getDashboardRepository() }
    val syncService = BackgroundSyncManager.getSyncService()
    val scope = rememberCoroutineScope()
    val coroutineScope = scope
    val hak = sessionManager.getCurrentHakAkses()

    // rememberSaveable keeps the open sub-screen across configuration changes. A null value means
    // the main home view.
    var currentSubScreen by rememberSaveable { mutableStateOf<String?>(null) }
    val isSubScreenOpen = currentSubScreen != null
    
    val handleBackToMainHome = { currentSubScreen = null }
    
    // Back presses are intercepted only while a sub-screen is open. Otherwise they pass through to
    // the default handling.
    BackHandler(enabled = isSubScreenOpen, onBack = handleBackToMainHome)

    // This mirrors the local sub-screen state into the global AppState flag, so code outside this
    // section can see whether a sub-screen is open.
    LaunchedEffect(currentSubScreen) {
        AppState.isSubScreenOpen = currentSubScreen != null
    }

    val snackbarHostState = remember { SnackbarHostState() }
    var toastLevel by remember { mutableStateOf(ToastLevel.Info) }
    var pendingCount by remember { mutableIntStateOf(0) }
    var lowStockItemsCount by remember { mutableIntStateOf(0) }
    val offlineTransactions by syncRepository.allUnsyncedTransactionsFlow.collectAsState(initial = emptyList())
    val isSyncing by syncService.isSyncing().collectAsState()
    val lastSyncResult by BackgroundSyncManager.lastSyncResult.collectAsState()
    var syncNotificationMessage by remember { mutableStateOf("") }
    var syncNotificationSuccess by remember { mutableStateOf(true) }

    // A null result leaves the previous message and success flag in place, so the last sync
    // notification stays visible.
    LaunchedEffect(lastSyncResult) {
        lastSyncResult?.let {
            syncNotificationMessage = it.message
            syncNotificationSuccess = it.success
        }
    }

    // This runs once when the section enters composition. A null repository result counts as zero.
    LaunchedEffect(Unit) {
        val pending = jualRepository.getPendingSales()
        pendingCount = pending?.size ?: 0
        val stockAlert = dashboardRepository.getStockAlert()
        // A null stock value counts as 0, so such items are treated as low stock. The limit is
        // inclusive: stock of exactly 5.0 is counted.
        lowStockItemsCount = stockAlert?.items?.filter { (it.stok ?: 0.0) <= 5.0 }?.size ?: 0
    }

    // The list is rebuilt only when one of these keys changes. Its order is fixed: the sync result
    // comes first, then pending sales, low stock, and unsynced offline transactions.
    val notifications = remember(pendingCount, lowStockItemsCount, offlineTransactions, syncNotificationMessage) {
        val newNotifs = mutableListOf<NotificationItem>()
        if (syncNotificationMessage.isNotBlank()) {
            newNotifs.add(NotificationItem(if (syncNotificationSuccess) "Sinkronisasi Berhasil" else "Sinkronisasi Gagal", syncNotificationMessage, if (syncNotificationSuccess) "success" else "error", if (syncNotificationSuccess) Icons.Default.CheckCircle else Icons.Default.Error))
        }
        if (pendingCount > 0) newNotifs.add(NotificationItem("Ada Penjualan Pending", "${formatNumber(pendingCount.toDouble())} transaksi pending.", "warning", Icons.Default.Warning))
        if (lowStockItemsCount > 0) newNotifs.add(NotificationItem("Stok Menipis", "Ada ${formatNumber(lowStockItemsCount.toDouble())} barang perlu restock.", "info", Icons.Default.Info))
        if (offlineTransactions.isNotEmpty()) newNotifs.add(NotificationItem("Transaksi STAND_ALONE", "Ada ${offlineTransactions.size} transaksi belum sinkron.", "error", Icons.Default.CloudOff))
        newNotifs
    }

    // Transactions are processed one after another. Only those reported as successful are deleted,
    // so failed ones stay queued for a later attempt.
    val handleSyncNow = remember(coroutineScope, syncRepository) {
        {
            coroutineScope.launch {
                val pending = syncRepository.allUnsyncedTransactions
                pending.forEach { t ->
                    val success = BackgroundSyncManager.getSyncService().processTransaction(t, manualRequested = true)
                    if (success) syncRepository.deleteTransaction(t.transaksi_id)
                }
            }
            // Returning Unit makes the lambda type () -> Unit instead of returning the launched
            // Job.
            Unit
        }
    }

    val handleDeleteTransaction = remember {
        { _: String -> }
    }

    val handleShowMessage = remember(coroutineScope) {
        { msg: String, level: ToastLevel ->
            coroutineScope.launch {
                // The level is set before the snackbar is shown, so the host can style that
                // message with it. showSnackbar suspends until the message is dismissed.
                toastLevel = level
                snackbarHostState.showSnackbar(msg)
            }
            Unit
        }
    }

    val isWideScreen by AppState.isWideScreenState
    // Pairing the width flag with the sub-screen key means both a layout-width change and opening
    // or closing a sub-screen trigger the slide animation.
    val targetState = Pair(isWideScreen, currentSubScreen)

    AnimatedContent(
        targetState = targetState,
        modifier = Modifier.padding(top = CommonUiDimens.topPadding),
        transitionSpec = remember<AnimatedContentTransitionScope<Pair<Boolean, String?>>.() -> ContentTransform> {
            {
                // The entering and leaving content both slide toward Start over 350 ms. Content
                // fades in over 250 ms and fades out over 200 ms.
                slideIntoContainer(
                    towards = AnimatedContentTransitionScope.SlideDirection.Start,
                    animationSpec = tween(350)
                ) + fadeIn(animationSpec = tween(250)) togetherWith 
                slideOutOfContainer(
                    towards = AnimatedContentTransitionScope.SlideDirection.Start,
                    animationSpec = tween(350)
                ) + fadeOut(animationSpec = tween(200))
            }
        },
        label = "HomeSectionLayout"
    ) { targetPair ->
        homeSectionContent(
            currentSubScreen, snackbarHostState, sessionManager, onNavigate, hak,
            handleShowMessage, notifications, handleSyncNow, handleDeleteTransaction,
            offlineTransactions, isSyncing, toastLevel, scope = this, pair = targetPair
        )
    }
}

/**
 * requiresInternet defaults to false, so a card only needs connectivity when it is marked
 * explicitly.
 */
private data class CardInfo(
    val title: String,
    val icon: ImageVector,
    val color: Color,
    val requiresInternet: Boolean = false
)
