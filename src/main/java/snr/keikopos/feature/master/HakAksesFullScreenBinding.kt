/*
 * Hosts HakAksesScreen as a Voyager Screen, wrapping it in ResponsiveScaleBox and
 * CommonGradientBackground and removing itself from the navigation stack when the screen asks to
 * go back.
 */
package snr.keikopos.feature.master

import androidx.compose.runtime.Composable
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.keikopos.global.CommonGradientBackground
import snr.keikopos.global.ResponsiveScaleBox

class HakAksesFullScreenBinding : Screen {

    @Composable
    override fun Content() {
        // currentOrThrow throws unless a Navigator encloses this screen, so it must be pushed from
        // within one.
        val navigator = LocalNavigator.currentOrThrow

        ResponsiveScaleBox {
            CommonGradientBackground {
                HakAksesScreen(
                    onBack = { navigator.pop() }
                )
            }
        }
    }
}
