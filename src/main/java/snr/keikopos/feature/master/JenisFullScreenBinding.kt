/*
 * Hosts JenisScreen as a Voyager Screen, with the same wrapping and back handling as the other
 * full-screen binding here.
 */
package snr.keikopos.feature.master

import androidx.compose.runtime.Composable
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.keikopos.global.CommonGradientBackground
import snr.keikopos.global.ResponsiveScaleBox

class JenisFullScreenBinding : Screen {

    @Composable
    override fun Content() {
        val navigator = LocalNavigator.currentOrThrow

        ResponsiveScaleBox {
            CommonGradientBackground {
                // The back action only pops this screen, returning to whatever screen pushed it;
                // if this screen is the navigator's root, Voyager's pop leaves the stack
                // unchanged.
                JenisScreen(
                    onBack = { navigator.pop() }
                )
            }
        }
    }
}
