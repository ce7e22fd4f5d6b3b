package snr.keikopos.feature.tools.scanner

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.input.ImeAction
import snr.keikopos.global.CustomDialog
import snr.keikopos.global.CustomInput

/**
 * The camera barcode scanner. No camera is driven here: this stand-in takes the code typed (or
 * sent by a keyboard-wedge scanner) into its field and hands it on as a scan.
 */
@Composable
fun ScannerDialog(onDismiss: () -> Unit, onBarcodeScanned: (String) -> Unit) {
    var code by remember { mutableStateOf("") }
    // Blank input is ignored and the code is sent trimmed. Both the Scan button and the field's
    // Done action run this, and the field is not cleared, so a second Done sends the same code
    // again.
    val scan = { if (code.isNotBlank()) onBarcodeScanned(code.trim()) }
    CustomDialog(title = "Scan Barcode", onDismiss = onDismiss, confirmText = "Scan", buttonCount = 2, onConfirm = scan) {
        Text("Arahkan scanner ke barcode")
        CustomInput(
            code, { code = it }, Modifier.fillMaxWidth().testTag("scanCode"), label = "Barcode",
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done), keyboardActions = KeyboardActions(onDone = { scan() })
        )
    }
}
