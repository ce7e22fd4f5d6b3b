/*
 * Checks whether the server for the current operation mode answers and reports the outcome as
 * toasts. The mode string picks the base URL: LAN builds it from the local IP on port 8080, and
 * cloud uses the configured URL or a default. Any other mode ends early with an info message. An
 * exception thrown during the check is caught and shown as a failure toast.
 */
package snr.keikopos.feature.tools

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import snr.keikopos.global.ToastLevel
import snr.keikopos.services.BaseUrl
import snr.keikopos.services.HttpClientHelper

suspend fun testKoneksi(
        operationMode: MutableState<String>,
        localServerIp: MutableState<String>,
        cloudServerUrl: MutableState<String>,
        scope: CoroutineScope,
        toastLevel: MutableState<ToastLevel>,
        snackbarHostState: SnackbarHostState
) {
    try {
        val baseUrl =
                when (operationMode.value) {
                    "LOCAL_LAN" -> "http://${localServerIp.value}:8080"
                    "CLOUD_VPS" -> cloudServerUrl.value.trimEnd('/').ifBlank { BaseUrl.BASE_URL }
                    else -> ""
                }

        // Only a mode other than the two named ones gives an empty URL and ends here.
        if (baseUrl.isBlank()) {
            showToast(
                            scope,
                            toastLevel,
                            snackbarHostState,
                            "Mode STAND_ALONE tidak memerlukan koneksi server",
                            ToastLevel.Info
                    )
            return
        }

        // The server of the mode is asked for its ping; the answer (or none) is reported.
        showToast(
                scope,
                toastLevel,
                snackbarHostState,
                "Mencoba koneksi ke $baseUrl...",
                ToastLevel.Info
        )
        if (HttpClientHelper.isConnected(baseUrl)) {
            showToast(scope, toastLevel, snackbarHostState, "Koneksi OK: $baseUrl menjawab", ToastLevel.Success)
        } else {
            showToast(scope, toastLevel, snackbarHostState, "Koneksi Gagal: $baseUrl tidak menjawab", ToastLevel.Danger)
        }
    } catch (e: Exception) {
        showToast(
                scope,
                toastLevel,
                snackbarHostState,
                "Koneksi Gagal: ${e.message}",
                ToastLevel.Danger
        )
    }
}
