package snr.keikopos.feature.tools

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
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
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.core.screen.Screen
import kotlinx.coroutines.CoroutineScope
import snr.keikopos.global.CustomInput
import snr.keikopos.global.CustomOutlinedButton
import snr.keikopos.global.ToastLevel

class SettingScreen : Screen {

    // AI (OCR) settings section: input fields, local/server save buttons and the server status message.
    @Composable
    private fun OcrSettings(
        ocrApiKey: MutableState<String>,
        ocrModel: MutableState<String>,
        ocrProviders: MutableState<String>,
        ocrBaseUrl: MutableState<String>,
        showOcrApiKey: MutableState<Boolean>,
        scope: CoroutineScope,
        toastLevel: MutableState<ToastLevel>,
        snackbarHostState: SnackbarHostState,
    ) {
        Text(
            "AI (OCR Faktur & Asisten Bantuan)",
            style = MaterialTheme.typography.titleMedium,
            color = MaterialTheme.colorScheme.primary,
            fontWeight = FontWeight.Bold,
        )

        Text(
            "Konfigurasi AI untuk: (1) scan nota/faktur pembelian (OCR), (2) asisten bantuan (Help AI). " +
            "Kosongkan API Key untuk memakai server SolleRo (proxy).",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )

        // The key is masked whenever showOcrApiKey is false.
        CustomInput(
            value = ocrApiKey.value,
            onValueChange = { ocrApiKey.value = it },
            label = "API Key (opsional)",
            modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
            visualTransformation = if (!showOcrApiKey.value) PasswordVisualTransformation() else VisualTransformation.None,
            trailingIcon = {
                IconButton(onClick = { showOcrApiKey.value = !showOcrApiKey.value }) {
                    // The icon shows the action the tap will take: VisibilityOff while the key is
                    // visible.
                    Icon(
                        imageVector = if (showOcrApiKey.value) Icons.Default.VisibilityOff else Icons.Default.Visibility,
                        contentDescription = "Toggle API Key Visibility",
                    )
                }
            },
            supportingText = "Kode API untuk AI (OCR & asisten bantuan)",
        )

        CustomInput(
            value = ocrModel.value,
            onValueChange = { ocrModel.value = it },
            label = "Model",
            modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
            supportingText = "Model AI untuk OCR & asisten bantuan",
        )

        // The providers list is stored as one raw comma-separated string; nothing here splits or
        // checks it.
        CustomInput(
            value = ocrProviders.value,
            onValueChange = { ocrProviders.value = it },
            label = "Provider (pisahkan dengan koma)",
            modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
            supportingText = "Daftar provider AI",
        )

        CustomInput(
            value = ocrBaseUrl.value,
            onValueChange = { ocrBaseUrl.value = it },
            label = "Endpoint API (default: OpenCode Go)",
            modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
            supportingText = "URL endpoint API untuk AI",
        )

        // Both states are remembered only while this section stays in composition, so the server
        // message and saving flag reset when the screen is left.
        val ocrServerMsg = remember { mutableStateOf("") }
        val isOcrServerSaving = remember { mutableStateOf(false) }

        Row(
            modifier = Modifier.padding(vertical = 8.dp),
            horizontalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Writes all four fields to sessionManager exactly as typed, with no trimming or
            // validation. An empty API key is stored as an empty string, which the help text above
            // tells users means the proxy server is used.
            CustomOutlinedButton(
                text = "Simpan AI",
                onClick = {
                    sessionManager.ocrApiKey = ocrApiKey.value
                    sessionManager.ocrModel = ocrModel.value
                    sessionManager.ocrProviders = ocrProviders.value
                    sessionManager.ocrBaseUrl = ocrBaseUrl.value
                    showToast(scope, toastLevel, snackbarHostState, "Pengaturan AI disimpan.", ToastLevel.Success)
                },
                modifier = Modifier.weight(1f),
                semanticsDescription = "Simpan pengaturan AI secara lokal",
            )
            // Enabled only while sessionManager.muEmail is non-null. The field values are read at
            // click time and passed as plain strings, so later edits do not affect a save already
            // in progress.
            CustomOutlinedButton(
                text = "Simpan ke Server",
                onClick = {
                    saveOcrSettingsToServer(scope, isOcrServerSaving, ocrServerMsg, ocrApiKey.value, ocrModel.value, ocrProviders.value, ocrBaseUrl.value, toastLevel, snackbarHostState)
                },
                isLoading = isOcrServerSaving.value,
                enabled = sessionManager.muEmail != null,
                semanticsDescription = "Simpan pengaturan AI ke server agar device lain bisa menggunakan",
            )
        }
        // The color is chosen by whether the message text contains "Gagal", so failure messages
        // set into ocrServerMsg must include that word or they show in the primary color. An empty
        // message hides the line.
        if (ocrServerMsg.value.isNotEmpty()) {
            Text(
                ocrServerMsg.value,
                style = MaterialTheme.typography.bodySmall,
                color = if (ocrServerMsg.value.contains("Gagal")) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.primary,
            )
        }

        Spacer(modifier = Modifier.height(16.dp))
    }

}
