/*
 * Shows SPKScreen as a full-screen Voyager screen inside the same scaling box and gradient
 * background, so finishing it pops this screen off the navigator stack.
 */
package snr.keikopos.feature.produksi

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.keikopos.global.CommonGradientBackground
import snr.keikopos.global.ResponsiveScaleBox

class SPKFullScreenBinding : Screen{
    @Composable
    override fun Content() {
        val navigator = LocalNavigator.currentOrThrow
        ResponsiveScaleBox {
            CommonGradientBackground {
                // Remembered per navigator, so recomposition passes SPKScreen the same lambda
                // instance.
                val onBack: () -> Unit = remember(navigator) {
                    { navigator.pop() }
                }
                // The pop is wired to onDone, so completing the SPK flow returns to the previous
                // screen.
                SPKScreen(
                    onDone = onBack
                )
            }
        }
    }
}
