package snr.sollero.feature.transaksi.penjualan

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Binds resetTransaction to one view model as a no-argument callback from
 * PenjualanTransactionLogicKt.
 */
private class ResetTransactionRef(receiver: PenjualanViewModel) :
    FunctionReferenceImpl(0, receiver, Class.forName("snr.sollero.feature.transaksi.penjualan.PenjualanTransactionLogicKt"), "resetTransaction", "resetTransaction(Lsnr/sollero/feature/transaksi/penjualan/PenjualanViewModel;)V", 1),
    Function0<Unit> {
    override fun invoke() {
        resetTransaction(receiver as PenjualanViewModel)
    }
}
