package snr.keikopos.feature.tools

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.core.screen.Screen
import snr.keikopos.global.CommonCompactSwitch
import snr.keikopos.global.CustomInput
import snr.keikopos.global.ThousandSeparatorTransformation

/**
 * Voyager screen. Only the sales-settings section below is defined here, as a private composable.
 */
class SettingScreen : Screen {

    /**
     * Keeps no state of its own: every control reads and writes the MutableState passed in, so the
     * caller owns the values and any saving of them. It emits the header, the column and the
     * spacers with no wrapping layout, so it has to be called inside a vertical layout, such as a
     * Column, for them to stack.
     */
    @Composable
    private fun PenjualanSettings(
        manualPriceDelegate: MutableState<Boolean>,
        flexiblePriceDelegate: MutableState<Boolean>,
        autoQtyDelegate: MutableState<Boolean>,
        autoSatuanDelegate: MutableState<Boolean>,
        autoDiscDelegate: MutableState<Boolean>,
        bukaMalamDelegate: MutableState<Boolean>,
        pointKonversiDelegate: MutableState<String>,
        voidSupervisorLimitDelegate: MutableState<String>,
    ) {
        Text(
            text = "Penjualan",
            style = MaterialTheme.typography.titleMedium,
            color = MaterialTheme.colorScheme.primary,
            fontWeight = FontWeight.Bold
        )
        // spacedBy(4.dp) also applies around each Spacer child, so an 8 dp Spacer leaves 4 + 8 + 4
        // = 16 dp above each input.
        Column(
            modifier = Modifier.padding(top = 8.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            CommonCompactSwitch(
                checked = manualPriceDelegate.value,
                onCheckedChange = { manualPriceDelegate.value = it },
                label = "Izinkan Ubah Harga Jual",
                description = "Kasir dapat mengubah harga jual saat transaksi"
            )
            CommonCompactSwitch(
                checked = flexiblePriceDelegate.value,
                onCheckedChange = { flexiblePriceDelegate.value = it },
                label = "Harga Fleksibel (Semua Tipe)",
                description = "Harga jual berlaku untuk semua tipe produk"
            )
            CommonCompactSwitch(
                checked = autoQtyDelegate.value,
                onCheckedChange = { autoQtyDelegate.value = it },
                label = "Auto Qty",
                description = "Qty otomatis diisi 1 saat input barang baru"
            )
            CommonCompactSwitch(
                checked = autoSatuanDelegate.value,
                onCheckedChange = { autoSatuanDelegate.value = it },
                label = "Auto Satuan",
                description = "Satuan otomatis memakai satuan dasar saat input barang baru"
            )
            CommonCompactSwitch(
                checked = autoDiscDelegate.value,
                onCheckedChange = { autoDiscDelegate.value = it },
                label = "Auto Discount sesuai data barang",
                description = "Diskon otomatis diterapkan sesuai data barang"
            )
            CommonCompactSwitch(
                checked = bukaMalamDelegate.value,
                onCheckedChange = { bukaMalamDelegate.value = it },
                label = "Buka Sampai Tengah Malam",
                description = "Izinkan transaksi melewati jam 12 malam"
            )

            // The point conversion is kept as a raw String and may be empty; nothing here parses
            // it, so that is left to whoever reads the state. The separator transformation changes
            // only what is drawn, not the stored text.
            Spacer(Modifier.height(8.dp))
            // ✅ Konversi Point Loyalitas
            CustomInput(
                value = pointKonversiDelegate.value,
                onValueChange = { pointKonversiDelegate.value = it },
                label = "Konversi Point (Contoh: 10000 = 1 Point)",
                modifier = Modifier.fillMaxWidth(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number, imeAction = ImeAction.Done),
                visualTransformation = ThousandSeparatorTransformation(),
                supportingText = "Nilai konversi poin loyalty per transaksi"
            )
            // The label tells users that 0 turns the supervisor check off, so code reading this
            // value must keep that meaning.
            Spacer(Modifier.height(8.dp))
            // ✅ Batas otorisasi supervisor untuk pembatalan transaksi (0 = nonaktif)
            CustomInput(
                value = voidSupervisorLimitDelegate.value,
                onValueChange = { voidSupervisorLimitDelegate.value = it },
                label = "Batas Otorisasi Supervisor Pembatalan (0 = nonaktif)",
                modifier = Modifier.fillMaxWidth(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number, imeAction = ImeAction.Done),
                visualTransformation = ThousandSeparatorTransformation(),
                supportingText = "Pembatalan transaksi di atas nilai ini wajib otorisasi supervisor (username + password)"
            )
        }

        Spacer(Modifier.height(12.dp))

        Spacer(Modifier.height(16.dp))
    }

}
