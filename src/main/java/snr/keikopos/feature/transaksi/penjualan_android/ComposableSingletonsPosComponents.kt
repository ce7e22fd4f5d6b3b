package snr.keikopos.feature.transaksi.penjualan_android

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Non-capturing icon lambdas used by PosComponents.kt, kept as shared
 * instances so they are allocated once and reused across recompositions.
 * The first is a primary-tinted search icon; the second is a 16dp check icon.
 */
@Suppress("KotlinRedundantDiagnosticSuppress", "unused")
object ComposableSingletonsPosComponents {

        /**
         * Decorative search icon with a null content description, so screen readers skip it. The
         * tint follows the theme's primary colour, read at composition time.
         */
        internal val searchIcon: @Composable () -> Unit = {
                Icon(
                    Icons.Default.Search,
                    null,
                    tint = MaterialTheme.colorScheme.primary
                )
        }

        /**
         * Decorative check icon fixed at 16dp with no tint, so it takes the surrounding content
         * colour; the null description keeps it out of accessibility.
         */
        internal val selectedCheckIcon: @Composable () -> Unit = {
                Icon(
                    Icons.Default.Check,
                    contentDescription = null,
                    modifier = Modifier.size(16.dp)
                )
        }

}
