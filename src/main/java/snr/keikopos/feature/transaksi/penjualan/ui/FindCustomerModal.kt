/*
 * Opens the customer search (CariCustomer) in a responsive sheet while visible is true, reporting
 * the chosen customer through onSelect and then closing via onClose.
 */
package snr.keikopos.feature.transaksi.penjualan.ui

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import snr.keikopos.feature.shared.CariCustomer
import snr.keikopos.global.CommonResponsiveSheet
import snr.keikopos.models.CustomerModel

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FindCustomerModal(
    visible: Boolean,
    onClose: () -> Unit,
    onSelect: (CustomerModel) -> Unit,
    forceBottomSheet: Boolean = false
) {
    if (visible) {
        // skipPartiallyExpanded opens the sheet fully expanded, and this state lives only while
        // visible stays true.
        val sheetState = rememberModalBottomSheetState(
            skipPartiallyExpanded = true
        )

        // isVisible is fixed to true because the outer check already gates display, and
        // forceBottomSheet forces the bottom-sheet form and hides its drag handle.
        CommonResponsiveSheet(
            isVisible = true,
            onDismissRequest = onClose,
            sheetState = sheetState,
            isWideScreen = if (forceBottomSheet) false else isWideScreen(),
            dialogWidth = dialogWidth,
            dragHandle = !forceBottomSheet
        ) {
            CariCustomer(
                onDismiss = onClose,
                // Selecting a customer also closes the sheet
                onCustomerSelected = {
                    onSelect(it)
                    onClose()
                }
            )
        }
    }
}
