package snr.keikopos.util

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type

// Enabled BackHandlers, newest last.
private val backHandlers = mutableListOf<() -> Unit>()

/** Registers [onBack] while [enabled]; Escape inside an [escapeBack] area runs the newest one. */
@Composable
fun BackHandler(enabled: Boolean = true, onBack: () -> Unit) {
    val currentOnBack by rememberUpdatedState(onBack)
    DisposableEffect(enabled) {
        val handler = { currentOnBack() }
        if (enabled) backHandlers += handler
        onDispose { backHandlers -= handler }
    }
}

/** Escape goes to the newest enabled BackHandler, else to [onBack]. */
fun Modifier.escapeBack(onBack: () -> Unit): Modifier = onPreviewKeyEvent {
    if (it.key != Key.Escape || it.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
    (backHandlers.lastOrNull() ?: onBack)()
    true
}
