package snr.sollero.feature.transaksi.penjualan

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

private class VoidKeyEventHandler(
    private val state: PenjualanState,
    private val viewModel: PenjualanViewModel
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        // Only key-down counts, so key-up never triggers a second confirm; both the main and
        // numpad Enter keys qualify.
        val isEnter = event.type == KeyEventType.KeyDown &&
            (event.key == Key.Enter || event.key == Key.NumPadEnter)
        // Enter confirms only with a reason of at least 3 characters, but is consumed either way
        if (isEnter) {
            if (state.voidReason.length >= 3) confirmVoid(viewModel)
        }
        // Returning true for any Enter stops it propagating further; all other keys return false
        // and pass on.
        return isEnter
    }
}
