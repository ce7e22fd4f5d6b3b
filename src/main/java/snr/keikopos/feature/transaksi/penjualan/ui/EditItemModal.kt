/*
 * Shows a bottom sheet or dialog for editing one sale line: quantity, unit, optional location,
 * price and, when automatic discount is off, a manual discount. Every value is owned by the
 * caller, which passes it in and gets edits back through the on…Change callbacks; saving and
 * closing are left to onSave and onClose. Qty and price keep local mirrors so that outside changes
 * can be pulled in without fighting the user's typing. Keyboard Next/Done actions chain focus Qty,
 * Satuan (only with several units), Harga, then Potongan, and the last field's Done calls onSave.
 */
package snr.keikopos.feature.transaksi.penjualan.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import snr.keikopos.global.CustomButton
import snr.keikopos.global.CustomButtonVariant
import snr.keikopos.global.CommonResponsiveSheet
import snr.keikopos.global.CustomInput
import snr.keikopos.global.CustomExposedDropdown
import snr.keikopos.global.ThousandSeparatorTransformation
import snr.keikopos.models.JualDetailModel

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun EditItemModal(
    visible: Boolean,
    item: JualDetailModel?,
    qtyValue: String,
    hargaValue: String,
    discountValue: String,
    satuanValue: String,
    lokasiValue: String = "",
    varianLabel: String = "",
    autoDisc: Boolean = true,
    availableSatuans: List<String> = emptyList(),
    availableLokasis: List<String> = emptyList(),
    onQtyChange: (String) -> Unit,
    onHargaChange: (String) -> Unit,
    onDiscountChange: (String) -> Unit,
    onSatuanChange: (String) -> Unit,
    onLokasiChange: (String) -> Unit = {},
    onVarianClick: () -> Unit = {},
    onSave: () -> Unit,
    onClose: () -> Unit
) {
    // Returning before any remember call drops all local state while hidden, so each reopening
    // rebuilds the Qty and Harga mirrors from the current props and runs the focus effect again.
    if (!visible) return

    val focusQty = remember { FocusRequester() }
    val focusHarga = remember { FocusRequester() }
    val focusDisc = remember { FocusRequester() }
    val focusSatuan = remember { FocusRequester() }

    // Uses the caller's unit list, or else the item's two unit fields with nulls dropped; blanks
    // are removed, then values are trimmed and deduplicated. Example: no list given, satuan "PCS"
    // and satuan2 " PCS " give ["PCS"], one unit, so Qty's Next skips the Satuan field.
    val units = remember(availableSatuans, item) {
        (availableSatuans.ifEmpty { listOfNotNull(item?.satuan, item?.satuan2) })
            .filter { it.isNotBlank() }
            .map { it.trim() }
            .distinct()
    }

    // State untuk menampung input lokal agar sinkron dengan pemformatan ribuan
    var qtyTFV by remember { mutableStateOf(TextFieldValue(qtyValue)) }
    var hargaTFV by remember { mutableStateOf(TextFieldValue(hargaValue)) }

    // Pulls in a qty set from outside, such as a parent reset; when the change came from this
    // field's own typing the texts already match, so nothing is overwritten. copy keeps the
    // current selection.
    LaunchedEffect(qtyValue) {
        if (qtyValue != qtyTFV.text) {
            qtyTFV = qtyTFV.copy(text = qtyValue)
        }
    }

    // Same sync for the price mirror.
    LaunchedEffect(hargaValue) {
        if (hargaValue != hargaTFV.text) {
            hargaTFV = hargaTFV.copy(text = hargaValue)
        }
    }

    // visible is always true here because of the early return, so focus goes to Qty each time the
    // modal enters composition.
    LaunchedEffect(visible) { if (visible) focusQty.requestFocus() }

    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

    // isVisible is passed as the already-checked flag; any dismissal of the sheet goes to onClose.
    CommonResponsiveSheet(
        isVisible = visible,
        onDismissRequest = onClose,
        sheetState = sheetState,
        isWideScreen = isWideScreen(),
        dialogWidth = smallDialogWidth,
        isFullScreen = false
    ) {
        Column(Modifier.padding(24.dp)) {
            Text("Edit Item", style = MaterialTheme.typography.titleLarge)
            HorizontalDivider(Modifier.padding(vertical = 12.dp))

            Text(item?.namaBarang ?: "", color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.titleMedium)
            Text(item?.kodeBarang ?: "", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelMedium)

            // The variant row and its edit button exist only for a non-blank label; onVarianClick
            // does nothing unless the caller supplies it.
            if (varianLabel.isNotBlank()) {
                Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                    Text(
                        text = "Varian: $varianLabel",
                        modifier = Modifier.weight(1f),
                        color = MaterialTheme.colorScheme.tertiary,
                        fontSize = 13.sp
                    )
                    TextButton(onClick = onVarianClick) {
                        Icon(Icons.Default.Edit, null, modifier = Modifier.size(16.dp))
                    }
                }
            }
            Spacer(Modifier.height(16.dp))

            // Each edit updates the local mirror first and then reports the raw string to the
            // caller, which keeps the mirror and the prop equal so the sync effect stays idle.
            CustomInput(
                value = qtyTFV.text,
                onValueChange = {
                    qtyTFV = TextFieldValue(it)
                    onQtyChange(it)
                },
                label = "Qty",
                modifier = Modifier.fillMaxWidth().focusRequester(focusQty),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number, imeAction = ImeAction.Next),
                keyboardActions = KeyboardActions(onNext = {
                    if (units.size > 1) focusSatuan.requestFocus() else focusHarga.requestFocus()
                }),
                visualTransformation = ThousandSeparatorTransformation()
            )

            Spacer(Modifier.height(8.dp))
            // The unit picker is shown even with one unit or none; it is reached from the keyboard
            // only when Qty's Next sees more than one unit, and its own Next moves to Harga.
            CustomExposedDropdown(
                value = satuanValue,
                onValueChange = onSatuanChange,
                label = "Satuan",
                options = units,
                focusRequester = focusSatuan,
                onNext = { focusHarga.requestFocus() },
                readOnly = true
            )

            Spacer(Modifier.height(8.dp))
            // With zero or one location there is nothing to choose, so the picker and its spacer
            // are both left out. It has no focus requester, so the keyboard chain skips it.
            if (availableLokasis.size > 1) {
                CustomExposedDropdown(
                    value = lokasiValue,
                    onValueChange = onLokasiChange,
                    label = "Lokasi",
                    options = availableLokasis,
                    readOnly = true
                )
                Spacer(Modifier.height(8.dp))
            }

            // With autoDisc the price field ends the form and Done saves. Otherwise its action is
            // Next, which moves focus to Potongan, so onDone is guarded by autoDisc as well.
            CustomInput(
                value = hargaTFV.text,
                onValueChange = {
                    hargaTFV = TextFieldValue(it)
                    onHargaChange(it)
                },
                label = "Harga",
                modifier = Modifier.fillMaxWidth().focusRequester(focusHarga),
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Number,
                    imeAction = if (autoDisc) ImeAction.Done else ImeAction.Next
                ),
                keyboardActions = KeyboardActions(
                    onDone = { if (autoDisc) onSave() },
                    onNext = { focusDisc.requestFocus() }
                ),
                visualTransformation = ThousandSeparatorTransformation()
            )

            // The manual discount field exists only when autoDisc is false, which is also when
            // focusDisc is attached to a field.
            if (!autoDisc) {
                Spacer(Modifier.height(8.dp))
                // Unlike Qty and Harga, the discount has no local mirror and shows discountValue
                // straight from the caller.
                CustomInput(
                    value = discountValue,
                    onValueChange = onDiscountChange,
                    label = "Potongan",
                    modifier = Modifier.fillMaxWidth().focusRequester(focusDisc),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number, imeAction = ImeAction.Done),
                    keyboardActions = KeyboardActions(onDone = { onSave() }),
                    visualTransformation = ThousandSeparatorTransformation()
                )
            }

            Spacer(Modifier.height(24.dp))

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Both buttons use weight 1f, so they split the row into equal widths.
                CustomButton(
                    text = "Simpan",
                    onClick = onSave,
                    modifier = Modifier.weight(1f),
                    contentDescription = "Simpan perubahan item"
                )

                // Batal calls onClose, the same path as dismissing the sheet, so nothing is saved.
                CustomButton(
                    text = "Batal",
                    onClick = onClose,
                    modifier = Modifier.weight(1f),
                    containerColor = MaterialTheme.colorScheme.error,
                    contentDescription = "Batalkan edit item",
                    variant = CustomButtonVariant.Neutral
                )
            }
        }
    }
}
