/*
 * Hosts the transfer-stock form as a standalone Voyager screen, responsively scaled over a
 * gradient background, and closes itself when the form signals completion.
 */
package snr.keikopos.feature.transaksi.transfer_stock

import androidx.compose.runtime.Composable
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.keikopos.global.CommonGradientBackground
import snr.keikopos.global.ResponsiveScaleBox

// Full-screen wrapper untuk TransferStockScreen, tanpa Modal background.
class TransferStockFullScreenBinding : Screen {
    @Composable
    override fun Content() {
        // Throws unless a Voyager Navigator encloses this composition, so the screen must be shown
        // through one.
        val navigator = LocalNavigator.currentOrThrow

        ResponsiveScaleBox {
            CommonGradientBackground {
                // Popping returns to whichever screen pushed this one.
                TransferStockScreen(onDone = { navigator.pop() })
            }
        }
    }
}
