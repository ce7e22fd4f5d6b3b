/*
 * Hosts StockUsageScreen as a full Voyager screen, and closing it pops the current navigator back
 * to the previous screen.
 */
package snr.keikopos.feature.transaksi.resto

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow

class StockUsageFullScreenBinding : Screen {
    @Composable
    override fun Content() {
        val navigator = LocalNavigator.currentOrThrow
        // Remembered per navigator, so each recomposition passes StockUsageScreen the same lambda
        // instance.
        val onClose: () -> Unit = remember(navigator) { { navigator.pop() } }
        StockUsageScreen(onClose)
    }
}
