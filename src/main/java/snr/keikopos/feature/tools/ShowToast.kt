package snr.keikopos.feature.tools

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import snr.keikopos.global.ToastLevel

/** Sets the level the snackbar is drawn with, then queues the message without waiting for it. */
fun showToast(
    scope: CoroutineScope,
    currentLevel: MutableState<ToastLevel>,
    snackbarHostState: SnackbarHostState,
    message: String,
    level: ToastLevel = ToastLevel.Info
) {
    // The level is set before the snackbar is launched, so it is in place by the time the message
    // can appear.
    currentLevel.value = level
    scope.launch { snackbarHostState.showSnackbar(message) }
}
