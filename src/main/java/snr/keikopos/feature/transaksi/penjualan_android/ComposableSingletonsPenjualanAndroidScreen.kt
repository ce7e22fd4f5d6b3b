/*
 * Holds fixed Compose content as single lambda values: Indonesian menu labels paired with Material
 * icons, plus two empty row and column bodies. Each value is built once, when the object is first
 * used, so every caller passing one of them gets the same instance on each recomposition. No
 * lambda takes input or holds state.
 */
package snr.keikopos.feature.transaksi.penjualan_android

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AttachMoney
import androidx.compose.material.icons.filled.ElectricalServices
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.HourglassEmpty
import androidx.compose.material.icons.filled.MoneyOff
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Shared stateless composable lambdas used by PenjualanAndroidScreen.
@Suppress("TestFunctionName") internal object ComposableSingletonsPenjualanAndroidScreen {
    /**
     * Labels and icons come in matching pairs (riwayat, pending, PPOB, kas keluar, kas masuk), and
     * the label text is a fixed literal.
     */
    internal val riwayatText: @Composable () -> Unit = {
        Text("Riwayat Transaksi")
    }
    internal val riwayatIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.Default.History, contentDescription = null)
    }
    internal val pendingText: @Composable () -> Unit = {
        Text("Transaksi Pending")
    }
    /**
     * A null content description marks the icon as decorative for accessibility, so the paired
     * label carries the meaning.
     */
    internal val pendingIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.Default.HourglassEmpty, contentDescription = null)
    }
    /**
     * Emits nothing; it fills a slot that needs a RowScope lambda but should stay empty.
     */
    internal val emptyRowContent: @Composable RowScope.() -> Unit = {
    }
    /**
     * Same glyph as personIcon but fixed at 22 dp. The theme's primary tint is read at
     * composition, so it follows the current theme.
     */
    internal val customerIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Person,
            contentDescription = null,
            modifier = Modifier.size(22.dp),
            tint = MaterialTheme.colorScheme.primary
        )
    }
    /**
     * Without a size modifier this keeps Icon's default size.
     */
    internal val personIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Person,
            contentDescription = null,
            tint = MaterialTheme.colorScheme.primary
        )
    }
    /**
     * The ColumnScope counterpart of emptyRowContent.
     */
    internal val emptyColumnContent: @Composable ColumnScope.() -> Unit = {
    }
    internal val ppobText: @Composable () -> Unit = {
        Text("PPOB / Utilitas")
    }
    internal val ppobIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.Default.ElectricalServices, contentDescription = null)
    }
    internal val kasKeluarText: @Composable () -> Unit = {
        Text("Kas Keluar")
    }
    /**
     * MoneyOff marks outgoing cash, AttachMoney below marks incoming cash.
     */
    internal val kasKeluarIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.Default.MoneyOff, contentDescription = null)
    }
    internal val kasMasukText: @Composable () -> Unit = {
        Text("Kas Masuk")
    }
    internal val kasMasukIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.Default.AttachMoney, contentDescription = null)
    }
}
