package snr.keikopos.util

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.platform.WindowInfo

// Enabled BackHandlers with the window they live in, newest last.
private val backHandlers = mutableListOf<Pair<WindowInfo, () -> Unit>>()

/** Registers [onBack] while [enabled]; Escape inside an [escapeBack] area of the same window runs the newest one. */
@Composable
fun BackHandler(enabled: Boolean = true, onBack: () -> Unit) {
    // The registered lambda always calls the latest onBack, so a new lambda does not need a new
    // registration.
    val currentOnBack by rememberUpdatedState(onBack)
    val window = LocalWindowInfo.current
    // This is keyed on enabled and window. A change removes the old entry and, if enabled, adds a
    // new one at the end as the newest.
    DisposableEffect(enabled, window) {
        // A new pair each time. Removal goes by equality, and a lambda is equal only to itself, so
        // only this entry goes.
        val handler = window to { currentOnBack() }
        if (enabled) backHandlers += handler
        onDispose { backHandlers -= handler }
    }
}

/** Escape goes to the newest enabled BackHandler of this window, else to [onBack]. */
fun Modifier.escapeBack(onBack: () -> Unit): Modifier = composed {
    val window = LocalWindowInfo.current
    onPreviewKeyEvent {
        // Only the key-down counts, so one press runs one handler; other keys pass through.
        if (it.key != Key.Escape || it.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
        (backHandlers.lastOrNull { h -> h.first == window }?.second ?: onBack)()
        // The Escape press is consumed, so it goes no further.
        true
    }
}
