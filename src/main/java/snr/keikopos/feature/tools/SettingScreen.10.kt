package snr.keikopos.feature.tools

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import snr.keikopos.global.CustomDialog
import snr.keikopos.global.CustomInput
import snr.keikopos.global.CustomOutlinedButton
import snr.keikopos.global.DialogType
import snr.keikopos.theme.ErrorSoft

// Shows the IAK settings section: the title, the loading state, the phone and API key
// inputs, the upsell list, the save and delete buttons, the confirmation dialog and
// the status message.
@Composable
private fun SettingScreen.IAKSettings(
    iakPhone: MutableState<String>,
    iakApiKey: MutableState<String?>,
    scope: CoroutineScope,
    isIAKSaving: MutableState<Boolean>,
    iakStatusMsg: MutableState<String>,
    isIAKLoading: MutableState<Boolean>,
    showApiKey: MutableState<Boolean>,
    pulsaUpsell: MutableState<String>,
    postpaidUpsell: MutableState<String>,
    plnUpsell: MutableState<String>,
    etollUpsell: MutableState<String>,
    dataUpsell: MutableState<String>,
    gameUpsell: MutableState<String>,
    voucherUpsell: MutableState<String>,
    pgnUpsell: MutableState<String>,
    emeteraiUpsell: MutableState<String>,
    otherUpsell: MutableState<String>,
    ocrApiKey: MutableState<String>,
    ocrModel: MutableState<String>,
    ocrProviders: MutableState<String>,
    ocrBaseUrl: MutableState<String>,
    showDeleteIAKConfirm: MutableState<Boolean>
) {
    Text(
        text = "Pengaturan IAK",
        color = MaterialTheme.colorScheme.primary,
        fontWeight = FontWeight.Bold,
        style = MaterialTheme.typography.titleMedium
    )

    // While loading, the spinner replaces the inputs, buttons, dialog and status, but the title
    // and trailing spacer stay.
    if (isIAKLoading.value) {
        Box(
            modifier = Modifier.fillMaxWidth().height(100.dp),
            contentAlignment = Alignment.Center
        ) { CircularProgressIndicator() }
    } else {
        CustomInput(
            value = iakPhone.value,
            onValueChange = { iakPhone.value = it },
            label = "Phone",
            modifier = Modifier.fillMaxWidth().padding(horizontal = 0.dp, vertical = 4.dp),
            supportingText = "Nomor telepon registrasi IAK",

        )
        // A null key is shown as an empty field, and any edit stores a non-null string.
        CustomInput(
            value = iakApiKey.value ?: "",
            onValueChange = { iakApiKey.value = it },
            label = "API Key",
            modifier = Modifier.fillMaxWidth().padding(horizontal = 0.dp, vertical = 4.dp),
            supportingText = "Kode API untuk integrasi IAK",
            visualTransformation = if (!showApiKey.value) PasswordVisualTransformation() else VisualTransformation.None,
            trailingIcon = {
                IconButton(onClick = { showApiKey.value = !showApiKey.value }) {
                    // The icon shows the action the tap will take: VisibilityOff while the key is
                    // visible, Visibility while it is masked.
                    Icon(
                        imageVector = if (showApiKey.value) Icons.Filled.VisibilityOff else Icons.Filled.Visibility,
                        contentDescription = null
                    )
                }
            }
        )

        // Upsell fields appear only once both the phone and the API key hold non-blank text; a
        // null key counts as blank.
        if (iakPhone.value.isNotBlank() && !iakApiKey.value.isNullOrBlank()) {
            UpsellSettings(
                pulsaUpsell = pulsaUpsell,
                postpaidUpsell = postpaidUpsell,
                plnUpsell = plnUpsell,
                etollUpsell = etollUpsell,
                dataUpsell = dataUpsell,
                gameUpsell = gameUpsell,
                voucherUpsell = voucherUpsell,
                pgnUpsell = pgnUpsell,
                emeteraiUpsell = emeteraiUpsell,
                otherUpsell = otherUpsell
            )
        }

        Row(
            modifier = Modifier.padding(horizontal = 0.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // The remember keys are every state the callback reads plus the screen receiver, so
            // the lambda is rebuilt whenever any of those instances changes.
            CustomOutlinedButton(
                text = "Simpan IAK",
                onClick = remember(scope, this, isIAKSaving, iakPhone, iakApiKey, ocrApiKey, ocrModel, ocrProviders, ocrBaseUrl, pulsaUpsell, postpaidUpsell, plnUpsell, etollUpsell, dataUpsell, gameUpsell, voucherUpsell, pgnUpsell, emeteraiUpsell, otherUpsell, iakStatusMsg) { {
                    // The OCR states go along with the IAK and upsell values, so saving here also
                    // hands the current OCR settings to handleSaveIAK.
                    handleSaveIAK(scope, isIAKSaving, iakPhone, iakApiKey, ocrApiKey, ocrModel, ocrProviders, ocrBaseUrl, pulsaUpsell, postpaidUpsell, plnUpsell, etollUpsell, dataUpsell, gameUpsell, voucherUpsell, pgnUpsell, emeteraiUpsell, otherUpsell, iakStatusMsg)
                } },
                isLoading = isIAKSaving.value,
                semanticsDescription = "Simpan pengaturan IAK"
            )
            // Enabled only when no save is running and at least one of phone or API key is
            // non-blank, so a fully empty setup cannot be deleted.
            CustomOutlinedButton(
                text = "Hapus IAK",
                onClick = remember { { showDeleteIAKConfirm.value = true } },
                enabled = (!isIAKSaving.value && (iakPhone.value.isNotBlank() || !iakApiKey.value.isNullOrBlank())),
                containerColor = ErrorSoft,
                semanticsDescription = "Hapus pengaturan IAK"
            )
        }

        // Delete Confirmation
        if (showDeleteIAKConfirm.value) {
            CustomDialog(
                title = "Hapus IAK?",
                message = "Yakin ingin menghapus data IAK (kode API)?",
                type = DialogType.QUESTION,
                buttonCount = 2,
                onConfirm = remember(scope, isIAKSaving, iakPhone, iakApiKey, this, iakStatusMsg) { {
                    handleDeleteIAK(scope, isIAKSaving, iakPhone, iakApiKey, iakStatusMsg)
                    // The dialog closes as soon as handleDeleteIAK returns; the result shows up
                    // only through iakStatusMsg.
                    showDeleteIAKConfirm.value = false
                } },
                onDismiss = remember { { showDeleteIAKConfirm.value = false } }
            )
        }

        // An empty message hides the status line. Any text containing "Gagal" is shown in the
        // error colour, and everything else in the primary colour.
        if (iakStatusMsg.value.isNotEmpty()) {
            Text(
                iakStatusMsg.value,
                color = if (iakStatusMsg.value.contains("Gagal")) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.primary,
                style = MaterialTheme.typography.bodySmall
            )
        }
    }
    Spacer(Modifier.height(16.dp))
}
