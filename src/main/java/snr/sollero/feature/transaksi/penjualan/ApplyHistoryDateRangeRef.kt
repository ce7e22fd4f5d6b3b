package snr.sollero.feature.transaksi.penjualan

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Binds applyHistoryDateRange to one view model as a two-argument callback; the two strings pass
 * through unchanged, in the same order.
 */
private class ApplyHistoryDateRangeRef(receiver: PenjualanViewModel) :
    FunctionReferenceImpl(2, receiver, Class.forName("snr.sollero.feature.transaksi.penjualan.HistoryActionsKt"), "applyHistoryDateRange", "applyHistoryDateRange(Lsnr/sollero/feature/transaksi/penjualan/PenjualanViewModel;Ljava/lang/String;Ljava/lang/String;)V", 1),
    Function2<String, String, Unit> {
    override fun invoke(p0: String, p1: String) {
        applyHistoryDateRange(receiver as PenjualanViewModel, p0, p1)
    }
}
