/*
 * Wraps master screens as Voyager screens. Each subclass hands the base a composable that takes a
 * back callback. The base draws that composable inside the scaling box and gradient background and
 * gives it a back that pops the navigator.
 */
package snr.keikopos.feature.master

import androidx.compose.runtime.Composable
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.keikopos.global.CommonGradientBackground
import snr.keikopos.global.ResponsiveScaleBox

/** Voyager screen wrapping a master screen full-screen; its back pops this screen. */
open class MasterFullScreenBinding(private val screen: @Composable (onBack: () -> Unit) -> Unit) : Screen {
    @Composable
    override fun Content() {
        val navigator = LocalNavigator.currentOrThrow
        ResponsiveScaleBox {
            CommonGradientBackground {
                // Back pops this screen off the navigator it was pushed on, returning to the
                // screen below.
                screen { navigator.pop() }
            }
        }
    }
}

class BiayaFullScreenBinding : MasterFullScreenBinding({ BiayaScreen(it) })
class CustomerFullScreenBinding : MasterFullScreenBinding({ CustomerScreen(it) })
class EDCFullScreenBinding : MasterFullScreenBinding({ EDCScreen(it) })
class MejaFullScreenBinding : MasterFullScreenBinding({ MejaScreen(it) })
class SupplierFullScreenBinding : MasterFullScreenBinding({ SupplierScreen(it) })
