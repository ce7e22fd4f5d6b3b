/*
 * Pushes the PPN masukan report screen onto the navigator, then clears the selected sub-screen.
 */
package snr.keikopos.feature.sections

import androidx.compose.runtime.MutableState
import cafe.adriel.voyager.navigator.Navigator
import snr.keikopos.feature.laporan.ppn.PpnMasukanScreenBinding

fun laporanSectionNavPpnMasukan(
        navigator: Navigator,
        currentSubScreen: MutableState<String?>
) {
    navigator.push(PpnMasukanScreenBinding())
    // The reset runs after the push, so the report screen is already on the stack.
    currentSubScreen.value = null
}
