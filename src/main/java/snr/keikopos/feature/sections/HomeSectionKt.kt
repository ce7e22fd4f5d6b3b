package snr.keikopos.feature.sections

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import snr.keikopos.global.CommonSurfaceCard
import snr.keikopos.global.ToastLevel
import snr.keikopos.models.STAND_ALONETransaction
import snr.keikopos.services.SyncResult

@Composable
private fun HomeSTAND_ALONETransactions(
    items: List<STAND_ALONETransaction>,
    isSyncing: Boolean,
    onSyncNow: () -> Unit,
    onDelete: (String) -> Unit
) {
    // An empty list draws nothing at all rather than an empty card, so callers can pass the list
    // unconditionally.
    if (items.isEmpty()) return
    CommonSurfaceCard(modifier = Modifier.fillMaxWidth()) {
        HomeSTAND_ALONETransactionsContent(isSyncing, onSyncNow, items, onDelete)
    }
}

@Composable
private fun HomeNotificationList(items: List<NotificationItem>) {
    CommonSurfaceCard(modifier = Modifier.fillMaxWidth()) {
        HomeNotificationListContent(items)
    }
}

/**
 * These helpers only read or write the given holder. A read made during composition still
 * subscribes the caller to later changes of that state.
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

/**
 * The Int state holders use intValue, which avoids boxing on each read and write.
 */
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
    offlineTransactionsState: State<List<STAND_ALONETransaction>>
): List<STAND_ALONETransaction> = offlineTransactionsState.value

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
 * Sets the level first so the snackbar is drawn with the matching style. showSnackbar suspends
 * until the snackbar is dismissed, so it runs in its own coroutine and the caller is never
 * blocked. A second message waits behind the one already showing.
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
 * The forward pair enters from below (+height) and exits upward (-height). The backward pair
 * mirrors it, so each enter offset is the negation of the other direction's.
 */
private fun forwardEnterOffset(fullHeight: Int): Int = fullHeight

private fun forwardExitOffset(fullHeight: Int): Int = -fullHeight

/**
 * The backward pair enters from above and exits downward. Swapping these signs with the forward
 * ones would reverse both directions.
 */
private fun backwardEnterOffset(fullHeight: Int): Int = -fullHeight

private fun backwardExitOffset(fullHeight: Int): Int = fullHeight

// Between top-level screens the direction follows the target's flag; any change
// involving a nested screen always slides forward.
private fun <T> AnimatedContentTransitionScope<Pair<Boolean, T>>.homeSubScreenTransition(): ContentTransform =
    if (targetState.second == null && initialState.second == null) {
        // A true flag slides the new screen up from below and pushes the old one off the top. For
        // a height of 800 px, the new content starts at +800 and the old ends at -800.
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
