/*
 * Uploads the bytes of the local database file to the cloud through the auth repository, keyed by
 * the session's email, and reports the server's reply as a toast. isUploading is set to true
 * before the work and cleared in finally, so it resets after success, a failed reply or an
 * exception.
 */
package snr.keikopos.feature.tools

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import snr.keikopos.db.RepositoryHelper
import snr.keikopos.db.getDatabasePath
import snr.keikopos.db.readFileBytes
import snr.keikopos.global.ToastLevel

suspend fun uploadCloudDatabase(
        settingScreen: SettingScreen,
        isUploading: MutableState<Boolean>,
        scope: CoroutineScope,
        toastLevel: MutableState<ToastLevel>,
        snackbarHostState: SnackbarHostState
) {
    isUploading.value = true
    try {
        val path = getDatabasePath()
        val bytes = readFileBytes(path)

        // A null email is sent as an empty string rather than stopping the upload.
        val response = RepositoryHelper.authRepository.uploadDatabase(settingScreen.sessionManager.muEmail ?: "", bytes)

        if (response.success) {
            showToast(scope, toastLevel, snackbarHostState,"Upload Berhasil: ${response.message}", ToastLevel.Success)
        } else {
            showToast(scope, toastLevel, snackbarHostState,"Upload Gagal: ${response.message}", ToastLevel.Danger)
        }
    } catch (e: Exception) {
        showToast(scope, toastLevel, snackbarHostState,"Error: ${e.message}", ToastLevel.Danger)
    } finally {
        isUploading.value = false
    }
}
