/*
 * Pushes the full-screen cashier recap onto the navigator and then resets the selected sub-screen
 * to null.
 */
package snr.keikopos.feature.sections

import androidx.compose.runtime.MutableState
import cafe.adriel.voyager.navigator.Navigator
import snr.keikopos.feature.laporan.rekap_kasir.RekapKasirFullScreenBinding

fun laporanSectionNavRekapKasir(
        navigator: Navigator,
        currentSubScreen: MutableState<String?>
) {
    navigator.push(RekapKasirFullScreenBinding())
    currentSubScreen.value = null
}
