/*
 * Gives UserScreen the same wrapping as PerusahaanFullScreenBinding: a scaled box with a gradient
 * background, with its back action popping this screen from the Voyager stack.
 */
package snr.keikopos.feature.master

import androidx.compose.runtime.Composable
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.keikopos.global.CommonGradientBackground
import snr.keikopos.global.ResponsiveScaleBox

class UserFullScreenBinding : Screen {
    @Composable
    override fun Content() {

        // The navigator is read during composition so the onBack lambda below can capture it;
        // currentOrThrow throws when no Navigator encloses this screen.
        val navigator = LocalNavigator.currentOrThrow

        ResponsiveScaleBox {
            CommonGradientBackground {
                UserScreen(
                    onBack = {
                        navigator.pop()
                    }
                )
            }
        }
    }
}
