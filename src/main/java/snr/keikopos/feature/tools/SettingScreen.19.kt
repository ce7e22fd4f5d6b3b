package snr.keikopos.feature.tools

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import cafe.adriel.voyager.core.screen.Screen
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import snr.keikopos.hardware.PrinterManager

// This file shows part 22 of 24 of the class SettingScreen. This part holds the
// dropdown menu items for the printer and width choices, and the value callbacks
// for the cash drawer and receipt fields in the tools settings.
//
// Members declared elsewhere in the class that this part uses:
//   private fun setBarcodePrinterExpanded(barcodePrinterExpandedLocal: MutableState<Boolean>, value: Boolean)
//   private fun setBarcodeWidthExpanded(barcodeWidthExpandedLocal: MutableState<Boolean>, value: Boolean)
//   private fun getAvailablePrinters(availablePrinters: MutableState<List<String>>): List<String>
//   private fun isBluetoothGranted(bluetoothGranted: State<Boolean>): Boolean
//   private fun setBarcodePrinterName(barcodePrinterName: MutableState<String>, value: String)
//   private fun setBarcodePrinterWidth(barcodePrinterWidth: MutableState<String>, value: String)
//   private fun setPromoText(promoText: MutableState<String>, value: String)
//   private fun setKreditNotaTitle(kreditNotaTitle: MutableState<String>, value: String)
//   private fun setSupportCashDrawer(supportCashDrawer: MutableState<Boolean>, value: Boolean)
//   private fun setCashDrawerOpenWithoutPrint(cashDrawerOpenWithoutPrint: MutableState<Boolean>, value: Boolean)
class SettingScreen : Screen {
    /**
     * These change handlers pass the new value to the matching setter unchanged.
     */
    private fun onPromoTextChange(promoText: MutableState<String>, it: String) { setPromoText(promoText, it) }

    private fun onKreditNotaTitleChange(kreditNotaTitle: MutableState<String>, it: String) { setKreditNotaTitle(kreditNotaTitle, it) }

    private fun onBarcodePrinterNameChange(barcodePrinterName: MutableState<String>, it: String) { setBarcodePrinterName(barcodePrinterName, it) }

    @androidx.compose.runtime.Composable
    private fun PrinterNameText(name: String) {
        Text(name)
    }

    /**
     * The name is stored before the menu closes, so each pick both sets the value and dismisses
     * the dropdown.
     */
    private fun onPrinterSelected(name: String, barcodePrinterName: MutableState<String>, barcodePrinterExpandedLocal: MutableState<Boolean>) {
        setBarcodePrinterName(barcodePrinterName, name)
        setBarcodePrinterExpanded(barcodePrinterExpandedLocal, false)
    }

    @androidx.compose.runtime.Composable
    private fun PrinterMenuItems(
        printerManager: PrinterManager,
        scope: CoroutineScope,
        bluetoothGranted: State<Boolean>,
        barcodePrinterExpandedLocal: androidx.compose.runtime.MutableState<Boolean>,
        availablePrinters: androidx.compose.runtime.MutableState<List<String>>,
        barcodePrinterName: androidx.compose.runtime.MutableState<String>,
        dropdownMenu: ColumnScope,
    ) {
        // Permission is checked first, so no scan can start without Bluetooth access; the search
        // item appears only while the printer list is empty, and printers are listed otherwise.
        if (!isBluetoothGranted(bluetoothGranted)) {
            // This closes the menu right after asking for permission; the result of the request is
            // not awaited here.
            DropdownMenuItem(
            text = { Text("Izin Bluetooth Diperlukan...") },
            onClick = {
                printerManager.requestPermissions()
                setBarcodePrinterExpanded(barcodePrinterExpandedLocal, false)
            }
        )
    } else if (getAvailablePrinters(availablePrinters).isEmpty()) {
        DropdownMenuItem(
            text = { Text("Cari Printer Bluetooth...") },
            onClick = {
                scope.launch { loadAvailablePrinters(printerManager, availablePrinters) }
                setBarcodePrinterExpanded(barcodePrinterExpandedLocal, false)
            }
        )
    } else {
        // Each name becomes one item, and choosing it stores that same string as the printer name.
        getAvailablePrinters(availablePrinters).forEach { name ->
            DropdownMenuItem(
            text = { PrinterNameText(name) },
            onClick = { onPrinterSelected(name, barcodePrinterName, barcodePrinterExpandedLocal) }
        )
        }
    }
    }

    // Ignores the typed value.
    private fun onBarcodeWidthValueChange(it: String) {}

    @androidx.compose.runtime.Composable
    private fun WidthText(it: String) {
        Text("$it mm")
    }

    /**
     * The width is stored before the menu closes, as with the printer pick.
     */
    private fun onWidthSelected(it: String, barcodePrinterWidth: MutableState<String>, barcodeWidthExpandedLocal: MutableState<Boolean>) {
        setBarcodePrinterWidth(barcodePrinterWidth, it)
        setBarcodeWidthExpanded(barcodeWidthExpandedLocal, false)
    }

    @androidx.compose.runtime.Composable
    private fun WidthMenuItems(
        barcodePrinterWidth: MutableState<String>,
        barcodeWidthExpandedLocal: MutableState<Boolean>,
        dropdownMenu: ColumnScope,
    ) {
        // Only these two widths can be chosen, and the value is stored as the bare number string,
        // without the "mm" that WidthText adds for display.
        listOf("58", "80").forEach { it ->
            DropdownMenuItem(
            text = { WidthText(it) },
            onClick = { onWidthSelected(it, barcodePrinterWidth, barcodeWidthExpandedLocal) }
        )
        }
    }

    private fun onSupportCashDrawerChange(supportCashDrawer: MutableState<Boolean>, it: Boolean) { setSupportCashDrawer(supportCashDrawer, it) }

    private fun onCashDrawerOpenWithoutPrintChange(cashDrawerOpenWithoutPrint: MutableState<Boolean>, it: Boolean) { setCashDrawerOpenWithoutPrint(cashDrawerOpenWithoutPrint, it) }
}
