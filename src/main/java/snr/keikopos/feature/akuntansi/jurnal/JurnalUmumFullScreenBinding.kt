/*
 * Voyager screen that shows the journal transaction screen inside the app's scaling box and
 * gradient background, with back popping this screen off the current navigator.
 */
package snr.keikopos.feature.akuntansi.jurnal

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.keikopos.global.ResponsiveScaleBox
import snr.keikopos.global.CommonGradientBackground

class JurnalUmumFullScreenBinding: Screen {

    @Composable
    override fun Content() {
        // Throws if no Voyager Navigator is provided above this screen.
        val navigator = LocalNavigator.currentOrThrow

        ResponsiveScaleBox {
            CommonGradientBackground {
                JurnalTransaksiScreen(onBack = remember(navigator) { { navigator.pop() } })
            }
        }
    }
}
