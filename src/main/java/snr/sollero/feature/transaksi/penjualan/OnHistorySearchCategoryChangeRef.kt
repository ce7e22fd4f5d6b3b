package snr.sollero.feature.transaksi.penjualan

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Binds onHistorySearchCategoryChange to one view model as a one-argument callback; the category
 * string is forwarded unchanged.
 */
private class OnHistorySearchCategoryChangeRef(receiver: PenjualanViewModel) :
    FunctionReferenceImpl(1, receiver, Class.forName("snr.sollero.feature.transaksi.penjualan.HistoryActionsKt"), "onHistorySearchCategoryChange", "onHistorySearchCategoryChange(Lsnr/sollero/feature/transaksi/penjualan/PenjualanViewModel;Ljava/lang/String;)V", 1),
    Function1<String, Unit> {
    override fun invoke(p0: String) {
        onHistorySearchCategoryChange(receiver as PenjualanViewModel, p0)
    }
}
