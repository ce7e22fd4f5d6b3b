/*
 * Pushes the PPN keluaran report screen onto the navigator, then clears the selected sub-screen.
 */
package snr.keikopos.feature.sections

import androidx.compose.runtime.MutableState
import cafe.adriel.voyager.navigator.Navigator
import snr.keikopos.feature.laporan.ppn.PpnKeluaranScreenBinding

fun laporanSectionNavPpnKeluaran(
        navigator: Navigator,
        currentSubScreen: MutableState<String?>
) {
    navigator.push(PpnKeluaranScreenBinding())
    // Null means no sub-screen is selected; this is Compose state, so anything reading it
    // recomposes.
    currentSubScreen.value = null
}
