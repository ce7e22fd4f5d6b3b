/*
 * Shows the item search (CariBarang) in a responsive sheet only while visible is true, passing the
 * search options straight through. A single pick reports the item and then closes the sheet. The
 * layout comes from isWideScreen() unless forceBottomSheet pins it to a bottom sheet without a
 * drag handle.
 */
package snr.keikopos.feature.transaksi.penjualan.ui

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import snr.keikopos.feature.shared.CariBarang
import snr.keikopos.global.CommonResponsiveSheet
import snr.keikopos.models.v_BarangModel

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FindBarangModal(
    visible: Boolean,
    currentLokasi: String? = "",
    onClose: () -> Unit,
    onSelect: (v_BarangModel) -> Unit,
    showHpp: Boolean = false,
    multiSelect: Boolean = false,
    onMultiSelect: ((Map<String, Pair<v_BarangModel, Double>>) -> Unit)? = null,
    initialSearch: String? = "",
    excludeTipeProduk: List<String>? = emptyList(),
    forceBottomSheet: Boolean = false
) {
    // When visible is false nothing is composed, so the remembered sheet state is dropped and each
    // reopening starts fresh and fully expanded.
    if (visible) {
        val sheetState = rememberModalBottomSheetState(
            skipPartiallyExpanded = true
        )

        CommonResponsiveSheet(
            isVisible = true,
            onDismissRequest = onClose,
            sheetState = sheetState,
            isWideScreen = if (forceBottomSheet) false else isWideScreen(),
            dialogWidth = dialogWidth,
            dragHandle = !forceBottomSheet
        ) {
            // Only the single-select callback is wrapped; onMultiSelect is passed as is, so this
            // code does not close the sheet after a multi-pick.
            CariBarang(
                showHpp = showHpp,
                currentLokasi = currentLokasi,
                excludeTipeProduk = excludeTipeProduk,
                initialSearch = initialSearch,
                onDismiss = onClose,
                // Selecting an item also closes the sheet
                onBarangSelected = {
                    onSelect(it)
                    onClose()
                },
                multiSelect = multiSelect,
                onMultiSelected = onMultiSelect
            )
        }
    }
}
