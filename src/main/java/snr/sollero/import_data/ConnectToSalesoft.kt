/*
 * Builds a SQL Server connection from the text held in Compose state, connects on the IO
 * dispatcher and writes the outcome back into the same state holders. The isConnecting flag is
 * raised first and cleared in finally on every path. On success the new reader replaces the held
 * one. On failure the new reader is closed and the error text is shown.
 */
package snr.sollero.import_data

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun connectToSalesoft(
    isConnecting: MutableState<Boolean>,
    errorMsg: MutableState<String?>,
    statusMsg: MutableState<String>,
    host: MutableState<String>,
    port: MutableState<String>,
    database: MutableState<String>,
    username: MutableState<String>,
    password: MutableState<String>,
    reader: MutableState<SqlServerReader?>,
    connected: MutableState<Boolean>
) {
    isConnecting.value = true
    errorMsg.value = null
    statusMsg.value = "Menghubungkan..."

    try {
        val config = SqlServerConfig(
            host = host.value.trim(),
            port = port.value.toIntOrNull() ?: 1433,
            database = database.value.trim(),
            user = username.value.trim(),
            password = password.value
        )
        val newReader = SqlServerReader(config)
        val result = withContext(Dispatchers.IO) {
            newReader.connect()
        }
        // Only a non-null result beginning with "OK" counts as success, and any other result is
        // shown as the error.
        if (result != null && result.startsWith("OK")) {
            // A reconnect closes the reader it replaces, so no connection is left open.
            reader.value?.close()
            reader.value = newReader
            connected.value = true
            statusMsg.value = result
        } else {
            newReader.close()
            errorMsg.value = result ?: "Gagal terkoneksi"
            statusMsg.value = ""
        }
    } catch (e: Exception) {
        errorMsg.value = "Exception: ${e.message}"
        statusMsg.value = ""
    } finally {
        isConnecting.value = false
    }
}
