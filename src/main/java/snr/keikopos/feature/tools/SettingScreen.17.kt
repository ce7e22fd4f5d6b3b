package snr.keikopos.feature.tools

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import cafe.adriel.voyager.core.screen.Screen
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomInput

// Settings block for the medium paper format with its input fields, and the handlers
// that write the wartel format fields back to their state.
class SettingScreen : Screen {

    /**
     * Draws the four Medium fields. The caller owns each MutableState. Each field shows its value
     * through its read function and sends every edit to its matching Changed handler, so no state
     * is held here.
     */
    @Composable
    private fun alatKasirSettingsContent(
        mediumCpl: MutableState<String>,
        mediumLenNama: MutableState<String>,
        mediumIpp: MutableState<String>,
        mediumLf: MutableState<String>
    ) {
        Column(
            modifier = Modifier.padding(CommonUiDimens.spacingSm),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = "Settings Medium (½ Letter)",
                style = MaterialTheme.typography.labelMedium,
                fontWeight = FontWeight.Bold
            )

            // Both inputs use weight(1f), so they split the row width equally after the 8.dp gap.
            // The IPP/LF row works the same way.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // KeyboardType.Number only picks the soft keyboard layout and filters nothing. The
                // String state can still end up empty or holding non-digits, for example from
                // pasted text or hardware keys, so whatever reads it must handle that.
                CustomInput(
                    value = readMediumCpl(mediumCpl),
                    onValueChange = { mediumCplChanged(mediumCpl, it) },
                    label = "CPL",
                    modifier = Modifier.weight(1f),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    supportingText = "Characters per line untuk format Medium"
                )

                CustomInput(
                    value = readMediumLenNama(mediumLenNama),
                    onValueChange = { mediumLenNamaChanged(mediumLenNama, it) },
                    label = "Len Nama",
                    modifier = Modifier.weight(1f),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    supportingText = "Panjang maksimal nama barang di nota Medium"
                )
            }

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                CustomInput(
                    value = readMediumIpp(mediumIpp),
                    onValueChange = { mediumIppChanged(mediumIpp, it) },
                    label = "IPP",
                    modifier = Modifier.weight(1f),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    supportingText = "Indentasi padding price untuk format Medium"
                )

                CustomInput(
                    value = readMediumLf(mediumLf),
                    onValueChange = { mediumLfChanged(mediumLf, it) },
                    label = "LF",
                    modifier = Modifier.weight(1f),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    supportingText = "Line feed untuk format Medium"
                )
            }
        }
    }

    /**
     * Passes the text on exactly as typed, with no trimming or number check. The LenNama, IPP and
     * LF handlers below do the same for their fields.
     */
    private fun wartelCplChanged(wartelCpl: MutableState<String>, it: String) {
        writeWartelCpl(wartelCpl, it)
    }

    private fun wartelLenNamaChanged(wartelLenNama: MutableState<String>, it: String) {
        writeWartelLenNama(wartelLenNama, it)
    }

    private fun wartelIppChanged(wartelIpp: MutableState<String>, it: String) {
        writeWartelIpp(wartelIpp, it)
    }

    private fun wartelLfChanged(wartelLf: MutableState<String>, it: String) {
        writeWartelLf(wartelLf, it)
    }
}
