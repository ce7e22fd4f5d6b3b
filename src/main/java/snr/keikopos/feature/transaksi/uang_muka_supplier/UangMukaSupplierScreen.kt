package snr.keikopos.feature.transaksi.uang_muka_supplier

import androidx.compose.runtime.Composable
import snr.keikopos.feature.transaksi.DokumenScreen
import snr.keikopos.feature.transaksi.UANG_MUKA_SUPPLIER

@Composable
fun UangMukaSupplierScreen(onDone: () -> Unit) = DokumenScreen(UANG_MUKA_SUPPLIER, onDone)
