package snr.sollero.feature.transaksi.penjualan

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Binds editHistory to one view model; the Int argument is forwarded unchanged on each call.
 */
private class EditHistoryRef(receiver: PenjualanViewModel) :
    FunctionReferenceImpl(1, receiver, Class.forName("snr.sollero.feature.transaksi.penjualan.HistoryActionsKt"), "editHistory", "editHistory(Lsnr/sollero/feature/transaksi/penjualan/PenjualanViewModel;I)V", 1),
    Function1<Int, Unit> {
    override fun invoke(p0: Int) {
        editHistory(receiver as PenjualanViewModel, p0)
    }
}
