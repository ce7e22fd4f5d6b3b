/*
 * Prepares the add-material panel for a production order. It reloads the order's saved material
 * uses from the database into materialItems and marks the order as the one being edited. It then
 * blanks every add-material input and toggles the material panel while closing the overhead panel.
 */
package snr.keikopos.feature.produksi

import androidx.compose.runtime.MutableState
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.entities.BarangUnitEntity
import snr.keikopos.db.entities.ProductionMaterialUseEntity
import snr.keikopos.db.entities.ProductionOrderEntity

internal suspend fun resetAddMaterial(item: ProductionOrderEntity, materialItems: MutableState<MutableList<ProductionMaterialUseEntity>>, editMaterialItem: MutableState<ProductionOrderEntity?>, addMatKode: MutableState<String>, addMatNamaBarang: MutableState<String>, addMatSatuanBarang: MutableState<String>, addMatQty: MutableState<String>, addMatNoBatch: MutableState<String>, addMatVarianId: MutableState<String?>, addMatVarianLabel: MutableState<String>, addMatSelectedUnit: MutableState<BarangUnitEntity?>, addMatHasBatchStock: MutableState<Boolean>, showAddBahan: MutableState<Boolean>, showAddOverhead: MutableState<Boolean>) {
    val existingMats = DatabaseHelper.database.productionMaterialUseDao().selectByNoSpk(item.noSpk)
    // The list is replaced wholesale by the stored rows, so any unsaved local entries are dropped;
    // toMutableList hands the state a new list instance.
    materialItems.value = existingMats.toMutableList()
    editMaterialItem.value = item
    addMatKode.value = ""
    // The half-typed item name and unit are cleared too, as addSpkMaterial does after an add.
    addMatNamaBarang.value = ""
    addMatSatuanBarang.value = ""
    addMatQty.value = ""
    addMatNoBatch.value = ""
    addMatVarianId.value = null
    addMatVarianLabel.value = ""
    addMatSelectedUnit.value = null
    addMatHasBatchStock.value = false
    // The panel is toggled, not set, so a second call for the same order closes it again, though
    // the fields are reset either way.
    showAddBahan.value = !(showAddBahan.value)
    showAddOverhead.value = false
}
