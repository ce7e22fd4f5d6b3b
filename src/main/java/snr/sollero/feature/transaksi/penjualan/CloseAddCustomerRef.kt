package snr.sollero.feature.transaksi.penjualan

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Binds closeAddCustomer to one view model as a no-argument callback from CustomerActionsKt.
 */
private class CloseAddCustomerRef(receiver: PenjualanViewModel) :
    FunctionReferenceImpl(0, receiver, Class.forName("snr.sollero.feature.transaksi.penjualan.CustomerActionsKt"), "closeAddCustomer", "closeAddCustomer(Lsnr/sollero/feature/transaksi/penjualan/PenjualanViewModel;)V", 1),
    Function0<Unit> {
    override fun invoke() {
        closeAddCustomer(receiver as PenjualanViewModel)
    }
}
