/*
 * Shows the printers the printer manager reports, lets the user pick one and sends it a sample
 * receipt built from the current company's name and address. The printer list is read when the
 * screen is first composed and again on Refresh. The choice starts at the first printer. Success
 * and failure both come back as a snackbar whose colour level is set through showToast.
 */
package snr.keikopos.feature.tools

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Print
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.keikopos.data.SessionManager
import snr.keikopos.global.AppSnackbarHost
import snr.keikopos.global.CommonGradientBackground
import snr.keikopos.global.CommonTopAppBar
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomButton
import snr.keikopos.global.CustomExposedDropdown
import snr.keikopos.global.CustomIconButton
import snr.keikopos.global.ResponsiveScaleBox
import snr.keikopos.global.ToastLevel
import snr.keikopos.hardware.getPrinterManager
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

/** Test Printer: lists the system's printers and prints a sample receipt to the chosen one. */
class PrinterTestScreen : Screen {
    @Composable
    override fun Content() {
        // currentOrThrow throws when no Voyager navigator is in scope, so this screen must be
        // shown from one; Back pops it.
        val navigator = LocalNavigator.currentOrThrow
        ResponsiveScaleBox { CommonGradientBackground { ContentBody { navigator.pop() } } }
    }

    @Composable
    fun ContentBody(onBack: () -> Unit) {
        // Remembered so the manager is fetched once while this content stays composed, not on each
        // recomposition.
        val printerManager = remember { getPrinterManager() }
        var printers by remember { mutableStateOf(printerManager.getAvailablePrinters()) }
        // With no printers the choice is an empty string, which keeps the print button disabled
        // through isNotBlank. Refresh replaces the list but not the choice, so a printer that has
        // gone stays selected until another is picked.
        var selected by remember { mutableStateOf(printers.firstOrNull() ?: "") }
        val snackbarHostState = remember { SnackbarHostState() }
        // The level AppSnackbarHost draws with; showToast sets it before it queues each message.
        val toastLevel = remember { mutableStateOf(ToastLevel.Info) }
        val scope = rememberCoroutineScope()
        Box(Modifier.fillMaxSize()) {
            Column(Modifier.fillMaxSize()) {
                CommonTopAppBar(title = "Test Printer", subtitle = "Uji koneksi dan cetak struk", onBack = onBack, actions = {
                    CustomIconButton(Icons.Default.Refresh, { printers = printerManager.getAvailablePrinters() }, contentDescription = "Muat ulang printer")
                })
                Column(Modifier.padding(CommonUiDimens.spacingMd), verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm)) {
                    if (printers.isEmpty()) Text("Tidak ada printer terpasang.")
                    CustomExposedDropdown("Printer", selected, printers, { selected = it }, Modifier.fillMaxWidth().testTag("printer"))
                    CustomButton("Cetak Contoh Struk", {
                        try {
                            // printText is an ordinary call inside the click handler, so it
                            // returns before the success toast is queued; any exception it throws
                            // is shown in the Danger toast with its own message.
                            printerManager.printText(selected, contohStruk())
                            showToast(scope, toastLevel, snackbarHostState, "Contoh struk dikirim ke $selected", ToastLevel.Success)
                        } catch (e: Exception) {
                            showToast(scope, toastLevel, snackbarHostState, e.message ?: "Gagal mencetak", ToastLevel.Danger)
                        }
                    }, Modifier.testTag("cetak"), enabled = selected.isNotBlank(), icon = Icons.Default.Print)
                }
            }
            Box(Modifier.align(Alignment.BottomCenter)) { AppSnackbarHost(snackbarHostState, toastLevel.value) }
        }
    }

    /**
     * The lines are joined with newlines. listOfNotNull drops the address when the company has
     * none or it is blank, and the name falls back to KeikoPOS when there is no company. The
     * trailing newlines add blank lines after the last text.
     */
    private fun contohStruk(): String {
        val toko = SessionManager.getInstance().currentPerusahaan
        val garis = "-".repeat(32)
        return listOfNotNull(
            toko?.nama ?: "KeikoPOS", toko?.alamat?.takeIf { it.isNotBlank() }, garis, "TEST PRINTER",
            LocalDateTime.now().format(DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm")), garis,
            "Barang Contoh   1 x 10.000", "Total              10.000", garis, "Printer siap digunakan", "\n\n\n"
        ).joinToString("\n")
    }
}
