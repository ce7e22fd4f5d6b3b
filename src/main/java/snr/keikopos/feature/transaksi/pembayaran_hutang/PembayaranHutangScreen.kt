/*
 * Opens the shared DokumenScreen for the PEMBAYARAN_HUTANG kind; onDone is passed straight
 * through.
 */
package snr.keikopos.feature.transaksi.pembayaran_hutang

import androidx.compose.runtime.Composable
import snr.keikopos.feature.transaksi.DokumenScreen
import snr.keikopos.feature.transaksi.PEMBAYARAN_HUTANG

@Composable
fun PembayaranHutangScreen(onDone: () -> Unit) = DokumenScreen(PEMBAYARAN_HUTANG, onDone)
