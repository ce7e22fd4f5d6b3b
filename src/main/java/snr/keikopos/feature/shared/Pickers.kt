package snr.keikopos.feature.shared

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import snr.keikopos.LocalRepositorySwitcher
import snr.keikopos.db.entities.BarangUnitEntity
import snr.keikopos.db.entities.BarangVarianEntity
import snr.keikopos.global.CommonResponsiveSheet
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomButton
import snr.keikopos.global.CustomInput
import snr.keikopos.global.formatCurrency
import snr.keikopos.global.formatNumber
import snr.keikopos.models.CustomerModel
import snr.keikopos.models.v_BarangModel

/**
 * Keys must be unique within items. LazyColumn rejects duplicate keys.
 */
@Composable
private fun <T> PickerList(
    title: String,
    items: List<T>,
    key: (T) -> Any,
    onClick: (T) -> Unit,
    leading: (@Composable (T) -> Unit)? = null,
    row: @Composable (T) -> Unit
) {
    Text(title, Modifier.padding(CommonUiDimens.spacingMd), style = MaterialTheme.typography.titleMedium)
    // Capped at 480dp so the buttons placed after the list stay reachable.
    LazyColumn(Modifier.fillMaxWidth().heightIn(max = 480.dp)) {
        items(items, key = key) { item ->
            Row(
                Modifier.fillMaxWidth().clickable { onClick(item) }.padding(horizontal = CommonUiDimens.spacingMd, vertical = CommonUiDimens.spacingSm),
                verticalAlignment = Alignment.CenterVertically
            ) {
                leading?.invoke(item)
                // Takes the width left over after the optional leading checkbox.
                Column(Modifier.weight(1f)) { row(item) }
            }
            HorizontalDivider()
        }
    }
}

/** Finds items by code or name (with their stock at [currentLokasi]); with [multiSelect] several at once with a qty each. */
@Composable
fun CariBarang(
    showHpp: Boolean = false,
    currentLokasi: String? = null,
    excludeTipeProduk: List<String>? = null,
    initialSearch: String? = null,
    onDismiss: () -> Unit,
    onBarangSelected: (v_BarangModel) -> Unit,
    multiSelect: Boolean = false,
    onMultiSelected: ((Map<String, Pair<v_BarangModel, Double>>) -> Unit)? = null
) {
    val repo = LocalRepositorySwitcher.current.penjualanRepository
    var query by remember { mutableStateOf(initialSearch.orEmpty()) }
    val picked = remember { mutableStateMapOf<String, Pair<v_BarangModel, Double>>() }
    // The search runs synchronously during composition on every change of query or currentLokasi.
    // excludeTipeProduk is not a key, so changing only that does not refilter. A null list
    // excludes nothing.
    val found = remember(query, currentLokasi) { repo.searchBarang(query.trim(), currentLokasi).filter { it.jenis !in excludeTipeProduk.orEmpty() } }
    Column(Modifier.padding(CommonUiDimens.spacingSm)) {
        CustomInput(query, { query = it }, Modifier.fillMaxWidth().testTag("cariBarang"), label = "Cari Barang")
        PickerList(
            "Barang", found, { it.kode },
            onClick = { b -> if (multiSelect) { if (picked.remove(b.kode) == null) picked[b.kode] = b to 1.0 } else onBarangSelected(b) },
            leading = if (multiSelect) { b -> Checkbox(b.kode in picked, { picked.remove(b.kode) ?: run { picked[b.kode] = b to 1.0 } }) } else null
        ) { b ->
            Text(b.nama.orEmpty())
            // A null stock is shown as 0.
            Text(
                "${b.kode} • ${formatCurrency(b.harga)} • Stok ${formatNumber(b.stok ?: 0.0)}" + if (showHpp) " • HPP ${formatCurrency(b.hargaBeli)}" else "",
                style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
        Row(Modifier.fillMaxWidth().padding(CommonUiDimens.spacingSm), Arrangement.spacedBy(CommonUiDimens.spacingSm)) {
            CustomButton("Tutup", onDismiss)
            // toMap hands over a copy before the sheet is dismissed. Every qty here is 1.0.
            if (multiSelect && picked.isNotEmpty()) CustomButton("Tambah ${picked.size} Barang", { onMultiSelected?.invoke(picked.toMap()); onDismiss() })
        }
    }
}

/** Finds customers by code, name or phone. */
@Composable
fun CariCustomer(onDismiss: () -> Unit, onCustomerSelected: (CustomerModel) -> Unit) {
    val repo = LocalRepositorySwitcher.current.penjualanRepository
    var query by remember { mutableStateOf("") }
    val found = remember(query) { repo.searchCustomer(query.trim()) }
    Column(Modifier.padding(CommonUiDimens.spacingSm)) {
        CustomInput(query, { query = it }, Modifier.fillMaxWidth().testTag("cariCustomer"), label = "Cari Customer")
        PickerList("Customer", found, { it.kode }, onCustomerSelected) { c ->
            Text(c.nama)
            Text("${c.kode} • ${c.telepon.orEmpty()}", style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        CustomButton("Tutup", onDismiss, Modifier.padding(CommonUiDimens.spacingSm))
    }
}

/** Picks one serial unit of [barangName], or several when [allowMultiSelect]. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun UnitListSheet(
    isVisible: Boolean,
    onDismiss: () -> Unit,
    units: List<BarangUnitEntity>,
    onUnitSelected: (BarangUnitEntity) -> Unit,
    onMultipleSelected: (List<BarangUnitEntity>) -> Unit,
    allowMultiSelect: Boolean,
    barangName: String,
    hargaBeli: Double
) {
    // Not keyed on units, so picks outlive a change of list. Ids no longer in units are dropped by
    // the filter below.
    val picked = remember { mutableStateMapOf<String, BarangUnitEntity>() }
    CommonResponsiveSheet(onDismiss, isVisible) {
        PickerList(
            "Unit $barangName • ${formatCurrency(hargaBeli)}", units, { it.id },
            onClick = { u -> if (allowMultiSelect) { if (picked.remove(u.id) == null) picked[u.id] = u } else onUnitSelected(u) },
            leading = if (allowMultiSelect) { u -> Checkbox(u.id in picked, { picked.remove(u.id) ?: run { picked[u.id] = u } }) } else null
        ) { u -> Text(u.barcode); Text(u.status.orEmpty(), style = MaterialTheme.typography.labelSmall) }
        if (allowMultiSelect && picked.isNotEmpty()) {
            // The result follows the order of units, not the order of picking. The sheet is not
            // dismissed here.
            CustomButton("Pilih ${picked.size} Unit", { onMultipleSelected(units.filter { it.id in picked }) }, Modifier.padding(CommonUiDimens.spacingMd))
        }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun VarianListSheet(
    isVisible: Boolean,
    onDismiss: () -> Unit,
    list: List<BarangVarianEntity>,
    onVarianSelected: (BarangVarianEntity) -> Unit,
    barangName: String
) {
    CommonResponsiveSheet(onDismiss, isVisible) {
        PickerList("Varian $barangName", list, { it.id }, onVarianSelected) { v ->
            Text(listOfNotNull(v.nilai1, v.nilai2).joinToString(" / "), Modifier.width(240.dp))
        }
    }
}
