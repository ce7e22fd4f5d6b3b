/*
 * Dialog for setting a line's batch number and expiry. The two fields start from the initial
 * values, tapping one of the listed stock batches fills both, and confirming passes both values
 * trimmed to onConfirm. Nothing is composed while the dialog is hidden.
 */
package snr.keikopos.feature.transaksi.batch

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import snr.keikopos.db.StokRow
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomDialog
import snr.keikopos.global.CustomInput
import snr.keikopos.global.formatNumber

/** Batch number and expiry of a line: typed, or one of [availableBatches] picked. */
@Composable
fun BatchDialog(
    isVisible: Boolean,
    isSaving: Boolean,
    initialNoBatch: String,
    initialTglExpired: String,
    availableBatches: List<StokRow>,
    onConfirm: (String, String) -> Unit,
    onDismiss: () -> Unit
) {
    // Returning before the remember calls drops the field state while hidden, so each showing
    // starts again from the initial values.
    if (!isVisible) return
    // Keyed on the initial value, so a new value from the caller replaces whatever was typed.
    var noBatch by remember(initialNoBatch) { mutableStateOf(initialNoBatch) }
    var expired by remember(initialTglExpired) { mutableStateOf(initialTglExpired) }
    CustomDialog(title = "Batch", onDismiss = onDismiss, confirmText = "Pilih", buttonCount = 2, onConfirm = { onConfirm(noBatch.trim(), expired.trim()) }) {
        // Each row shows batch, expiry (empty when null) and quantity; the row whose batch equals
        // the current, untrimmed field text is highlighted.
        availableBatches.forEach { b ->
            Text(
                "${b.noBatch} • ${b.expired.orEmpty()} • ${formatNumber(b.qty)}",
                Modifier.fillMaxWidth().clickable { noBatch = b.noBatch; expired = b.expired.orEmpty() }.padding(CommonUiDimens.spacingXXs),
                color = if (b.noBatch == noBatch) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface
            )
        }
        CustomInput(noBatch, { noBatch = it }, Modifier.fillMaxWidth().testTag("noBatch"), label = "No. Batch")
        CustomInput(expired, { expired = it }, Modifier.fillMaxWidth(), label = "Expired (yyyy-MM-dd)")
        if (isSaving) CircularProgressIndicator()
    }
}
