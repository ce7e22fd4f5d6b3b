/*
 * UI tests for the Tools section of MainScreen. The tools helper sets the session rights and
 * resets DocTabs before composing AppRoot around a Navigator of the given width, then clicks Tools
 * and runs the check. The SessionManager instance and its rights, user id and operation mode are
 * changed by the tests and not restored. The printer test needs the keikopos.printer.file system
 * property to name a file.
 */
package snr.keikopos.feature

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.width
import androidx.compose.ui.Modifier
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.runComposeUiTest
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.navigator.Navigator
import snr.keikopos.AppRoot
import snr.keikopos.data.OperationMode
import snr.keikopos.data.SessionManager
import snr.keikopos.db.entities.HakAksesEntity
import snr.keikopos.feature.tabs.DocTabs
import snr.keikopos.feature.tools.ForceSyncChoicesScreen
import snr.keikopos.feature.tools.PrinterTestScreen
import snr.keikopos.shared.repository.RepositorySwitcher
import java.io.File
import kotlin.test.Test
import kotlin.test.assertNull
import kotlin.test.assertTrue

@OptIn(ExperimentalTestApi::class)
class ToolsSectionTest {
    /**
     * The instance comes from getInstance, and the same object is mutated by every test here.
     */
    private val sessionManager = SessionManager.getInstance()

    /**
     * Rights and DocTabs.reset are applied before setContent, so the first composition already
     * sees them.
     */
    private fun tools(width: Dp, akses: String, check: ComposeUiTest.() -> Unit) = runComposeUiTest {
        sessionManager.currentHakAkses = HakAksesEntity(1, "Admin", akses)
        DocTabs.reset()
        setContent { AppRoot(sessionManager, RepositorySwitcher()) { Box(Modifier.width(width)) { Navigator(MainScreen()) } } }
        onNodeWithText("Tools").performClick()
        check()
    }

    /**
     * This waits up to 20 s until the counted nodes number more than zero, and fails on timeout.
     */
    private fun ComposeUiTest.waitFor(count: () -> Int) = waitUntil(timeoutMillis = 20_000) { count() > 0 }

    @Test
    fun everyTileOpensItsScreenAndReturnsOnWideAndNarrowWindows() {
        val tiles = listOf("Settings", "Kelola Database", "Export / Import", "Force Sync", "Test Printer", "Tutup Buku", "Jurnal Penutup", "Cek Jurnal", "Cross-Check")
        // The whole round is repeated at 1000 dp and 600 dp with the same rights string.
        for (width in listOf(1000.dp, 600.dp)) tools(width, "Setting,KelolaDB,ExportImport,SyncData,PrinterTest") {
            tiles.forEach { tile ->
                onNodeWithText(tile).performClick()
                waitFor { onAllNodesWithContentDescription("Kembali").fetchSemanticsNodes().size }
                // More than one "Kembali" node can exist, and onFirst picks the first instead of
                // failing.
                onAllNodesWithContentDescription("Kembali").onFirst().performClick()
                // Logout showing again is what marks the return to the Tools page.
                waitFor { onAllNodesWithText("Logout").fetchSemanticsNodes().size }
            }
        }
    }

    @Test
    fun withoutTheSettingRightSettingsIsHiddenAndLogoutShowsTheLoginForm() {
        // A user id is set first, so the null check after logout proves that logout cleared it.
        sessionManager.setUserId("ADM")
        // With only KelolaDB in the rights, the Settings and Test Printer tiles must not be shown.
        tools(1000.dp, "KelolaDB") {
            onNodeWithText("Settings").assertDoesNotExist()
            onNodeWithText("Test Printer").assertDoesNotExist()
            onNodeWithText("Logout").performClick()
            waitFor { onAllNodesWithTag("login").fetchSemanticsNodes().size }
        }
        assertNull(sessionManager.userId)
    }

    @Test
    fun forceSyncInStandAloneSaysAServerIsNeeded() = runComposeUiTest {
        // This changes the shared mode, and it stays STAND_ALONE for later tests.
        sessionManager.operationMode = OperationMode.STAND_ALONE
        setContent { AppRoot(sessionManager, RepositorySwitcher()) { ForceSyncChoicesScreen {} } }
        onNodeWithText("Kirim Ulang Transaksi").performClick()
        waitFor { onAllNodesWithText("Sync Data butuh koneksi ke server").fetchSemanticsNodes().size }
    }

    @Test
    fun testPrinterPrintsASampleReceiptToTheChosenPrinter() = runComposeUiTest {
        // System.getProperty gives null when the property is unset, and File(null) then throws.
        // The file is deleted so the read below sees only this job's bytes, since the printer
        // appends.
        val file = File(System.getProperty("keikopos.printer.file")).apply { delete() }
        setContent { AppRoot(sessionManager, RepositorySwitcher()) { PrinterTestScreen().ContentBody {} } }
        onNodeWithTag("printer").performClick()
        // onLast accepts several nodes with this text, which onNodeWithText would reject.
        onAllNodesWithText("Stand-in Printer").onLast().performClick()
        onNodeWithTag("cetak").performClick()
        waitFor { onAllNodesWithText("Contoh struk dikirim ke Stand-in Printer").fetchSemanticsNodes().size }
        assertTrue("TEST PRINTER" in file.readText())
    }
}
