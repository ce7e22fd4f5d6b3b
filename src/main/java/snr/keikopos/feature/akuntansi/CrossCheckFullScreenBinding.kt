/*
 * Shows the cross-check screen full-screen inside the shared scaling and gradient wrappers, and
 * returns to the previous screen when the user goes back.
 */
package snr.keikopos.feature.akuntansi

import androidx.compose.runtime.Composable
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.keikopos.global.CommonGradientBackground
import snr.keikopos.global.ResponsiveScaleBox

class CrossCheckFullScreenBinding : Screen {
    @Composable
    override fun Content() {
        // currentOrThrow throws if no Voyager navigator is in the composition, so this screen must
        // be pushed through one.
        val navigator = LocalNavigator.currentOrThrow
        ResponsiveScaleBox {
            CommonGradientBackground {
                // Popping removes this screen from the navigator stack.
                CrossCheckScreen({ navigator.pop() })
            }
        }
    }
}
