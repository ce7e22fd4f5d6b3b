package snr.keikopos.feature.tools

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import snr.keikopos.global.ToastLevel
import snr.keikopos.services.BaseUrl
import kotlin.time.Duration.Companion.milliseconds

/**
 * Only LOCAL_LAN and CLOUD_VPS produce a URL; any other mode string gets the stand-alone message
 * and returns early.
 */
suspend fun testKoneksi(
        operationMode: MutableState<String>,
        localServerIp: MutableState<String>,
        scope: CoroutineScope,
        toastLevel: MutableState<ToastLevel>,
        snackbarHostState: SnackbarHostState
) {
    try {
        val baseUrl =
                when (operationMode.value) {
                    "LOCAL_LAN" -> "http://${localServerIp.value}:8080"
                    "CLOUD_VPS" -> BaseUrl.BASE_URL
                    else -> ""
                }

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

        // No request is sent: after a one-second delay success is always shown, so the catch only
        // sees failures from the toast calls or cancellation.
        showToast(
                scope,
                toastLevel,
                snackbarHostState,
                "Mencoba koneksi ke $baseUrl...",
                ToastLevel.Info
        )
        // Simulate connection test
        delay(1000.milliseconds)
        showToast(scope, toastLevel, snackbarHostState, "Koneksi OK (Simulasi)", ToastLevel.Success)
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
