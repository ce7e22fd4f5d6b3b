/*
 * Holds three identical search-icon composable lambdas as object fields, so each is created once
 * and reused instead of being rebuilt on every recomposition.
 */
package snr.keikopos.feature.laporan

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

object ComposableSingletonsReportFilterDialog {
    /**
     * A null contentDescription makes accessibility services treat the icon as decorative.
     */
    internal val supplierSearchIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Search, contentDescription = null)
    }

    internal val customerSearchIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Search, contentDescription = null)
    }

    internal val barangSearchIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Search, contentDescription = null)
    }
}
