package snr.sollero.feature.transaksi.penjualan

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Binds undeleteHistory to one view model; the Int argument is forwarded unchanged on each call.
 */
private class UndeleteHistoryRef(receiver: PenjualanViewModel) :
    FunctionReferenceImpl(1, receiver, Class.forName("snr.sollero.feature.transaksi.penjualan.HistoryActionsKt"), "undeleteHistory", "undeleteHistory(Lsnr/sollero/feature/transaksi/penjualan/PenjualanViewModel;I)V", 1),
    Function1<Int, Unit> {
    override fun invoke(p0: Int) {
        undeleteHistory(receiver as PenjualanViewModel, p0)
    }
}
