/*
 * Opens the shared DokumenScreen for the BIAYA_OPERASIONAL kind; onDone is passed straight
 * through.
 */
package snr.keikopos.feature.transaksi.biaya_operasional

import androidx.compose.runtime.Composable
import snr.keikopos.feature.transaksi.BIAYA_OPERASIONAL
import snr.keikopos.feature.transaksi.DokumenScreen

@Composable
fun BiayaOperasionalScreen(onDone: () -> Unit) = DokumenScreen(BIAYA_OPERASIONAL, onDone)
