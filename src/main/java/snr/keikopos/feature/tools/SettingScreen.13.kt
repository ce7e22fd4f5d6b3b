package snr.keikopos.feature.tools

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.SnackbarData
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import cafe.adriel.voyager.core.screen.Screen
import snr.keikopos.feature.sections.BoundedDeviceSettings
import snr.keikopos.global.CustomToastSnackbar
import snr.keikopos.global.ToastLevel
import snr.keikopos.hardware.PrinterManager

class SettingScreen : Screen {

    /**
     * Routes one tab key to its settings section. All state is created and owned by the caller;
     * this function only hands each section the states it edits, so the values survive switching
     * tabs.
     */
    @Composable
    private fun ContentWithBackTabContent(
        tab: String,
        terminalId: MutableState<String>, terminalIdError: MutableState<String?>, terminalIdValid: State<Boolean?>,
        lokasi: MutableState<String>, lokasiList: MutableState<List<String>>, themeOption: MutableState<String>,
        settingScreen: SettingScreen, showColorPicker: MutableState<Boolean>, styleVariant: MutableState<String>,
        operationMode: MutableState<String>, localServerIp: MutableState<String>,
        scope: kotlinx.coroutines.CoroutineScope, toastLevel: MutableState<ToastLevel>,
        snackbarHostState: SnackbarHostState,
        promoText: MutableState<String>, kreditNotaTitle: MutableState<String>,
        supportCashDrawer: MutableState<Boolean>, supportPoleDisplay: MutableState<Boolean>,
        printerName: MutableState<String>, printerManager: PrinterManager,
        bluetoothGranted: State<Boolean>, availablePrinters: MutableState<List<String>>,
        kitchenPrinterName: MutableState<String>,
        printerAutocut: MutableState<Boolean>, printerWidth: MutableState<String>, printerFormat: MutableState<String>,
        mediumCpl: MutableState<String>, mediumLenNama: MutableState<String>, mediumIpp: MutableState<String>, mediumLf: MutableState<String>,
        wartelCpl: MutableState<String>, wartelLenNama: MutableState<String>, wartelIpp: MutableState<String>, wartelLf: MutableState<String>,
        barcodePrinterName: MutableState<String>, barcodePrinterWidth: MutableState<String>,
        cashDrawerOpenWithoutPrint: MutableState<Boolean>, poleDisplayComPort: MutableState<String>,
        manualPrice: MutableState<Boolean>, flexiblePrice: MutableState<Boolean>,
        autoQty: MutableState<Boolean>, autoSatuan: MutableState<Boolean>, autoDisc: MutableState<Boolean>,
        bukaMalam: MutableState<Boolean>, pointKonversi: MutableState<String>, voidSupervisorLimit: MutableState<String>,
        iakPhone: MutableState<String>, iakApiKey: MutableState<String>, isIAKSaving: MutableState<Boolean>,
        iakStatusMsg: MutableState<String?>, isIAKLoading: MutableState<Boolean>, showApiKey: MutableState<Boolean>,
        pulsaUpsell: MutableState<Boolean>, postpaidUpsell: MutableState<Boolean>, plnUpsell: MutableState<Boolean>,
        etollUpsell: MutableState<Boolean>, dataUpsell: MutableState<Boolean>, gameUpsell: MutableState<Boolean>,
        voucherUpsell: MutableState<Boolean>, pgnUpsell: MutableState<Boolean>, emeteraiUpsell: MutableState<Boolean>,
        otherUpsell: MutableState<Boolean>,
        ocrApiKey: MutableState<String>, ocrModel: MutableState<String>, ocrProviders: MutableState<String>,
        ocrBaseUrl: MutableState<String>, showDeleteIAKConfirm: MutableState<Boolean>,
        showOcrApiKey: MutableState<Boolean>
    ) {
        // Only these seven tab keys render anything; any other string leaves the area empty
        // because the when has no else branch, so a new key must be added here too.
        when (tab) {
            "alat_kasir" -> Column(modifier = Modifier.fillMaxWidth()) {
                ContentWithBackAlatKasirSettings(
                    promoText, kreditNotaTitle, supportCashDrawer, supportPoleDisplay,
                    printerName, printerManager, scope, bluetoothGranted, availablePrinters,
                    kitchenPrinterName, printerAutocut, printerWidth, printerFormat,
                    mediumCpl, mediumLenNama, mediumIpp, mediumLf,
                    wartelCpl, wartelLenNama, wartelIpp, wartelLf,
                    barcodePrinterName, barcodePrinterWidth, cashDrawerOpenWithoutPrint,
                    poleDisplayComPort
                )
            }
            "general" -> Column(modifier = Modifier.fillMaxWidth()) {
                ContentWithBackGeneralSettings(
                    terminalId, terminalIdError, terminalIdValid, lokasi, lokasiList,
                    themeOption, settingScreen, showColorPicker, styleVariant
                )
            }
            "iak" -> Column(modifier = Modifier.fillMaxWidth()) {
                // The IAK tab also receives the OCR states and the delete-confirmation flag, so it
                // can read or change them without its own copies.
                ContentWithBackIAKSettings(
                    iakPhone, iakApiKey, scope, isIAKSaving, settingScreen, iakStatusMsg,
                    isIAKLoading, showApiKey, pulsaUpsell, postpaidUpsell, plnUpsell,
                    etollUpsell, dataUpsell, gameUpsell, voucherUpsell, pgnUpsell,
                    emeteraiUpsell, otherUpsell,
                    ocrApiKey, ocrModel, ocrProviders, ocrBaseUrl, showDeleteIAKConfirm
                )
            }
            "ocr" -> Column(modifier = Modifier.fillMaxWidth()) {
                // The OCR states are the same objects passed to the IAK tab, so a change made in
                // either tab shows up in the other.
                ContentWithBackOcrSettings(
                    ocrApiKey, ocrModel, ocrProviders, ocrBaseUrl, showOcrApiKey,
                    settingScreen, scope,
                    toastLevel, snackbarHostState
                )
            }
            "penjualan" -> Column(modifier = Modifier.fillMaxWidth()) {
                ContentWithBackPenjualanSettings(
                    manualPrice, flexiblePrice, autoQty, autoSatuan, autoDisc,
                    bukaMalam, pointKonversi, voidSupervisorLimit
                )
            }
            "koneksi" -> Column(modifier = Modifier.fillMaxWidth()) {
                // The toast level and snackbar host are passed by name so this tab can report the
                // result of its own actions.
                ContentWithBackKoneksiSettings(
                    operationMode, localServerIp, scope, settingScreen,
                    toastLevel = toastLevel, snackbarHostState = snackbarHostState
                )
            }
            "bounded" -> Column(modifier = Modifier.fillMaxWidth()) {
                // This section takes no state from here and manages its own.
                BoundedDeviceSettings()
            }
        }
    }

    /**
     * Not composable, so it can be called from click handlers; it only forwards the chosen colour
     * to the session manager.
     */
    private fun ContentWithBackPrimaryColor(settingScreen: SettingScreen, color: String) {
        settingScreen.sessionManager.setPrimaryColor(color)
    }

    @Composable
    private fun ContentWithBackSnackbar(toastLevel: MutableState<ToastLevel>, data: SnackbarData) {
        // The level is read at composition time, so it must be set before the snackbar is shown
        // for the matching style to appear.
        CustomToastSnackbar(
            data,
            toastLevel.value
        )
    }
}
