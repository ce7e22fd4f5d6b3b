/*
 * Runs an import through the connected reader on the IO dispatcher and publishes the result and
 * status into Compose state. It does nothing unless a reader is held, which connectToSalesoft
 * stores on success. The importing flag is cleared in finally.
 */
package snr.sollero.import_data

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun importSalesoft(
    isImporting: MutableState<Boolean>,
    errorMsg: MutableState<String?>,
    result: MutableState<DataImporter.ImportResult?>,
    reader: MutableState<SqlServerReader?>,
    statusMsg: MutableState<String>,
) {
    // With no connected reader this returns before the importing flag is set, so the flag cannot
    // stay on.
    val connectedReader = reader.value ?: return

    isImporting.value = true
    errorMsg.value = null
    // Clearing the old result first means a failed import leaves it null rather than showing stale
    // data.
    result.value = null

    try {
        val importer = DataImporter()
        result.value = withContext(Dispatchers.IO) {
            runImport(importer, connectedReader, statusMsg)
        }
        statusMsg.value = "IMPORT SELESAI!"
    } catch (e: Exception) {
        errorMsg.value = "Import gagal: ${e.message}"
        statusMsg.value = ""
    } finally {
        isImporting.value = false
    }
}
