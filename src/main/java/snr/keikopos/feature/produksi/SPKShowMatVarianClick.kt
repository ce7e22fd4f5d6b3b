package snr.keikopos.feature.produksi

import androidx.compose.runtime.MutableState

/**
 * Only opens the variant picker; closing it happens elsewhere.
 */
private class SPKShowMatVarianClick(
    private val showMatVarian: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showMatVarian.value = true
    }
}
