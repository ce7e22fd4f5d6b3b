package snr.keikopos.feature.transaksi.pembelian

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddCircle
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.Inventory
import androidx.compose.material.icons.filled.PriceChange
import androidx.compose.material.icons.filled.Straighten
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import snr.keikopos.db.entities.BarangUnitEntity
import snr.keikopos.feature.shared.UnitLabelHelper
import snr.keikopos.feature.transaksi.penjualan.ui.isWideScreen
import snr.keikopos.global.CustomIconButton

// ═══════════════════════════════════════════════════════════════════════════════
//  Cart Action Buttons (Edit/Delete/AddNew/Harga/Batch/Unit)
//  Menggunakan CustomIconButton dari global/
// ═══════════════════════════════════════════════════════════════════════════════

@Composable
private fun CartActionButtons(
    onEdit: (Int) -> Unit,
    originalIndex: Int,
    onRemove: (Int) -> Unit,
    isUnmatched: Boolean,
    onAddNew: ((Int) -> Unit)?,
    onUpdateHarga: ((Int) -> Unit)?,
    onBatch: ((Int) -> Unit)?,
    curTipe: String?,
    onToggleUnitExpand: ((Int) -> Unit)?,
    cartUnits: Map<Int, List<BarangUnitEntity>>,
    expandedCartIndex: Int
) {
    // On narrow screens the row fills the available width; on wide screens it takes only the width
    // its buttons need.
    val isNarrow = !isWideScreen()
    val containerModifier = Modifier.padding(start = 16.dp)
        .then(if (isNarrow) Modifier.fillMaxWidth() else Modifier)

    Row(
        modifier = containerModifier,
        horizontalArrangement = Arrangement.spacedBy(2.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The lambda is remembered with the callback and row index as keys, so the button keeps a
        // stable click handler across recompositions. It is rebuilt when either key changes, so it
        // never calls back with an old row's index.
        CustomIconButton(
            Icons.Default.Edit, remember(onEdit, originalIndex) { { onEdit(originalIndex) } },
            contentDescription = "Edit item",
            tint = MaterialTheme.colorScheme.primary,
            tooltipText = "Ubah Detail : Ubah Kuantiti, Ubah Harga Beli, Ubah Satuan, dll"
        )
        CustomIconButton(
            Icons.Default.Delete, remember(onRemove, originalIndex) { { onRemove(originalIndex) } },
            contentDescription = "Hapus item",
            tint = MaterialTheme.colorScheme.error,
            tooltipText = "Hapus item dari Cart"
        )

        // Unmatched rows get only the add-new action; the price, batch and unit actions below all
        // require a matched row.
        if (isUnmatched && onAddNew != null) {
            CustomIconButton(
                Icons.Default.AddCircle, remember(onAddNew, originalIndex) { { onAddNew(originalIndex) } },
                contentDescription = "Tambah barang baru",
                tint = MaterialTheme.colorScheme.error,
                tooltipText = "Kode Barang Hasil Import Tidak ditemukan. Klik untuk menambah barang baru"
            )
        }
        if (!isUnmatched && onUpdateHarga != null) {
            CustomIconButton(
                Icons.Default.PriceChange, remember(onUpdateHarga, originalIndex) { { onUpdateHarga(originalIndex) } },
                contentDescription = "Update harga (Ctrl+H)",
                tint = MaterialTheme.colorScheme.tertiary,
                tooltipText = "Ubah Harga Jual"
            )
        }
        if (!isUnmatched && onBatch != null) {
            // The batch button appears only for these three types; a null curTipe matches none of
            // them, so the button is hidden.
            val hasBatch = curTipe in listOf("APOTEK", "MANUFAKTUR", "RETAIL")
            if (hasBatch) {
                CustomIconButton(
                    Icons.Default.Inventory, remember(onBatch, originalIndex) { { onBatch(originalIndex) } },
                    contentDescription = "Batch (Ctrl+B)",
                    tint = MaterialTheme.colorScheme.secondary,
                    tooltipText = "Atur batch / expired pada produk yang dibeli "
                )
            }
        }
        if (!isUnmatched && onToggleUnitExpand != null) {
            // A row with no entry in cartUnits counts as zero units, which gives the muted tint
            // and "0" in the tooltip.
            val unitCount = cartUnits[originalIndex]?.size ?: 0
            // Only the expanded row shows the collapse icon; every other row shows the unit icon.
            val iconUnit = if (expandedCartIndex == originalIndex) Icons.Default.ExpandLess else Icons.Default.Straighten
            CustomIconButton(
                iconUnit, remember(onToggleUnitExpand, originalIndex) { { onToggleUnitExpand(originalIndex) } },
                contentDescription = "Atur Unit",
                tint = if (unitCount > 0) MaterialTheme.colorScheme.tertiary else MaterialTheme.colorScheme.onSurfaceVariant,
                tooltipText = "Atur Unit ($unitCount ${UnitLabelHelper.getUnitLabel(curTipe ?: "")})"
            )
        }
    }
}
