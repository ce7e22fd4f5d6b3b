/*
 * Clears the saved IAK phone number and API key from the screen's state holders and from the
 * session. It also blanks the upsell text of every product category in the session. The outcome is
 * reported through the status message while the saving flag is raised.
 */
package snr.keikopos.feature.tools

import androidx.compose.runtime.MutableState

internal suspend fun SettingScreen.deleteIak(
    isIAKSaving: MutableState<Boolean>,
    iakPhone: MutableState<String>,
    iakApiKey: MutableState<String>,
    iakStatusMsg: MutableState<String>,
) {
    isIAKSaving.value = true
    try {
        iakPhone.value     = ""
        iakApiKey.value    = ""

        sessionManager.iakPhone = null
        sessionManager.iakApiKey = null

        // HAPUS upsell text dari session
        sessionManager.pulsaUpsell = ""
        sessionManager.postpaidUpsell = ""
        sessionManager.plnUpsell = ""
        sessionManager.etollUpsell = ""
        sessionManager.dataUpsell = ""
        sessionManager.gameUpsell = ""
        sessionManager.voucherUpsell = ""
        sessionManager.pgnUpsell = ""
        sessionManager.emeteraiUpsell = ""
        sessionManager.otherUpsell = ""

        iakStatusMsg.value = "IAK berhasil dihapus."
    } catch (e: Exception) {
        iakStatusMsg.value = "Gagal menghapus IAK: ${e.message}"
    } finally {
        // The flag is lowered in finally, so it drops whether clearing succeeded or threw.
        isIAKSaving.value = false
    }
}
