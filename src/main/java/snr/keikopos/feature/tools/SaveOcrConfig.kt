/*
 * Keeps the OCR key, model and providers in the session, then uploads them with the base URL to
 * the server. The upload goes through a client whose tenant is the signed-in email. The result is
 * shown both as a status message and as a toast whose level matches success or failure.
 */
package snr.keikopos.feature.tools

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import snr.keikopos.feature.transaksi.pembelian.ocr.OcrClient
import snr.keikopos.global.ToastLevel
import snr.keikopos.services.BaseUrl

internal suspend fun SettingScreen.saveOcrConfig(
    ocrApiKey: MutableState<String>,
    ocrModel: MutableState<String>,
    ocrProviders: MutableState<String>,
    ocrBaseUrl: MutableState<String>,
    ocrServerMsg: MutableState<String>,
    scope: CoroutineScope,
    toastLevel: MutableState<ToastLevel>,
    snackbarHostState: SnackbarHostState,
    isOcrServerSaving: MutableState<Boolean>,
) {
    // Session values are written before the server call, so they persist even if the upload fails
    // or throws; the base URL is not kept in session.
    sessionManager.ocrApiKey = ocrApiKey.value
    sessionManager.ocrModel = ocrModel.value
    sessionManager.ocrProviders = ocrProviders.value
    // An absent email yields an empty tenant id.
    val ocrClient = OcrClient(serverUrl = BaseUrl.ROOT_URL, tenantId = sessionManager.muEmail ?: "")
    try {
        val ok = ocrClient.saveConfigToServer(
            ocrApiKey.value,
            ocrModel.value,
            ocrProviders.value,
            ocrBaseUrl.value
        )
        ocrClient.close()
        ocrServerMsg.value = if (ok) "Config AI disimpan ke server. Device lain di tenant ini bisa pakai."
        else "Gagal menyimpan ke server. Periksa koneksi."
        showToast(scope, toastLevel, snackbarHostState, ocrServerMsg.value, if (ok) ToastLevel.Success else ToastLevel.Danger)
    } catch (e: Exception) {
        ocrClient.close()
        ocrServerMsg.value = "Gagal: ${e.message}"
        showToast(scope, toastLevel, snackbarHostState, ocrServerMsg.value, ToastLevel.Danger)
    } finally {
        isOcrServerSaving.value = false
    }
}
