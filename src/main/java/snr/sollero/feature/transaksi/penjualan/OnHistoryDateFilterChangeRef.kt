package snr.sollero.feature.transaksi.penjualan

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Binds onHistoryDateFilterChange to one view model; the filter string is forwarded unchanged on
 * every call.
 */
private class OnHistoryDateFilterChangeRef(receiver: PenjualanViewModel) :
    FunctionReferenceImpl(1, receiver, Class.forName("snr.sollero.feature.transaksi.penjualan.HistoryActionsKt"), "onHistoryDateFilterChange", "onHistoryDateFilterChange(Lsnr/sollero/feature/transaksi/penjualan/PenjualanViewModel;Ljava/lang/String;)V", 1),
    Function1<String, Unit> {
    override fun invoke(p0: String) {
        onHistoryDateFilterChange(receiver as PenjualanViewModel, p0)
    }
}
