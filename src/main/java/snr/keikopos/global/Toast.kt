/*
 * Shows snackbar messages tinted and iconed by a level: the host hands each message to the custom
 * snackbar, which picks colour and icon from the level and lays out the icon before the message
 * text.
 */
package snr.keikopos.global

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Error
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarData
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import snr.keikopos.theme.errorSoft
import snr.keikopos.theme.successSoft

/**
 * Severity of a toast; it decides only the colour and icon, not the duration or behaviour.
 */
enum class ToastLevel { Info, Success, Danger }

@Composable
fun CustomToastSnackbar(data: SnackbarData, level: ToastLevel) {
    // Info follows the theme's primary colour, while Success and Danger use fixed soft theme
    // colours, so only Info changes with the colour scheme.
    val (color, icon) = when (level) {
        ToastLevel.Info -> MaterialTheme.colorScheme.primary to Icons.Default.Info
        ToastLevel.Success -> successSoft to Icons.Default.CheckCircle
        ToastLevel.Danger -> errorSoft to Icons.Default.Error
    }
    // Content colour is forced to white on every level, so the icon and text stay readable on any
    // of the three container colours.
    Snackbar(Modifier.padding(CommonUiDimens.spacingSm), containerColor = color, contentColor = Color.White) {
        Row(horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm), verticalAlignment = Alignment.CenterVertically) {
            // The icon is decorative (null description); screen readers get the meaning from the
            // message text alone.
            Icon(icon, contentDescription = null)
            Text(data.visuals.message)
        }
    }
}

/**
 * Every snackbar this host shows uses the same level, so callers wanting different levels need a
 * separate host or must change the level before showing.
 */
@Composable
fun AppSnackbarHost(hostState: SnackbarHostState, level: ToastLevel) {
    SnackbarHost(hostState) { CustomToastSnackbar(it, level) }
}
