package snr.keikopos.feature.transaksi.penjualan_android

import androidx.compose.runtime.Composable
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.keikopos.feature.transaksi.penjualan.PenjualanViewModel
import snr.keikopos.feature.transaksi.penjualan.rememberPenjualanViewModel
import snr.keikopos.global.CommonGradientBackground

/**
 * Full-screen navigation target that hosts [PenjualanAndroidScreen] on a
 * gradient background; going back pops the current navigator.
 *
 * [onCartChanged] is passed through to [PenjualanAndroidScreen].
 */
class PenjualanAndroidFullScreenBinding(
    @Transient private val onCartChanged: (Boolean) -> Unit = {},
) : Screen {
    // The screen's sale: a pushed PPOB or Settings screen leaves it as it was.
    @Transient private var sale: PenjualanViewModel? = null

    // The callback is marked @Transient because a lambda cannot be serialized; after restoration
    // it may fall back to the no-op default.
    @Composable
    override fun Content() {
        // Throws if no navigator is provided, so this screen must be shown inside a Voyager
        // Navigator.
        val navigator = LocalNavigator.currentOrThrow
        CommonGradientBackground {
            // Back pops only this screen off the stack; cart changes still reach the caller's
            // callback.
            PenjualanAndroidScreen(onBack = { navigator.pop() }, onCartChanged = onCartChanged, viewModel = sale ?: rememberPenjualanViewModel().also { sale = it })
        }
    }
}
