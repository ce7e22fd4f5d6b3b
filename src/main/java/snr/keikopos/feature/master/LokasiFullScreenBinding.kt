/*
 * Wraps LokasiScreen as a Voyager Screen, drawing it inside a scaled box and gradient background
 * and closing it by popping the navigator.
 */
package snr.keikopos.feature.master

import androidx.compose.runtime.Composable
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.keikopos.global.CommonGradientBackground
import snr.keikopos.global.ResponsiveScaleBox

class LokasiFullScreenBinding : Screen {

    @Composable
    override fun Content() {
        // currentOrThrow throws when no Voyager Navigator is provided, so this screen must be
        // shown through one.
        val navigator = LocalNavigator.currentOrThrow
        ResponsiveScaleBox {
            CommonGradientBackground {
                // onBack pops this screen off the stack, returning to the screen beneath it.
                LokasiScreen(
                    onBack = { navigator.pop() }
                )
            }
        }
    }
}
