package snr.keikopos.feature.transaksi.returjual

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import snr.keikopos.feature.transaksi.retur.ReturJenis
import snr.keikopos.feature.transaksi.retur.ReturScreenContent
import snr.keikopos.feature.transaksi.retur.ReturViewModel

/** A return of a sale by its customer: stock comes back in, the receivable (or the cash paid) goes back. */
class ReturJualViewModel : ReturViewModel(
    ReturJenis("jual", "customer", "kodeCustomer", "noJual", "sisaPiutang", "potongPiutang", "hpp", "RJ", stokMasuk = true, umum = "Umum",
        filter = " AND deleted = 0")
) {
    fun deleteItem(index: Int) = hapus(index)
}

@Composable
fun ReturJualScreen(onDone: () -> Unit) {
    val viewModel = remember { ReturJualViewModel() }
    ReturScreenContent(viewModel, "Retur Penjualan", "Customer", onDone) { index, onBatch ->
        ReturJualBatchButtonContent(onBatch, index)
        ReturJualDeleteButtonContent(viewModel, index)
    }
}
