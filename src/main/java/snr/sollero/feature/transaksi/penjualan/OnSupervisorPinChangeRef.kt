package snr.sollero.feature.transaksi.penjualan

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Binds onSupervisorPinChange to one view model; each PIN edit is forwarded unchanged on every
 * call.
 */
private class OnSupervisorPinChangeRef(receiver: PenjualanViewModel) :
    FunctionReferenceImpl(1, receiver, Class.forName("snr.sollero.feature.transaksi.penjualan.VoidActionsKt"), "onSupervisorPinChange", "onSupervisorPinChange(Lsnr/sollero/feature/transaksi/penjualan/PenjualanViewModel;Ljava/lang/String;)V", 1),
    Function1<String, Unit> {
    override fun invoke(p0: String) {
        onSupervisorPinChange(receiver as PenjualanViewModel, p0)
    }
}
