package snr.sollero.feature.transaksi.penjualan

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Binds onHistoryEndDateChange to one view model; the end-date string is forwarded unchanged on
 * every call.
 */
private class OnHistoryEndDateChangeRef(receiver: PenjualanViewModel) :
    FunctionReferenceImpl(1, receiver, Class.forName("snr.sollero.feature.transaksi.penjualan.HistoryActionsKt"), "onHistoryEndDateChange", "onHistoryEndDateChange(Lsnr/sollero/feature/transaksi/penjualan/PenjualanViewModel;Ljava/lang/String;)V", 1),
    Function1<String, Unit> {
    override fun invoke(p0: String) {
        onHistoryEndDateChange(receiver as PenjualanViewModel, p0)
    }
}
