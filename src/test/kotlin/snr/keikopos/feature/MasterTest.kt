/*
 * Drives the master-data screens through Compose UI tests and then checks what reached the
 * database through DatabaseHelper's DAOs and queries. The helper master hosts a composable inside
 * AppRoot with the wide-screen flag set. The helper add repeats the Tambah, fill, simpan sequence
 * that most form tests use. The database and SessionManager are shared singletons, so most tests
 * first delete the rows they will count. Two tests go straight to view models without any UI.
 */
package snr.keikopos.feature

import androidx.compose.runtime.Composable
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.runComposeUiTest
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.Navigator
import snr.keikopos.AppRoot
import snr.keikopos.data.SessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.Stok
import snr.keikopos.db.entities.HakAksesEntity
import snr.keikopos.db.entities.PerusahaanEntity
import snr.keikopos.feature.akuntansi.coa.CoAGroupedItem
import snr.keikopos.feature.akuntansi.coa.CoAViewModel
import snr.keikopos.feature.master.BarangScreen
import snr.keikopos.feature.master.HakAksesScreen
import snr.keikopos.feature.master.JenisScreen
import snr.keikopos.feature.master.PerusahaanScreen
import snr.keikopos.feature.sections.MasterDataSection
import snr.keikopos.feature.transaksi.penjualan.PenjualanViewModel
import snr.keikopos.global.AppState
import snr.keikopos.hardware.ReceiptService
import snr.keikopos.shared.repository.RepositorySwitcher
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

/**
 * Wraps a composable lambda as a Voyager Screen, so master can give any screen to a Navigator as
 * its root.
 */
private class Host(val body: @Composable () -> Unit) : Screen {
    @Composable
    override fun Content() = body()
}

@OptIn(ExperimentalTestApi::class)
class MasterTest {
    /**
     * Both values are process-wide singletons, so rows and session fields written by one test stay
     * visible to the next unless a test clears them.
     */
    private val db = DatabaseHelper.database
    private val sessionManager = SessionManager.getInstance()

    /**
     * The flag is set before setContent so that the first composition already reads it. check runs
     * inside the same runComposeUiTest, so its finders see this composition.
     */
    private fun master(body: @Composable () -> Unit, check: ComposeUiTest.() -> Unit) = runComposeUiTest {
        AppState.isWideScreenState.value = true
        setContent { AppRoot(sessionManager, RepositorySwitcher()) { Navigator(Host(body)) } }
        check()
    }

    /**
     * Polls for up to 20 seconds until at least one node shows exactly this text, and fails on
     * timeout. Later assertions therefore run only after a save has shown its result.
     */
    private fun ComposeUiTest.waitForText(text: String) =
        waitUntil(timeoutMillis = 20_000) { onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Fields that are not passed stay untouched. That is how a test leaves a required field empty.
     */
    private fun ComposeUiTest.add(vararg fields: Pair<String, String>) {
        onNodeWithText("Tambah").performClick()
        fields.forEach { (tag, text) -> onNodeWithTag(tag).performTextInput(text) }
        onNodeWithTag("simpan").performClick()
    }

    @Test
    fun listAndFormAddsRowsToTheTable() {
        // The second row gets a kode but no nama. It is still expected in the table, so only kode
        // is treated as required.
        db.update("DELETE FROM jenis")
        master({ JenisScreen {} }) {
            add("kode" to "MKN", "nama" to "Makanan")
            add("kode" to "MNM")
            waitForText("MNM")
            onNodeWithText("Makanan").assertExists()
        }
        // Expects both rows in the order they were added, with the blank-nama row included.
        assertEquals(listOf("MKN", "MNM"), db.masterDao("jenis").getAll().map { it["kode"] })
    }

    @Test
    fun emptyRequiredFieldIsRefusedAndNothingWritten() {
        db.update("DELETE FROM jenis")
        master({ JenisScreen {} }) {
            add("nama" to "Tanpa kode")
            waitForText("Kode wajib diisi")
        }
        assertEquals(0, db.masterDao("jenis").getAll().size)
    }

    @Test
    fun barangUnitsAreKeptUnderTheirItem() {
        db.update("DELETE FROM barang")
        db.update("DELETE FROM barang_unit")
        master({ BarangScreen {} }) {
            add("kode" to "B01", "nama" to "Beras")
            waitForText("B01")
            // The unit tab is opened only after B01 shows in the list, so the unit added next
            // belongs to that item.
            onNodeWithText("Unit").performClick()
            add("barcode" to "899001")
            waitForText("899001")
        }
        // getAll with a column and value filters on barangKode. single() also fails if more or
        // fewer than one unit row exists.
        assertEquals("B01", db.masterDao("barang_unit").getAll("barangKode", "B01").single()["barangKode"])
    }

    @Test
    fun stockTypedInTheItemFormIsTheStockASaleTakesFrom() {
        db.update("DELETE FROM barang")
        db.update("DELETE FROM stok")
        master({ BarangScreen {} }) {
            add("kode" to "B01", "nama" to "Beras", "stok" to "20")
            waitForText("B01")
        }
        // The sale bypasses the UI. Qty is set before kode, and addToCart then adds 2 of B01 at
        // the view model's selected location.
        val vm = PenjualanViewModel(RepositorySwitcher(), sessionManager, ReceiptService())
        vm.onQtyChange("2")
        vm.onKodeChange("B01")
        vm.addToCart()
        vm.onSimpan()
        // 20 typed in the form minus 2 sold gives 18. The value must match both Stok's figure for
        // the selected location and the barang.stok column. getDouble(1) reads the first column,
        // because JDBC columns start at 1.
        assertEquals(18.0 to 18.0, Stok.qty("B01", vm.state.selectedLokasi) to db.query("SELECT stok FROM barang") { it.getDouble(1) }.single())
    }

    @Test
    fun hakAksesChipsStoreTheRightsOfALevel() {
        // Only the Kasir level is removed, so other levels stay in place.
        db.update("DELETE FROM hak_akses WHERE level = 'Kasir'")
        master({ HakAksesScreen {} }) {
            onNodeWithText("Tambah").performClick()
            onNodeWithTag("level").performTextInput("Kasir")
            // Barang is clicked twice and Customer once, so Barang ends off and Customer ends on.
            // performScrollTo brings each chip on screen before the click.
            onNodeWithText("Barang").performScrollTo().performClick()
            onNodeWithText("Customer").performScrollTo().performClick()
            onNodeWithText("Barang").performScrollTo().performClick()
            onNodeWithTag("simpan").performScrollTo().performClick()
            waitForText("Kasir")
        }
        // The !! fails the test if the save stored no Kasir row.
        val kasir = db.hakAksesDao().getByLevel("Kasir")!!
        assertTrue(kasir.hasPermission("Customer") && !kasir.hasPermission("Barang"))
    }

    @Test
    fun perusahaanIsOneRowWhoseSaveRefreshesTheSession() {
        // Nothing is deleted first. Tambah must be absent because the company is a single row that
        // is edited, never added.
        master({ PerusahaanScreen {} }) {
            onNodeWithText("Tambah").assertDoesNotExist()
            onNodeWithText("RETAIL").performClick()
            onNodeWithTag("nama").performTextReplacement("Toko Maju")
            onNodeWithTag("simpan").performClick()
            waitForText("Toko Maju")
        }
        // The save must also update currentPerusahaan in the session, not only the table.
        assertEquals("Toko Maju", sessionManager.currentPerusahaan?.nama)
        // Restores row 1's name. This runs only if the assertion above passed.
        db.update("UPDATE perusahaan SET nama = 'Perusahaan' WHERE id = 1")
    }

    @Test
    fun coaGroupsAccountsUnderCategoryGroupAndHeader() {
        // Kas is saved before its header 1-000, so the grouping must come from headerKode and not
        // from insertion order.
        db.update("DELETE FROM akun")
        val vm = CoAViewModel()
        listOf(
            listOf("1-100", "Kas", "Aset", "Lancar", "Detail", "1-000"),
            listOf("1-000", "Aset Lancar", "Aset", "Lancar", "Header", null),
            listOf("4-100", "Penjualan", "Pendapatan", "Usaha", "Detail", null)
        ).forEach { vm.table.dao.save(null, listOf("kode", "nama", "kategori", "grup", "tipe", "headerKode").zip(it).toMap()) }
        // Expected order: category, then group, then header (marked H), then the accounts under
        // it. 4-100 has no header, so it follows its group directly.
        vm.load()
        assertEquals(
            listOf("Aset", "Lancar", "H 1-000", "1-100", "Pendapatan", "Usaha", "4-100"),
            vm.items.map {
                when (it) {
                    is CoAGroupedItem.CategoryHeader -> it.category
                    is CoAGroupedItem.GroupHeader -> it.group
                    is CoAGroupedItem.HeaderItem -> "H ${it.header.kode}"
                    is CoAGroupedItem.AkunItem -> it.akun.kode
                }
            }
        )
    }

    @Test
    fun gridKeepsTilesByRightsAndBusinessType() {
        // The rights hold Jenis and BOM, and the business type is F&B. Jenis shows and Barang is
        // hidden, per the rights. Meja and Resep show without being in the rights, and BOM is
        // hidden although granted, so the business type also decides.
        sessionManager.currentHakAkses = HakAksesEntity(0, "Kasir", "Jenis,BOM")
        sessionManager.currentPerusahaan = PerusahaanEntity(1, "Resto", "", "", "F&B")
        master({ MasterDataSection(sessionManager) }) {
            onNodeWithText("Jenis").assertExists()
            onNodeWithText("Meja").assertExists()
            onNodeWithText("Resep").assertExists()
            onNodeWithText("Barang").assertDoesNotExist()
            onNodeWithText("BOM").assertDoesNotExist()
        }
        // With no company set, Meja disappears, so that tile depends only on the business type.
        sessionManager.currentPerusahaan = null
        master({ MasterDataSection(sessionManager) }) {
            onNodeWithText("Meja").assertDoesNotExist()
        }
    }
}
