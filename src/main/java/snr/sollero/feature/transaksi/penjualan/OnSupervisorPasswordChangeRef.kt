package snr.sollero.feature.transaksi.penjualan

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Binds onSupervisorPasswordChange to one view model; each password edit is forwarded unchanged on
 * every call.
 */
private class OnSupervisorPasswordChangeRef(receiver: PenjualanViewModel) :
    FunctionReferenceImpl(1, receiver, Class.forName("snr.sollero.feature.transaksi.penjualan.VoidActionsKt"), "onSupervisorPasswordChange", "onSupervisorPasswordChange(Lsnr/sollero/feature/transaksi/penjualan/PenjualanViewModel;Ljava/lang/String;)V", 1),
    Function1<String, Unit> {
    override fun invoke(p0: String) {
        onSupervisorPasswordChange(receiver as PenjualanViewModel, p0)
    }
}
