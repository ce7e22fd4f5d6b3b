package snr.keikopos.feature.tools

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import cafe.adriel.voyager.core.screen.Screen
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import snr.keikopos.global.CustomIconButton

// Digit-only handlers for the upsell fields, input callbacks of the IAK and OCR settings,
// the API key visibility buttons and the OCR save click.
class SettingScreen : Screen {

    /**
     * Keeps only characters for which isDigit is true, e.g. "12.500" becomes "12500" and "-5"
     * becomes "5". Empty input or input with no digits stores "". isDigit also accepts non-ASCII
     * Unicode digits. The nine handlers below follow the same rule.
     */
    private fun pulsaUpsellDigitsOnly(pulsaUpsell: MutableState<String>, text: String) { pulsaUpsell.value = text.filter { it.isDigit() } }

    private fun postpaidUpsellDigitsOnly(postpaidUpsell: MutableState<String>, text: String) { postpaidUpsell.value = text.filter { it.isDigit() } }

    private fun plnUpsellDigitsOnly(plnUpsell: MutableState<String>, text: String) { plnUpsell.value = text.filter { it.isDigit() } }

    private fun etollUpsellDigitsOnly(etollUpsell: MutableState<String>, text: String) { etollUpsell.value = text.filter { it.isDigit() } }

    private fun dataUpsellDigitsOnly(dataUpsell: MutableState<String>, text: String) { dataUpsell.value = text.filter { it.isDigit() } }

    private fun gameUpsellDigitsOnly(gameUpsell: MutableState<String>, text: String) { gameUpsell.value = text.filter { it.isDigit() } }

    private fun voucherUpsellDigitsOnly(voucherUpsell: MutableState<String>, text: String) { voucherUpsell.value = text.filter { it.isDigit() } }

    private fun pgnUpsellDigitsOnly(pgnUpsell: MutableState<String>, text: String) { pgnUpsell.value = text.filter { it.isDigit() } }

    private fun emeteraiUpsellDigitsOnly(emeteraiUpsell: MutableState<String>, text: String) { emeteraiUpsell.value = text.filter { it.isDigit() } }

    private fun otherUpsellDigitsOnly(otherUpsell: MutableState<String>, text: String) { otherUpsell.value = text.filter { it.isDigit() } }

    /**
     * Phone and key inputs are stored as typed, with no filtering.
     */
    private fun iakPhoneInput(iakPhone: MutableState<String>, text: String) { iakPhone.value = text }

    private fun iakApiKeyInput(iakApiKey: MutableState<String>, text: String) { iakApiKey.value = text }

    @Composable
    private fun IakApiKeyVisibilityButton(showApiKey: MutableState<Boolean>) {
        // The icon stays the same in both states. Only the description shows the current state.
        CustomIconButton(
            icon               = Icons.Default.Visibility,
            onClick            = { showApiKey.value = !showApiKey.value },
            contentDescription = if (showApiKey.value) "Hide" else "Show",
            tooltipText        = "Tampilkan/sembunyikan API Key",
        )
    }

    private fun ocrApiKeyInput(ocrApiKey: MutableState<String>, text: String) {
        ocrApiKey.value = text
    }

    @Composable
    private fun OcrApiKeyVisibilityButton(showOcrApiKey: MutableState<Boolean>) {
        CustomIconButton(
            icon               = Icons.Default.Visibility,
            onClick            = { showOcrApiKey.value = !showOcrApiKey.value },
            contentDescription = if (showOcrApiKey.value) "Hide" else "Show",
            tooltipText        = "Tampilkan/sembunyikan API Key",
        )
    }

    private fun ocrModelInput(ocrModel: MutableState<String>, text: String) {
        ocrModel.value = text
    }

    private fun ocrProvidersInput(ocrProviders: MutableState<String>, text: String) {
        ocrProviders.value = text
    }

    private fun ocrBaseUrlInput(ocrBaseUrl: MutableState<String>, text: String) {
        ocrBaseUrl.value = text
    }

    // Marks the OCR config as saving, clears the last message and stores the config in the background.
    private fun ocrSaveClicked(
        scope: CoroutineScope,
        isOcrServerSaving: MutableState<Boolean>,
        ocrServerMsg: MutableState<String>,
        settingScreen: SettingScreen,
        ocrApiKey: MutableState<String>,
        ocrModel: MutableState<String>,
        ocrProviders: MutableState<String>,
        ocrBaseUrl: MutableState<String>,
        toastLevel: MutableState<String>,
        snackbarHostState: SnackbarHostState
    ) {
        // Set before the coroutine starts so the saving state shows on the same click, before any
        // write runs.
        isOcrServerSaving.value = true
        ocrServerMsg.value   = ""
        // The four keys are written one after another in this order, and the snackbar appears only
        // after all of them.
        scope.launch {
            settingScreen.putString(key = SettingKeys.OCR_API_KEY, value = ocrApiKey.value)
            settingScreen.putString(key = SettingKeys.OCR_MODEL, value = ocrModel.value)
            settingScreen.putString(key = SettingKeys.OCR_PROVIDERS, value = ocrProviders.value)
            settingScreen.putString(key = SettingKeys.OCR_BASE_URL, value = ocrBaseUrl.value)
            // Set before the snackbar is shown so the level is already in place when the message
            // appears.
            toastLevel.value = "WARN"
            snackbarHostState.showSnackbar(
                message = "Konfigurasi KeikoOCR berhasil disimpan",
                duration = SnackbarDuration.Short
            )
            // Reached only after showSnackbar returns, which suspends until the snackbar is
            // dismissed or its short duration ends, so the saving state lasts through the message.
            isOcrServerSaving.value = false
        }
    }

}
