package snr.keikopos.feature.transaksi.resto

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.SnackbarData
import androidx.compose.runtime.Composable
import snr.keikopos.feature.help.HelpButton
import snr.keikopos.global.CustomToastSnackbar
import snr.keikopos.global.ToastLevel

/**
 * Hosts the Penggunaan Stok screen's HelpButton and snackbar content.
 */
internal object ComposableSingletonsStockUsageScreen {
    /** The HelpButton shown in the screen's top app bar. */
    internal val stockUsageHelpAction: @Composable (RowScope.() -> Unit) = @Composable {
        // The menu string is passed verbatim to HelpButton, so renaming it changes which help
        // entry the button targets.
        HelpButton(title = "Penggunaan Stok")
    }

    /** The info-level [CustomToastSnackbar] for the screen's snackbar host. */
    internal val stockUsageSnackbar: @Composable ((SnackbarData) -> Unit) = @Composable {
        // Every snackbar on this screen renders at Info level, whatever the message.
        CustomToastSnackbar(it, level = ToastLevel.Info)
    }
}
