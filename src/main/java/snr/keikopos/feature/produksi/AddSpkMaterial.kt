package snr.keikopos.feature.produksi

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import java.util.UUID
import kotlin.time.Clock
import kotlin.time.ExperimentalTime
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.entities.BarangUnitEntity
import snr.keikopos.db.entities.ProductionMaterialUseEntity
import snr.keikopos.db.entities.ProductionOrderEntity
import snr.keikopos.feature.transaksi.batch.BatchStockSync
import snr.keikopos.global.ToastLevel
import snr.keikopos.util.DateTimeUtils

/**
 * Requires editMaterialItem to be set; a null order throws before anything is written.
 */
@OptIn(ExperimentalTime::class)
internal suspend fun addSpkMaterial(
    qty: Double,
    snackbarHostState: SnackbarHostState,
    focusQty: FocusRequester,
    addMatNoBatch: MutableState<String>,
    editMaterialItem: MutableState<ProductionOrderEntity?>,
    addMatKode: MutableState<String>,
    addMatVarianId: MutableState<String?>,
    addMatSelectedUnit: MutableState<BarangUnitEntity?>,
    materialItems: MutableState<MutableList<ProductionMaterialUseEntity>>,
    addMatQty: MutableState<String>,
    addMatVarianLabel: MutableState<String>,
    addMatNamaBarang: MutableState<String>,
    addMatSatuanBarang: MutableState<String>,
    toastLevel: MutableState<ToastLevel>
) {
    // A blank batch number is stored as null rather than as an empty string.
    val noBatch = addMatNoBatch.value.ifBlank { null }
    val id = UUID.randomUUID().toString()
    // The row takes its number from the list size before this item is appended, so "no" counts
    // from 0 in insertion order. The date keeps only the first 10 characters of the current
    // date-time string.
    val pmu = ProductionMaterialUseEntity(
        id = id,
        noSpk = editMaterialItem.value!!.noSpk,
        kode = addMatKode.value,
        qtyuse = qty,
        kodeLokasi = editMaterialItem.value!!.lokasi,
        tanggal = DateTimeUtils.currentDateTimeString.take(10),
        no = materialItems.value.size,
        varianId = addMatVarianId.value,
        createdAt = Clock.System.now().toEpochMilliseconds(),
        noBatch = noBatch,
        unitId = addMatSelectedUnit.value?.id
    )
    DatabaseHelper.database.productionMaterialUseDao().upsert(pmu)

    // Tandai unit (dari barcode varian) sebagai WIP saat di-commit ke SPK
    try {
        // Marks as WIP the unit whose barcode matches the variant's barcode; the unit picked
        // directly is marked separately below, so one unit may be updated twice.
        if (addMatVarianId.value != null) {
            val varianDao = DatabaseHelper.database.barangVarianDao()
            val unitDao = DatabaseHelper.database.barangUnitDao()
            val varian = varianDao.selectById(addMatVarianId.value!!)
            varian?.barcode?.let { barcode ->
                unitDao.selectByBarcode(barcode)?.let { unit ->
                    unitDao.updateStatus(unit.id, "WIP")
                }
            }
        }
    } catch (e: Exception) { /* abaikan */ }

    // Tandai unit yang dipilih sebagai WIP
    try {
        addMatSelectedUnit.value?.id?.let { unitId ->
            DatabaseHelper.database.barangUnitDao().updateStatus(unitId, "WIP")
        }
    } catch (e: Exception) { /* abaikan */ }

    // Batch sync saat SPK dibuat
    try {
        // Stock is adjusted only after the row is upserted; on a failure the row is marked deleted
        // and the error goes to the caller, so no row stands without its stock. A null location
        // falls back to "TK".
        BatchStockSync.onSPK(addMatKode.value, noBatch, pmu.kodeLokasi ?: "TK", qty, pmu.noSpk)
    } catch (e: Exception) {
        DatabaseHelper.database.productionMaterialUseDao().upsert(pmu.copy(isDeleted = 1))
        throw e
    }

    // The in-memory list is changed in place, so the state holder keeps the same list reference.
    materialItems.value.add(pmu)
    addMatKode.value       = ""
    addMatQty.value        = ""
    addMatNoBatch.value    = ""
    addMatVarianId.value   = null
    addMatVarianLabel.value= ""
    addMatSelectedUnit.value = null
    addMatNamaBarang.value = ""
    addMatSatuanBarang.value = ""
    toastLevel.value = ToastLevel.Success
    snackbarHostState.showSnackbar("Bahan ditambahkan")
    // After the form fields are cleared, focus returns to the quantity field for the next entry.
    focusQty.requestFocus()
}
