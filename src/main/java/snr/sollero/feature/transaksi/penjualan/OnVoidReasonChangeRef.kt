package snr.sollero.feature.transaksi.penjualan

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Binds onVoidReasonChange to one view model; each edit to the reason text is forwarded unchanged.
 */
private class OnVoidReasonChangeRef(receiver: PenjualanViewModel) :
    FunctionReferenceImpl(1, receiver, Class.forName("snr.sollero.feature.transaksi.penjualan.VoidActionsKt"), "onVoidReasonChange", "onVoidReasonChange(Lsnr/sollero/feature/transaksi/penjualan/PenjualanViewModel;Ljava/lang/String;)V", 1),
    Function1<String, Unit> {
    override fun invoke(p0: String) {
        onVoidReasonChange(receiver as PenjualanViewModel, p0)
    }
}
