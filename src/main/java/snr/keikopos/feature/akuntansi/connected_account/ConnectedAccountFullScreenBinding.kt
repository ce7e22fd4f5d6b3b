/*
 * Shows the connected account screen as a Voyager screen, scaled responsively over a gradient
 * background, and passes it a callback that pops the navigator.
 */
package snr.keikopos.feature.akuntansi.connected_account

import androidx.compose.runtime.Composable
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.keikopos.global.CommonGradientBackground
import snr.keikopos.global.ResponsiveScaleBox

// Fullscreen Implementation
class ConnectedAccountFullScreenBinding : Screen {

    @Composable
    override fun Content() {
        // This throws when no Voyager Navigator is provided, so the screen must be shown inside
        // one.
        val navigator = LocalNavigator.currentOrThrow

        // START ResponsiveScaleBox
        ResponsiveScaleBox{
            CommonGradientBackground {
                // Screen
                ConnectedAccountScreen( { navigator.pop() })
            }
        }
        // END ResponsiveScaleBox
    }
}
