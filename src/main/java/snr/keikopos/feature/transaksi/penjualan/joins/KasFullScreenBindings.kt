package snr.keikopos.feature.transaksi.kas_keluar

import androidx.compose.runtime.Composable
import cafe.adriel.voyager.core.screen.Screen

class KasKeluarFullScreenBinding : Screen {
    @Composable
    override fun Content() {
    }
}

class KasMasukFullScreenBinding : Screen {
    @Composable
    override fun Content() {
    }
}
