package snr.keikopos.feature.produksi

import androidx.compose.runtime.MutableState
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.entities.ProductionMaterialUseEntity
import snr.keikopos.feature.transaksi.batch.BatchStockSync

/**
 * An id with no stored row still drops from the on-screen list.
 */
internal suspend fun removeMaterial(materialId: String, materialItems: MutableState<MutableList<ProductionMaterialUseEntity>>) {
    // Mark the material deleted, return its stock and set its unit back to TERSEDIA before removing it from the list
    val existing = DatabaseHelper.database.productionMaterialUseDao().selectById(materialId)
    existing?.let { m ->
        DatabaseHelper.database.transaction {
            DatabaseHelper.database.productionMaterialUseDao().upsert(m.copy(isDeleted = 1))
            // The material goes back into the stock it was taken from
            BatchStockSync.onSPK(m.kode, m.noBatch, m.kodeLokasi ?: "TK", -m.qtyuse, m.noSpk)
        }
        m.unitId?.let { unitId ->
            try {
                DatabaseHelper.database.barangUnitDao().updateStatus(unitId, "TERSEDIA")
            } catch (e: Exception) {
                // a failed status update does not stop the removal
            }
        }
    }
    // Builds a new list so the state sees a changed value.
    materialItems.value = materialItems.value.toMutableList().apply { removeAll { it.id == materialId} }
}
