/*
 * Shows KelolaDatabaseScreen as a Voyager Screen inside the shared scaling box and gradient
 * background, with the back action handled by popping the enclosing navigator.
 */
package snr.keikopos.feature.tools

import androidx.compose.runtime.Composable
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.keikopos.global.CommonGradientBackground
import snr.keikopos.global.ResponsiveScaleBox

/**
 * Wrapper Voyager untuk layar Kelola Database.
 */
class KelolaDatabaseFullScreenBinding : Screen {
    @Composable
    override fun Content() {
        val navigator = LocalNavigator.currentOrThrow

        ResponsiveScaleBox {
            CommonGradientBackground {
                // The back callback pops only this screen off the stack, which returns the user to
                // whichever screen pushed it.
                KelolaDatabaseScreen(
                    onBack = { navigator.pop() }
                )
            }
        }
    }
}
