package snr.keikopos.feature.transaksi.penjualan

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import snr.keikopos.LocalRepositorySwitcher
import snr.keikopos.LocalSessionManager
import snr.keikopos.hardware.ReceiptService

// Remembers the sales view model for the current repository switcher and session manager.
@Composable
fun rememberPenjualanViewModel(): PenjualanViewModel {
    val rs = LocalRepositorySwitcher.current
    val sm = LocalSessionManager.current
    // A change to either key discards the old view model and its ReceiptService and builds new
    // ones.
    return remember(rs, sm) { PenjualanViewModel(rs, sm, ReceiptService()) }
}
