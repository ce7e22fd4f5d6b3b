/*
 * Lets the user pick a month or a year, type the period and confirm it in a warning dialog, which
 * then hands it to Pembukuan.tutupBuku. The list of closed periods comes from
 * Pembukuan.periodeTertutup and is read again only after a successful close. The typed period is
 * not checked here, so any format rule is whatever tutupBuku enforces, and its refusal shows as a
 * Danger snackbar.
 */
package snr.keikopos.feature.tools

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import snr.keikopos.db.Pembukuan
import snr.keikopos.global.AppSnackbarHost
import snr.keikopos.global.CommonFilterChip
import snr.keikopos.global.CommonSurfaceCard
import snr.keikopos.global.CommonTopAppBar
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomButton
import snr.keikopos.global.CustomDialog
import snr.keikopos.global.CustomInput
import snr.keikopos.global.DialogType
import snr.keikopos.global.ToastLevel
import java.time.LocalDate

/** Tutup Buku: closes a month or a year; journals and transactions dated in it are refused afterwards. */
@Composable
fun TutupBukuScreen(onNavigateBack: () -> Unit) {
    // A month before today feeds both defaults: take(7) of the ISO date yyyy-MM-dd keeps yyyy-MM
    // for a month, and its year is used for a year, so in January the year default is last year.
    val lalu = LocalDate.now().minusMonths(1)
    var tahunan by remember { mutableStateOf(false) }
    var periode by remember { mutableStateOf(lalu.toString().take(7)) }
    // Loaded once on entry; only a successful close below reloads it.
    var tertutup by remember { mutableStateOf(Pembukuan.periodeTertutup()) }
    var confirm by remember { mutableStateOf(false) }
    val snackbarHostState = remember { SnackbarHostState() }
    val toastLevel = remember { mutableStateOf(ToastLevel.Info) }
    val scope = rememberCoroutineScope()

    Box(Modifier.fillMaxSize()) {
        Column(Modifier.fillMaxSize()) {
            CommonTopAppBar(title = "Tutup Buku / Tahun", subtitle = "Tutup periode akuntansi dan kunci transaksi", onBack = onNavigateBack)
            Column(Modifier.padding(CommonUiDimens.spacingMd), verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm)) {
                Row(horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm), verticalAlignment = Alignment.CenterVertically) {
                    // Switching mode replaces whatever was typed with that mode's default.
                    CommonFilterChip("Bulan", !tahunan) { tahunan = false; periode = lalu.toString().take(7) }
                    CommonFilterChip("Tahun", tahunan) { tahunan = true; periode = lalu.year.toString() }
                    CustomInput(periode, { periode = it }, Modifier.weight(1f).testTag("periode"), label = if (tahunan) "Tahun (yyyy)" else "Bulan (yyyy-MM)")
                    // Only raises the confirmation; nothing is closed until the dialog is
                    // confirmed.
                    CustomButton("Tutup Buku", { confirm = true }, Modifier.testTag("tutup"), icon = Icons.Default.Lock)
                }
                Text("Periode tertutup", style = MaterialTheme.typography.titleMedium)
                if (tertutup.isEmpty()) Text("Belum ada periode yang ditutup.")
                LazyColumn(verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXXs)) {
                    items(tertutup) { p ->
                        CommonSurfaceCard(Modifier.fillMaxWidth()) { Text(p, Modifier.padding(CommonUiDimens.spacingSm)) }
                    }
                }
            }
        }
        Box(Modifier.align(Alignment.BottomCenter)) { AppSnackbarHost(snackbarHostState, toastLevel.value) }
    }

    // The trimmed period is used in the title, the call and the toast, so spaces typed around it
    // do not change what is closed.
    if (confirm) {
        CustomDialog(
            title = "Tutup periode ${periode.trim()}?",
            onDismiss = { confirm = false },
            message = "Jurnal dan transaksi bertanggal di periode ini tidak bisa dibuat, diubah atau dihapus lagi.",
            type = DialogType.WARNING,
            confirmText = "Ya, Tutup",
            buttonCount = 2,
            onConfirm = {
                confirm = false
                try {
                    // confirm was cleared just before, so the dialog closes whether the close
                    // succeeds or throws.
                    Pembukuan.tutupBuku(periode.trim())
                    // Read back from Pembukuan rather than appended to, so the list shows what
                    // periodeTertutup reports after the close.
                    tertutup = Pembukuan.periodeTertutup()
                    showToast(scope, toastLevel, snackbarHostState, "Periode ${periode.trim()} ditutup", ToastLevel.Success)
                } catch (e: Exception) {
                    // Any exception, including a refusal from tutupBuku, is shown with its own
                    // message, or Gagal when it has none.
                    showToast(scope, toastLevel, snackbarHostState, e.message ?: "Gagal", ToastLevel.Danger)
                }
            }
        )
    }
}
