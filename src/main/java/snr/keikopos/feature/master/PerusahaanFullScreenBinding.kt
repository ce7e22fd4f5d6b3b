/*
 * A Voyager screen that shows PerusahaanScreen inside ResponsiveScaleBox and
 * CommonGradientBackground, and pops itself off the navigation stack when that screen calls
 * onBack.
 */
package snr.keikopos.feature.master

import androidx.compose.runtime.Composable
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.keikopos.global.CommonGradientBackground
import snr.keikopos.global.ResponsiveScaleBox

class PerusahaanFullScreenBinding : Screen {
    @Composable
    override fun Content() {

        // currentOrThrow throws if this screen is composed outside a Voyager Navigator.
        val navigator = LocalNavigator.currentOrThrow

        ResponsiveScaleBox {
            CommonGradientBackground {
                PerusahaanScreen(
                    onBack = { navigator.pop() }
                )
            }
        }
    }
}
