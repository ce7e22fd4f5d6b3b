package snr.sollero.feature.transaksi.penjualan

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Binds onHistoryExpand to one view model; the string key is passed straight through on each
 * invocation.
 */
private class OnHistoryExpandRef(receiver: PenjualanViewModel) :
    FunctionReferenceImpl(1, receiver, Class.forName("snr.sollero.feature.transaksi.penjualan.HistoryActionsKt"), "onHistoryExpand", "onHistoryExpand(Lsnr/sollero/feature/transaksi/penjualan/PenjualanViewModel;Ljava/lang/String;)V", 1),
    Function1<String, Unit> {
    override fun invoke(p0: String) {
        onHistoryExpand(receiver as PenjualanViewModel, p0)
    }
}
