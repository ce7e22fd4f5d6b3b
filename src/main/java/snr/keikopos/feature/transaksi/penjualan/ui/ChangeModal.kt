/*
 * Two sale-screen dialogs built on CustomDialog, each drawn only while its visible flag is true.
 * ChangeModal shows the formatted change in a focusable Text, so hardware Enter can close it once
 * the caller's FocusRequester gives that Text focus. PendingSaveConfirmModal asks yes or no before
 * the cart is parked and shows progress while saving.
 */
package snr.keikopos.feature.transaksi.penjualan.ui

import androidx.compose.foundation.focusable
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import snr.keikopos.global.CustomDialog
import snr.keikopos.global.DialogType
import snr.keikopos.global.formatCurrency

/** The change of the sale just saved, large; OK or Enter closes it. */
@Composable
fun ChangeModal(visible: Boolean, onDismiss: () -> Unit, change: Double, focusRequester: FocusRequester) {
    // Returning early emits nothing, so a hidden dialog leaves composition entirely.
    if (!visible) return
    // The single button and outside dismissal both call onDismiss, so closing has one path.
    CustomDialog(title = "Kembalian", onDismiss = onDismiss, buttonCount = 1, onConfirm = onDismiss, type = DialogType.QUESTION) {
        Text(
            formatCurrency(change),
            Modifier.testTag("kembalian").focusRequester(focusRequester).focusable().onKeyEvent {
                // Only key-up of Enter or numpad Enter is consumed; any other event returns false
                // and propagates.
                if (it.type == KeyEventType.KeyUp && (it.key == Key.Enter || it.key == Key.NumPadEnter)) { onDismiss(); true } else false
            },
            style = MaterialTheme.typography.displaySmall,
            fontWeight = FontWeight.Bold
        )
    }
}

/** Asks before the cart is parked as a pending sale. */
@Composable
fun PendingSaveConfirmModal(visible: Boolean, onConfirm: () -> Unit, onDismiss: () -> Unit, isSaving: Boolean) {
    if (!visible) return
    // The content slot shows a spinner only while isSaving is true.
    CustomDialog(
        title = "Simpan Pending", message = "Simpan transaksi ini sebagai pending?", onDismiss = onDismiss,
        confirmText = "Ya", dismissText = "Tidak", buttonCount = 2, onConfirm = onConfirm
    ) { if (isSaving) CircularProgressIndicator() }
}
