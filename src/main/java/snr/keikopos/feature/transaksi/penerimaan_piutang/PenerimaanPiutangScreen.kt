/*
 * Shows the receivable-payment document by passing PENERIMAAN_PIUTANG and onDone to the shared
 * DokumenScreen.
 */
package snr.keikopos.feature.transaksi.penerimaan_piutang

import androidx.compose.runtime.Composable
import snr.keikopos.feature.transaksi.DokumenScreen
import snr.keikopos.feature.transaksi.PENERIMAAN_PIUTANG

@Composable
fun PenerimaanPiutangScreen(onDone: () -> Unit) = DokumenScreen(PENERIMAAN_PIUTANG, onDone)
