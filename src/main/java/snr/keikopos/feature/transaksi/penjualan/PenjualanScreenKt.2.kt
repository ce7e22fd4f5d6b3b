package snr.keikopos.feature.transaksi.penjualan

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import snr.keikopos.db.entities.BarangUnitEntity
import snr.keikopos.db.entities.BarangVarianEntity
import snr.keikopos.global.CustomInput
import snr.keikopos.global.formatCurrency

// Supervisor credentials form shown when a cancellation exceeds the limit.
@Composable
internal fun SupervisorAuthorizationSection(
    limit: Double,
    state: PenjualanState,
    viewModel: PenjualanViewModel
) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(
            "Pembatalan transaksi di atas ${formatCurrency(limit)} membutuhkan otorisasi supervisor (user dengan hak EDITING)."
        )
        // The error line appears only while the state holds a supervisor PIN error.
        if (state.supervisorPinError != null) {
            Text(
                state.supervisorPinError!!,
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.bodySmall
            )
        }
        // This one field takes either the supervisor's username or their user ID.
        CustomInput(
            value = state.supervisorPinInput,
            onValueChange = { viewModel.onSupervisorPinChange(it) },
            label = "Username / User ID Supervisor",
            supportingText = "Username supervisor yang punya hak EDITING",
            modifier = Modifier.fillMaxWidth()
        )
        // The password is masked on screen, and the Done action ends the form here.
        CustomInput(
            value = state.supervisorPasswordInput,
            onValueChange = { viewModel.onSupervisorPasswordChange(it) },
            label = "Password Supervisor",
            supportingText = "Password user supervisor",
            visualTransformation = PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password, imeAction = ImeAction.Done),
            modifier = Modifier.fillMaxWidth()
        )
    }
}

/**
 * The scanned code is written into the code input first, so addFromKodeInput works on the scanned
 * value and not on whatever was typed before. The scanner is closed afterwards.
 */
private fun onBarcodeScanned(viewModel: PenjualanViewModel, showScanner: MutableState<Boolean>, barcode: String) {
    viewModel.onKodeInputChange(barcode)
    viewModel.addFromKodeInput()
    showScanner.value = false
}

/**
 * Same order as the product scan: fill the customer code input, add the customer from it, then
 * close the customer scanner.
 */
private fun onCustomerBarcodeScanned(viewModel: PenjualanViewModel, showCustomerScanner: MutableState<Boolean>, barcode: String) {
    viewModel.onCustomerKodeChange(barcode)
    viewModel.addCustomerFromKodeInput()
    showCustomerScanner.value = false
}

private fun onVarianSelected(viewModel: PenjualanViewModel, variant: BarangVarianEntity) {
    viewModel.selectVarian(variant)
}

private fun onUnitSelected(viewModel: PenjualanViewModel, unit: BarangUnitEntity) {
    viewModel.selectUnit(unit)
}

private fun onMultipleUnitsSelected(viewModel: PenjualanViewModel, units: List<BarangUnitEntity>) {
    viewModel.selectMultipleUnits(units)
}
