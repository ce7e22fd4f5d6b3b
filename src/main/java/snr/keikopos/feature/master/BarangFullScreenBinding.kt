/*
 * Hosts BarangScreen as a Voyager screen inside the responsive scaling box and the shared gradient
 * background, and returns to the previous screen on back.
 */
package snr.keikopos.feature.master

import androidx.compose.runtime.Composable
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.keikopos.global.CommonGradientBackground
import snr.keikopos.global.ResponsiveScaleBox

class BarangFullScreenBinding : Screen {
    @Composable override fun Content() {
        // Throws when no Voyager navigator is provided in composition.
        val navigator = LocalNavigator.currentOrThrow
        ResponsiveScaleBox {
            CommonGradientBackground {
                BarangScreen(onBack = { navigator.pop() })
            }
        }
    }
}
