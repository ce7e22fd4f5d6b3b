/*
 * Checks the journals of a date range for problems and lets the user open the lines behind each
 * one. The screen runs JurnalChecker over the period when it is first shown and again on each Cek
 * press, then lists the issues through CekJurnalItemContent. That content gets the screen's shared
 * MutableState holders, the same ones cekJurnalClick takes. A click fills allAkunKodes, detailHead
 * and detailDetails, then raises showDetail, which the screen reads to open the detail sheet.
 * Errors from that load go to the snackbar, and toastLevel sets its colour.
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.KeikoDatabase
import snr.keikopos.feature.akuntansi.jurnal.PeriodeInput
import snr.keikopos.global.AppSnackbarHost
import snr.keikopos.global.CommonResponsiveSheet
import snr.keikopos.global.CommonTopAppBar
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomButton
import snr.keikopos.global.ToastLevel
import snr.keikopos.global.formatCurrency
import snr.keikopos.shared.repository.JurnalChecker
import snr.keikopos.theme.errorSoft
import java.time.LocalDate

/** The account (or, for a journal that does not balance, the journal) a Cek Jurnal card opens. */
data class AkunDetailInfo(val kode: String, val nama: String, val kategori: String)

/** One journal line in the Cek Jurnal detail. */
data class CekJurnalJurTrRow(val noJurnal: String, val tanggal: String, val kodeAkun: String, val keterangan: String, val debit: Double, val kredit: Double)

/** The card click: loads the issue's account and its journal lines (or the journal's lines), then shows the detail. */
fun cekJurnalClick(
    issue: JurnalChecker.JurnalIssue,
    scope: CoroutineScope,
    db: KeikoDatabase,
    snackbarHostState: SnackbarHostState,
    allAkunKodes: MutableState<List<String>>,
    detailHead: MutableState<AkunDetailInfo?>,
    detailDetails: MutableState<List<CekJurnalJurTrRow>>,
    showDetail: MutableState<Boolean>,
    toastLevel: MutableState<ToastLevel>
): () -> Unit = {
    scope.launch {
        // Each click launches a new coroutine on the given scope, and the three queries run one
        // after another inside it. showDetail is raised only after all three succeed, so a failing
        // query leaves the flag as it was, though values written before the failure stay.
        try {
            // Every account code is kept here so the sheet can tell which journal lines name an
            // account the chart of accounts lacks.
            allAkunKodes.value = db.query("SELECT kode FROM akun ORDER BY kode") { it.getString(1) }
            // When no account row has issue.kode, the head falls back to the issue's own kode,
            // namaAkun and keterangan, as for an issue that names a journal rather than an
            // account.
            detailHead.value = db.query("SELECT kode, nama, COALESCE(kategori, '') FROM akun WHERE kode = ? LIMIT 1", issue.kode) {
                AkunDetailInfo(it.getString(1), it.getString(2), it.getString(3))
            }.firstOrNull() ?: AkunDetailInfo(issue.kode, issue.namaAkun, issue.keterangan)
            // The same kode is matched both as a journal number and as an account code, so one
            // query serves both kinds of issue. Rows come by journal date, then by detail id. A
            // missing line description falls back to the head's, then to an empty string.
            detailDetails.value = db.query(
                "SELECT h.noJurnal, h.tanggal, d.kodeAkun, COALESCE(d.keterangan, h.keterangan, ''), d.debit, d.kredit " +
                    "FROM jurnal_detail d JOIN jurnal_head h ON h.id = d.headId WHERE h.noJurnal = ? OR d.kodeAkun = ? ORDER BY h.tanggal, d.id",
                issue.kode, issue.kode
            ) { CekJurnalJurTrRow(it.getString(1), it.getString(2), it.getString(3), it.getString(4), it.getDouble(5), it.getDouble(6)) }
            showDetail.value = true
        } catch (e: Exception) {
            // Uses the exception's message, or the fixed text when it has none.
            showToast(scope, toastLevel, snackbarHostState, e.message ?: "Gagal memuat detail", ToastLevel.Danger)
        }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CekJurnalScreen(onBackClick: () -> Unit) {
    val db = DatabaseHelper.database
    val scope = rememberCoroutineScope()
    val snackbarHostState = remember { SnackbarHostState() }
    val toastLevel = remember { mutableStateOf(ToastLevel.Info) }
    val allAkunKodes = remember { mutableStateOf(emptyList<String>()) }
    val detailHead = remember { mutableStateOf<AkunDetailInfo?>(null) }
    val detailDetails = remember { mutableStateOf(emptyList<CekJurnalJurTrRow>()) }
    val showDetail = remember { mutableStateOf(false) }
    // The period starts on the first day of the current year and ends today, both in LocalDate's
    // ISO text form, which the inputs then edit freely.
    var dari by remember { mutableStateOf(LocalDate.now().withDayOfYear(1).toString()) }
    var sampai by remember { mutableStateOf(LocalDate.now().toString()) }
    // Remembered without keys, so editing dari or sampai does not rerun the check; only the first
    // composition and the Cek button compute issues.
    var issues by remember { mutableStateOf(JurnalChecker(db).check(dari, sampai)) }

    Box(Modifier.fillMaxSize()) {
        Column(Modifier.fillMaxSize()) {
            CommonTopAppBar(title = "Cek Jurnal", subtitle = "Diagnosa jurnal tidak balance & akun invalid", onBack = onBackClick)
            Row(
                Modifier.padding(horizontal = CommonUiDimens.spacingMd),
                horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm),
                verticalAlignment = Alignment.CenterVertically
            ) {
                PeriodeInput(dari, sampai, { dari = it }, { sampai = it }, Modifier.weight(1f))
                // Trims both dates before checking; the result replaces issues wholesale, which
                // recomposes the list.
                CustomButton("Cek", { issues = JurnalChecker(db).check(dari.trim(), sampai.trim()) }, Modifier.testTag("cek"), icon = Icons.Default.Search)
            }
            // The message appears above the list, which then has no items.
            if (issues.isEmpty()) Text("Tidak ada masalah jurnal pada periode ini.", Modifier.padding(CommonUiDimens.spacingMd))
            // Built on each composition from the current issues, so every list item indexes into
            // the latest result.
            val content = CekJurnalItemContent(issues, scope, db, snackbarHostState, allAkunKodes, detailHead, detailDetails, showDetail, toastLevel)
            LazyColumn(
                Modifier.fillMaxSize().padding(CommonUiDimens.spacingMd),
                verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm)
            ) {
                items(issues.size) { index -> content(this, index) }
            }
        }
        // Drawn last in the Box so the snackbar sits over the bottom of the list.
        Box(Modifier.align(Alignment.BottomCenter)) { AppSnackbarHost(snackbarHostState, toastLevel.value) }
    }

    // Read into a local so the null check below smart-casts; the sheet needs both a loaded head
    // and the raised flag.
    val head = detailHead.value
    if (showDetail.value && head != null) {
        // Dismissing lowers only the flag; the head and lines stay until the next card click
        // overwrites them.
        CommonResponsiveSheet(onDismissRequest = { showDetail.value = false }) {
            Column(
                Modifier.padding(CommonUiDimens.spacingLg).verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXXs)
            ) {
                Text("${head.kode}  ${head.nama}", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
                // May be empty when the account has no kategori, or may hold the issue's
                // keterangan when the head fell back to the issue.
                Text(head.kategori, style = MaterialTheme.typography.bodySmall)
                // All lines are composed at once inside the scrolling column, in query order, and
                // each checks its account code against the code list loaded with it.
                detailDetails.value.forEach { row ->
                    // A line on an account the CoA does not know is drawn in the danger colour.
                    Text(
                        "${row.tanggal}  ${row.noJurnal}  ${row.kodeAkun}  D ${formatCurrency(row.debit)}  K ${formatCurrency(row.kredit)}  ${row.keterangan}",
                        color = if (row.kodeAkun in allAkunKodes.value) MaterialTheme.colorScheme.onSurface else errorSoft
                    )
                }
            }
        }
    }
}
