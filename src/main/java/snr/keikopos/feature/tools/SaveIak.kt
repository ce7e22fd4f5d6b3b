/*
 * Copies the settings screen's IAK and OCR credential fields into sessionManager, then stores each
 * upsell amount as a normalized number, keeping the old stored value when no number can be read. A
 * saving flag spans the whole run, and the status message reports either success or the exception
 * text. Writes happen one at a time, so an exception partway through leaves the earlier fields
 * already updated.
 */
package snr.keikopos.feature.tools

import androidx.compose.runtime.MutableState
import snr.keikopos.global.formatDecimal

internal suspend fun SettingScreen.saveIak(
    isIakSaving: MutableState<Boolean>,
    iakPhone: MutableState<String>,
    iakApiKey: MutableState<String>,
    ocrApiKey: MutableState<String>,
    ocrModel: MutableState<String>,
    ocrProviders: MutableState<String>,
    ocrBaseUrl: MutableState<String>,
    pulsaUpsell: MutableState<String>,
    postpaidUpsell: MutableState<String>,
    plnUpsell: MutableState<String>,
    etollUpsell: MutableState<String>,
    dataUpsell: MutableState<String>,
    gameUpsell: MutableState<String>,
    voucherUpsell: MutableState<String>,
    pgnUpsell: MutableState<String>,
    emeteraiUpsell: MutableState<String>,
    otherUpsell: MutableState<String>,
    iakStatusMsg: MutableState<String>
) {
    // Raised before the try so the UI sees the save in progress; the finally block lowers it.
    isIakSaving.value = true
    try {
        // Credential and OCR fields are written exactly as typed, so a blank field replaces the
        // stored value, unlike the upsells below.
        sessionManager.iakPhone = iakPhone.value
        sessionManager.iakApiKey = iakApiKey.value
        sessionManager.ocrApiKey = ocrApiKey.value
        sessionManager.ocrModel = ocrModel.value
        sessionManager.ocrProviders = ocrProviders.value
        sessionManager.ocrBaseUrl = ocrBaseUrl.value
        
        // Falls back to the persisted value when the UI value isn't a number
        fun toDoubleOrNullPrefer(uiValue: String, persisted: String?): Double? {
             // The UI text goes through unformatNumber before parsing; blank or non-numeric text
             // gives null and falls through to the persisted value.
             val parsed = unformatNumber(uiValue).toDoubleOrNull()
             // The persisted string is parsed raw, without unformatNumber; a null, blank or
             // unparsable stored value yields null.
             return parsed ?: if (persisted.isNullOrBlank()) null else persisted.toDoubleOrNull()
        }

        // A stored upsell is never cleared: when neither the UI value nor the persisted one
        // parses, the old string is written back unchanged. A parsed value is stored as the
        // field shows it, e.g. "1000" stays "1000" (not "1000.0", which the digits-only field
        // would read back as "10000").
        sessionManager.pulsaUpsell = toDoubleOrNullPrefer(pulsaUpsell.value, sessionManager.pulsaUpsell)?.let { formatDecimal(it) } ?: sessionManager.pulsaUpsell
        sessionManager.postpaidUpsell = toDoubleOrNullPrefer(postpaidUpsell.value, sessionManager.postpaidUpsell)?.let { formatDecimal(it) } ?: sessionManager.postpaidUpsell
        sessionManager.plnUpsell = toDoubleOrNullPrefer(plnUpsell.value, sessionManager.plnUpsell)?.let { formatDecimal(it) } ?: sessionManager.plnUpsell
        sessionManager.etollUpsell = toDoubleOrNullPrefer(etollUpsell.value, sessionManager.etollUpsell)?.let { formatDecimal(it) } ?: sessionManager.etollUpsell
        sessionManager.dataUpsell = toDoubleOrNullPrefer(dataUpsell.value, sessionManager.dataUpsell)?.let { formatDecimal(it) } ?: sessionManager.dataUpsell
        sessionManager.gameUpsell = toDoubleOrNullPrefer(gameUpsell.value, sessionManager.gameUpsell)?.let { formatDecimal(it) } ?: sessionManager.gameUpsell
        sessionManager.voucherUpsell = toDoubleOrNullPrefer(voucherUpsell.value, sessionManager.voucherUpsell)?.let { formatDecimal(it) } ?: sessionManager.voucherUpsell
        sessionManager.pgnUpsell = toDoubleOrNullPrefer(pgnUpsell.value, sessionManager.pgnUpsell)?.let { formatDecimal(it) } ?: sessionManager.pgnUpsell
        sessionManager.emeteraiUpsell = toDoubleOrNullPrefer(emeteraiUpsell.value, sessionManager.emeteraiUpsell)?.let { formatDecimal(it) } ?: sessionManager.emeteraiUpsell
        sessionManager.otherUpsell = toDoubleOrNullPrefer(otherUpsell.value, sessionManager.otherUpsell)?.let { formatDecimal(it) } ?: sessionManager.otherUpsell
        
        // Reached only after every write above has completed.
        iakStatusMsg.value = "IAK berhasil disimpan."
    } catch (e: Exception) {
        // e.message may be null, in which case the template prints the text "null".
        iakStatusMsg.value = "Gagal menyimpan IAK: ${e.message}"
    } finally {
        // Runs after success and failure alike, so the saving flag is released either way.
        isIakSaving.value = false
    }
}
