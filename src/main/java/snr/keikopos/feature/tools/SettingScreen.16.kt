package snr.keikopos.feature.tools

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import cafe.adriel.voyager.core.screen.Screen
import sollero.composeapp.generated.resources.Res
import sollero.composeapp.generated.resources.printer_bluetooth_not_granted
import sollero.composeapp.generated.resources.printer_menu_none
import sollero.composeapp.generated.resources.printers_not_found
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.jetbrains.compose.resources.stringResource
import snr.keikopos.hardware.PrinterManager
import snr.keikopos.global.ToastLevel

class SettingScreen : Screen {

    // ── 3a. Cloudsync ──────────────────────────────────
    @Composable
    private fun AnimatedVisibilityScope.koneksiSettingsLambda(
        scope: CoroutineScope,
        screen: SettingScreen,
        toastLevel: MutableState<ToastLevel>,
        snackbarHostState: SnackbarHostState,
    ) {
        contentWithBackCloudMigrationSettings(
            scope, screen, toastLevel, snackbarHostState)
    }

    // ── 4. Printer ──────────────────────────────────────────────────────

    private fun onPrinterNameChange(printerName: MutableState<String>, value: String) {
        printerName.value = value
    }

    /**
     * Stores the chosen printer, then closes the menu, so one tap both picks and dismisses.
     */
    private fun onPrinterItemClick(
        printer: String,
        printerName: MutableState<String>,
        printerExpanded: MutableState<Boolean>,
    ) {
        printerName.value = printer
        printerExpanded.value = false
    }

    @Composable
    private fun ColumnScope.printerMenuItems(
        printerManager: PrinterManager,
        scope: CoroutineScope,
        bluetoothGranted: State<Boolean>,
        printerExpanded: MutableState<Boolean>,
        availablePrinters: MutableState<List<String>>,
        printerName: MutableState<String>,
    ) {
        when {
            // Permission is checked first, so without Bluetooth access only the request item
            // shows, even if printers are already listed. Tapping it asks for permission and
            // closes the menu.
            !bluetoothGranted.value -> DropdownMenuItem(
                text = {
                    Text(text = stringResource(Res.string.printer_bluetooth_not_granted))
                },
                onClick = {
                    printerManager.requestPermissions()
                    printerExpanded.value = false
                }
            )
            // With permission but no printers, the single item starts a fresh lookup. The menu
            // closes at once, so any printers found appear the next time it opens.
            availablePrinters.value.isEmpty() -> DropdownMenuItem(
                text = {
                    Text(text = stringResource(Res.string.printers_not_found))
                },
                onClick = {
                    scope.launch {
                        // Swaps in a new list rather than editing the old one, so readers of
                        // availablePrinters see the change.
                        printerManager.getPrinterList { availablePrinters.value = it.toMutableList() }
                    }
                    printerExpanded.value = false
                }
            )
            else -> availablePrinters.value.forEach { printer ->
                DropdownMenuItem(
                    text = {
                        Text(
                            text = printer,
                        )
                    },
                    onClick = {
                        onPrinterItemClick(printer, printerName, printerExpanded)
                    }
                )
            }
        }
    }

    // ── 4b. Kitchen Printer ──────────────────────────────────────────────────

    // Input is ignored.
    private fun onKitchenPrinterValueChange(value: String) {
    }

    private fun onKitchenPrinterItemClick(
        printer: String,
        kitchenPrinterName: MutableState<String>,
        kitchenPrinterExpanded: MutableState<Boolean>,
    ) {
        kitchenPrinterName.value = printer
        kitchenPrinterExpanded.value = false
    }

    @Composable
    private fun ColumnScope.kitchenPrinterMenuItems(
        kitchenPrinterName: MutableState<String>,
        printerManager: PrinterManager,
        kitchenPrinterExpanded: MutableState<Boolean>,
        bluetoothGranted: State<Boolean>,
        availablePrinters: MutableState<List<String>>,
    ) {
        // Option: tidak ada printer dapur
        DropdownMenuItem(
            text = {
                Text(text = stringResource(Res.string.printer_menu_none))
            },
            onClick = {
                kitchenPrinterName.value = ""
                kitchenPrinterExpanded.value = false
            }
        )
        // The "none" item above is listed in every case. With permission and an empty list it is
        // the only choice, and unlike the main printer menu no lookup is offered here.
        if (bluetoothGranted.value) {
            availablePrinters.value.forEach { printer ->
                DropdownMenuItem(
                    text = {
                        Text(
                            text = printer,
                        )
                    },
                    onClick = {
                        onKitchenPrinterItemClick(printer, kitchenPrinterName, kitchenPrinterExpanded)
                    }
                )
            }
        } else {
            // Same permission request as the main printer menu, closing only the kitchen menu.
            DropdownMenuItem(
                text = {
                    Text(text = stringResource(Res.string.printer_bluetooth_not_granted))
                },
                onClick = {
                    printerManager.requestPermissions()
                    kitchenPrinterExpanded.value = false
                }
            )
        }
    }

    // ── 5. Printer Width ───────────────────────────────────────────────────────────

    // Input is ignored.
    private fun onWidthValueChange(value: String) {
    }

    @Composable
    private fun widthItem(
        widthValue: String,
    ) {
        // Shows the stored width with a unit suffix, for example "80" displays as "80 mm".
        Text(
            text = "$widthValue mm",
        )
    }

    /**
     * Stores the width as the bare number string without the " mm" label, then closes the menu.
     */
    private fun onWidthItemClick(
        widthValue: String,
        printerWidth: MutableState<String>,
        widthExpanded: MutableState<Boolean>,
    ) {
        printerWidth.value = widthValue
        widthExpanded.value = false
    }
}
