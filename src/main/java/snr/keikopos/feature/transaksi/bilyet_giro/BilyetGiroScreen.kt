/*
 * Opens the shared DokumenScreen for the BILYET_GIRO kind, passing onDone through unchanged.
 */
package snr.keikopos.feature.transaksi.bilyet_giro

import androidx.compose.runtime.Composable
import snr.keikopos.feature.transaksi.BILYET_GIRO
import snr.keikopos.feature.transaksi.DokumenScreen

@Composable
fun BilyetGiroScreen(onDone: () -> Unit) = DokumenScreen(BILYET_GIRO, onDone)
