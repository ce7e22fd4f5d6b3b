/*
 * Shows the chart-of-accounts screen full-screen inside the shared scaling and gradient wrappers,
 * and pops itself off the Voyager navigator when the screen asks to go back.
 */
package snr.keikopos.feature.akuntansi.coa

import androidx.compose.runtime.Composable
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.keikopos.global.CommonGradientBackground
import snr.keikopos.global.ResponsiveScaleBox

class CoAFullScreenBinding : Screen {
    @Composable
    override fun Content() {
        // Throws unless a Voyager navigator is provided above this screen.
        val navigator = LocalNavigator.currentOrThrow
        ResponsiveScaleBox {
            CommonGradientBackground {
                CoAScreen(
                    onBack = { navigator.pop() }
                )
            }
        }
    }
}
