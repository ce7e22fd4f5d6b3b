package snr.keikopos.feature.tools

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.core.screen.Screen
import kotlinx.coroutines.CoroutineScope
import snr.keikopos.global.CommonCompactSwitch
import snr.keikopos.global.CommonSurfaceCard
import snr.keikopos.global.CustomInput
import snr.keikopos.hardware.PrinterManager

class SettingScreen : Screen {

    /**
     * Renders the cashier-hardware section of the settings screen. Every setting is a MutableState
     * passed in by the caller, so the caller owns and keeps the values. Only the dropdown
     * "expanded" flags are remembered here, so any open menu closes when this section leaves
     * composition.
     */
    @Composable
    private fun ContentWithBackAlatKasirSettings(
        promoText: MutableState<String>, kreditNotaTitle: MutableState<String>,
        supportCashDrawer: MutableState<Boolean>, supportPoleDisplay: MutableState<Boolean>,
        printerName: MutableState<String>, printerManager: PrinterManager,
        scope: CoroutineScope, bluetoothGranted: State<Boolean>, availablePrinters: MutableState<List<String>>,
        kitchenPrinterName: MutableState<String>,
        printerAutocut: MutableState<Boolean>, printerWidth: MutableState<String>,
        printerFormat: MutableState<String>,
        mediumCpl: MutableState<String>, mediumLenNama: MutableState<String>,
        mediumIpp: MutableState<String>, mediumLf: MutableState<String>,
        wartelCpl: MutableState<String>, wartelLenNama: MutableState<String>,
        wartelIpp: MutableState<String>, wartelLf: MutableState<String>,
        barcodePrinterName: MutableState<String>, barcodePrinterWidth: MutableState<String>,
        cashDrawerOpenWithoutPrint: MutableState<Boolean>,
        poleDisplayComPort: MutableState<String>,
    ) {
        Text("Alat Kasir", color = MaterialTheme.colorScheme.primary,
            fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)

        // Receipt Printer Dropdown
        val printerExpanded = remember { mutableStateOf(false) }
        // The Box bounds the overlay to the field's size and anchors the DropdownMenu popup just
        // below the field.
        Box(Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
            CustomInput(readPrinterName(printerName), { setPrinterName(printerName, it) },
                label = "Pilih Printer Struk", modifier = Modifier.fillMaxWidth(), readOnly = true,
                trailingIcon = { Icon(Icons.Default.ArrowDropDown, contentDescription = null) },
                supportingText = "Pilih printer untuk cetak struk")
            // The inputs are read-only, so this transparent overlay catches taps across the whole
            // field and opens the menu. It must stay after CustomInput: a later Box child is drawn
            // on top and receives the click first. Moving it earlier would let the input swallow
            // the tap.
            Box(Modifier.matchParentSize().clickable { setPrinterExpanded(printerExpanded, true) })
            DropdownMenu(expanded = isPrinterExpanded(printerExpanded),
                onDismissRequest = { setPrinterExpanded(printerExpanded, false) }) {
                // Receipt and barcode pickers share one availablePrinters list. A refresh made
                // from either menu changes the choices shown in the other.
                printerDropdownContent(printerManager, scope, bluetoothGranted, printerExpanded, availablePrinters, printerName)
            }
        }

        // Kitchen Printer Dropdown (ESC/POS)
        val kitchenExpanded = remember { mutableStateOf(false) }
        Box(Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
            val kitchenName = readKitchenPrinterName(kitchenPrinterName)
            // A blank stored name is shown as "Tidak ada printer". The placeholder is only the
            // display text; the stored value stays blank.
            CustomInput(kitchenName.ifBlank { "Tidak ada printer" }, { updateKitchenPrinterName(it) },
                label = "Printer Kitchen (ESC/POS)", modifier = Modifier.fillMaxWidth(), readOnly = true,
                trailingIcon = { Icon(Icons.Default.ArrowDropDown, contentDescription = null) },
                supportingText = "Pilih printer untuk cetak order dapur (ESC/POS thermal)")
            // Same overlay pattern as the receipt printer. It has to stay after the input so the
            // tap reaches it.
            Box(Modifier.matchParentSize().clickable { setKitchenPrinterExpanded(kitchenExpanded, true) })
            DropdownMenu(expanded = isKitchenPrinterExpanded(kitchenExpanded),
                onDismissRequest = { setKitchenPrinterExpanded(kitchenExpanded, false) }) {
                // Unlike the receipt and barcode pickers, the kitchen menu is not given the
                // coroutine scope.
                kitchenPrinterDropdownContent(kitchenPrinterName, printerManager, kitchenExpanded, bluetoothGranted, availablePrinters)
            }
        }

        // Width + Autocut
        val widthExpanded = remember { mutableStateOf(false) }
        Row(Modifier.fillMaxWidth().padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
            Box(Modifier.weight(1f)) {
                // The " mm" suffix is added only for display. For example, a stored "58" shows as
                // "58 mm".
                CustomInput(readPrinterWidth(printerWidth) + " mm", { updatePrinterWidth(it) },
                    label = "Pilih Lebar Kertas", modifier = Modifier.fillMaxWidth(), readOnly = true,
                    trailingIcon = { Icon(Icons.Default.ArrowDropDown, contentDescription = null) },
                    supportingText = "Pilih lebar kertas printer (58mm atau 80mm)")
                // Same overlay, scoped to the weighted Box, so only the width field opens this
                // menu and the Autocut switch stays separately clickable.
                Box(Modifier.matchParentSize().clickable { setWidthExpanded(widthExpanded, true) })
                DropdownMenu(expanded = isWidthExpanded(widthExpanded),
                    onDismissRequest = { setWidthExpanded(widthExpanded, false) }) {
                    widthDropdownContent(printerWidth, widthExpanded)
                }
            }
            // Fixed gap so the Autocut switch does not sit against the width field.
            Spacer(modifier = Modifier.width(24.dp))
            CommonCompactSwitch(readPrinterAutocut(printerAutocut), { updatePrinterAutocut(printerAutocut, it) },
                "Autocut", Modifier, description = "Potong kertas struk otomatis setelah cetak")
        }

        // Format Nota Dropdown
        val formatExpanded = remember { mutableStateOf(false) }
        Box(Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
            CustomInput(readPrinterFormat(printerFormat), { updatePrinterFormat(it) },
                label = "Format Nota", modifier = Modifier.fillMaxWidth(), readOnly = true,
                trailingIcon = { Icon(Icons.Default.ArrowDropDown, contentDescription = null) },
                supportingText = "Pilih format cetak nota (POS/Medium/Wartel)")
            Box(Modifier.matchParentSize().clickable { setFormatExpanded(formatExpanded, true) })
            DropdownMenu(expanded = isFormatExpanded(formatExpanded),
                onDismissRequest = { setFormatExpanded(formatExpanded, false) }) {
                formatDropdownContent(printerFormat, formatExpanded)
            }
        }

        // Medium Config Card
        if (readPrinterFormat(printerFormat) == "MEDIUM") {
            CommonSurfaceCard(Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
                mediumCard(mediumCpl, mediumLenNama, mediumIpp, mediumLf)
            }
        }

        // Wartel Config Card
        if (readPrinterFormat(printerFormat) == "WARTEL") {
            CommonSurfaceCard(Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
                wartelCard(wartelCpl, wartelLenNama, wartelIpp, wartelLf)
            }
        }

        // Promo & Kredit Nota
        CustomInput(readPromoText(promoText), { setPromoText(promoText, it) },
            label = "Teks Promo Footer", modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
            supportingText = "Teks promosi yang muncul di footer struk")
        CustomInput(readKreditNotaTitle(kreditNotaTitle), { setKreditNotaTitle(kreditNotaTitle, it) },
            label = "Judul Nota Penjualan Kredit", modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
            supportingText = "Judul nota saat penjualan kredit/hutang (kosongkan untuk default 'NOTA PENJUALAN KREDIT')")

        // Barcode Printer Dropdown
        val barcodePrinterExpanded = remember { mutableStateOf(false) }
        Box(Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
            CustomInput(readBarcodePrinterName(barcodePrinterName), { setBarcodePrinterName(barcodePrinterName, it) },
                label = "Pilih Printer Barcode", modifier = Modifier.fillMaxWidth(), readOnly = true,
                trailingIcon = { Icon(Icons.Default.ArrowDropDown, contentDescription = null) },
                supportingText = "Pilih printer untuk cetak barcode")
            Box(Modifier.matchParentSize().clickable { setBarcodePrinterExpanded(barcodePrinterExpanded, true) })
            DropdownMenu(expanded = isBarcodePrinterExpanded(barcodePrinterExpanded),
                onDismissRequest = { setBarcodePrinterExpanded(barcodePrinterExpanded, false) }) {
                barcodePrinterDropdownContent(printerManager, scope, bluetoothGranted, barcodePrinterExpanded, availablePrinters, barcodePrinterName)
            }
        }

        // Barcode Printer Width Dropdown
        val barcodeWidthExpanded = remember { mutableStateOf(false) }
        Box(Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
            CustomInput(readBarcodePrinterWidth(barcodePrinterWidth) + " mm", { updateBarcodePrinterWidth(it) },
                label = "Pilih Lebar Kertas Barcode", modifier = Modifier.fillMaxWidth(), readOnly = true,
                trailingIcon = { Icon(Icons.Default.ArrowDropDown, contentDescription = null) },
                supportingText = "Pilih lebar kertas printer barcode (58mm atau 80mm)")
            Box(Modifier.matchParentSize().clickable { setBarcodeWidthExpanded(barcodeWidthExpanded, true) })
            DropdownMenu(expanded = isBarcodeWidthExpanded(barcodeWidthExpanded),
                onDismissRequest = { setBarcodeWidthExpanded(barcodeWidthExpanded, false) }) {
                barcodeWidthDropdownContent(barcodePrinterWidth, barcodeWidthExpanded)
            }
        }

        // Cash Drawer & Pole Display
        Spacer(modifier = Modifier.height(12.dp))
        CommonCompactSwitch(readSupportCashDrawer(supportCashDrawer), { setSupportCashDrawer(supportCashDrawer, it) },
            "Support Cash Drawer",
            description = "Buka cash drawer otomatis saat menyimpan penjualan")
        // The detail block is shown only while the cash-drawer switch is on. It receives this
        // AnimatedVisibility scope so it can run its own enter and exit animations.
        AnimatedVisibility(readSupportCashDrawer(supportCashDrawer)) {
            cashDrawerDetail(cashDrawerOpenWithoutPrint, this)
        }
        Spacer(modifier = Modifier.height(8.dp))
        CommonCompactSwitch(readSupportPoleDisplay(supportPoleDisplay), { setSupportPoleDisplay(supportPoleDisplay, it) },
            "Support Pole Display",
            description = "Tampilkan total belanja di pole display")
        // The COM-port detail is shown only while pole display support is enabled. Its value stays
        // in poleDisplayComPort even while it is hidden.
        AnimatedVisibility(readSupportPoleDisplay(supportPoleDisplay)) {
            poleDisplayDetail(poleDisplayComPort, this)
        }

        // Bottom spacing that separates this section from whatever follows it.
        Spacer(modifier = Modifier.height(16.dp))
    }

}
