package snr.keikopos.hardware

import javax.print.DocFlavor
import javax.print.PrintServiceLookup
import javax.print.SimpleDoc

/** The system's printers through javax.print; raw bytes (ESC/POS or text) go to the chosen one. */
class PrinterManager {
    fun getAvailablePrinters(): List<String> =
        PrintServiceLookup.lookupPrintServices(null, null).map { it.name }.distinct()

    fun getPrinterList(onResult: (List<String>) -> Unit) = onResult(getAvailablePrinters())

    /** Bluetooth permission is an Android matter: on the desktop it is always granted. */
    fun hasPermissions(): Boolean = true

    /**
     * Does nothing on the desktop, since hasPermissions is always true.
     */
    fun requestPermissions() {}

    /** Sends [bytes] to the printer named [printerName]; refused when no such printer exists. */
    fun print(printerName: String, bytes: ByteArray) {
        val service = PrintServiceLookup.lookupPrintServices(null, null).firstOrNull { it.name == printerName }
            ?: throw IllegalStateException("Printer '$printerName' tidak ditemukan")
        // Bytes go through unchanged, and AUTOSENSE leaves the format to the print service.
        service.createPrintJob().print(SimpleDoc(bytes, DocFlavor.BYTE_ARRAY.AUTOSENSE, null), null)
    }

    fun printText(printerName: String, text: String) = print(printerName, text.toByteArray(Charsets.UTF_8))
}

fun getPrinterManager(): PrinterManager = PrinterManager()
