/*
 * Dialog that collects SQL Server connection details in remembered text states. It hands them,
 * with the shared status, error, reader and flag holders, to connectToSalesoft and importSalesoft,
 * each launched in the dialog's coroutine scope. The isConnecting, isImporting and connected flags
 * decide which button is enabled or shows a spinner. The reader holder carries the connection from
 * CONNECT to IMPORT and to dismissal. Once result is set, the per-table counts appear and BATAL
 * becomes SELESAI.
 */
package snr.sollero.import_data

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CloudDownload
import androidx.compose.material.icons.filled.Link
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomButton
import snr.keikopos.global.CustomDialog
import snr.keikopos.global.CustomInput

/** Connects to the legacy Salesoft SQL Server and imports its barang, customer and supplier; Import is on once connected. */
@Composable
fun ImportDataDialog(onDismiss: () -> Unit) {
    // Coroutines launched in this scope are cancelled when the dialog leaves the composition.
    val scope = rememberCoroutineScope()
    val host = remember { mutableStateOf("") }
    // Kept as text like the other fields and prefilled with the usual SQL Server port.
    val port = remember { mutableStateOf("1433") }
    val database = remember { mutableStateOf("") }
    val username = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    val isConnecting = remember { mutableStateOf(false) }
    val isImporting = remember { mutableStateOf(false) }
    val connected = remember { mutableStateOf(false) }
    val statusMsg = remember { mutableStateOf("") }
    val errorMsg = remember { mutableStateOf<String?>(null) }
    // Null means there is no reader to close on dismissal.
    val reader = remember { mutableStateOf<SqlServerReader?>(null) }
    val result = remember { mutableStateOf<DataImporter.ImportResult?>(null) }

    CustomDialog(
        title = "Impor dari Salesoft",
        icon = Icons.Default.CloudDownload,
        dismissText = if (result.value != null) "SELESAI" else "BATAL",
        onDismiss = {
            if (!isImporting.value) {
                // Reached only when no import is running, so the connection is never closed under
                // a running read; a null reader is skipped.
                reader.value?.close()
                onDismiss()
            }
        }
    ) {
        Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm)) {
            // Local helper so the five fields share one layout; rahasia masks the typed text.
            @Composable
            fun Field(label: String, state: MutableState<String>, rahasia: Boolean = false) = CustomInput(
                state.value, { state.value = it }, Modifier.fillMaxWidth(), label = label,
                visualTransformation = if (rahasia) PasswordVisualTransformation() else VisualTransformation.None
            )
            Field("Host", host)
            Field("Port", port)
            Field("Database", database)
            Field("Username", username)
            Field("Password", password, rahasia = true)
            Row(horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm)) {
                // Disabled only during an import; while connecting it stays enabled and shows a
                // spinner.
                CustomButton(
                    "CONNECT",
                    { scope.launch { connectToSalesoft(isConnecting, errorMsg, statusMsg, host, port, database, username, password, reader, connected) } },
                    Modifier.weight(1f),
                    icon = Icons.Default.Link,
                    enabled = !isImporting.value,
                    isLoading = isConnecting.value
                )
                // Needs a successful connection and no connect attempt in progress.
                CustomButton(
                    "IMPORT",
                    { scope.launch { importSalesoft(isImporting, errorMsg, result, reader, statusMsg) } },
                    Modifier.weight(1f),
                    enabled = connected.value && !isConnecting.value,
                    isLoading = isImporting.value
                )
            }
            // The status line is drawn only while it holds text, and the error line below only
            // while it is non-null.
            if (statusMsg.value.isNotEmpty()) Text(statusMsg.value, color = MaterialTheme.colorScheme.primary, fontSize = 12.sp)
            errorMsg.value?.let { Text(it, color = MaterialTheme.colorScheme.error, fontSize = 12.sp) }
            result.value?.let {
                // Ditolak is the total of source rows refused for an empty kode across all three
                // tables.
                Text("Barang: ${it.barang} • Customer: ${it.customer} • Supplier: ${it.supplier} • Ditolak: ${it.ditolak}", fontSize = 13.sp)
            }
        }
    }
}
