/*
 * Shows RekananScreen as a full-screen Voyager screen inside the responsive scaling box and
 * gradient background, and makes its back action pop this screen off the navigator stack.
 */
package snr.keikopos.feature.produksi

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.keikopos.global.CommonGradientBackground
import snr.keikopos.global.ResponsiveScaleBox

class RekananFullScreenBinding : Screen {
    @Composable
    override fun Content() {
        // currentOrThrow throws if no Voyager Navigator is provided to the composition.
        val navigator = LocalNavigator.currentOrThrow
        ResponsiveScaleBox {
            CommonGradientBackground {
                // Keyed on navigator, so the same pop lambda is reused across recompositions until
                // the navigator changes.
                val onBack: () -> Unit = remember(navigator) {
                    { navigator.pop() }
                }
                RekananScreen(
                    onBack = onBack
                )
            }
        }
    }
}
