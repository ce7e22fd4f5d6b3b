package snr.keikopos.feature.tools

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Business
import androidx.compose.material.icons.filled.Hub
import androidx.compose.material.icons.filled.Lan
import androidx.compose.material.icons.outlined.Palette
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.core.screen.Screen
import snr.keikopos.global.CustomInput
import snr.keikopos.models.LokasiModel

/**
 * Settings form for terminal code, location, theme and operation mode. It holds its own UI state
 * and receives no values from outside.
 */
class SettingScreen : Screen {

    @Composable
    override fun Content() {
        // With null there is no back action, unlike callers of ContentWithBack that pass one.
        ContentWithBack(null)
    }

    @Composable
    fun ContentWithBack(onBack: (() -> Unit)?) {
        ProvideScaffoldPadding { paddingValues ->
            val terminalId = remember { mutableStateOf("") }
            val lokasi = remember { mutableStateOf("") }
            val themeOption = remember { mutableStateOf("Default") }

            val terminalIdError = remember { mutableStateOf<String?>(null) }
            val lokasiExpanded = remember { mutableStateOf(false) }
            val themeExpanded = remember { mutableStateOf(false) }
            val operationMode = remember { mutableStateOf("STAND_ALONE") }
            val localServerIp = remember { mutableStateOf("") }
            val modeExpanded = remember { mutableStateOf(false) }
            val lokasiList = remember { mutableStateOf<List<LokasiModel>>(emptyList()) }


            AutoThemeWrapper {
                // The 16dp horizontal padding wraps the scaffold padding, so both insets add up
                // rather than one replacing the other.
                LazyColumn(
                    modifier = Modifier
                        .padding(horizontal = 16.dp)
                        .fillMaxWidth()
                        .padding(paddingValues)
                ) {
                    // Input is filtered before it is uppercased and cut, so a pasted "a-b9"
                    // becomes "ab9", then "AB9", then "AB". Any edit also clears the current error
                    // message.
                    customTextfield(
                        icon = Icons.Default.Lan,
                        value = terminalId.value,
                        onValueChange = { 
                            // Hanya huruf dan angka, uppercase, max 2 karakter
                            val filtered = it.filter { char -> char.isLetterOrDigit() }.uppercase().take(2)
                            terminalId.value = filtered
                            terminalIdError.value = null
                        },
                        label = "Kode Terminal",
                        contentDesc = "Kode Terminal harus 2 karakter (huruf/angka)",
                        error = terminalIdError.value,
                    )

                    // Only the location code is stored. An empty value shows the placeholder text,
                    // and a location with a null nama is listed as "kode - ".
                    customDropDown(
                        icon = Icons.Default.Business,
                        expanded = lokasiExpanded.value,
                        onExExpanded = { lokasiExpanded.value = it },
                        selectedText = lokasi.value.ifEmpty { "Pilih Lokasi" },
                        onValueChange = { lokasi.value = it },
                        label = "Pilih Lokasi",
                        content = {
                            lokasiList.value.forEach { item ->
                                DropdownMenuItem(
                                    onClick = {
                                        lokasi.value = item.kode
                                        lokasiExpanded.value = false
                                    },
                                    text = { Text("${item.kode} - ${item.nama ?: ""}") }
                                )
                            }
                        },
                    )

                    customDropDown(
                        icon = Icons.Outlined.Palette,
                        expanded = themeExpanded.value,
                        onExExpanded = { themeExpanded.value = it },
                        selectedText = themeOption.value,
                        onValueChange = { themeOption.value = it },
                        label = "Tema Aplikasi",
                        content = {
                            listOf("Default", "Light", "Dark").forEach { theme ->
                                DropdownMenuItem(
                                    onClick = {
                                        themeOption.value = theme
                                        themeExpanded.value = false
                                    },
                                    text = { Text(theme) }
                                )
                            }
                        }
                    )

                    customDropDown(
                        icon = Icons.Default.Hub,
                        expanded = modeExpanded.value,
                        onExExpanded = { modeExpanded.value = it },
                        selectedText = operationMode.value.replace("_", " "),
                        onValueChange = { operationMode.value = it },
                        label = "Mode Operasi",
                        content = {
                            listOf("STAND_ALONE", "LOCAL_LAN", "CLOUD_VPS").forEach { mode ->
                                DropdownMenuItem(
                                    onClick = {
                                        operationMode.value = mode
                                        modeExpanded.value = false
                                    },
                                    text = { Text(mode) }
                                )
                            }
                        }
                    )

                    // Show IP field if LOCAL_LAN is selected
                    item {
                        // The stored mode keeps its underscores, so this check must compare
                        // against "LOCAL_LAN" and not the spaced label. Hiding the field does not
                        // clear localServerIp, so earlier text comes back when LAN is chosen
                        // again.
                        AnimatedVisibility(visible = operationMode.value == "LOCAL_LAN") {
                            CustomInput(
                                value = localServerIp.value,
                                onValueChange = { localServerIp.value = it },
                                label = "IP Server Lokal",
                                placeholderText = "Contoh: 192.168.1.10",
                                supportingText = "Alamat IP server lokal untuk mode LAN",
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(vertical = 4.dp),
                            )
                        }
                    }

                }
            }
        }
    }
}
