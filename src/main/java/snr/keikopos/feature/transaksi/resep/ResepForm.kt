/*
 * Prescription entry form. It holds its drug lines in a snapshot list, where every edit replaces a
 * line by index with a changed copy. Simpan keeps only lines with a drug code, checks that at
 * least one remains and that each quantity is above zero, then passes them to onSave. Failures are
 * reported through the caller's snackbar.
 */
package snr.keikopos.feature.transaksi.resep

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import snr.keikopos.global.CommonFilterChip
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomButton
import snr.keikopos.global.CustomButtonVariant
import snr.keikopos.global.CustomInput

/** One drug of a prescription: the item's code, its quantity, and whether it is compounded (racik). */
data class ResepDetail(val kodeBarang: String = "", val qty: String = "1", val racik: Boolean = false)

/** A prescription's drugs, typed line by line; Simpan hands the filled lines to [onSave]. */
@Composable
fun ResepForm(onDismiss: () -> Unit, onSave: (List<ResepDetail>) -> Unit, snackbarHostState: SnackbarHostState) {
    /**
     * The form starts with one empty line. Because the list is a snapshot list, add, remove and
     * set each trigger recomposition.
     */
    val lines = remember { mutableStateListOf(ResepDetail()) }
    val scope = rememberCoroutineScope()
    Column(Modifier.fillMaxWidth().padding(CommonUiDimens.spacingMd), verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("Resep Obat", style = MaterialTheme.typography.titleMedium, modifier = Modifier.weight(1f))
            // Each tap appends an empty line with qty "1".
            IconButton({ lines.add(ResepDetail()) }, content = ComposableSingletonsResepForm.tambahObatIcon)
        }
        lines.forEachIndexed { i, line ->
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm)) {
                // The line at index i is replaced with a copy, since ResepDetail is immutable.
                CustomInput(line.kodeBarang, { lines[i] = line.copy(kodeBarang = it) }, Modifier.weight(1f), label = "Kode Obat")
                CustomInput(line.qty, { lines[i] = line.copy(qty = it) }, Modifier.width(90.dp), label = "Qty")
                CommonFilterChip("Racik", line.racik, { lines[i] = line.copy(racik = !line.racik) })
                // Every line can be removed, leaving the form empty until a line is added again.
                IconButton({ lines.removeAt(i) }, content = ComposableSingletonsResepForm.hapusObatIcon)
            }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm)) {
            CustomButton("Simpan", {
                // Lines with a blank drug code are dropped without notice, even when their qty was
                // edited.
                val filled = lines.filter { it.kodeBarang.isNotBlank() }
                when {
                    // showSnackbar suspends, so it is launched in the form's coroutine scope.
                    filled.isEmpty() -> scope.launch { snackbarHostState.showSnackbar("Isi minimal satu obat") }
                    // A comma is accepted as the decimal mark, so "1,5" reads as 1.5 and passes.
                    // Text that does not parse, such as "abc", counts as 0 and is rejected, as are
                    // "0" and negatives.
                    filled.any { (it.qty.replace(',', '.').toDoubleOrNull() ?: 0.0) <= 0 } -> scope.launch { snackbarHostState.showSnackbar("Qty obat harus lebih dari 0") }
                    else -> onSave(filled)
                }
            }, Modifier.weight(1f))
            CustomButton("Tutup", onDismiss, Modifier.weight(1f), variant = CustomButtonVariant.Neutral)
        }
    }
}
