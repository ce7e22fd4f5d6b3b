/*
 * Completes the production order held in completeItemState: it saves the order with status
 * COMPLETED and the given totals, then writes one result row for each result item whose finished
 * quantity is above zero. After every save succeeds, it closes the dialog, clears the quantity
 * inputs, reloads data and shows a success snackbar. It then launches printing of the order with
 * its cost totals on the given scope. Any exception in these steps is shown as a danger-level
 * snackbar instead.
 */
package snr.keikopos.feature.produksi

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import kotlin.time.Clock
import kotlin.time.ExperimentalTime
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import snr.keikopos.data.SessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.entities.ProductionOrderEntity
import snr.keikopos.db.entities.ProductionResultEntity
import snr.keikopos.global.ToastLevel
import snr.keikopos.shared.repository.ProductionOrderRepository
import snr.keikopos.util.DateTimeUtils
import java.util.UUID

@OptIn(ExperimentalTime::class)
internal suspend fun completeSpk(
    spkRepo: ProductionOrderRepository,
    totalJadi: Double,
    totalGagal: Double,
    loadData: suspend () -> Unit,
    snackbarHostState: SnackbarHostState,
    labels: ProductionLabels,
    scope: CoroutineScope,
    completeItemState: MutableState<ProductionOrderEntity?>,
    resultItemsState: MutableState<List<SPKResultItem>>,
    sessionManager: SessionManager,
    showCompleteDialogState: MutableState<Boolean>,
    qtySelesaiState: MutableState<String>,
    qtyGagalState: MutableState<String>,
    toastLevelState: MutableState<ToastLevel>
) {
    try {
        // Throws when no order is selected, so the error snackbar runs and nothing is saved.
        val spk = checkNotNull(completeItemState.value)
        val updated =
            spk.copy(
                status = "COMPLETED",
                qtySelesai = totalJadi,
                qtyGagal = totalGagal,
                completedDate = DateTimeUtils.currentDateTimeString.take(10)
            )
        // The order is saved before its results. If a later upsert fails, the order stays
        // completed, but the dialog stays open.
        spkRepo.save(updated)

        // Save production results
        val db = DatabaseHelper.database
        resultItemsState.value.forEach { r ->
            val selesai = r.qtySelesai.toDoubleOrNull() ?: 0.0
            // Blank or non-numeric finished quantities parse to 0.0 and are skipped. For example,
            // "0" or "abc" writes nothing, while "5" with a failed value of "x" is stored with
            // qtyGagal 0.0.
            if (selesai > 0) {
                // Each row gets a new random id, so repeated completion adds rows rather than
                // replacing them. The location falls back to the session's location when the order
                // has none.
                db.productionResultDao().upsert(
                    ProductionResultEntity(
                        id = UUID.randomUUID().toString(),
                        noSpk = checkNotNull(completeItemState.value).noSpk,
                        kodeProduk = r.kodeProduk,
                        qtySelesai = r.qtySelesai.toDoubleOrNull() ?: 0.0,
                        qtyGagal = r.qtyGagal.toDoubleOrNull() ?: 0.0,
                        lokasi = checkNotNull(completeItemState.value).lokasi ?: sessionManager.lokasi,
                        createdDate = DateTimeUtils.currentDateTimeString.take(10),
                        createdBy = sessionManager.userId,
                        varianId = r.varianId,
                        createdMdate = Clock.System.now().toEpochMilliseconds()
                    )
                )
            }
        }

        // The reset runs only after all saves succeed, so after an error the dialog and inputs
        // keep their values for a retry.
        showCompleteDialogState.value = false
        completeItemState.value = null
        qtySelesaiState.value = ""
        qtyGagalState.value = ""
        loadData()
        toastLevelState.value = ToastLevel.Success
        // showSnackbar suspends until the snackbar is dismissed, so printing starts only after
        // that.
        snackbarHostState.showSnackbar("${labels.menuProduksi} selesai")

        // Printing runs in its own coroutine, so its exceptions are not caught by the catch below.
        scope.launch {
            DokuPrintUtil.printSPK(
                spk = updated,
                userName = sessionManager.userName ?: sessionManager.userLogin ?: "System",
                // The cost totals; the finished and failed quantities are in the order itself.
                totalMaterial = db.productionMaterialUseDao().totalBiaya(updated.noSpk),
                totalJasa = db.productionOverheadCostDao().selectByNoSpk(updated.noSpk).sumOf { it.biaya }
            )
        }
    } catch (e: Exception) {
        toastLevelState.value = ToastLevel.Danger
        snackbarHostState.showSnackbar("Error: ${e.message}")
    }
}
