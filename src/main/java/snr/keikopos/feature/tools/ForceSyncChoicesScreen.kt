/*
 * Offers two manual sync actions and shows the sync state. Both choices go to
 * BackgroundSyncManager, and both are ignored while its isSyncing flow reports a running sync. The
 * status line follows that flow and lastSyncResult as they change.
 */
package snr.keikopos.feature.tools

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CloudDownload
import androidx.compose.material.icons.filled.CloudUpload
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import snr.keikopos.global.CommonTopAppBar
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.MenuCard
import snr.keikopos.services.BackgroundSyncManager
import snr.keikopos.theme.neonAqua
import snr.keikopos.theme.successSoft

/** Force Sync: pull the server's master data again, or push the queued transactions (failed ones too). */
@Composable
fun ForceSyncChoicesScreen(onBack: () -> Unit) {
    // Collected as Compose state, so the guards and the status line recompose when a sync starts
    // or ends.
    val isSyncing by BackgroundSyncManager.isSyncing().collectAsState()
    val last by BackgroundSyncManager.lastSyncResult.collectAsState()
    Column(Modifier.fillMaxSize()) {
        CommonTopAppBar(title = "Force Sync", subtitle = "Pilih data yang disinkronkan ulang", onBack = onBack)
        Column(Modifier.padding(CommonUiDimens.spacingMd), verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm)) {
            // A choice does nothing while a sync runs, as the Tools tile that opens this screen.
            MenuCard("Tarik Ulang Master Data", "Unduh ulang semua data master dari server (pull).", Icons.Default.CloudDownload, listOf("Pull"), neonAqua) {
                // The check reads the value from the last composition, the same one the status
                // line shows.
                if (!isSyncing) BackgroundSyncManager.triggerMasterSync()
            }
            MenuCard("Kirim Ulang Transaksi", "Unggah semua transaksi antrean, termasuk yang gagal, lalu tarik master (push).", Icons.Default.CloudUpload, listOf("Push"), successSoft) {
                if (!isSyncing) BackgroundSyncManager.triggerImmediateSync()
            }
            // A running sync wins; otherwise the last result's message is shown, and the fallback
            // text appears when there is no result or it has no message.
            Text(if (isSyncing) "Sedang menyelaraskan data..." else last?.message ?: "Belum ada sinkronisasi.")
        }
    }
}
