package snr.keikopos

import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.application
import androidx.compose.ui.window.rememberWindowState
import cafe.adriel.voyager.navigator.Navigator
import snr.keikopos.data.SessionManager
import snr.keikopos.desktop.PenjualanWindowManager
import snr.keikopos.desktop.RestoOrderWindowManager
import snr.keikopos.feature.DocTabsKeyHandler
import snr.keikopos.feature.LoginScreen
import snr.keikopos.feature.transaksi.penjualan.PenjualanWindowScreen
import snr.keikopos.shared.repository.RepositorySwitcher

val LocalSessionManager = staticCompositionLocalOf<SessionManager> { error("No SessionManager provided") }
val LocalRepositorySwitcher = staticCompositionLocalOf<RepositorySwitcher> { error("No RepositorySwitcher provided") }
val LocalThemeState = compositionLocalOf { false }
val LocalThemeUpdater = compositionLocalOf<(Boolean) -> Unit> { {} }

/** What every window of the program stands in: the theme and the session. */
@Composable
fun AppRoot(sessionManager: SessionManager, repositorySwitcher: RepositorySwitcher, content: @Composable () -> Unit) {
    ProvideSolleRoTheme {
        CompositionLocalProvider(
            LocalSessionManager provides sessionManager,
            LocalRepositorySwitcher provides repositorySwitcher
        ) {
            Surface { content() }
        }
    }
}

fun main() {
    val sessionManager = SessionManager.getInstance()
    val repositorySwitcher = RepositorySwitcher()
    application {
        Window(
            onCloseRequest = ::exitApplication,
            title = "Keiko POS",
            state = rememberWindowState(width = 1280.dp, height = 800.dp),
            onPreviewKeyEvent = DocTabsKeyHandler
        ) {
            AppRoot(sessionManager, repositorySwitcher) { Navigator(LoginScreen(sessionManager.getId() ?: "")) }
        }
        for (id in PenjualanWindowManager.openWindowIds) key(id) {
            // Closing goes through the sale screen's requestClose, which hands back onCloseCompleted.
            val requestClose = remember { mutableStateOf(false) }
            Window(onCloseRequest = { requestClose.value = true }, title = "Penjualan #$id", state = rememberWindowState(width = 1280.dp, height = 800.dp)) {
                AppRoot(sessionManager, repositorySwitcher) {
                    Navigator(PenjualanWindowScreen(requestClose) { PenjualanWindowManager.closeWindow(id) })
                }
            }
        }
        for (id in RestoOrderWindowManager.openWindowIds) key(id) {
            Window(onCloseRequest = { RestoOrderWindowManager.closeWindow(id) }, title = "Order Resto #$id") {
                AppRoot(sessionManager, repositorySwitcher) { Text("Order Resto") }
            }
        }
    }
}
