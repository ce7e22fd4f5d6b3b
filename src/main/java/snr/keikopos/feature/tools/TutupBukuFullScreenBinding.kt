/*
 * Exposes TutupBukuScreen as a Voyager Screen, drawn inside the shared responsive scaling and
 * gradient background wrappers.
 */
package snr.keikopos.feature.tools

import androidx.compose.runtime.Composable
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.currentOrThrow
import cafe.adriel.voyager.navigator.LocalNavigator
import snr.keikopos.global.CommonGradientBackground
import snr.keikopos.global.ResponsiveScaleBox

class TutupBukuFullScreenBinding : Screen {
    @Composable
    override fun Content() {
        // currentOrThrow throws outside a Navigator, so this screen must be shown through one.
        val navigator = LocalNavigator.currentOrThrow
        ResponsiveScaleBox {
            CommonGradientBackground {
                // Back navigation pops this screen off the Voyager stack.
                TutupBukuScreen(
                    onNavigateBack = { navigator.pop() }
                )
            }
        }
    }
}
