/*
 * Opens the shared DokumenScreen for the EXPEDISI kind, passing onDone through unchanged.
 */
package snr.keikopos.feature.transaksi.expedisi

import androidx.compose.runtime.Composable
import snr.keikopos.feature.transaksi.DokumenScreen
import snr.keikopos.feature.transaksi.EXPEDISI

@Composable
fun ExpedisiScreen(onDone: () -> Unit) = DokumenScreen(EXPEDISI, onDone)
