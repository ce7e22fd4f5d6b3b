/*
 * Draws one clickable card for a single journal issue inside a lazy list, looked up by the row
 * index the list passes in. The caller owns the issue list, coroutine scope, database, snackbar
 * host and mutable state holders, and every card shares them. Tapping a card passes its issue and
 * all of these to cekJurnalClick. The card shows the account code, an optional debit/credit period
 * mismatch, the account name and note, the total debit and credit side by side, and an HPP total
 * for HPP issues.
 */
package snr.keikopos.feature.tools

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import snr.keikopos.db.KeikoDatabase
import snr.keikopos.global.CommonSurfaceCard
import snr.keikopos.global.ToastLevel
import snr.keikopos.shared.repository.JurnalChecker

// Composable item builder for LazyColumn: satu kartu per masalah jurnal
internal class CekJurnalItemContent(
    private val items: List<JurnalChecker.JurnalIssue>,
    private val scope: CoroutineScope,
    private val db: KeikoDatabase,
    private val snackbarHostState: SnackbarHostState,
    private val allAkunKodes: MutableState<List<String>>,
    private val detailHead: MutableState<AkunDetailInfo?>,
    private val detailDetails: MutableState<List<CekJurnalJurTrRow>>,
    private val showDetail: MutableState<Boolean>,
    private val toastLevel: MutableState<ToastLevel>,
) {
    @Composable
    operator fun invoke(
        itemScope: LazyItemScope,
        index: Int
    ) {
        // The index must lie within items, because an index past the end throws instead of drawing
        // an empty card.
        val issue = items[index]
        // Only issues of type "NOT_BALANCE" may show the period debit/credit pair in Row 1.
        val isBalanceIssue = issue.issueType == "NOT_BALANCE"
        
        CommonSurfaceCard(modifier = Modifier.fillMaxWidth().clickable(
            onClick = remember(scope, db, issue) {
                cekJurnalClick(
                    issue = issue,
                    scope = scope,
                    db = db,
                    snackbarHostState = snackbarHostState,
                    allAkunKodes = allAkunKodes,
                    detailHead = detailHead,
                    detailDetails = detailDetails,
                    showDetail = showDetail,
                    toastLevel = toastLevel
                )
            }
        )) {
            Column(modifier = Modifier.padding(3.dp)) {
                // Row 1: kode + selisih debet/kredit
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = issue.kode,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Bold
                    )
                    // Both conditions must hold: with periodeDebet 5 and periodeKredit 3 the red
                    // text reads "DB:5 KR:3", but if both are 5 nothing is shown, even on a
                    // balance issue.
                    if (isBalanceIssue && issue.periodeDebet != issue.periodeKredit) {
                        Spacer(Modifier.width(6.dp))
                        Text(
                            text = "DB:${issue.periodeDebet} KR:${issue.periodeKredit}",
                            fontSize = 9.sp,
                            fontWeight = FontWeight.Bold,
                            color = androidx.compose.material3.MaterialTheme.colorScheme.error
                        )
                    }
                }
                Spacer(Modifier.height(3.dp))

                // Row 2: Akun name (biru)
                Text(
                    text = issue.namaAkun,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold,
                    color = Color(0xff0d47a1),
                    maxLines = 2
                )
                // A blank note skips both the spacer and the text, so no empty gap is left. The
                // shown text is trimmed.
                if (issue.keterangan.isNotBlank()) {
                    Spacer(Modifier.height(2.dp))
                    Text(
                        text = issue.keterangan.trim(),
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Bold,
                        maxLines = 99
                    )
                }
                Spacer(Modifier.height(2.dp))

                // Row 3: Debet dan Kredit (maxLines=1, Bold, single row)
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Each amount has weight 1f, so the debit and credit texts split the row in
                    // half. A long formatted amount is cut to one line rather than wrapping.
                    Text(
                        text = "DB: ${CurrencyHelper.format(issue.totalDebet)}",
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Bold,
                        modifier = Modifier.weight(1f),
                        maxLines = 1
                    )
                    Text(
                        text = "CR: ${CurrencyHelper.format(issue.totalKredit)}",
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Bold,
                        modifier = Modifier.weight(1f),
                        textAlign = TextAlign.End,
                        maxLines = 1
                    )
                }
                // The HPP line appears only for issues where isHpp is true, and its amount is
                // formatted like the debit and credit totals.
                if (issue.isHpp) {
                    Text(
                        text = "HPP: ${CurrencyHelper.format(issue.totalHppAkhir)}",
                        fontSize = 12.sp, fontWeight = FontWeight.Bold, maxLines = 1
                    )
                }
            }
        }
    }
}
