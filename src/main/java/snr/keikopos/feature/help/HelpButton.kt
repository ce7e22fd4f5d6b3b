/*
 * Shows a help icon that opens a one-button dialog for the named menu. The dialog points the user
 * to the guide screen, and the open flag lives in remembered state, where dismissing the dialog
 * clears it.
 */
package snr.keikopos.feature.help

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.HelpOutline
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import snr.keikopos.global.CustomDialog
import snr.keikopos.global.CustomIconButton

/** The top bar's help: names the menu the user is in. */
@Composable
fun HelpButton(title: String) {
    var open by remember { mutableStateOf(false) }
    CustomIconButton(Icons.AutoMirrored.Filled.HelpOutline, { open = true }, contentDescription = "Bantuan")
    if (open) CustomDialog(title = "Bantuan: $title", onDismiss = { open = false }, message = "Panduan menu $title ada di Tools › Panduan & Bantuan.", buttonCount = 1)
}
