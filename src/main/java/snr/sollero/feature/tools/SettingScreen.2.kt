package snr.sollero.feature.tools

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import cafe.adriel.voyager.core.screen.Screen

class SettingScreen : Screen {

    @Composable
    private fun ColumnScope.widthMenu(
        printerWidth: MutableState<String>,
        widthExpandedLocal: MutableState<Boolean>
    ) {
        // The widths are offered as strings to match the String type of printerWidth.
        listOf("58", "80").forEach {
            // The click lambda is remembered per state and option, so recomposition reuses it
            // instead of creating a new one for every item.
            DropdownMenuItem(
                text = { widthItemText(it) },
                onClick = remember(printerWidth, it) {{ widthItemClick(it, printerWidth, widthExpandedLocal) }}
            )
        }
    }

    private fun printerAutocutChanged(printerAutocut: MutableState<Boolean>, it: Boolean) {
        setPrinterAutocut(printerAutocut, it)
    }

    // Edits to the format field are ignored; the value is chosen from the menu.
    private fun formatInputChanged(it: String) {
    }

    @Composable
    private fun ColumnScope.formatMenu(printerFormat: MutableState<String>, formatExpanded: MutableState<Boolean>) {
        // These are the only formats that can be set, because typed input is discarded.
        listOf("POS", "MEDIUM", "WARTEL").forEach {
            // Selecting an option stores the format and then closes the menu, so one tap completes
            // the choice.
            DropdownMenuItem(
                text = { Text(it) },
                onClick = remember(printerFormat, it) {{ setPrinterFormat(printerFormat, it); setFormatExpanded(formatExpanded, false) }}
            )
        }
    }

    private fun mediumCplChanged(mediumCpl: MutableState<String>, it: String) {
        setMediumCpl(mediumCpl, it)
    }

    private fun mediumLenNamaChanged(mediumLenNama: MutableState<String>, it: String) {
        setMediumLenNama(mediumLenNama, it)
    }

    private fun mediumIppChanged(mediumIpp: MutableState<String>, it: String) {
        setMediumIpp(mediumIpp, it)
    }

    private fun mediumLfChanged(mediumLf: MutableState<String>, it: String) {
        setMediumLf(mediumLf, it)
    }
}
