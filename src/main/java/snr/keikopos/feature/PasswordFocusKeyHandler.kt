/*
 * Moves focus to the password field's FocusRequester when Enter or numpad Enter goes down, and
 * consumes that event.
 */
package snr.keikopos.feature

import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

class PasswordFocusKeyHandler(private val passwordFocus: FocusRequester) :
    (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        // Key-ups and all other keys return false, so other handlers still receive them.
        if (event.type == KeyEventType.KeyDown && (event.key == Key.Enter || event.key == Key.NumPadEnter)) {
            passwordFocus.requestFocus()
            return true
        }
        return false
    }
}
