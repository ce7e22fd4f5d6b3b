/*
 * Voyager screen that shows ExportImportScreen inside the shared scaling and gradient wrappers,
 * and its back action pops this screen from the navigator.
 */
package snr.keikopos.feature.tools

import androidx.compose.runtime.Composable
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.keikopos.global.CommonGradientBackground
import snr.keikopos.global.ResponsiveScaleBox

// CMP: Export/Import Screen
class ExportImportFullScreenBinding : Screen {

    @Composable
    override fun Content() {
        // currentOrThrow throws when no Navigator encloses this composition, so the screen must be
        // shown through a Voyager Navigator.
        val navigator = LocalNavigator.currentOrThrow

        ResponsiveScaleBox {
            CommonGradientBackground {
                ExportImportScreen(onBack = { navigator.pop() })
            }
        }
    }
}
