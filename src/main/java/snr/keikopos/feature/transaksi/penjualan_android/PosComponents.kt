package snr.keikopos.feature.transaksi.penjualan_android

import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import snr.keikopos.global.CustomInput

/** The narrow sale screen's code / search field: Enter hands the text on. */
@Composable
fun PosSearchField(value: String, onValueChange: (String) -> Unit, onSearch: () -> Unit, label: String, modifier: Modifier = Modifier) =
    CustomInput(
        value, onValueChange, modifier, label = label,
        trailingIcon = ComposableSingletonsPosComponents.searchIcon,
        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
        keyboardActions = KeyboardActions(onSearch = { onSearch() }, onDone = { onSearch() })
    )

/** A selectable chip that shows a check while selected. */
@Composable
fun PosChip(label: String, selected: Boolean, onClick: () -> Unit) =
    FilterChip(selected, onClick, label = { Text(label) }, leadingIcon = if (selected) ComposableSingletonsPosComponents.selectedCheckIcon else null)
