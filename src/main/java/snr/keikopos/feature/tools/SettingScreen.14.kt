package snr.keikopos.feature.tools

import androidx.compose.animation.Crossfade
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.ScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.RotateLeft
import androidx.compose.material.icons.filled.Cloud
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material.icons.filled.PhoneAndroid
import androidx.compose.material.icons.filled.Print
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material.icons.filled.SmartToy
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import cafe.adriel.voyager.core.screen.Screen

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomButton
import snr.keikopos.global.CustomButtonVariant
import snr.keikopos.global.ModernTab
import snr.keikopos.global.ModernTabItem
import snr.keikopos.hardware.PrinterManager
import snr.keikopos.shared.repository.HakAksesRepository
import snr.keikopos.shared.repository.UserRepository
import snr.keikopos.theme.OrangeMaterial

/**
 * This is a Voyager Screen. Its state lives in the callers that pass the MutableState values in,
 * not in this body.
 */
class SettingScreen : Screen {

    // Settings body: tab row, the selected tab's content, the colour picker,
    // the save / cancel / reset buttons and the snackbar host.
    @Composable
    private fun ContentWithBackBody(
        scroll: ScrollState,
        snackbarHostState: SnackbarHostState,
        terminalId: MutableState<String>,
        terminalIdError: MutableState<String?>,
        terminalIdValid: State<Boolean>,
        lokasi: MutableState<String>,
        lokasiList: MutableState<List<String>>,
        themeOption: MutableState<String>,
        showColorPicker: MutableState<Boolean>,
        styleVariant: MutableState<String>,
        operationMode: MutableState<String>,
        localServerIp: MutableState<String>,
        scope: CoroutineScope,
        toastLevel: MutableState<String>,
        promoText: MutableState<String>,
        kreditNotaTitle: MutableState<String>,
        supportCashDrawer: MutableState<Boolean>,
        supportPoleDisplay: MutableState<Boolean>,
        printerName: MutableState<String>,
        printerManager: PrinterManager,
        bluetoothGranted: State<Boolean>,
        availablePrinters: MutableState<List<String>>,
        kitchenPrinterName: MutableState<String>,
        printerAutocut: MutableState<Boolean>,
        printerWidth: MutableState<String>,
        printerFormat: MutableState<String>,
        mediumCpl: MutableState<String>,
        mediumLenNama: MutableState<String>,
        mediumIpp: MutableState<String>,
        mediumLf: MutableState<String>,
        wartelCpl: MutableState<String>,
        wartelLenNama: MutableState<String>,
        wartelIpp: MutableState<String>,
        wartelLf: MutableState<String>,
        barcodePrinterName: MutableState<String>,
        barcodePrinterWidth: MutableState<String>,
        cashDrawerOpenWithoutPrint: MutableState<Boolean>,
        poleDisplayComPort: MutableState<String>,
        manualPrice: MutableState<Boolean>,
        flexiblePrice: MutableState<Boolean>,
        autoQty: MutableState<Boolean>,
        autoSatuan: MutableState<Boolean>,
        autoDisc: MutableState<Boolean>,
        bukaMalam: MutableState<Boolean>,
        pointKonversi: MutableState<String>,
        voidSupervisorLimit: MutableState<String>,
        iakPhone: MutableState<String>,
        iakApiKey: MutableState<String>,
        isIAKSaving: MutableState<Boolean>,
        iakStatusMsg: MutableState<String>,
        isIAKLoading: MutableState<Boolean>,
        showApiKey: MutableState<Boolean>,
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
        ocrApiKey: MutableState<String>,
        ocrModel: MutableState<String>,
        ocrProviders: MutableState<List<String>>,
        ocrBaseUrl: MutableState<String>,
        showDeleteIAKConfirm: MutableState<Boolean>,
        showOcrApiKey: MutableState<Boolean>,
        isSaving: MutableState<Boolean>,
        usePpn: MutableState<Boolean>,
        email: MutableState<String>,
        cloudServerUrl: MutableState<String>,
        deviceId: MutableState<String>,
        handleBack: () -> Unit,
        userRepository: UserRepository,
        hakAksesRepository: HakAksesRepository,
        showAuthDialog: MutableState<Boolean>,
        authUsers: MutableState<List<String>>,
        selectedAuthUser: MutableState<String?>,
        authPasswordInput: MutableState<String>,
        authErrorMessage: MutableState<String?>
    ) {
        // The Box lets the snackbar host sit over the scrolling column instead of being one of its
        // children.
        Box(modifier = Modifier.fillMaxSize()) {
            // The keys, not the labels, are what SettingTabContent receives, so each key must be
            // unique and must match what that function switches on. The first entry is the default
            // tab.
            val settingTabs = listOf(
                ModernTabItem("general", "Umum", Icons.Default.Settings),
                ModernTabItem("koneksi", "Koneksi", Icons.Default.Cloud),
                ModernTabItem("alat_kasir", "Alat Kasir", Icons.Default.Print),
                ModernTabItem("penjualan", "Penjualan", Icons.Default.ShoppingCart),
                ModernTabItem("iak", "IAK", Icons.Default.Phone),
                ModernTabItem("ocr", "AI", Icons.Default.SmartToy),
                ModernTabItem("bounded", "Device", Icons.Default.PhoneAndroid)
            )
            // Remembered with no key, so the chosen tab survives recomposition but falls back to
            // the first entry ("general") whenever this body leaves composition. It stores the tab
            // key string, not the index.
            val selectedSettingTab = remember { mutableStateOf(settingTabs.first().key) }

            // The padding comes after verticalScroll, so it is inside the scrolled area and moves
            // with the content.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(scroll)
                    .padding(16.dp)
            ) {
                Spacer(Modifier.height(8.dp))
                // Arguments are positional, in the order tabs, selected key, selection callback,
                // modifier.
                ModernTab(
                    settingTabs,
                    selectedSettingTab.value,
                    { selectedSettingTab.value = it },
                    Modifier.fillMaxWidth()
                )
                Spacer(Modifier.height(12.dp))
                // Crossfade is keyed on the tab key string. The lambda uses its own `tab` argument
                // rather than reading selectedSettingTab, so the outgoing tab keeps showing its
                // own content while it fades out.
                Crossfade(targetState = selectedSettingTab.value) { tab ->
                    SettingTabContent(
                        terminalId, terminalIdError, terminalIdValid, lokasi, lokasiList,
                        themeOption, showColorPicker, styleVariant,
                        operationMode, localServerIp, scope, toastLevel, snackbarHostState,
                        promoText, kreditNotaTitle, supportCashDrawer,
                        supportPoleDisplay, printerName, printerManager, bluetoothGranted,
                        availablePrinters, kitchenPrinterName, printerAutocut,
                        printerWidth, printerFormat, mediumCpl, mediumLenNama,
                        mediumIpp, mediumLf, wartelCpl, wartelLenNama,
                        wartelIpp, wartelLf, barcodePrinterName,
                        barcodePrinterWidth, cashDrawerOpenWithoutPrint, poleDisplayComPort,
                        manualPrice, flexiblePrice, autoQty, autoSatuan,
                        autoDisc, bukaMalam, pointKonversi, voidSupervisorLimit,
                        iakPhone, iakApiKey, isIAKSaving, iakStatusMsg,
                        isIAKLoading, showApiKey, pulsaUpsell, postpaidUpsell,
                        plnUpsell, etollUpsell, dataUpsell, gameUpsell,
                        voucherUpsell, pgnUpsell, emeteraiUpsell, otherUpsell,
                        ocrApiKey, ocrModel, ocrProviders, ocrBaseUrl,
                        showDeleteIAKConfirm, showOcrApiKey, tab
                    )
                }

                // The dialog stays open as long as the flag is true. Only its dismiss callback
                // clears the flag here. The pick callback only saves the colour.
                if (showColorPicker.value) {
                    ColorPickerDialog(
                        sessionManager.primaryColor,
                        { savePrimaryColor(it) },
                        { showColorPicker.value = false }
                    )
                }

                // This applies only on wide screens, where the weighted spacer takes the leftover
                // height in the column above the button row.
                if (CommonUiDimens.isWideScreen()) {
                    Spacer(Modifier.weight(1f))
                }

                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(CommonUiDimens.spacingSm),
                    horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm)
                ) {
                    // Disabled while a save is running, so a second tap cannot start an
                    // overlapping save, and while the terminal id is invalid. handleSave takes its
                    // states by position, so this argument order must stay in step with its
                    // parameter list.
                    CustomButton(
                        text = "Simpan",
                        onClick = {
                            handleSave(
                                scope, isSaving, operationMode,
                                localServerIp, toastLevel, snackbarHostState, terminalId,
                                terminalIdError, lokasi, themeOption, styleVariant,
                                barcodePrinterName, printerName, printerWidth,
                                printerAutocut, barcodePrinterWidth, manualPrice,
                                flexiblePrice, autoQty, autoSatuan, autoDisc,
                                bukaMalam, pointKonversi, voidSupervisorLimit,
                                printerFormat, mediumCpl, mediumLenNama, mediumIpp,
                                mediumLf, wartelCpl, wartelLenNama, wartelIpp,
                                wartelLf, promoText, kreditNotaTitle,
                                kitchenPrinterName, usePpn, supportCashDrawer,
                                cashDrawerOpenWithoutPrint, supportPoleDisplay,
                                poleDisplayComPort, email, cloudServerUrl, deviceId,
                                pulsaUpsell, postpaidUpsell, plnUpsell, etollUpsell,
                                dataUpsell, gameUpsell, voucherUpsell, pgnUpsell,
                                emeteraiUpsell, otherUpsell
                            )
                        },
                        modifier = Modifier.weight(1f),
                        icon = Icons.Outlined.CheckCircle,
                        enabled = !isSaving.value && terminalIdValid.value,
                        contentDescription = "Simpan semua pengaturan"
                    )
                    // This leaves through handleBack without calling handleSave, so edits that
                    // have not been saved are dropped.
                    CustomButton(
                        text = "Batal",
                        onClick = { handleBack() },
                        modifier = Modifier.weight(1f),
                        icon = Icons.AutoMirrored.Outlined.RotateLeft,
                        containerColor = OrangeMaterial,
                        contentDescription = "Batalkan dan kembali",
                        variant = CustomButtonVariant.Neutral
                    )
                    // The reset action is gated behind the auth dialog, so this button never
                    // clears settings by itself.
                    CustomButton(
                        text = "Reset",
                        onClick = {
                            // Reset needs an authorised user; load users and open the auth dialog.
                            scope.launch {
                                // The user list is loaded in a coroutine on the screen's scope, so
                                // the click handler returns at once. The auth inputs passed here
                                // are the same states the dialog reads.
                                loadResetAuthUsers(
                                    userRepository, hakAksesRepository, authUsers, selectedAuthUser,
                                    authPasswordInput, authErrorMessage, showAuthDialog
                                )
                            }
                        },
                        modifier = Modifier.weight(1f),
                        icon = Icons.Default.Warning,
                        containerColor = MaterialTheme.colorScheme.error,
                        contentDescription = "Reset pengaturan ke default"
                    )
                }
            }

            // Aligned to the bottom of the Box, outside the scrolled Column, so messages stay in
            // view at any scroll position. Each snackbar is styled from the current toastLevel, so
            // set that level before showing a message.
            SnackbarHost(
                hostState = snackbarHostState,
                modifier = Modifier.align(Alignment.BottomCenter)
            ) { data ->
                SettingSnackbar(toastLevel, data)
            }
        }
    }
}
