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
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.core.screen.Screen
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomInput

class SettingScreen : Screen {

    // Lays out the four wartel setting inputs (CPL, Len Nama, IPP, LF) in two rows under a title.
    @Composable
    private fun alatKasirSettingsContent(
        wartelCplDelegate: MutableState<String>,
        wartelLenNamaDelegate: MutableState<String>,
        wartelIppDelegate: MutableState<String>,
        wartelLfDelegate: MutableState<String>,
    ) {
        // spacedBy(8.dp) adds gaps only between children, none before the title or after the last
        // row.
        Column(
            modifier = Modifier.padding(CommonUiDimens.spacingSm),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                "Settings Wartel",
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.labelMedium,
            )
            // Row 1: CPL & Len Nama
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // The field shows whatever contentWithBackCpl returns for this state, and edits
                // reach the state only through onCplChanged, so the two must treat the stored text
                // the same way.
                val cplValue = contentWithBackCpl(wartelCplDelegate)
                // Keyed on the state holder, so the same lambda instance survives recompositions
                // and CustomInput sees an unchanged onValueChange. Passing a different
                // MutableState yields a new lambda bound to that one.
                val onCplChange = remember(wartelCplDelegate) {
                    { value: String -> onCplChanged(wartelCplDelegate, value) }
                }
                // weight(1f) on both inputs splits the row width equally. KeyboardType.Number only
                // chooses the soft keyboard; it does not keep non-digit text from reaching
                // onCplChange.
                CustomInput(
                    value = cplValue,
                    onValueChange = onCplChange,
                    label = "CPL",
                    modifier = Modifier.weight(1f),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    supportingText = "Characters per line untuk format Wartel"
                )
                val lenNamaValue = contentWithBackLenNama(wartelLenNamaDelegate)
                // Same keying as the CPL callback: the lambda is rebuilt only when a different
                // state holder is passed.
                val onLenNamaChange = remember(wartelLenNamaDelegate) {
                    { value: String -> onLenNamaChanged(wartelLenNamaDelegate, value) }
                }
                CustomInput(
                    value = lenNamaValue,
                    onValueChange = onLenNamaChange,
                    label = "Len Nama",
                    modifier = Modifier.weight(1f),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    supportingText = "Panjang maksimal nama barang di nota Wartel"
                )
            }

            // Row 2: IPP & LF
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                val ippValue = contentWithBackIpp(wartelIppDelegate)
                // Keyed on the IPP state holder for a stable callback across recompositions.
                val onIppChange = remember(wartelIppDelegate) {
                    { value: String -> onIppChanged(wartelIppDelegate, value) }
                }
                CustomInput(
                    value = ippValue,
                    onValueChange = onIppChange,
                    label = "IPP",
                    modifier = Modifier.weight(1f),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    supportingText = "Indentasi padding price untuk format Wartel"
                )
                val lfValue = contentWithBackLf(wartelLfDelegate)
                // Keyed on the LF state holder for a stable callback across recompositions.
                val onLfChange = remember(wartelLfDelegate) {
                    { value: String -> onLfChanged(wartelLfDelegate, value) }
                }
                CustomInput(
                    value = lfValue,
                    onValueChange = onLfChange,
                    label = "LF",
                    modifier = Modifier.weight(1f),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    supportingText = "Line feed untuk format Wartel"
                )
            }
        }
    }

}
