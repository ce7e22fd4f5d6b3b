/*
 * Refreshes the printer list state, asking for permissions first when they are missing; the list
 * is read right after that request in either case.
 */
package snr.keikopos.feature.tools

import androidx.compose.runtime.MutableState
import snr.keikopos.hardware.PrinterManager

fun loadAvailablePrinters(
        printerManager: PrinterManager,
        availablePrinters: MutableState<List<String>>
) {
    if (!printerManager.hasPermissions()) {
        printerManager.requestPermissions()
    }
    availablePrinters.value = printerManager.getAvailablePrinters()
}
