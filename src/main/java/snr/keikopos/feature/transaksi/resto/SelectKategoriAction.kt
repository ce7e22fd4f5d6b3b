/*
 * Function object that, on each invoke, makes kat the selected category in the shared Compose
 * state.
 */
package snr.keikopos.feature.transaksi.resto

import androidx.compose.runtime.MutableState

internal class SelectKategoriAction(
    private val kat: String,
    private val selectedKategori: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        selectedKategori.value = kat
    }
}
