/*
 * Shows JurnalPenutupScreen as a Voyager Screen inside the shared scaling box and gradient
 * background, and pops the navigator when that screen asks to go back.
 */
package snr.keikopos.feature.tools

import androidx.compose.runtime.Composable
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.keikopos.global.CommonGradientBackground
import snr.keikopos.global.ResponsiveScaleBox

class JurnalPenutupFullScreenBinding : Screen {

    @Composable
    override fun Content() {
        // currentOrThrow throws if Content runs outside a Navigator, so this screen must be pushed
        // onto one.
        val navigator = LocalNavigator.currentOrThrow
        ResponsiveScaleBox {
            CommonGradientBackground {
                JurnalPenutupScreen(onBack = { navigator.pop() })
            }
        }
    }
}
