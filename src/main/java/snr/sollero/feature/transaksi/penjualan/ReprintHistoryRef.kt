package snr.sollero.feature.transaksi.penjualan

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Binds reprintHistory to one view model; unlike the history actions it targets
 * PenjualanTransactionLogicKt.
 */
private class ReprintHistoryRef(receiver: PenjualanViewModel) :
    FunctionReferenceImpl(1, receiver, Class.forName("snr.sollero.feature.transaksi.penjualan.PenjualanTransactionLogicKt"), "reprintHistory", "reprintHistory(Lsnr/sollero/feature/transaksi/penjualan/PenjualanViewModel;I)V", 1),
    Function1<Int, Unit> {
    override fun invoke(p0: Int) {
        reprintHistory(receiver as PenjualanViewModel, p0)
    }
}
