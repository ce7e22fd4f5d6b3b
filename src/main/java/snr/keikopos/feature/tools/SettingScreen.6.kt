package snr.keikopos.feature.tools

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.core.screen.Screen
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import snr.keikopos.global.CustomInput
import snr.keikopos.global.CustomOutlinedButton
import snr.keikopos.global.ToastLevel
import snr.keikopos.services.BackgroundSyncManager
import snr.keikopos.services.ServerManager

class SettingScreen : Screen {

    /**
     * Section pengaturan Koneksi & Sinkronisasi: pilihan mode operasional,
     * input sesuai mode, server lokal (desktop) dan aksi sinkronisasi.
     */
    @Composable
    private fun KoneksiSettings(
        operationMode: MutableState<String>,
        localServerIp: MutableState<String>,
        scope: CoroutineScope,
        settingScreen: SettingScreen,
        toastLevel: MutableState<ToastLevel>,
        snackbarHostState: SnackbarHostState
    ) {
        Text("Koneksi & Sinkronisasi", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold, color = MaterialTheme.colorScheme.primary)

        // ===== Operation Mode =====
        val modeExpanded = remember { mutableStateOf(false) }

        Box(modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp), contentAlignment = Alignment.TopStart) {
            // Keyed on the state object so the same lambda is reused across recompositions.
            // Because the input is readOnly, the value is normally set from the menu items
            // instead.
            val modeChanged = remember(operationMode) { { value: String ->
                operationMode.value = value
            } }
            CustomInput(value = operationMode.value, onValueChange = modeChanged, label = "Mode Operasional", modifier = Modifier.fillMaxWidth(), readOnly = true, trailingIcon = { Icon(Icons.Default.ArrowDropDown, contentDescription = null) }, placeholderText = "Pilih mode operasional aplikasi")
            // Lapisan transparan di atas input agar klik membuka dropdown
            Box(modifier = Modifier.matchParentSize().clickable(onClick = remember { { setModeExpanded(modeExpanded, true) } }))
            DropdownMenu(expanded = modeExpanded.value, onDismissRequest = remember { { setModeExpanded(modeExpanded, false) } }) {
                // The first value of each pair is what gets stored in operationMode. It must match
                // the exact strings compared in the AnimatedVisibility checks below. The second
                // value is only a description.
                listOf(
                    "OFFLINE" to "App running full lokal",
                    "LOCAL_LAN" to "Hanya untuk server lokal (LAN)",
                    "CLOUD_VPS" to "Data update via internet"
                ).forEach { item ->
                    DropdownMenuItem(text = { Column { Text(item.first, fontWeight = FontWeight.Bold); Text(item.second, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant) } }, onClick = { operationMode.value = item.first; setModeExpanded(modeExpanded, false) })
                }
            }
        }

        // Local Server IP input — tampil hanya mode LOCAL_LAN
        AnimatedVisibility(visible = operationMode.value == "LOCAL_LAN") {
            // Passes the AnimatedVisibility scope on, so the content can use its animation
            // modifiers.
            localServerIpContent(localServerIp, this)
        }

        // Cloud section — tampil hanya mode CLOUD_VPS
        AnimatedVisibility(visible = operationMode.value == "CLOUD_VPS") {
            cloudContent(scope, settingScreen, toastLevel, snackbarHostState, this)
        }

        // Desktop Local Server Section
        if (ServerManager.isSupported()) {
            Spacer(Modifier.height(16.dp))
            Text("Local Server (Desktop Only)", style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Bold, color = MaterialTheme.colorScheme.secondary)
            // ServerManager.isRunning() is read only on first composition. After that, the flag
            // changes only through the button below, so a server started or stopped elsewhere is
            // not shown here.
            val serverRunning = remember { mutableStateOf(ServerManager.isRunning()) }
            Row(modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                StatusIndicator(isServerRunning = serverRunning.value)
                // The flag and toast are updated only after startServer()/stopServer() returns.
                // The lambda is keyed on scope alone; the other state holders it captures are used
                // through their objects.
                CustomOutlinedButton(text = if (serverRunning.value) "Stop Local Server" else "Jalankan Local Server", onClick = remember(scope) { {
                    if (serverRunning.value) { ServerManager.stopServer(); setServerRunning(serverRunning, false); showToast(scope, toastLevel, snackbarHostState, "Server dimatikan", ToastLevel.Info) } else { ServerManager.startServer(); setServerRunning(serverRunning, true); showToast(scope, toastLevel, snackbarHostState, "Server dijalankan di port 8080", ToastLevel.Success) }
                } }, modifier = Modifier.weight(1f), leadingIcon = if (serverRunning.value) Icons.Default.Stop else Icons.Default.PlayArrow, containerColor = if (serverRunning.value) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.primary, semanticsDescription = if (serverRunning.value) "Hentikan server lokal" else "Jalankan server lokal di port 8080")
                // checkConnection runs inside scope.launch so it can suspend without blocking the
                // click handler. The keys rebuild the lambda if different state holders are passed
                // in.
                CustomOutlinedButton(text = "Cek Koneksi", onClick = remember(scope, operationMode, localServerIp) {
                    { scope.launch { checkConnection(operationMode, localServerIp, scope, toastLevel, snackbarHostState) } }
                }, semanticsDescription = "Periksa koneksi ke server")
                CustomOutlinedButton(text = "Sync Master Sekarang", onClick = remember(scope) {
                    { BackgroundSyncManager.triggerMasterSync(); showToast(scope, toastLevel, snackbarHostState, "Sinkronisasi Master Data dipicu...", ToastLevel.Info) }
                }, semanticsDescription = "Sinkronisasi data master dari server")
            }
            // Shown only while the local flag is true. The port here matches the 8080 used in the
            // toast and description texts.
            if (serverRunning.value) Text("Server aktif di http://localhost:8080", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.primary)
            Spacer(Modifier.height(8.dp))
            HorizontalDivider()
        }

        // Added whether or not the desktop section is shown, keeping the gap before the next
        // section.
        Spacer(Modifier.height(16.dp))
    }
}
