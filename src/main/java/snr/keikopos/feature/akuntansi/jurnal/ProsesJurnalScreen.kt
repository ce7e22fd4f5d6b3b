/*
 * Runs the automatic journalling of transactions over a chosen period and reports the outcome. The
 * screen keeps the period as two date texts and the last ProsesJurnalResult in Compose state.
 * Pressing Proses hands the trimmed dates and the rules to Pembukuan.prosesJurnal, then shows the
 * counts and error messages it returns.
 */
package snr.keikopos.feature.akuntansi.jurnal

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import snr.keikopos.db.JurnalRule
import snr.keikopos.db.Pembukuan
import snr.keikopos.db.ProsesJurnalResult
import snr.keikopos.global.CommonSurfaceCard
import snr.keikopos.global.CommonTopAppBar
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomButton
import snr.keikopos.global.CustomInput
import snr.keikopos.theme.errorSoft
import java.time.LocalDate

/** Two date fields (yyyy-MM-dd) for the period of a check or a run. */
@Composable
fun PeriodeInput(dari: String, sampai: String, onDari: (String) -> Unit, onSampai: (String) -> Unit, modifier: Modifier = Modifier) =
    Row(modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm)) {
        CustomInput(dari, onDari, Modifier.weight(1f).testTag("dari"), label = "Dari (yyyy-MM-dd)")
        CustomInput(sampai, onSampai, Modifier.weight(1f).testTag("sampai"), label = "Sampai (yyyy-MM-dd)")
    }

/** Proses Jurnal: the transactions of a period become journals by each type's rule, each document once. */
@Composable
fun ProsesJurnalScreen(onBack: () -> Unit, rules: List<JurnalRule> = Pembukuan.rules) {
    // Defaults to the first day of the current month through today; on the 17th, for example, the
    // range runs from the 1st to the 17th.
    var dari by remember { mutableStateOf(LocalDate.now().withDayOfMonth(1).toString()) }
    var sampai by remember { mutableStateOf(LocalDate.now().toString()) }
    // Null until the first run, which keeps the result card hidden; each later run replaces it.
    var result by remember { mutableStateOf<ProsesJurnalResult?>(null) }
    Column(Modifier.fillMaxSize()) {
        CommonTopAppBar(title = "Proses Jurnal", subtitle = "Jurnal otomatis dari transaksi", onBack = onBack)
        Column(
            Modifier.padding(CommonUiDimens.spacingMd).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm)
        ) {
            // Lists the sumber of each rule passed in, or a notice when the list is empty.
            Text(
                if (rules.isEmpty()) "Belum ada jenis transaksi yang dijurnal."
                else "Jenis transaksi: ${rules.joinToString { it.sumber }}"
            )
            PeriodeInput(dari, sampai, { dari = it }, { sampai = it })
            // The call runs synchronously in the click handler. The dates are only trimmed here,
            // not checked; whatever prosesJurnal returns is shown.
            CustomButton("Proses", { result = Pembukuan.prosesJurnal(dari.trim(), sampai.trim(), rules) }, Modifier.testTag("proses"), icon = Icons.Default.PlayArrow)
            result?.let { r ->
                CommonSurfaceCard(Modifier.fillMaxWidth()) {
                    Column(Modifier.padding(CommonUiDimens.spacingMd)) {
                        // The Gagal figure is the number of error messages, and each message is
                        // listed below it in the error colour.
                        Text("Diposting: ${r.posted} · Sudah dijurnal: ${r.skipped} · Gagal: ${r.errors.size}", style = MaterialTheme.typography.titleSmall)
                        r.errors.forEach { Text(it, color = errorSoft) }
                    }
                }
            }
        }
    }
}
