/*
 * Keeps the composable lambdas used by the stock opname screen as values created once in an
 * object. The screen can then pass the same instances to slots rather than building new lambdas on
 * each composition.
 */
package snr.keikopos.feature.transaksi.stock_opname

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import snr.keikopos.feature.help.HelpButton

/**
 * The RowScope receiver on stockOpnameHelpAction is required by its type but is not used in its
 * body.
 */
@Suppress("UnusedReceiverParameter")
object ComposableSingletonsStockOpnameScreen {
    /**
     * Typed with a RowScope receiver so it fits a slot that expects a row-scoped lambda.
     */
    internal val stockOpnameHelpAction: @Composable RowScope.() -> Unit = @Composable {
        HelpButton("Stock Opname")
    }

    /**
     * Fixed at 18 dp, unlike cariBarangIcon below, which keeps the Icon's default size.
     */
    internal val notFoundIcon: @Composable () -> Unit = @Composable {
        Icon(
            imageVector = Icons.Default.Search,
            contentDescription = null,
            modifier = Modifier.size(18.dp)
        )
    }

    internal val cariBarangIcon: @Composable () -> Unit = @Composable {
        Icon(
            imageVector = Icons.Default.Search,
            contentDescription = null
        )
    }
}
