package snr.keikopos.feature.transaksi.pembelian

import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

/**
 * Key handler that moves focus to [target] when Enter or numpad Enter is pressed;
 * returns true to consume the key.
 */
class FocusOnEnterHandler(
    private val target: FocusRequester
) : (KeyEvent) -> Boolean {
    /**
     * A plain function type, so an instance goes straight into onPreviewKeyEvent.
     */
    override fun invoke(event: KeyEvent): Boolean {
        // Only KeyDown is handled, so the matching KeyUp passes through and focus moves once per
        // press.
        return if (event.type == KeyEventType.KeyDown && (event.key == Key.Enter || event.key == Key.NumPadEnter)) {
            // Returning true stops the event, so the field it was pressed in does not also handle
            // that Enter.
            target.requestFocus()
            true
        } else false
    }
}
