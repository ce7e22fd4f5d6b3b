package snr.keikopos.feature.transaksi.pembelian

import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

class LokasiEditEnterHandler(
    private val availableLokasis: List<String>,
    private val lokasiEditFocus: FocusRequester,
    private val onSave: () -> Unit
) : (KeyEvent) -> Boolean {
    /**
     * Non-Enter keys and KeyUp events return false and stay unhandled.
     */
    override fun invoke(event: KeyEvent): Boolean {
        return if (event.type == KeyEventType.KeyDown && (event.key == Key.Enter || event.key == Key.NumPadEnter)) {
            // Only move on to the location field when there is more than one to pick from; otherwise save directly.
            if (availableLokasis.size > 1) {
                lokasiEditFocus.requestFocus()
            } else {
                onSave()
            }
            // The event is consumed on both branches, so Enter never reaches other handlers.
            true
        } else false
    }
}
