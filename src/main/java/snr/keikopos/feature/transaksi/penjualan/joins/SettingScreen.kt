package snr.keikopos.feature.tools

import androidx.compose.runtime.Composable
import cafe.adriel.voyager.core.screen.Screen

class SettingScreen : Screen {
    @Composable
    override fun Content() {
    }
}
