package snr.sollero.feature.transaksi.penjualan

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Binds deleteHistory to one view model; the Int argument is forwarded unchanged on each call.
 */
private class DeleteHistoryRef(receiver: PenjualanViewModel) :
    FunctionReferenceImpl(1, receiver, Class.forName("snr.sollero.feature.transaksi.penjualan.HistoryActionsKt"), "deleteHistory", "deleteHistory(Lsnr/sollero/feature/transaksi/penjualan/PenjualanViewModel;I)V", 1),
    Function1<Int, Unit> {
    override fun invoke(p0: Int) {
        deleteHistory(receiver as PenjualanViewModel, p0)
    }
}
