package snr.keikopos.feature.transaksi.resto

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Tune
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Static composable content used by the order screen: the "Pengaturan Pajak"
 * title ([pengaturanPajakTitle]), the tune icon ([tuneIcon]) and the search
 * icon ([searchIcon]).
 */
internal object ComposableSingletonsRestoOrderScreen {
    /**
     * Held in an object so the same lambda instance is reused across recompositions instead of
     * being rebuilt each time.
     */
    internal val pengaturanPajakTitle: @Composable (() -> Unit) = @Composable {
        Text(text = "Pengaturan Pajak")
    }

    internal val tuneIcon: @Composable (() -> Unit) = @Composable {
        // A null content description marks the icon as decorative, so accessibility services skip
        // it.
        Icon(imageVector = Icons.Default.Tune, contentDescription = null)
    }

    /**
     * Also decorative; any label must come from the surrounding button or field.
     */
    internal val searchIcon: @Composable (() -> Unit) = @Composable {
        Icon(imageVector = Icons.Default.Search, contentDescription = null)
    }
}
