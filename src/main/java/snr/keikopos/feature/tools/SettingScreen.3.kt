package snr.keikopos.feature.tools

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.StabilityInferred
import cafe.adriel.voyager.core.screen.Screen
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import snr.keikopos.global.ToastLevel

@StabilityInferred(parameters = 1)

class SettingScreen : Screen {

    // ======================================================================
    // Toast & Save Handlers
    // ======================================================================

    fun showToast(scope: CoroutineScope, toastLevel: MutableState<ToastLevel?>, snackbarHostState: SnackbarHostState, message: String, level: ToastLevel = ToastLevel.Info) {
        // The level is set synchronously before the launch, so it is already in place when the
        // message is queued. It is one shared value, so a later call overwrites the level of a
        // toast still waiting.
        toastLevel.value = level
        // showSnackbar suspends until the message is dismissed, so it runs in its own coroutine
        // and showToast returns at once. Several calls queue their messages in the host state.
        scope.launch { snackbarHostState.showSnackbar(message) }
    }

    private fun handleSaveIAK(scope: CoroutineScope, screen: SettingScreen, isIAKSaving: MutableState<Boolean>, iakPhone: MutableState<String>, iakApiKey: MutableState<String>, ocrApiKey: MutableState<String>, ocrModel: MutableState<String>, ocrProviders: MutableState<String>, ocrBaseUrl: MutableState<String>, pulsaUpsell: MutableState<String>, postpaidUpsell: MutableState<String>, plnUpsell: MutableState<String>, etollUpsell: MutableState<String>, dataUpsell: MutableState<String>, gameUpsell: MutableState<String>, voucherUpsell: MutableState<String>, pgnUpsell: MutableState<String>, emeteraiUpsell: MutableState<String>, otherUpsell: MutableState<String>, iakStatusMsg: MutableState<String?>) {
        // Returns at once. The save runs in a coroutine that is cancelled with scope, so it may
        // stop partway if the scope ends.
        scope.launch { saveIakSuspend(screen, isIAKSaving, iakPhone, iakApiKey, ocrApiKey, ocrModel, ocrProviders, ocrBaseUrl, pulsaUpsell, postpaidUpsell, plnUpsell, etollUpsell, dataUpsell, gameUpsell, voucherUpsell, pgnUpsell, emeteraiUpsell, otherUpsell, iakStatusMsg) }
    }

    private fun handleDeleteIAK(scope: CoroutineScope, screen: SettingScreen, isIAKSaving: MutableState<Boolean>, iakPhone: MutableState<String>, iakApiKey: MutableState<String>, iakStatusMsg: MutableState<String?>) {
        // Only the phone and API key states are passed, so OCR and upsell values cannot be changed
        // by a delete.
        scope.launch { deleteIakSuspend(screen, isIAKSaving, iakPhone, iakApiKey, iakStatusMsg) }
    }

    /**
     * These upsell states are nullable, unlike those taken by handleSaveIAK, so one set cannot be
     * passed as the other without conversion.
     */
    private fun handleSave(scope: CoroutineScope, screen: SettingScreen, isSaving: MutableState<Boolean>, operationMode: MutableState<String>, localServerIp: MutableState<String>, toastLevel: MutableState<ToastLevel?>, snackbarHostState: SnackbarHostState, terminalId: MutableState<String>, terminalIdError: MutableState<String?>, lokasi: MutableState<String>, themeOption: MutableState<String>, styleVariant: MutableState<String>, barcodePrinterName: MutableState<String?>, printerName: MutableState<String?>, printerWidth: MutableState<String>, printerAutocut: MutableState<Boolean>, barcodePrinterWidth: MutableState<String>, manualPrice: MutableState<Boolean>, flexiblePrice: MutableState<Boolean>, autoQty: MutableState<Boolean>, autoSatuan: MutableState<Boolean>, autoDisc: MutableState<Boolean>, bukaMalam: MutableState<Boolean>, pointKonversi: MutableState<String>, voidSupervisorLimit: MutableState<String>, printerFormat: MutableState<String>, mediumCpl: MutableState<String>, mediumLenNama: MutableState<String>, mediumIpp: MutableState<String>, mediumLf: MutableState<String>, wartelCpl: MutableState<String>, wartelLenNama: MutableState<String>, wartelIpp: MutableState<String>, wartelLf: MutableState<String>, promoText: MutableState<String?>, kreditNotaTitle: MutableState<String?>, kitchenPrinterName: MutableState<String?>, usePpn: MutableState<String>, supportCashDrawer: MutableState<Boolean>, cashDrawerOpenWithoutPrint: MutableState<Boolean>, supportPoleDisplay: MutableState<Boolean>, poleDisplayComPort: MutableState<String?>, email: MutableState<String?>, cloudServerUrl: MutableState<String>, deviceId: MutableState<String?>, pulsaUpsell: MutableState<String?>, postpaidUpsell: MutableState<String?>, plnUpsell: MutableState<String?>, etollUpsell: MutableState<String?>, dataUpsell: MutableState<String?>, gameUpsell: MutableState<String?>, voucherUpsell: MutableState<String?>, pgnUpsell: MutableState<String?>, emeteraiUpsell: MutableState<String?>, otherUpsell: MutableState<String?>) {
        // The same scope is passed into saveSuspend, so anything it launches on it is cancelled
        // together with this save.
        scope.launch { saveSuspend(screen, isSaving, operationMode, localServerIp, scope, toastLevel, snackbarHostState, terminalId, terminalIdError, lokasi, themeOption, styleVariant, barcodePrinterName, printerName, printerWidth, printerAutocut, barcodePrinterWidth, manualPrice, flexiblePrice, autoQty, autoSatuan, autoDisc, bukaMalam, pointKonversi, voidSupervisorLimit, printerFormat, mediumCpl, mediumLenNama, mediumIpp, mediumLf, wartelCpl, wartelLenNama, wartelIpp, wartelLf, promoText, kreditNotaTitle, kitchenPrinterName, usePpn, supportCashDrawer, cashDrawerOpenWithoutPrint, supportPoleDisplay, poleDisplayComPort, email, cloudServerUrl, deviceId, pulsaUpsell, postpaidUpsell, plnUpsell, etollUpsell, dataUpsell, gameUpsell, voucherUpsell, pgnUpsell, emeteraiUpsell, otherUpsell) }
    }
}
