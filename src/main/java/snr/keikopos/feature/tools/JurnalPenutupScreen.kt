/*
 * Previews and posts the closing journal for a year the user types. For each year value the screen
 * asks Pembukuan whether a PENUTUP journal is already posted and builds a draft of its lines, then
 * shows either the draft or the draft's error. The button posts through Pembukuan.jurnalPenutup
 * and then bumps a version counter. That makes both lookups run again, so the posted state and the
 * button follow the new journal.
 */
package snr.keikopos.feature.tools

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBalance
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import snr.keikopos.db.Pembukuan
import snr.keikopos.global.AppSnackbarHost
import snr.keikopos.global.CommonTopAppBar
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomButton
import snr.keikopos.global.CustomInput
import snr.keikopos.global.ToastLevel
import snr.keikopos.global.formatCurrency
import snr.keikopos.theme.errorSoft
import java.time.LocalDate

/** Jurnal Penutup: the year's income and expense balances moved to Laba Ditahan, once a year. */
@Composable
fun JurnalPenutupScreen(onBack: () -> Unit) {
    // Starts at the year before the current one, as text the user may edit; every read trims it.
    var tahun by remember { mutableStateOf((LocalDate.now().year - 1).toString()) }
    // Bumped only after a successful post; without it the remembered posted flag and draft would
    // keep their pre-post values for the same year.
    var version by remember { mutableIntStateOf(0) }
    // Both lookups rerun on each edit of the year text, and they run inside composition.
    val posted = remember(tahun, version) { Pembukuan.isPosted("PENUTUP", tahun.trim()) }
    // runCatching turns a failing draft into a value the screen can show, and that failure also
    // disables the button.
    val draft = remember(tahun, version) { runCatching { Pembukuan.jurnalPenutupDraft(tahun.trim()) } }
    val snackbarHostState = remember { SnackbarHostState() }
    val toastLevel = remember { mutableStateOf(ToastLevel.Info) }
    val scope = rememberCoroutineScope()

    Box(Modifier.fillMaxSize()) {
        Column(Modifier.fillMaxSize()) {
            CommonTopAppBar(title = "Jurnal Penutup", subtitle = "Buat jurnal penutup akhir tahun", onBack = onBack)
            Column(
                Modifier.padding(CommonUiDimens.spacingMd).verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm)
            ) {
                Row(horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm), verticalAlignment = Alignment.CenterVertically) {
                    CustomInput(tahun, { tahun = it }, Modifier.weight(1f).testTag("tahun"), label = "Tahun")
                    CustomButton("Buat Jurnal Penutup", {
                        try {
                            // Runs on the click itself; an exception skips the version bump and
                            // goes to the danger toast.
                            Pembukuan.jurnalPenutup(tahun.trim())
                            version++
                            showToast(scope, toastLevel, snackbarHostState, "Jurnal Penutup ${tahun.trim()} dibuat", ToastLevel.Success)
                        } catch (e: Exception) {
                            showToast(scope, toastLevel, snackbarHostState, e.message ?: "Gagal", ToastLevel.Danger)
                        }
                    }, Modifier.testTag("buat"), enabled = !posted && draft.isSuccess, icon = Icons.Default.AccountBalance)
                }
                // The draft below is still listed for a year that is already posted.
                if (posted) Text("Jurnal Penutup ${tahun.trim()} sudah dibuat.", style = MaterialTheme.typography.titleSmall)
                // A failure with no message shows an empty line in the error colour.
                draft.onFailure { Text(it.message ?: "", color = errorSoft) }.onSuccess { d ->
                    d.lines.forEach { Text("${it.kodeAkun}   D ${formatCurrency(it.debit)}   K ${formatCurrency(it.kredit)}   ${it.keterangan}") }
                }
            }
        }
        Box(Modifier.align(Alignment.BottomCenter)) { AppSnackbarHost(snackbarHostState, toastLevel.value) }
    }
}
