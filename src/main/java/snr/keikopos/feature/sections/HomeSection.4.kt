package snr.keikopos.feature.sections

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Sync
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.collections.take
import snr.keikopos.global.BadgeBox
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomIconButton
import snr.keikopos.models.STAND_ALONETransaction
import snr.keikopos.theme.errorSoft
import snr.keikopos.theme.primary

// Content of the STAND_ALONE transactions section: header with the sync button,
// column titles and the first five pending transactions.
@Composable
private fun HomeSTAND_ALONETransactionsContent(
    isSyncing: Boolean,
    onSyncNow: () -> Unit,
    items: List<STAND_ALONETransaction>,
    onDelete: (String) -> Unit
) {
    Column(Modifier.padding(CommonUiDimens.spacingMd)) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.SpaceBetween) {
            Column(modifier = Modifier.weight(1f)){
                Text("Transaksi STAND_ALONE", style = MaterialTheme.typography.titleMedium, color = errorSoft)
                // Counts every pending item, not just the five listed below.
                Text("Ada ${items.size} transaksi belum sinkron.", style = MaterialTheme.typography.bodySmall)
            }
            // While syncing the button is disabled and shows loading, so a second sync cannot be
            // started from here.
            CustomIconButton(
                Icons.Default.Sync,
                onSyncNow,
                contentDescription = "Sync Now",
                size = 40.dp,
                enabled = !isSyncing,
                isLoading = isSyncing,
                tooltipText = "Sinkronisasi data sekarang"
            )
        }
        Spacer(Modifier.height(CommonUiDimens.spacingMd))
        Column {
            // Header weights 1 / 1.5 / 2 must match the row weights below, or columns will
            // misalign.
            Row(Modifier.padding(vertical = 4.dp)) {
                Text("id", Modifier.weight(1f), fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelSmall)
                Text("Tipe", Modifier.weight(1.5f), fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelSmall)
                Text("Status", Modifier.weight(2f), textAlign = TextAlign.End, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelSmall)
            }
            HorizontalDivider()
            // Only the first five items get rows, in list order; the header count above still
            // reports the full size.
            items.take(5).forEach { tx ->
                Row(Modifier.padding(vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f)) {
                        // Shows the last six characters of the id; ids shorter than six are shown
                        // whole.
                        Text(tx.id.takeLast(6), style = MaterialTheme.typography.bodySmall)
                        // The retry count appears only after at least one attempt, so fresh
                        // transactions keep a single-line cell.
                        if (tx.attempts > 0) Text(
                            "Try: ${tx.attempts}",
                            style = MaterialTheme.typography.labelSmall.copy(fontSize = 9.sp),
                            color = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                    }
                    Text(tx.type, Modifier.weight(1.5f), style = MaterialTheme.typography.bodySmall)
                    Row(
                        Modifier.weight(2f),
                        horizontalArrangement = Arrangement.End,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Status text is matched exactly and case-sensitively; any other value,
                        // including unknown ones, falls back to the amber colour.
                        BadgeBox(
                            tx.status, when (tx.status) {
                                "Failed" -> errorSoft
                                "Syncing" -> primary
                                else -> Color(0xFFFFA000)
                            }
                        )
                        // Delete is offered only for "Failed" rows, so a transaction still pending
                        // or syncing cannot be removed from here; the callback receives the full
                        // id, not the shortened one shown.
                        if (tx.status == "Failed") CustomIconButton(
                            Icons.Default.Delete,
                            onClick = { onDelete(tx.id) },
                            modifier = Modifier.padding(start = 4.dp),
                            contentDescription = "Delete",
                            tint = errorSoft,
                            size = 38.dp,
                            tooltipText = "Delete"
                        )
                    }
                }
            }
            // Overflow line pairs with take(5): with 8 items it reads "...dan 3 lainnya"; with 5
            // or fewer nothing is shown.
            if (items.size > 5) Text(
                "...dan ${items.size - 5} lainnya",
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.padding(top = 4.dp)
            )
        }
    }
}
