/*
 * Drives the home section of the desktop app through Compose UI tests that run against the shared
 * database and the singleton session. Each test seeds tables with SQL, then renders AppRoot with
 * HomeSection inside a Navigator and checks the notifications, the sync queue or a cash count.
 * clean runs before each test: it empties the touched tables, grants an admin role and points LAN
 * mode at loopback. stop resets the session afterwards so its settings do not leak into other test
 * classes.
 */
package snr.keikopos.feature

import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.runDesktopComposeUiTest
import cafe.adriel.voyager.navigator.Navigator
import snr.keikopos.AppRoot
import snr.keikopos.data.OperationMode
import snr.keikopos.data.SessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.KeikoDatabase
import snr.keikopos.db.RepositoryHelper
import snr.keikopos.db.entities.HakAksesEntity
import snr.keikopos.feature.laporan.hitung_kas.simpanHitungKas
import snr.keikopos.feature.sections.HomeSection
import snr.keikopos.feature.transaksi.KAS_MASUK
import snr.keikopos.global.AppState
import snr.keikopos.shared.repository.RepositorySwitcher
import java.io.File
import java.time.LocalDate
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals

@OptIn(ExperimentalTestApi::class)
class HomeTest {
    private val db = DatabaseHelper.database
    /**
     * The app under test and every test share this one session instance, which is why both clean
     * and stop reset it.
     */
    private val sm = SessionManager.getInstance()
    /**
     * This is a getter rather than a stored value, so each read fetches the queue afresh. The
     * waits below rely on that to see rows change status or disappear.
     */
    private val queue get() = RepositoryHelper.getSyncRepository().allUnsyncedTransactions

    @BeforeTest
    fun clean() {
        sm.resetSettings()
        // Emptying these tables makes the counts in the assertions exact, for example exactly one
        // low-stock item and one pending sale.
        listOf("barang", "jual_head", "kas", "hitung_kas", "stand_alone_transaction").forEach { db.update("DELETE FROM $it") }
        // The access string grants the Barang, HitungKas and Setting rights. The notifications
        // test expects the Hitung Kas entry to appear under this role.
        sm.currentHakAkses = HakAksesEntity(0, "Admin", "Barang,HitungKas,Setting")
        sm.operationMode = OperationMode.LOCAL_LAN
        // LAN mode points the server at loopback, so a sync attempt fails when no local server
        // answers. The sync test expects that failure on its first click.
        sm.localServerIp = "127.0.0.1"
    }

    @AfterTest
    fun stop() {
        sm.resetSettings()
    }

    private fun home(check: ComposeUiTest.() -> Unit) = runDesktopComposeUiTest(1400, 1000) {
        // This is set before setContent so the first composition already uses the wide layout.
        AppState.isWideScreenState.value = true
        setContent { AppRoot(sm, RepositorySwitcher()) { Navigator(MainScreen()) { HomeSection(sm) {} } } }
        check()
    }

    /**
     * waitUntil throws once 15 seconds pass without the condition holding, and that fails the
     * test.
     */
    private fun ComposeUiTest.waitFor(condition: () -> Boolean) = waitUntil(timeoutMillis = 15_000) { condition() }

    /**
     * The sale is dated today at 10:00 so it falls in today's figures. grandTotal and tunai are
     * both 50,000, which the cash count test relies on.
     */
    private fun sale(noTrx: String, status: String = "SELESAI") = db.update(
        "INSERT INTO jual_head (noTrx, tanggal, userName, grandTotal, tunai, status) VALUES (?, ?, 'kasir', 50000, 50000, ?)",
        noTrx, "${LocalDate.now()} 10:00:00", status
    )

    @Test
    fun notificationsListLowStockParkedSalesAndTheQueue() {
        // Only Gula, with stok 3, is expected to need restocking; Kopi, with stok 10, is not.
        db.update("INSERT INTO barang (kode, nama, stok) VALUES ('B1', 'Gula', 3), ('B2', 'Kopi', 10)")
        sale("P1", status = "PENDING")
        sale("J1")
        KAS_MASUK.save(null, mapOf("tanggal" to LocalDate.now().toString(), "jenis" to "MASUK", "jumlah" to 250_000.0))
        home {
            waitFor { onAllNodesWithText("Ada 1 barang perlu restock.").fetchSemanticsNodes().isNotEmpty() }
            onNodeWithText("1 transaksi pending.").assertExists()
            onNodeWithText("Hitung Kas").assertExists()
            // The same unsynced message is expected on exactly two nodes.
            assertEquals(2, onAllNodesWithText("Ada 1 transaksi belum sinkron.").fetchSemanticsNodes().size)
        }
    }

    @Test
    fun syncRemovesOnlyWhatTheServerTookAndDeleteDropsAFailedRow() {
        sale("J1")
        RepositoryHelper.getSyncRepository().enqueue("PENJUALAN", "J1", listOf("jual_head"))
        // A row the server refuses: master data is not a transaction table.
        db.update("INSERT INTO stand_alone_transaction (id, transaksi_id, type, payload) VALUES ('X2', 'B9', 'BARANG', '{\"barang\":[]}')")
        home {
            // No server answers yet: both rows stay, marked Failed.
            onNodeWithContentDescription("Sync Now").performClick()
            // Both the enqueued sale J1 and the hand-inserted row X2 are expected to end up
            // Failed.
            waitFor { queue.count { it.status == "Failed" } == 2 }
            val server = KeikoDatabase(File.createTempFile("server", ".db").path)
            lanServerOfAnotherProgram(server) {
                onNodeWithContentDescription("Sync Now").performClick()
                // The server takes J1 and leaves X2, so the queue shrinks to one row.
                waitFor { queue.size == 1 }
            }
            assertEquals("X2", queue.single().id)
            assertEquals(listOf("J1"), server.query("SELECT noTrx FROM jual_head") { it.getString(1) })
            // Only the one failed row that remains shows a Delete button, and clicking it empties
            // the queue.
            waitFor { onAllNodesWithContentDescription("Delete").fetchSemanticsNodes().size == 1 }
            onNodeWithContentDescription("Delete").performClick()
            waitFor { queue.isEmpty() }
        }
    }

    @Test
    fun queueSyncInStandAloneSaysAServerIsNeeded() {
        sm.operationMode = OperationMode.STAND_ALONE
        db.update("INSERT INTO stand_alone_transaction (id, transaksi_id, type, payload) VALUES ('X1', 'KM-1', 'kas', '{}')")
        home {
            onNodeWithContentDescription("Sync Now").performClick()
            waitFor { onAllNodesWithText("Sync Data butuh koneksi ke server").fetchSemanticsNodes().isNotEmpty() }
        }
        // The standalone refusal leaves the row untouched and still Pending. This is checked after
        // the UI has closed.
        assertEquals("Pending", queue.single().status)
    }

    @Test
    fun hitungKasKeepsTheDifferenceFromTheDaysCash() {
        sm.setUserName("kasir")
        sale("J1")
        db.update("INSERT INTO kas (noTrx, tanggal, jenis, jumlah) VALUES ('KK1', ?, 'KELUAR', 10000)", LocalDate.now().toString())
        // Worked numbers: the counted notes come to 20,000 + 10,000 = 30,000. The expected cash
        // fits the 50,000 tunai of J1 less the 10,000 KELUAR, which is 40,000. So the returned
        // difference is 30,000 − 40,000 = −10,000.
        assertEquals(-10_000.0, simpanHitungKas("kasir", LocalDate.now().toString(), mapOf(20_000 to 1, 10_000 to 1)))
        // The saved row keeps the counted total and the same difference.
        assertEquals(listOf(30_000.0 to -10_000.0), db.query("SELECT total, selisih FROM hitung_kas") { it.getDouble(1) to it.getDouble(2) })
    }
}
