package snr.keikopos.feature.transaksi.resto

import androidx.compose.runtime.Composable
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow

/** Wraps [RestoOrderScreen] as a full-screen Voyager screen; back uses [onBack] or pops the navigator. */
class RestoOrderFullScreenBinding(
    @Transient private val onBack: (() -> Unit)? = null,
) : Screen {
    @Composable
    override fun Content() {
        val navigator = LocalNavigator.currentOrThrow
        // A supplied onBack replaces popping entirely. Being @Transient, it is lost if the screen
        // is serialized and restored, and back then falls back to pop.
        RestoOrderScreen(onBack = { if (onBack != null) onBack() else navigator.pop() })
    }
}
