/*
 * Shows CekJurnalScreen as a Voyager screen inside a scaling box and gradient background, with its
 * back action popping the navigator.
 */
package snr.keikopos.feature.tools

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.keikopos.global.CommonGradientBackground
import snr.keikopos.global.ResponsiveScaleBox

/**
 * Layar penuh Cek Jurnal; tombol kembali melakukan pop pada navigator.
 */
class CekJurnalFullScreenBinding : Screen {

    @Composable
    override fun Content() {
        // currentOrThrow throws unless a Voyager Navigator provides this screen.
        val navigator = LocalNavigator.currentOrThrow
        ResponsiveScaleBox {
        CommonGradientBackground {
        // Keyed on navigator, the lambda stays the same across recompositions.
        val onBack: () -> Unit = remember(navigator) { { navigator.pop() } }
        CekJurnalScreen(onBackClick = onBack)
    }
    }
    }
}
