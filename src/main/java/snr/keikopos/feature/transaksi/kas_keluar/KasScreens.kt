/*
 * Two screens run the shared DokumenScreen with the KAS_MASUK and KAS_KELUAR kinds, and two
 * binding classes hand each screen to MasterFullScreenBinding as a content lambda.
 */
package snr.keikopos.feature.transaksi.kas_keluar

import androidx.compose.runtime.Composable
import snr.keikopos.feature.master.MasterFullScreenBinding
import snr.keikopos.feature.transaksi.DokumenScreen
import snr.keikopos.feature.transaksi.KAS_KELUAR
import snr.keikopos.feature.transaksi.KAS_MASUK

@Composable
fun KasMasukScreen(onDone: () -> Unit) = DokumenScreen(KAS_MASUK, onDone)

@Composable
fun KasKeluarScreen(onDone: () -> Unit) = DokumenScreen(KAS_KELUAR, onDone)

/**
 * The lambda's argument becomes the screen's onDone.
 */
class KasMasukFullScreenBinding : MasterFullScreenBinding({ KasMasukScreen(it) })
class KasKeluarFullScreenBinding : MasterFullScreenBinding({ KasKeluarScreen(it) })
