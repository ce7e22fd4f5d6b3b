package snr.keikopos.feature.transaksi.pembelian

import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

/**
 * Key handler that moves focus to the discount field when Enter or numpad Enter is pressed;
 * returns true to consume the key.
 */
class DiscEditEnterHandler(
    private val discEditFocus: FocusRequester
) : (KeyEvent) -> Boolean {
    override fun invoke(it: KeyEvent): Boolean {
        // Only KeyDown is handled, so the matching KeyUp passes through and focus moves once per
        // press.
        return if (it.type == KeyEventType.KeyDown && (it.key == Key.Enter || it.key == Key.NumPadEnter)) {
            discEditFocus.requestFocus()
            true
        } else false
    }
}
