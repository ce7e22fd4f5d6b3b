/*
 * Builds the home pane of the app: a grid of shortcut cards filtered by the user's access rights,
 * a notification card, and a list of transactions still waiting to be synced. HomeSection owns all
 * the state, loads pending-sale and low-stock counts once, derives the notification list, and
 * passes state holders and callbacks down to homeSectionContent. Tapping a shortcut either opens a
 * doc tab or writes a title into the saved sub-screen state. That state change drives
 * AnimatedContent to swap the home layout for that screen. Each screen's back or done callback
 * clears the state to return home.
 */
package snr.keikopos.feature.sections

import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.automirrored.filled.ReceiptLong
import androidx.compose.material.icons.filled.Calculate
import androidx.compose.material.icons.filled.Inventory
import androidx.compose.material.icons.filled.Inventory2
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import snr.keikopos.db.entities.hasPermission
import snr.keikopos.services.BaseUrl
import snr.keikopos.services.HttpClientHelper
import snr.keikopos.theme.neonAqua
import snr.keikopos.theme.orangeMaterial
import snr.keikopos.theme.violet
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.CloudOff
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Error
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Sync
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarData
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.Pair
import kotlin.collections.take
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import snr.keikopos.data.SessionManager
import snr.keikopos.db.RepositoryHelper
import snr.keikopos.db.entities.HakAksesEntity
import snr.keikopos.feature.NavigationItem
import snr.keikopos.feature.laporan.hitung_kas.HitungKasScreen
import snr.keikopos.feature.master.BarangScreen
import snr.keikopos.feature.tabs.DocTabs
import snr.keikopos.feature.tools.SettingScreen
import snr.keikopos.feature.transaksi.biaya_operasional.BiayaOperasionalScreen
import snr.keikopos.feature.transaksi.stock_opname.StockOpnameScreen
import snr.keikopos.global.AppState
import snr.keikopos.global.BadgeBox
import snr.keikopos.global.CommonSurfaceCard
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomIconButton
import snr.keikopos.global.CustomToastSnackbar
import snr.keikopos.global.ToastLevel
import snr.keikopos.global.formatNumber
import snr.keikopos.models.OfflineTransaction
import snr.keikopos.services.BackgroundSyncManager
import snr.keikopos.services.SyncResult
import snr.keikopos.theme.errorSoft
import snr.keikopos.theme.primary
import snr.keikopos.theme.successSoft
import snr.keikopos.util.BackHandler

/**
 * Entry composable for the home pane. It keeps the open sub-screen, the snackbar level, the sync
 * notification and the counters here, and hands them to homeSectionContent as State holders so the
 * child can read and write them. The key passed to AnimatedContent pairs the wide-screen flag with
 * the sub-screen title, so a change to either one animates the pane.
 */
@Composable
fun HomeSection(
    sessionManager: SessionManager,
    onNavigate: (NavigationItem) -> Unit
) {
    // Each repository is remembered, so every recomposition reuses the same instance instead of
    // asking RepositoryHelper again.
    val syncRepository = remember { RepositoryHelper.getSyncRepository() }
    val jualRepository = remember { RepositoryHelper.getJualRepository() }
    val dashboardRepository = remember { RepositoryHelper.getDashboardRepository() }
    val syncService = BackgroundSyncManager.getSyncService()
    val scope = rememberCoroutineScope()
    // The access rights are read again on each recomposition. HomeShortcutGrid uses them to decide
    // which cards to show, and a null value hides every card.
    val hak = sessionManager.getCurrentHakAkses()

    // rememberSaveable keeps the open sub-screen title across activity recreation, so a rotated
    // device stays on the same screen. Null means the home layout is shown.
    val currentSubScreenState = rememberSaveable { mutableStateOf<String?>(null) }
    var currentSubScreen by currentSubScreenState
    // Derived on every recomposition. It feeds both the back handler and the effect below.
    val isSubScreenOpen = currentSubScreen != null
    
    val handleBackToMainHome = { currentSubScreen = null }
    
    // The back press is intercepted only while a sub-screen is open. Clearing the title returns to
    // the home layout, and on the home layout back is left to the rest of the app.
    BackHandler(enabled = isSubScreenOpen, onBack = handleBackToMainHome)

    // Re-runs whenever the title changes and copies the open or closed state into the global
    // AppState. Because LaunchedEffect runs after composition, the global flag lags the local
    // state by one frame.
    LaunchedEffect(currentSubScreen) {
        AppState.isSubScreenOpen = currentSubScreen != null
    }

    val snackbarHostState = remember { SnackbarHostState() }
    val toastLevelState = remember { mutableStateOf(ToastLevel.Info) }
    var toastLevel by toastLevelState
    // Both counters start at zero. The one-off load below fills them, so the matching
    // notifications appear only after that load finishes.
    var pendingCount by remember { mutableIntStateOf(0) }
    var lowStockItemsCount by remember { mutableIntStateOf(0) }
    // Starts as an empty list until the flow first emits, so the offline notification and the
    // offline card are absent on the first frame.
    val offlineTransactionsState = syncRepository.allUnsyncedTransactionsFlow.collectAsState(initial = emptyList())
    val offlineTransactions by offlineTransactionsState
    // collectAsState without an initial value is only available for StateFlow, so the current
    // syncing flag is available immediately.
    val isSyncingState = syncService.isSyncing().collectAsState()
    val lastSyncResult by BackgroundSyncManager.lastSyncResult.collectAsState()
    var syncNotificationMessage by remember { mutableStateOf("") }
    var syncNotificationSuccess by remember { mutableStateOf(true) }

    // A null result leaves the previous message in place. A non-null result replaces both the
    // message and the success flag, and the notification builder below reacts to that change.
    LaunchedEffect(lastSyncResult) {
        lastSyncResult?.let {
            syncNotificationMessage = it.message
            syncNotificationSuccess = it.success
        }
    }

    // Keyed on Unit, so it runs once each time HomeSection enters composition. The counts are not
    // refreshed while the pane stays composed.
    LaunchedEffect(Unit) {
        val pending = jualRepository.getPendingSales()
        pendingCount = pending?.size ?: 0
        val stockAlert = dashboardRepository.getStockAlert()
        // A missing stock value counts as 0.0, so it is treated as low. For example, items with
        // stok 5.0, null and 5.5 give a count of 2. A null alert or null item list gives 0.
        lowStockItemsCount = stockAlert?.items?.filter { (it.stok ?: 0.0) <= 5.0 }?.size ?: 0
    }

    // Rebuilt only when one of the five keys changes. The order is fixed: the sync result, then
    // pending sales, then low stock, then unsynced transactions. With one pending sale and no
    // other data, the list holds a single warning entry.
    val notifications = remember(pendingCount, lowStockItemsCount, offlineTransactions, syncNotificationMessage, syncNotificationSuccess) {
        val newNotifs = mutableListOf<NotificationItem>()
        // A blank message, such as the initial empty string, adds no sync entry. Success selects
        // the "success" style and the check icon, and failure selects "error".
        if (syncNotificationMessage.isNotBlank()) {
            newNotifs.add(NotificationItem(if (syncNotificationSuccess) "Sinkronisasi Berhasil" else "Sinkronisasi Gagal", syncNotificationMessage, if (syncNotificationSuccess) "success" else "error", if (syncNotificationSuccess) Icons.Default.CheckCircle else Icons.Default.Error))
        }
        if (pendingCount > 0) newNotifs.add(NotificationItem("Ada Penjualan Pending", "${formatNumber(pendingCount.toDouble())} transaksi pending.", "warning", Icons.Default.Warning))
        if (lowStockItemsCount > 0) newNotifs.add(NotificationItem("Stok Menipis", "Ada ${formatNumber(lowStockItemsCount.toDouble())} barang perlu restock.", "info", Icons.Default.Info))
        // This uses the raw list size, while the two counts above go through formatNumber.
        if (offlineTransactions.isNotEmpty()) newNotifs.add(NotificationItem("Transaksi STAND_ALONE", "Ada ${offlineTransactions.size} transaksi belum sinkron.", "error", Icons.Default.CloudOff))
        newNotifs
    }

    // Transactions are processed one after another. Only those reported as successful are deleted,
    // so failed ones stay queued for a later attempt. In STAND_ALONE it says a server is needed.
    val handleSyncNow = remember(scope, syncRepository) {
        {
            scope.launch {
                if (BaseUrl.forMode(sessionManager.operationMode, sessionManager.localServerIp) == null) {
                    toastLevel = ToastLevel.Danger
                    snackbarHostState.showSnackbar("Sync Data butuh koneksi ke server")
                    return@launch
                }
                // The pending list is read once when the sync starts. The loop then runs over that
                // list.
                val pending = syncRepository.allUnsyncedTransactions
                pending.forEach { t ->
                    val success = BackgroundSyncManager.getSyncService().processTransaction(t, manualRequested = true)
                    // A transaction is removed from the local queue only after processTransaction
                    // returns true.
                    if (success) syncRepository.deleteTransaction(t.transaksi_id)
                }
            }
            // The explicit Unit makes the lambda a () -> Unit rather than returning the launched
            // Job, which matches the onSyncNow parameter type.
            Unit
        }
    }

    // deleteTransaction is called directly, outside any coroutine, so it runs on the thread that
    // calls the callback, which is the UI thread for a button click.
    val handleDeleteTransaction = remember(syncRepository) {
        { id: String -> syncRepository.deleteTransaction(id) }
    }

    val handleShowMessage = remember(scope) {
        { msg: String, level: ToastLevel ->
            scope.launch {
                // The level is stored before the snackbar is shown, so HomeSnackbar draws this
                // message with this level.
                toastLevel = level
                snackbarHostState.showSnackbar(msg)
            }
            // Returns Unit for the same reason as in handleSyncNow, matching the (String,
            // ToastLevel) -> Unit parameter type.
            Unit
        }
    }

    val isWideScreen by AppState.isWideScreenState
    // A new Pair is built on each recomposition. Pair equality compares both parts, so
    // AnimatedContent sees a new target only when the width flag or the title actually changes.
    val targetState = Pair(isWideScreen, currentSubScreen)

    AnimatedContent(
        targetState = targetState,
        modifier = Modifier.padding(top = CommonUiDimens.topPadding),
        transitionSpec = remember<AnimatedContentTransitionScope<Pair<Boolean, String?>>.() -> ContentTransform> {
            {
                // The spec is remembered with no keys and does not depend on the states, so every
                // change slides both panes toward Start. Enter and exit each slide for 350 ms, the
                // new pane fades in over 250 ms, and the old pane fades out over 200 ms.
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
            currentSubScreenState, snackbarHostState, sessionManager, onNavigate, hak,
            handleShowMessage, notifications, handleSyncNow, handleDeleteTransaction,
            offlineTransactionsState, isSyncingState, toastLevelState, scope = this, pair = targetPair
        )
    }
}

/**
 * A shortcut card's look and behaviour. requiresInternet defaults to false. HomeShortcutGrid sends
 * cards with the flag set through a connection check instead of onItemClick.
 */
private data class CardInfo(
    val title: String,
    val icon: ImageVector,
    val color: Color,
    val requiresInternet: Boolean = false
)

/**
 * Routes a tapped shortcut either to a doc tab or to a sub-screen held in currentSubScreen.
 */
@Composable
private fun HomeShortcuts(
    sessionManager: SessionManager,
    onNavigate: (NavigationItem) -> Unit,
    wide: Boolean,
    hak: HakAksesEntity?,
    onShowMessage: (String, ToastLevel) -> Unit,
    isPhoneLandscape: Boolean,
    currentSubScreen: MutableState<String?>
) {
    /**
     * The grid reports the tapped card's title. The lambda below turns that title into either a
     * doc tab or a sub-screen title.
     */
    HomeShortcutGrid(
        sessionManager,
        onNavigate,
        wide,
        hak,
        onShowMessage,
        isPhoneLandscape
    ) { item ->
        // On wide layouts with doc tabs enabled, some items open as tabs instead of sub-screens
        if (DocTabs.isEnabled() && wide) {
            // Each tab id passed here matches the id its Doc wrapper at the end of the file passes
            // to forceGoBack. Any title not listed falls through to the sub-screen path.
            when (item) {
                "Barang" -> DocTabs.openScreen("MasterBarang", "Master Barang") { MasterBarangDoc() }
                "Stok Opname" -> DocTabs.openScreen("StockOpname", "Stok Opname") { StockOpnameDoc() }
                "Hitung Kas" -> DocTabs.openScreen("HitungKas", "Hitung Kas") { HitungKasDoc() }
                "By Operasional" -> DocTabs.openScreen("BiayaOperasional", "By Operasional") { BiayaOperasionalDoc() }
                "Setting" -> DocTabs.openScreen("Settings", "Settings") { SettingsDoc() }
                else -> setCurrentSubScreen(currentSubScreen, item)
            }
        } else {
            // When doc tabs are off or the layout is narrow, every title becomes a sub-screen,
            // which the when in homeSectionContent resolves.
            setCurrentSubScreen(currentSubScreen, item)
        }
    }
}

@Composable
private fun HomeSideContent(
    notifications: List<NotificationItem>,
    offlineTransactions: State<List<OfflineTransaction>>,
    isSyncing: State<Boolean>,
    onSyncNow: () -> Unit,
    onDeleteTransaction: (String) -> Unit
) {
    // The notification card always comes first. The offline card follows and draws nothing when
    // the queue is empty.
    Column(
        verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingMd),
        horizontalAlignment = Alignment.Start
    ) {
        HomeNotificationList(notifications)

        // The State holders are read here, inside the child, so changes in the queue or the
        // syncing flag recompose this column.
        HomeOfflineTransactions(
            offlineTransactionsValue(offlineTransactions),
            isSyncingValue(isSyncing),
            onSyncNow,
            onDeleteTransaction
        )
    }
}

/**
 * The toast level is read while the snackbar is being drawn, so it reflects whatever level was
 * stored last.
 */
@Composable
private fun HomeSnackbar(
    toastLevel: MutableState<ToastLevel>,
    data: SnackbarData
) {
    CustomToastSnackbar(
        data,
        toastLevelValue(toastLevel)
    )
}

/*
 * Animated home pane content: on a wide layout with a selected sub-screen it shows
 * that sub-screen, otherwise it lays out the shortcuts, the side panel and the snackbar host.
 */
@Composable
private fun homeSectionContent(
    currentSubScreen: MutableState<String?>,
    snackbarHostState: SnackbarHostState,
    sessionManager: SessionManager,
    onNavigate: (NavigationItem) -> Unit,
    hak: HakAksesEntity?,
    onShowMessage: (String, ToastLevel) -> Unit,
    notifications: List<NotificationItem>,
    onSyncNow: () -> Unit,
    onDeleteTransaction: (String) -> Unit,
    offlineTransactions: State<List<OfflineTransaction>>,
    isSyncing: State<Boolean>,
    toastLevel: MutableState<ToastLevel>,
    scope: AnimatedContentScope,
    pair: Pair<Boolean, String?>
) {
    // pair is the AnimatedContent target for this pane, not the live state. During a transition
    // the outgoing pane keeps showing its own width and title.
    val (wide, subScreen) = pair

    // A selected sub-screen replaces the home layout on every width, so each shortcut stays
    // reachable on a narrow layout too.
    if (subScreen != null) {

        // The keys are the card titles from HomeShortcutGrid. Every branch clears the shared title
        // when closed, which sends AnimatedContent back to the home layout.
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
        // The Box lets the snackbar host sit above the scrolling column, aligned to the bottom.
        Box(modifier = Modifier.fillMaxSize()) {
            // The column scrolls as a whole, and its horizontal padding is wider on wide layouts.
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
                // A phone in landscape counts as wide but still gets the stacked layout.
                // HomeShortcutGrid also gives it six columns.
                val isPhoneLandscape = CommonUiDimens.isAndroidPhoneLandscapeState()
                // The side-by-side layout is used only for a wide layout that is not a phone in
                // landscape. All other cases stack the shortcuts above the side content.
                if (wide && !isPhoneLandscape) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingMd)
                    ) {
                        // With weights of 2 to 1, the shortcuts take two thirds of the row width
                        // and the side content takes one third.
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
                    // In the stacked branch, the shortcuts come first, and the notifications and
                    // offline queue follow below them.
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
                // Adds extra space after the last block at the end of the scroll content.
                Spacer(modifier = Modifier.height(CommonUiDimens.spacingLg))
            }

            // The host exists only in the home branch. HomeSnackbar colours each message using the
            // shared toast level.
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

// Content of the STAND_ALONE transactions section: header with the sync button,
// column titles and the first five pending transactions.
@Composable
private fun HomeOfflineTransactionsContent(
    isSyncing: Boolean,
    onSyncNow: () -> Unit,
    items: List<OfflineTransaction>,
    onDelete: (String) -> Unit
) {
    // The header counts the whole queue, while the rows below list no more than five entries.
    Column(Modifier.padding(CommonUiDimens.spacingMd)) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.SpaceBetween) {
            Column(modifier = Modifier.weight(1f)){
                Text("Transaksi STAND_ALONE", style = MaterialTheme.typography.titleMedium, color = errorSoft)
                Text("Ada ${items.size} transaksi belum sinkron.", style = MaterialTheme.typography.bodySmall)
            }
            // The button is disabled while a sync runs and shows a loading state instead.
            CustomIconButton(
                Icons.Default.Sync,
                onSyncNow,
                contentDescription = "Sync Now",
                size = 40.dp,
                enabled = !isSyncing,
                isLoading = isSyncing,
                tooltipText = "Sinkronisasi data sekarang"
            )
        }
        Spacer(Modifier.height(CommonUiDimens.spacingMd))
        Column {
            // The column weights 1, 1.5 and 2 are repeated in every data row so the headers line
            // up with the values below them.
            Row(Modifier.padding(vertical = 4.dp)) {
                Text("id", Modifier.weight(1f), fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelSmall)
                Text("Tipe", Modifier.weight(1.5f), fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelSmall)
                Text("Status", Modifier.weight(2f), textAlign = TextAlign.End, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelSmall)
            }
            HorizontalDivider()
            // Only the first five transactions are listed, in queue order.
            items.take(5).forEach { tx ->
                Row(Modifier.padding(vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f)) {
                        // The row shows the last six characters of the id. An id shorter than six
                        // characters is shown whole.
                        Text(tx.id.takeLast(6), style = MaterialTheme.typography.bodySmall)
                        // The try counter appears only after at least one attempt.
                        if (tx.attempts > 0) Text(
                            "Try: ${tx.attempts}",
                            style = MaterialTheme.typography.labelSmall.copy(fontSize = 9.sp),
                            color = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                    }
                    Text(tx.type, Modifier.weight(1.5f), style = MaterialTheme.typography.bodySmall)
                    Row(
                        Modifier.weight(2f),
                        horizontalArrangement = Arrangement.End,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The badge colour depends on the status: "Failed" uses errorSoft,
                        // "Syncing" uses primary, and any other status uses the same fixed colour
                        // as warning notifications.
                        BadgeBox(
                            tx.status, when (tx.status) {
                                "Failed" -> errorSoft
                                "Syncing" -> primary
                                else -> Color(0xFFFFA000)
                            }
                        )
                        // Only failed transactions get a delete button, which passes the
                        // transaction id to onDelete.
                        if (tx.status == "Failed") CustomIconButton(
                            Icons.Default.Delete,
                            onClick = { onDelete(tx.id) },
                            modifier = Modifier.padding(start = 4.dp),
                            contentDescription = "Delete",
                            tint = errorSoft,
                            size = 38.dp,
                            tooltipText = "Delete"
                        )
                    }
                }
            }
            // Counts the rows left out of the list. With 8 items, five rows are shown followed by
            // "...dan 3 lainnya".
            if (items.size > 5) Text(
                "...dan ${items.size - 5} lainnya",
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.padding(top = 4.dp)
            )
        }
    }
}

@Composable
private fun HomeNotificationItem(item: NotificationItem, color: Color) {
    Row(
        modifier = Modifier.padding(CommonUiDimens.spacingSm),
        verticalAlignment = Alignment.Top
    ) {
        Icon(imageVector=item.icon, modifier=Modifier.size(20.dp), contentDescription = "", tint=color) // icon
        Spacer(modifier = Modifier.width(CommonUiDimens.spacingSm))
        Column (verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) { // contents
            Text(text=item.title, style = MaterialTheme.typography.labelMedium, color = color) // title
            // The message is drawn at 80 percent of the labelSmall size, so an 11 sp label becomes
            // 8.8 sp.
            Text(text=item.message, style = MaterialTheme.typography.labelSmall.copy(fontSize = MaterialTheme.typography.labelSmall.fontSize * 0.8f)) // message
        }
    }
}

@Composable
private fun HomeOfflineTransactions(
    items: List<OfflineTransaction>,
    isSyncing: Boolean,
    onSyncNow: () -> Unit,
    onDelete: (String) -> Unit
) {
    // When the queue is empty, no card is drawn at all, not even an empty card.
    if (items.isEmpty()) return
    CommonSurfaceCard(modifier = Modifier.fillMaxWidth()) {
        HomeOfflineTransactionsContent(isSyncing, onSyncNow, items, onDelete)
    }
}

/**
 * Wraps the notification list in the shared card. Unlike the offline card, it is always drawn,
 * even when empty.
 */
@Composable
private fun HomeNotificationList(items: List<NotificationItem>) {
    CommonSurfaceCard(modifier = Modifier.fillMaxWidth()) {
        HomeNotificationListContent(items)
    }
}

/**
 * These small helpers read or write the value of a state holder. setCurrentSubScreen is how
 * HomeShortcuts opens a sub-screen.
 */
private fun currentSubScreenValue(currentSubScreenState: MutableState<String?>): String? =
    currentSubScreenState.value

private fun setCurrentSubScreen(currentSubScreenState: MutableState<String?>, value: String?) {
    currentSubScreenState.value = value
}

private fun toastLevelValue(toastLevelState: MutableState<ToastLevel>): ToastLevel =
    toastLevelState.value

private fun setToastLevel(toastLevelState: MutableState<ToastLevel>, level: ToastLevel) {
    toastLevelState.value = level
}

private fun pendingCountValue(pendingCountState: MutableIntState): Int =
    pendingCountState.intValue

private fun setPendingCount(pendingCountState: MutableIntState, value: Int) {
    pendingCountState.intValue = value
}

private fun lowStockItemsCountValue(lowStockItemsCountState: MutableIntState): Int =
    lowStockItemsCountState.intValue

private fun setLowStockItemsCount(lowStockItemsCountState: MutableIntState, value: Int) {
    lowStockItemsCountState.intValue = value
}

private fun offlineTransactionsValue(
    offlineTransactionsState: State<List<OfflineTransaction>>
): List<OfflineTransaction> = offlineTransactionsState.value

private fun isSyncingValue(isSyncingState: State<Boolean>): Boolean = isSyncingState.value

private fun lastSyncResultValue(lastSyncResultState: State<SyncResult?>): SyncResult? =
    lastSyncResultState.value

private fun syncNotificationMessageValue(syncNotificationMessageState: MutableState<String?>): String? =
    syncNotificationMessageState.value

private fun setSyncNotificationMessage(syncNotificationMessageState: MutableState<String?>, value: String?) {
    syncNotificationMessageState.value = value
}

private fun syncNotificationSuccessValue(syncNotificationSuccessState: MutableState<Boolean>): Boolean =
    syncNotificationSuccessState.value

private fun setSyncNotificationSuccess(syncNotificationSuccessState: MutableState<Boolean>, value: Boolean) {
    syncNotificationSuccessState.value = value
}

private fun isWideScreenValue(isWideScreenState: State<Boolean>): Boolean = isWideScreenState.value

private fun ignoreUnusedMessage(message: String) {
}

/**
 * The level is set immediately on the caller's thread, and the snackbar is shown inside a
 * coroutine, because showSnackbar suspends until the snackbar is dismissed.
 */
private fun launchSnackbarMessage(
    scope: CoroutineScope,
    toastLevelState: MutableState<ToastLevel>,
    snackbarHostState: SnackbarHostState,
    message: String,
    level: ToastLevel
) {
    setToastLevel(toastLevelState, level)
    scope.launch {
        snackbarHostState.showSnackbar(message)
    }
}

/**
 * Offsets for vertical slides. A positive full height starts or ends the content below the
 * container, and a negative one places it above. For a height of 800, a forward step enters from
 * +800 and exits to -800.
 */
private fun forwardEnterOffset(fullHeight: Int): Int = fullHeight

private fun forwardExitOffset(fullHeight: Int): Int = -fullHeight

private fun backwardEnterOffset(fullHeight: Int): Int = -fullHeight

private fun backwardExitOffset(fullHeight: Int): Int = fullHeight

// Between top-level screens the direction follows the target's flag; any change
// involving a nested screen always slides forward.
private fun <T> AnimatedContentTransitionScope<Pair<Boolean, T>>.homeSubScreenTransition(): ContentTransform =
    if (targetState.second == null && initialState.second == null) {
        // When neither side has a sub-screen, a true width flag on the target slides upward
        // (forward) and false slides downward (backward).
        if (targetState.first) {
            (slideInVertically { forwardEnterOffset(it) } + fadeIn()) togetherWith
                (slideOutVertically { forwardExitOffset(it) } + fadeOut())
        } else {
            (slideInVertically { backwardEnterOffset(it) } + fadeIn()) togetherWith
                (slideOutVertically { backwardExitOffset(it) } + fadeOut())
        }
    } else {
        (slideInVertically { forwardEnterOffset(it) } + fadeIn()) togetherWith
            (slideOutVertically { forwardExitOffset(it) } + fadeOut())
    }

// List of important notifications, each tinted by its style.
@Composable
private fun HomeNotificationListContent(
    items: List<NotificationItem>
) {
    // Shows a placeholder line when there are no notifications, so the card never appears empty.
    Surface(modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(CommonUiDimens.spacingMd)) {
            Text("Notifikasi Penting", style = MaterialTheme.typography.titleMedium)
            Spacer(Modifier.height(CommonUiDimens.spacingMd))
            if (items.isEmpty()) {
                Text("Tidak ada notifikasi penting.", style = MaterialTheme.typography.bodySmall)
            } else {
                Column(verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm)) {
                    // The style string selects the colour. Any unknown style, including "success",
                    // falls back to successSoft.
                    items.forEach { item ->
                        val color = when (item.style) {
                            "warning" -> Color(0xFFFFA000)
                            "info" -> primary
                            "error" -> errorSoft
                            else -> successSoft
                        }
                        // The item background is its colour at 10 percent alpha, and the accent
                        // bar beside it uses the full colour.
                        Surface(
                            modifier = Modifier.fillMaxWidth(),
                            shape = RoundedCornerShape(8.dp),
                            color = color.copy(alpha = 0.1f)
                        ) {
                            androidx.compose.foundation.layout.Row(
                                modifier = Modifier.padding(CommonUiDimens.spacingSm),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // The fixed 24 dp box keeps the accent bar at the same height
                                // regardless of how tall the text grows.
                                androidx.compose.foundation.layout.Box(
                                    modifier = Modifier.height(24.dp)
                                ) {
                                    // Simple colored bar
                                    Surface(
                                        modifier = Modifier
                                            .width(4.dp)
                                            .height(24.dp),
                                        color = color,
                                        shape = RoundedCornerShape(2.dp)
                                    ) {}
                                }
                                Spacer(Modifier.width(8.dp))
                                // With a weight of 1, the text takes all the width left after the
                                // bar and the spacer, so long messages wrap instead of
                                // overflowing.
                                androidx.compose.foundation.layout.Box(Modifier.weight(1f)) { HomeNotificationItem(item, color) }
                            }
                        }
                    }
                }
            }
        }
    }
}

/** One line of the "Notifikasi Penting" card; [style] is success, warning, info or error. */
data class NotificationItem(val title: String, val message: String, val style: String, val icon: ImageVector)

/**
 * The shortcut cards the user's rights allow. A card that needs the server says so, instead of
 * opening, when the mode is STAND_ALONE or the server does not answer.
 */
@Composable
private fun HomeShortcutGrid(
    sessionManager: SessionManager,
    onNavigate: (NavigationItem) -> Unit,
    wide: Boolean,
    hakAkses: HakAksesEntity?,
    onShowToast: (String, ToastLevel) -> Unit,
    isPhoneLandscape: Boolean,
    onItemClick: (String) -> Unit
) {
    /**
     * This scope belongs to the grid itself. It runs the connection check for cards that need the
     * server.
     */
    val scope = rememberCoroutineScope()
    /**
     * Each card is paired with a permission key, and only cards whose key hasPermission accepts
     * are kept. A null access entity keeps none.
     */
    val cards = listOf(
        CardInfo("Barang", Icons.Default.Inventory2, primary) to "Barang",
        CardInfo("Stok Opname", Icons.Default.Inventory, successSoft) to "StockOpname",
        CardInfo("Hitung Kas", Icons.Default.Calculate, orangeMaterial) to "HitungKas",
        CardInfo("By Operasional", Icons.AutoMirrored.Filled.ReceiptLong, errorSoft) to "BiayaOperasional",
        CardInfo("Setting", Icons.Default.Settings, violet) to "Setting",
        CardInfo("Sync Data", Icons.Default.Sync, neonAqua, requiresInternet = true) to "SyncData"
    ).filter { hakAkses?.hasPermission(it.second) ?: false }.map { it.first }
    /**
     * Six columns for a phone in landscape, three for a wide layout, and two otherwise.
     */
    val columns = if (isPhoneLandscape) 6 else if (wide) 3 else 2
    Column(verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingMd)) {
        // Splits the cards into rows. For example, five cards in two columns become rows of 2, 2
        // and 1.
        cards.chunked(columns).forEach { row ->
            Row(horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingMd)) {
                row.forEach { card ->
                    CommonSurfaceCard(Modifier.weight(1f), onClick = {
                        if (!card.requiresInternet) onItemClick(card.title)
                        else scope.launch {
                            val url = BaseUrl.forMode(sessionManager.operationMode, sessionManager.localServerIp)
                            // The connection check runs only when the mode gives a URL. Either a
                            // missing URL or a failed check shows the danger toast, naming the
                            // card.
                            if (url == null || !HttpClientHelper.isConnected(url)) onShowToast("${card.title} butuh koneksi ke server", ToastLevel.Danger)
                            else {
                                // The sync is only requested here. The user is told it has
                                // started, not whether it succeeded.
                                BackgroundSyncManager.triggerImmediateSync()
                                onShowToast("Sinkronisasi dimulai", ToastLevel.Info)
                            }
                        }
                    }) {
                        Column(Modifier.fillMaxWidth().padding(CommonUiDimens.spacingMd), horizontalAlignment = Alignment.CenterHorizontally) {
                            Icon(card.icon, null, Modifier.size(32.dp), tint = card.color)
                            Text(card.title, style = MaterialTheme.typography.labelLarge)
                        }
                    }
                }
                // Fills a short last row with empty weighted spacers so its cards keep the same
                // width as cards in full rows. A row of 1 in a 2-column grid gets one spacer.
                repeat(columns - row.size) { Spacer(Modifier.weight(1f)) }
            }
        }
    }
}

/**
 * The doc-tab versions of the sub-screens. Each passes the same id it was opened with in
 * HomeShortcuts to forceGoBack when the screen finishes.
 */
@Composable
private fun MasterBarangDoc() = BarangScreen({ DocTabs.forceGoBack("MasterBarang") })

@Composable
private fun StockOpnameDoc() = StockOpnameScreen(onDone = { DocTabs.forceGoBack("StockOpname") })

@Composable
private fun HitungKasDoc() = HitungKasScreen(onBack = { DocTabs.forceGoBack("HitungKas") })

@Composable
private fun BiayaOperasionalDoc() = BiayaOperasionalScreen(onDone = { DocTabs.forceGoBack("BiayaOperasional") })

@Composable
private fun SettingsDoc() = SettingScreen().ContentWithBack(onBack = { DocTabs.forceGoBack("Settings") })
