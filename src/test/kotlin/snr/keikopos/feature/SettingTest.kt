/*
 * Exercises the settings screen and the sync paths behind it. It covers what a save writes to the
 * session, app settings and bound-device table, how a LAN or cloud connection is checked, and how
 * queued cash-in documents and master data move between terminals. clean resets session and app
 * settings and empties bounded_device, stand_alone_transaction and kas before each test, and stop
 * shuts the embedded server and resets settings after it. UI tests go through settings, which
 * renders SettingScreen under AppRoot, while sync tests call BackgroundSyncManager directly and
 * join the returned job. Servers run as the embedded ServerManager, as lanServerOfAnotherProgram
 * on port 8080, or as StandInServer on a free port.
 */
package snr.keikopos.feature

import androidx.compose.ui.test.ComposeUiTest
import com.sun.net.httpserver.HttpServer
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.runDesktopComposeUiTest
import cafe.adriel.voyager.navigator.Navigator
import kotlinx.coroutines.runBlocking
import snr.keikopos.AppRoot
import snr.keikopos.data.AppSettingService
import snr.keikopos.data.OperationMode
import snr.keikopos.data.SessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.KeikoDatabase
import snr.keikopos.db.RepositoryHelper
import snr.keikopos.db.getDatabasePath
import snr.keikopos.feature.tools.SettingScreen
import snr.keikopos.feature.transaksi.KAS_MASUK
import snr.keikopos.global.AppState
import snr.keikopos.hardware.getPrinterManager
import snr.keikopos.services.BackgroundSyncManager
import snr.keikopos.services.ServerManager
import snr.keikopos.services.SyncHandlers
import snr.keikopos.shared.repository.RepositorySwitcher
import snr.keikopos.stubs.CloudStandIn
import snr.keikopos.stubs.StandInServer
import java.io.File
import java.net.InetSocketAddress
import java.time.LocalDate
import kotlin.time.Duration.Companion.minutes
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlin.test.assertTrue

/** Runs [test] beside terminal 01's Local Server on port 8080, as a client meets it: another program's (this one runs none). */
fun lanServerOfAnotherProgram(database: KeikoDatabase, test: () -> Unit) {
    // Backlog 0 leaves the queue length to the system default. Each route from SyncHandlers.routes
    // is wrapped by SyncHandlers.guarded and served over the given database, so a client syncing
    // on port 8080 reaches that database and not this program's own.
    val server = HttpServer.create(InetSocketAddress(8080), 0).apply {
        SyncHandlers.routes { database }.forEach { (path, handler) -> createContext(path, SyncHandlers.guarded(handler)) }
        start()
    }
    // stop(0) in finally frees port 8080 even when test throws, so later tests can bind it again.
    try { test() } finally { server.stop(0) }
}

@OptIn(ExperimentalTestApi::class)
class SettingTest {
    private val db = DatabaseHelper.database
    private val sm = SessionManager.getInstance()

    @BeforeTest
    fun clean() {
        sm.resetSettings()
        // muEmail is cleared apart from resetSettings, and
        // saveWritesEveryTabToTheStoresItsReadersRead asserts that it stays null.
        sm.muEmail = null
        AppSettingService().reset()
        // kas is emptied so the count and numbering checks start with no cash documents.
        listOf("bounded_device", "stand_alone_transaction", "kas").forEach { db.update("DELETE FROM $it") }
    }

    @AfterTest
    fun stop() {
        // Runs after every test so a server started in one test does not still hold port 8080 in
        // the next.
        ServerManager.stopServer()
        sm.resetSettings()
    }

    /**
     * Opens a 1400 by 3000 desktop window with a three-minute timeout. Each network wait in these
     * tests can take up to 40 seconds.
     */
    private fun settings(check: ComposeUiTest.() -> Unit) = runDesktopComposeUiTest(1400, 3000, testTimeout = 3.minutes) {
        AppState.isWideScreenState.value = true
        setContent { AppRoot(sm, RepositorySwitcher()) { Navigator(SettingScreen()) { SettingScreen().ContentWithBack {} } } }
        check()
    }

    private fun ComposeUiTest.waitForText(text: String) =
        waitUntil(timeoutMillis = 40_000) { onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Finds the editable field whose text or label contains label and replaces its whole content.
     * Typing into the same field twice therefore overwrites it instead of appending.
     */
    private fun ComposeUiTest.type(label: String, text: String) =
        onNode(hasSetTextAction() and hasText(label)).performTextReplacement(text)

    private fun ComposeUiTest.tab(label: String) = onNodeWithText(label).performClick()

    @Test
    fun saveWritesEveryTabToTheStoresItsReadersRead() {
        settings {
            type("Terminal id", "K1")
            tab("Alat Kasir"); type("Teks Promo Footer", "Promo Lebaran")
            onNodeWithText("Pilih Printer Struk").performClick(); onNodeWithText("Stand-in Printer").performClick()
            // 10.000 is read with the dot as thousands separator and arrives as 10000.0 in
            // pointKonversi.
            tab("Penjualan"); type("Konversi Point (Contoh: 10000 = 1 Point)", "10.000")
            tab("IAK"); type("Phone", "0812")
            // The AI tab has its own save button, pressed before the common Simpan.
            tab("AI"); type("Model", "vision-1"); onNodeWithText("Simpan AI").performClick()
            onNodeWithText("Simpan").performClick()
            waitForText("Pengaturan berhasil disimpan.")
        }
        assertEquals("K1", sm.terminalId)
        assertEquals("Promo Lebaran", AppSettingService().promoText)
        assertEquals(10000.0, sm.pointKonversi)
        assertEquals("vision-1", sm.ocrModel)
        assertNull(sm.muEmail, "no account stays null")
        // The bound-device row for K1 must exist after the save. The repository call runs inside
        // runBlocking.
        assertEquals("K1", RepositoryHelper.boundedDeviceRepository.let { kotlinx.coroutines.runBlocking { it.getByTerminalId("K1") } }?.terminalId)
        // The chosen printer receives what is printed.
        val file = File(System.getProperty("keikopos.printer.file")).apply { delete() }
        getPrinterManager().printText(sm.printerName, "STRUK UJI")
        assertTrue(file.readText().contains("STRUK UJI"))
    }

    @Test
    fun terminalIdOfAnotherBoundDeviceIsRefused() {
        // Z9 is already bound to another device, so saving it must fail with that device's name.
        // terminalId stays at the reset value, an empty string.
        db.update("INSERT INTO bounded_device (terminalId, deviceId, deviceName) VALUES ('Z9', 'lain', 'Kasir-2')")
        settings {
            type("Terminal id", "Z9")
            onNodeWithText("Simpan").performClick()
            waitForText("sudah digunakan oleh perangkat 'Kasir-2'")
        }
        assertEquals("", sm.terminalId)
    }

    /**
     * LAN mode points at the loopback host, and the expected messages show port 8080 as the server
     * port.
     */
    private fun lanMode() {
        sm.operationMode = OperationMode.LOCAL_LAN
        sm.localServerIp = "127.0.0.1"
    }

    @Test
    fun lanModeWithNoServerAnsweringRefusesTheSaveAndTheConnectionTest() {
        lanMode()
        settings {
            type("Terminal id", "L1")
            onNodeWithText("Simpan").performClick()
            // With nothing listening on port 8080, the save is refused and nothing is stored, as
            // the terminalId check after the block confirms.
            waitForText("Gagal terhubung ke http://127.0.0.1:8080. Pengaturan tidak disimpan.")
            tab("Koneksi"); onNodeWithText("Cek Koneksi").performClick()
            waitForText("Koneksi Gagal: http://127.0.0.1:8080 tidak menjawab")
        }
        assertEquals("", sm.terminalId)
    }

    @Test
    fun lanModeSavesOnceTheEmbeddedServerRuns() {
        lanMode()
        settings {
            type("Terminal id", "L1")
            // The embedded server is started from the Koneksi tab, and both the connection check
            // and the save then succeed against it.
            tab("Koneksi"); onNodeWithText("Jalankan Local Server").performClick()
            waitForText("Running")
            onNodeWithText("Cek Koneksi").performClick()
            waitForText("Koneksi OK: http://127.0.0.1:8080 menjawab")
            onNodeWithText("Simpan").performClick()
            waitForText("Pengaturan berhasil disimpan.")
        }
        assertEquals("L1", sm.terminalId)
    }

    private fun standIn(test: (url: String) -> Unit) {
        // The directory for StandInServer's data is set before it starts. Port 0 lets the system
        // pick a free port, which is read back from the bound address to build the URL.
        System.setProperty("keikopos.standin.dir", "target/test-data/standin")
        val server = StandInServer.start(0)
        try { test("http://127.0.0.1:${server.address.port}") } finally { server.stop(0) }
    }

    @Test
    fun cloudAddressAndEmailTypedInKoneksiAreWhatTheConnectionTestAndTheUploadUse() = standIn { url ->
        sm.operationMode = OperationMode.CLOUD_VPS
        // The tenant database file is deleted first, so its length after the upload comes from
        // this test.
        val stored = File(CloudStandIn.tenantDir("toko@contoh.id"), "keikopos.db").apply { delete() }
        settings {
            type("Terminal id", "C1")
            tab("Koneksi"); type("Alamat Server Cloud", url); type("Email Akun", "toko@contoh.id")
            onNodeWithText("Simpan").performClick()
            waitForText("Pengaturan berhasil disimpan.")
            // The address is changed after saving and not saved again. The connection test uses
            // the typed value and fails on port 1, while sm.cloudServerUrl at the end still holds
            // the saved URL and the upload reports success.
            type("Alamat Server Cloud", "http://127.0.0.1:1")
            onNodeWithText("Cek Koneksi").performClick()
            waitForText("Koneksi Gagal: http://127.0.0.1:1 tidak menjawab")
            onNodeWithText("Upload Database ke Cloud").performClick()
            waitForText("Upload Berhasil")
        }
        assertEquals(url to "toko@contoh.id", sm.cloudServerUrl to sm.muEmail)
        // The uploaded file must have the same byte length as the local database file.
        assertEquals(File(getDatabasePath()).length(), stored.length())
    }

    @Test
    fun standAloneCanBeChosenAgainInTheModeList() {
        lanMode()
        settings {
            type("Terminal id", "S1")
            // Clicking the current mode opens the list, which must still offer STAND_ALONE.
            tab("Koneksi"); onNodeWithText("LOCAL_LAN").performClick()
            onNodeWithText("STAND_ALONE").performClick()
            onNodeWithText("Simpan").performClick()
            waitForText("Pengaturan berhasil disimpan.")
        }
        assertEquals(OperationMode.STAND_ALONE, sm.operationMode)
    }

    @Test
    fun kasMasukSavedInCloudModeReachesTheTenantWithTheNextPush() = standIn { url ->
        sm.operationMode = OperationMode.CLOUD_VPS
        sm.cloudServerUrl = url
        sm.muEmail = "kas@contoh.id"
        val stored = File(CloudStandIn.tenantDir("kas@contoh.id"), "keikopos.db").apply { delete() }
        // Two cash-in documents of 250,000 and 100,000 are saved, each adding one entry to the
        // unsynced queue, hence the count of 2.
        listOf(250_000.0, 100_000.0).forEach { KAS_MASUK.save(null, mapOf("tanggal" to LocalDate.now().toString(), "jenis" to "MASUK", "jumlah" to it)) }
        assertEquals(2, RepositoryHelper.getSyncRepository().allUnsyncedTransactions.size)
        // Joining the sync job inside runBlocking makes the checks below run only after the push
        // finishes.
        runBlocking { BackgroundSyncManager.triggerImmediateSync().join() }
        assertEquals("2 transaksi terkirim, master data diperbarui", BackgroundSyncManager.lastSyncResult.value?.message)
        // The tenant database, opened straight from its file, holds both amounts in the order they
        // were saved.
        assertEquals(listOf(250_000.0, 100_000.0), KeikoDatabase(stored.path).query("SELECT jumlah FROM kas ORDER BY id") { it.getDouble(1) })
    }

    @Test
    fun twoTerminalsNumberApartAndTheServerTerminalPushesNothingToItself() {
        lanMode()
        val kasMasuk = { KAS_MASUK.save(null, mapOf("tanggal" to LocalDate.now().toString(), "jenis" to "MASUK", "jumlah" to 70_000.0)) }
        val queue = { RepositoryHelper.getSyncRepository().allUnsyncedTransactions.size }
        // Terminal 01 runs the Local Server over its own database: its documents are there already,
        // one saved after a restart before the server was started too.
        sm.terminalId = "01"
        kasMasuk()
        ServerManager.startServer(8080, db)
        kasMasuk()
        // Of the two documents saved as terminal 01, only one is queued. After the sync the queue
        // is empty and kas still has two rows, so nothing was added twice to its own database.
        assertEquals(1, queue())
        runBlocking { BackgroundSyncManager.triggerImmediateSync().join() }
        assertEquals(0, queue())
        assertEquals(2, db.query("SELECT COUNT(*) FROM kas") { it.getInt(1) }.single())
        // Switched to CLOUD_VPS with its Local Server still running, it queues and pushes to the cloud.
        standIn { url ->
            sm.operationMode = OperationMode.CLOUD_VPS; sm.cloudServerUrl = url; sm.muEmail = "toko01@contoh.id"
            val stored = File(CloudStandIn.tenantDir("toko01@contoh.id"), "keikopos.db").apply { delete() }
            kasMasuk()
            // After the switch to CLOUD_VPS, the new document is queued, pushed and arrives as
            // exactly one row in the tenant database.
            assertEquals(1, queue())
            runBlocking { BackgroundSyncManager.triggerImmediateSync().join() }
            assertEquals(0, queue())
            assertEquals(1, KeikoDatabase(stored.path).query("SELECT COUNT(*) FROM kas") { it.getInt(1) }.single())
        }
        lanMode()
        ServerManager.stopServer()
        // Terminal 01's database, now holding its three kas rows, is copied to a temporary file
        // that serves as the server's database for terminal 02.
        val server = File.createTempFile("server", ".db").apply { File(getDatabasePath()).copyTo(this, overwrite = true) }
        // Terminal 02 is a client with a database of its own.
        db.update("DELETE FROM kas")
        sm.terminalId = "02"
        kasMasuk()
        lanServerOfAnotherProgram(KeikoDatabase(server.path)) { runBlocking { BackgroundSyncManager.triggerImmediateSync().join() } }
        val tanggal = LocalDate.now().toString().replace("-", "")
        // Numbers are KM, the terminal id, today's ISO date without dashes and a four-digit
        // counter per terminal. Terminal 01 reached 0003 with its three documents and terminal 02
        // starts at 0001, so the two never collide. Sorted as text, all 01 numbers come before 02.
        assertEquals(listOf("KM-01-$tanggal-0001", "KM-01-$tanggal-0002", "KM-01-$tanggal-0003", "KM-02-$tanggal-0001"), KeikoDatabase(server.path).query("SELECT noTrx FROM kas ORDER BY noTrx") { it.getString(1) })
    }

    @Test
    fun aMasterPullTakesTheServersRowsByTheirNamesAndKeepsThoseMadeHere() {
        lanMode()
        db.update("DELETE FROM barang WHERE kode IN ('B1', 'SRV02', 'KLI01')")
        db.update("DELETE FROM barang_unit WHERE barangKode IN ('B1', 'SRV02', 'KLI01')")
        db.update("DELETE FROM users WHERE userName IN ('server2', 'klien2')")
        // B1 starts here as Lama with barcode 899LAMA, before the file is copied, so the server
        // copy has the same row to change.
        db.update("INSERT INTO barang (kode, nama) VALUES ('B1', 'Lama')")
        db.update("INSERT INTO barang_unit (barangKode, barcode) VALUES ('B1', '899LAMA')")
        // The copied database becomes the server's. Only there is B1 renamed and given a new
        // barcode, and only there are SRV02 and user server2 added.
        val server = File.createTempFile("server", ".db").apply { File(getDatabasePath()).copyTo(this, overwrite = true) }
        KeikoDatabase(server.path).run {
            update("UPDATE barang SET nama = 'Baru' WHERE kode = 'B1'")
            update("UPDATE barang_unit SET barcode = '899BARU' WHERE barangKode = 'B1'")
            update("INSERT INTO barang (kode, nama) VALUES ('SRV02', 'Dari server')")
            update("INSERT INTO barang_unit (barangKode, barcode) VALUES ('SRV02', '899SRV02')")
            update("INSERT INTO users (userId, userName, password) VALUES ('S2', 'server2', 'x')")
        }
        // Made here under the ids the server gave its own rows.
        db.update("INSERT INTO barang (kode, nama) VALUES ('KLI01', 'Roti Klien')")
        db.update("INSERT INTO barang_unit (barangKode, barcode) VALUES ('KLI01', '899KLI01')")
        db.update("INSERT INTO users (userId, userName, password) VALUES ('K2', 'klien2', 'x')")
        // The embedded server serves the copy, so the master pull reads the server's changed rows.
        ServerManager.startServer(8080, KeikoDatabase(server.path))
        runBlocking { BackgroundSyncManager.triggerMasterSync().join() }
        assertEquals(true, BackgroundSyncManager.lastSyncResult.value?.success)
        // B1 takes the server's name, SRV02 arrives from the server, and KLI01, which the server
        // never had, is kept.
        assertEquals(
            listOf("B1" to "Baru", "KLI01" to "Roti Klien", "SRV02" to "Dari server"),
            db.query("SELECT kode, nama FROM barang WHERE kode IN ('B1', 'SRV02', 'KLI01') ORDER BY kode") { it.getString(1) to it.getString(2) }
        )
        assertEquals(
            listOf("B1" to "899BARU", "KLI01" to "899KLI01", "SRV02" to "899SRV02"),
            db.query("SELECT barangKode, barcode FROM barang_unit WHERE barangKode IN ('B1', 'SRV02', 'KLI01') ORDER BY barangKode") { it.getString(1) to it.getString(2) }
        )
        // Users made on both sides survive the pull.
        assertEquals(listOf("klien2", "server2"), db.query("SELECT userName FROM users WHERE userName IN ('server2', 'klien2') ORDER BY userName") { it.getString(1) })
    }

    @Test
    fun hapusIakClearsTheCredentials() {
        // Credentials and upsell are set in advance. Hapus IAK must set both credentials to null
        // and blank pulsaUpsell.
        sm.iakPhone = "0812"
        sm.iakApiKey = "rahasia"
        sm.pulsaUpsell = "5"
        settings {
            tab("IAK"); onNodeWithText("Hapus IAK").performClick()
            onNodeWithText("OK").performClick()
            waitForText("IAK berhasil dihapus.")
        }
        assertNull(sm.iakPhone)
        assertNull(sm.iakApiKey)
        assertEquals("", sm.pulsaUpsell)
    }
}
