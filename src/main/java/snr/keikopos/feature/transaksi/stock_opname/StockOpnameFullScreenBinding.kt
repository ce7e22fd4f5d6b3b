/*
 * Serves as a Voyager Screen that shows the stock opname screen inside a scaling box on a gradient
 * background, and leaves it when the screen reports it is done.
 */
package snr.keikopos.feature.transaksi.stock_opname

import androidx.compose.runtime.Composable
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow

class StockOpnameFullScreenBinding : Screen {
    @Composable
    override fun Content() {
        // Throws if no Navigator is provided above this composition.
        val navigator = LocalNavigator.currentOrThrow
        snr.keikopos.global.ResponsiveScaleBox {
            snr.keikopos.global.CommonGradientBackground {
                // Finishing pops this screen off the navigator stack.
                StockOpnameScreen(
                    onDone = { navigator.pop() }
                )
            }
        }
    }
}
