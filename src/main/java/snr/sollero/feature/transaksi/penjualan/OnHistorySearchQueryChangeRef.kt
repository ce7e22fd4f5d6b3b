package snr.sollero.feature.transaksi.penjualan

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Binds onHistorySearchQueryChange to one view model as a callback; each query string is forwarded
 * unchanged on every call.
 */
private class OnHistorySearchQueryChangeRef(receiver: PenjualanViewModel) :
    FunctionReferenceImpl(1, receiver, Class.forName("snr.sollero.feature.transaksi.penjualan.HistoryActionsKt"), "onHistorySearchQueryChange", "onHistorySearchQueryChange(Lsnr/sollero/feature/transaksi/penjualan/PenjualanViewModel;Ljava/lang/String;)V", 1),
    Function1<String, Unit> {
    override fun invoke(p0: String) {
        onHistorySearchQueryChange(receiver as PenjualanViewModel, p0)
    }
}
