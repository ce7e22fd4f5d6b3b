/*
 * Hosts BarangMultiPriceScreen as a Voyager screen for one item, passing its code and base selling
 * price through unchanged, inside the responsive scaling box and the gradient background.
 */
package snr.keikopos.feature.master

import androidx.compose.runtime.Composable
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.keikopos.global.CommonGradientBackground
import snr.keikopos.global.ResponsiveScaleBox

class BarangMultiPriceFullScreenBinding(
    private val barangKode: String,
    private val hargaJualDasar: Double
) : Screen {
    @Composable override fun Content() {
        val navigator = LocalNavigator.currentOrThrow
        ResponsiveScaleBox {
            CommonGradientBackground {
                // Back pops this screen, returning to the screen that pushed it.
                BarangMultiPriceScreen(barangKode, hargaJualDasar, onBack = { navigator.pop() })
            }
        }
    }
}
