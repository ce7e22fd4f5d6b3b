package snr.sollero.feature.transaksi.penjualan

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Binds onHistoryStartDateChange to one view model; the start-date string is forwarded unchanged
 * on every call.
 */
private class OnHistoryStartDateChangeRef(receiver: PenjualanViewModel) :
    FunctionReferenceImpl(1, receiver, Class.forName("snr.sollero.feature.transaksi.penjualan.HistoryActionsKt"), "onHistoryStartDateChange", "onHistoryStartDateChange(Lsnr/sollero/feature/transaksi/penjualan/PenjualanViewModel;Ljava/lang/String;)V", 1),
    Function1<String, Unit> {
    override fun invoke(p0: String) {
        onHistoryStartDateChange(receiver as PenjualanViewModel, p0)
    }
}
