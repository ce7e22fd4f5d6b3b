/*
 * Builds the database maintenance screen: a top bar, a snackbar host and three tabs (info, backup,
 * danger) picked by a string key. Each tab receives the shared SnackbarHostState and a setter for
 * the toast level, so its actions report through laporkan and color the single toast the host
 * shows. Actions launch in a coroutine scope owned by the tab that shows them. The backup and
 * restore actions first ask for a file through pilihFile and stop if none comes back, and the
 * delete action runs only after its dialog is confirmed.
 */
package snr.keikopos.feature.tools

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Backup
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.CleaningServices
import androidx.compose.material.icons.filled.DeleteSweep
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Restore
import androidx.compose.material.icons.filled.Storage
import androidx.compose.material.icons.filled.Tune
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch
import snr.keikopos.global.CustomDialog
import snr.keikopos.global.DialogType
import snr.keikopos.import_data.pilihFile
import snr.keikopos.global.CommonSurfaceCard
import snr.keikopos.global.CommonTopAppBar
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomToastSnackbar
import snr.keikopos.global.ModernTab
import snr.keikopos.global.ModernTabItem
import snr.keikopos.global.ToastLevel
import snr.keikopos.theme.KeikoTheme
import snr.keikopos.theme.NeonAqua
import snr.keikopos.util.escapeBack

@Composable
fun KelolaDatabaseScreen(
    onBack: () -> Unit
) {
    // Holds the key of the open tab. It must match one of the ModernTabItem keys below, and a key
    // with no branch in the when below shows no tab body.
    var selectedTab by remember { mutableStateOf("info") }
    // One level for the whole screen. A tab sets it through its callback, and CustomToastSnackbar
    // reads it while drawing whichever snackbar is current, so a later setting also recolors a
    // toast still on screen.
    var toastLevel by remember { mutableStateOf(ToastLevel.Info) }
    // Created here rather than inside a tab, so every tab posts to the one host placed under the
    // top bar.
    val snackbarHostState = remember { SnackbarHostState() }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .escapeBack(onBack)
    ) {
        CommonTopAppBar(
            title = "Kelola Database",
            onBack = onBack,
            actions = {}
        )

        // Toast
        SnackbarHost(snackbarHostState) { data ->
            CustomToastSnackbar(data, toastLevel)
        }

        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 16.dp)
        ) {
            // Tab
            val dbTabs = listOf(
                ModernTabItem("info", "Info", Icons.Filled.Info),
                ModernTabItem("backup", "Backup", Icons.Filled.Backup),
                ModernTabItem("danger", "Bahaya", Icons.Filled.Warning)
            )
            // The two trailing booleans are passed by position after the named arguments. They
            // bind to ModernTab's parameters in declaration order after modifier, so reordering
            // those parameters would silently change their meaning.
            ModernTab(
                items = dbTabs,
                selectedKey = selectedTab,
                onSelect = { selectedTab = it },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 8.dp),
                false,
                true
            )

            // Only the chosen tab is in composition. Leaving a tab drops its remembered state and
            // cancels its coroutine scope, so an action still running there is cancelled at its
            // next suspension point, and InfoTab reads its figures again when shown.
            when (selectedTab) {
                "info" -> InfoTab(snackbarHostState) { toastLevel = it }
                "backup" -> BackupTab(snackbarHostState) { toastLevel = it }
                "danger" -> DangerTab(snackbarHostState) { toastLevel = it }
            }
        }
    }
}

// ── Tab: Info Database ────────────────────────────────────────────────

@Composable
private fun InfoTab(
    snackbar: SnackbarHostState,
    setToast: (ToastLevel) -> Unit
) {
    // Tied to this tab's time in composition; both action cards launch their work in it.
    val scope = rememberCoroutineScope()
    // infoDatabase() is called synchronously on this tab's first composition, and its text is kept
    // until an action assigns a new one. The remember has no key, so nothing else refreshes it.
    var info by remember { mutableStateOf(infoDatabase()) }
    LazyColumn(
        verticalArrangement = Arrangement.spacedBy(12.dp),
        contentPadding = PaddingValues(vertical = 12.dp)
    ) {
    item {
        CommonSurfaceCard(modifier = Modifier.fillMaxWidth()) {
            Row(
                modifier = Modifier.padding(CommonUiDimens.spacingMd).fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingMd)
            ) {
                Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                    Text(text = "Database Lokal", fontWeight = FontWeight.SemiBold)
                    Text(text = "Data disimpan secara offline di perangkat ini.",
                        fontSize = 12.sp,
                        color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
            }
        }
    }

    item {
        CommonSurfaceCard(
            modifier = Modifier.fillMaxWidth()
        ) {
            Row(
                modifier = Modifier.padding(CommonUiDimens.spacingMd).fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingMd)
            ) {
                Surface(
                    modifier = Modifier.size(40.dp),
                    shape = RoundedCornerShape(CommonUiDimens.cornerMd),
                    color = MaterialTheme.colorScheme.primary.copy(alpha = 0.1f)
                ) {
                    Box(contentAlignment = Alignment.Center) {
                        Icon(Icons.Filled.Storage, null,
                            Modifier.size(22.dp), MaterialTheme.colorScheme.primary)
                    }
                }
                // weight(1f) gives the text all width left after the 40 dp tile and the 20 dp
                // icon, so long info text wraps instead of pushing the icon out of the row.
                Column(modifier = Modifier.weight(1f)) {
                    Text(text = "Informasi Database", fontWeight = FontWeight.Medium)
                    Text(text = "Versi 1 — Room Database",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant)
                    // Shows the text held in info, which is replaced after each maintenance
                    // action. The version line above is fixed text.
                    Text(text = info,
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
                Icon(Icons.Filled.Info, null,
                    Modifier.size(20.dp), MaterialTheme.colorScheme.onSurfaceVariant)
            }
        }
    }

    // Each action reports its result through the screen's toast, then the figures above are read
    // again.
    item {
        // The refresh sits after laporkan in the same coroutine, so it runs only once laporkan has
        // returned. If the coroutine is cancelled first, the old figures stay.
        ActionCard(
            title = "Vacuum Database",
            description = "Kompak database untuk memperkecil ukuran.",
            icon = Icons.Filled.CleaningServices,
            color = MaterialTheme.colorScheme.tertiary,
            onClick = { scope.launch { laporkan(snackbar, setToast) { vacuumDatabase() }; info = infoDatabase() } }
        )
    }

    item {
        // Same order as the vacuum card: laporkan wraps rebuildIndex, then info is read again.
        ActionCard(
            title = "Rebuild Index",
            description = "Bangun ulang indeks untuk optimasi query.",
            icon = Icons.Filled.Tune,
            color = NeonAqua,
            onClick = { scope.launch { laporkan(snackbar, setToast) { rebuildIndex() }; info = infoDatabase() } }
        )
    }
    }
}

// ── Tab: Backup ───────────────────────────────────────────────────────

@Composable
private fun BackupTab(
    snackbar: SnackbarHostState,
    setToast: (ToastLevel) -> Unit
) {
    // Cancelled when the user leaves this tab, which also cancels a coroutine still waiting on a
    // file pick or a backup.
    val scope = rememberCoroutineScope()
    LazyColumn(
        verticalArrangement = Arrangement.spacedBy(12.dp),
        contentPadding = PaddingValues(vertical = 12.dp)
    ) {
    item {
        CommonSurfaceCard(modifier = Modifier.fillMaxWidth()) {
            Row(
                modifier = Modifier.padding(12.dp).fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                    Text("Backup & Restore", fontWeight = FontWeight.SemiBold)
                    Text("Simpan dan pulihkan data aplikasi. Restore akan menimpa data saat ini.",
                        fontSize = 12.sp,
                        color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
            }
        }
    }

    item {
        ActionCard(
            title = "Backup Database",
            description = "Simpan salinan database ke file.",
            icon = Icons.Filled.Backup,
            color = KeikoTheme.extraColors.success,
            onClick = {
                scope.launch {
                    // A null result from the picker ends the coroutine before laporkan, so closing
                    // the picker posts no toast. The boolean flag and the title are what differ
                    // from the restore call below.
                    val file = pilihFile(databaseFilter, true, "Simpan Backup") ?: return@launch
                    laporkan(snackbar, setToast) { backupDatabase(file) }
                }
            }
        )
    }

    item {
        ActionCard(
            title = "Restore Database",
            description = "Pulihkan database dari file backup.",
            icon = Icons.Filled.Restore,
            color = MaterialTheme.colorScheme.primary,
            onClick = {
                    scope.launch {
                        // Choosing a file is the only step before restoreDatabase runs inside
                        // laporkan. This tab shows no dialog like the one DangerTab uses.
                        val file = pilihFile(databaseFilter, false, "Pilih File Backup") ?: return@launch
                        laporkan(snackbar, setToast) { restoreDatabase(file) }
                    }
                }
        )
    }
    }
}

// ── Tab: Danger Zone ──────────────────────────────────────────────────

@Composable
private fun DangerTab(
    snackbar: SnackbarHostState,
    setToast: (ToastLevel) -> Unit
) {
    val scope = rememberCoroutineScope()
    // True while the confirmation dialog is shown. The card only sets this flag, so
    // hapusSemuaTransaksi can start only from the dialog's confirm.
    var konfirmasi by remember { mutableStateOf(false) }
    if (konfirmasi) {
        // Confirm clears the flag before launching, so the dialog closes at once instead of
        // staying up while the deletion runs. Dismiss only clears the flag.
        CustomDialog(
            title = "Hapus Semua Transaksi?",
            message = "Penjualan, pembelian, stok dan jurnal dihapus; master data tetap. Aksi ini tidak bisa dibatalkan.",
            type = DialogType.CRITICAL,
            confirmText = "Hapus",
            onDismiss = { konfirmasi = false },
            onConfirm = {
                konfirmasi = false
                scope.launch { laporkan(snackbar, setToast) { hapusSemuaTransaksi() } }
            }
        )
    }
    LazyColumn(
        verticalArrangement = Arrangement.spacedBy(12.dp),
        contentPadding = PaddingValues(vertical = 12.dp)
    ) {
    item {
        CommonSurfaceCard(modifier = Modifier.fillMaxWidth()) {
            Row(modifier = Modifier.padding(12.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                Icon(Icons.Filled.Warning, null,
                    Modifier.size(20.dp), MaterialTheme.colorScheme.error)
                Column {
                    Text("Zona Berbahaya",
                        fontWeight = FontWeight.Bold,
                        color = MaterialTheme.colorScheme.error)
                    Text("Aksi di bawah tidak bisa dibatalkan.",
                        fontSize = 12.sp,
                        color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
            }
        }
    }

    // The card asks first; only the confirm empties the transaction tables.
    item {
        ActionCard(
            title = "Hapus Semua Transaksi",
            description = "Hapus penjualan, pembelian, retur, jurnal. Master data tetap tersimpan.",
            icon = Icons.Filled.DeleteSweep,
            color = MaterialTheme.colorScheme.error,
            onClick = { konfirmasi = true }
        )
    }

    }
}

// ── Reusable Action Card ──────────────────────────────────────────────

@Composable
private fun ActionCard(
    title: String,
    description: String,
    icon: ImageVector,
    color: androidx.compose.ui.graphics.Color,
    isLoading: Boolean = false,
    onClick: () -> Unit
) {
    // The whole card is the click target through CommonSurfaceCard's onClick. Neither icon has a
    // handler of its own.
    CommonSurfaceCard(
        modifier = Modifier.fillMaxWidth(),
        onClick = onClick
    ) {
        Row(
            modifier = Modifier.padding(CommonUiDimens.spacingMd).fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingMd)
        ) {
            // The tile paints the caller's color at 12% alpha behind the icon drawn in the full
            // color, so one color argument sets both.
            Surface(
                modifier = Modifier.size(40.dp),
                shape = RoundedCornerShape(CommonUiDimens.cornerMd),
                color = color.copy(alpha = 0.12f)
            ) {
                Box(contentAlignment = Alignment.Center) {
                    // The leading icon gets an empty description. The chevron below carries the
                    // title instead.
                    Icon(icon, "", Modifier.size(22.dp), color)
                }
            }
            Column(modifier = Modifier.weight(1f)) {
                Text(title, fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.bodyMedium)
                Text(description, fontSize = 11.sp,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall)
            }
            // The spinner and the chevron are both 20 dp, so switching isLoading does not shift
            // the row's layout.
            if (isLoading) {
                CircularProgressIndicator(modifier = Modifier.size(20.dp), strokeWidth = 2.dp)
            } else {
                Icon(
                    Icons.Filled.ChevronRight,
                    contentDescription = title,
                    modifier = Modifier.size(20.dp),
                    tint = color
                )
            }
        }
    }
}
