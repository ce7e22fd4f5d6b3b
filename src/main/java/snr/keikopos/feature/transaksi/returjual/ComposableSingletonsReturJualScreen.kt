package snr.keikopos.feature.transaksi.returjual

import androidx.compose.material3.PlainTooltip
import androidx.compose.material3.Text
import androidx.compose.material3.TooltipScope
import androidx.compose.runtime.Composable

object `ComposableSingletons$ReturJualScreenKt` {
    internal val `lambda$1155458945`: @Composable () -> Unit = {
        Text("Hapus item (Del)")
    }

    /**
     * Tooltip bodies are held as singleton values so each composition reuses one instance instead
     * of allocating a new lambda.
     */
    internal val `lambda$-281647341`: @Composable TooltipScope.() -> Unit = {
        PlainTooltip(content = `lambda$1155458945`)
    }

    /**
     * Text must match the batch button tooltip, including its Ctrl+B shortcut hint.
     */
    internal val `lambda$515807814`: @Composable () -> Unit = {
        Text("Atur batch (Ctrl+B)")
    }

    internal val `lambda$1735478104`: @Composable TooltipScope.() -> Unit = {
        PlainTooltip(content = `lambda$515807814`)
    }
}
