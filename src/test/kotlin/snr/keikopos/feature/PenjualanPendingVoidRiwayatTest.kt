/*
 * Tests PenjualanViewModel, and PenjualanWindowScreen through keys and clicks. The areas covered
 * are parked sales, voids with a reason and supervisor approval, history edits, deletes, reprints
 * and CSV export, the plan's sale limit, recipes, vehicles, and price changes that need an
 * approver. Before each test, data rebuilds location GDG with 20 each of A (Teh, 10000) and B
 * (Kopi, 5000). It also adds user spv at a level with EDITING and user kasir2 at a level with only
 * Penjualan, and sets the session's location, autoQty, printer and Admin rights. After each test,
 * back resets the session and the account answer and clears the sale and void rows. jual and add
 * are the shortcuts most tests use to build a cart or finish a sale.
 */
package snr.keikopos.feature

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.pressKey
import androidx.compose.ui.test.runComposeUiTest
import cafe.adriel.voyager.navigator.Navigator
import snr.keikopos.AppRoot
import snr.keikopos.data.SessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.Stok
import snr.keikopos.db.entities.HakAksesEntity
import snr.keikopos.db.entities.PerusahaanEntity
import snr.keikopos.feature.transaksi.penjualan.PenjualanEvent
import snr.keikopos.feature.transaksi.penjualan.PenjualanViewModel
import snr.keikopos.feature.transaksi.penjualan.PenjualanWindowScreen
import snr.keikopos.feature.transaksi.penjualan.RecipeData
import snr.keikopos.global.AppState
import snr.keikopos.hardware.ReceiptService
import snr.keikopos.models.ReceiptFormat
import snr.keikopos.shared.repository.RepositorySwitcher
import snr.keikopos.stubs.Paket
import snr.keikopos.stubs.StandInAccount
import java.io.File
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue

@OptIn(ExperimentalTestApi::class)
class PenjualanPendingVoidRiwayatTest {
    private val db = DatabaseHelper.database
    private val sm = SessionManager.getInstance()
    /**
     * The path comes from the keikopos.printer.file system property. java.io.File throws on a null
     * path, so that property must be set before this class is created.
     */
    private val printer = File(System.getProperty("keikopos.printer.file"))

    @BeforeTest
    fun data() {
        listOf("jual_head", "jual_detail", "stok", "barang", "barang_unit", "barang_varian", "barang_harga", "void_log", "tutup_buku").forEach { db.update("DELETE FROM $it") }
        // Deleting before inserting keeps repeated runs from hitting a duplicate GDG.
        db.update("DELETE FROM lokasi WHERE kode = 'GDG'")
        db.update("INSERT INTO lokasi (kode, nama) VALUES ('GDG', 'Gudang')")
        db.update("INSERT INTO barang (kode, nama, satuan, hargaBeli, harga) VALUES ('A', 'Teh', 'PCS', 6000, 10000), ('B', 'Kopi', 'PCS', 3000, 5000)")
        db.update("DELETE FROM users WHERE userName IN ('spv', 'kasir2')")
        db.update("DELETE FROM hak_akses WHERE level IN ('Supervisor', 'Kasir2')")
        // Supervisor holds EDITING and Kasir2 does not. The approval tests rely on exactly this
        // difference.
        db.update("INSERT INTO hak_akses (level, akses) VALUES ('Supervisor', 'EDITING'), ('Kasir2', 'Penjualan')")
        db.update("INSERT INTO users (userId, userName, password, level) VALUES ('SPV', 'spv', 'rahasia', 'Supervisor'), ('KS2', 'kasir2', 'kasir2', 'Kasir2')")
        // Each item starts with 20 at GDG, which is the base for every stock assertion below.
        Stok.move("A", "GDG", 20.0)
        Stok.move("B", "GDG", 20.0)
        sm.lokasi = "GDG"
        sm.autoQty = true
        sm.printerName = "Stand-in Printer"
        sm.printerFormat = ReceiptFormat.POS
        sm.currentHakAkses = HakAksesEntity(1, "Admin", "Penjualan,EDITING")
    }

    @AfterTest
    fun back() {
        sm.resetSettings()
        sm.currentPerusahaan = null
        StandInAccount.answer(StandInAccount.unpaid)
        listOf("jual_head", "jual_detail", "void_log").forEach { db.update("DELETE FROM $it") }
    }

    private fun viewModel() = PenjualanViewModel(RepositorySwitcher(), sm, ReceiptService())

    /**
     * Qty must be set before kode, so that addToCart adds that quantity of the item.
     */
    private fun PenjualanViewModel.add(kode: String, qty: String = "1") {
        onQtyChange(qty)
        onKodeChange(kode)
        addToCart()
    }

    /**
     * Each code is added at qty 1 and paid with 100.000 in cash. The change modal is then closed,
     * leaving the view model ready for the next step.
     */
    private fun PenjualanViewModel.jual(vararg kode: String) {
        kode.forEach { add(it) }
        onCashInputChange("100.000")
        onSimpan()
        closeChangeModal()
    }

    @Test
    fun aParkedSaleComesBackIntoTheCart() {
        val vm = viewModel()
        vm.add("A", "2")
        vm.add("B")
        // With a filled cart, onPending asks for confirmation. Confirming empties the cart but
        // leaves A at 20, so a parked sale takes no stock.
        vm.onPending()
        assertTrue(vm.state.isPendingSaveVisible)
        vm.confirmPendingSave()
        assertTrue(vm.state.cartItems.isEmpty())
        assertEquals(20.0, Stok.qty("A", "GDG"))
        // Called again on the now empty cart, onPending lists the single parked sale.
        vm.onPending()
        val parked = vm.state.pendingList.single()
        assertEquals("PENDING", parked.status)
        vm.applyPending(parked)
        assertEquals(listOf("A" to 2.0, "B" to 1.0), vm.state.cartItems.map { it.kodeBarang to it.qty })
        // 2 × 10000 for A plus 1 × 5000 for B gives 25000. Afterwards the applied sale no longer
        // shows in the pending list.
        assertEquals(25000.0, vm.state.totalBayar)
        vm.showPendingList()
        assertTrue(vm.state.pendingList.isEmpty())
    }

    @Test
    fun aVoidNeedsAReasonAndAboveTheLimitASupervisor() {
        val vm = viewModel()
        vm.add("A")
        vm.onBatal()
        vm.closeConfirmCancel()
        vm.showVoidReason()
        // "xx" is refused with a message naming Alasan. "salah input" is accepted and logged with
        // the cart's total, 1 × 10000.
        vm.onVoidReasonChange("xx")
        vm.confirmVoid()
        assertTrue(vm.state.voidErrorMessage.contains("Alasan"))
        vm.onVoidReasonChange("salah input")
        vm.confirmVoid()
        assertTrue(vm.state.cartItems.isEmpty())
        assertEquals(listOf("salah input" to 10000.0), db.query("SELECT alasan, total FROM void_log") { it.getString(1) to it.getDouble(2) })

        // 2 × B is 10000, above the 5000 limit, so the void now needs a supervisor. A wrong
        // password fails. kasir2 fails for lacking EDITING, and only spv with the right password
        // logs the void as approvedBy spv.
        sm.voidSupervisorLimit = 5000.0
        vm.add("B", "2")
        vm.showVoidReason()
        vm.onVoidReasonChange("batal beli")
        vm.confirmVoid()
        assertTrue(vm.state.showSupervisorPinDialog)
        vm.onSupervisorPinChange("spv")
        vm.onSupervisorPasswordChange("salah")
        vm.confirmSupervisorPin()
        assertTrue(vm.state.supervisorPinError.isNotEmpty())
        vm.onSupervisorPinChange("kasir2")
        vm.onSupervisorPasswordChange("kasir2")
        vm.confirmSupervisorPin()
        assertTrue(vm.state.supervisorPinError.contains("EDITING"))
        vm.onSupervisorPinChange("spv")
        vm.onSupervisorPasswordChange("rahasia")
        vm.confirmSupervisorPin()
        assertEquals("spv", db.query("SELECT approvedBy FROM void_log WHERE alasan = 'batal beli'") { it.getString(1) }.single())
    }

    @Test
    fun aSavedSaleVoidedFromHistoryGivesItsStockBack() {
        val vm = viewModel()
        vm.jual("A")
        vm.toggleHistory()
        vm.editHistory(0)
        vm.showVoidReason()
        // The saved sale's void is of type VOID. With restore set, A goes from 19 back to 20 and
        // the head's status becomes VOID.
        assertEquals("VOID", vm.state.voidPreview?.voidType)
        vm.onVoidRestoreStockChange(true)
        vm.onVoidReasonChange("pelanggan batal")
        vm.confirmVoid()
        assertEquals(20.0, Stok.qty("A", "GDG"))
        assertEquals("VOID", db.query("SELECT status FROM jual_head") { it.getString(1) }.single())
    }

    @Test
    fun historyEditsDeletesUndeletesReprintsAndExports() {
        val vm = viewModel()
        vm.jual("A", "B")
        // jual sets lastSale, so the !! fails the test only if the sale was not saved.
        val noTrx = vm.state.lastSale!!.noTrx
        vm.toggleHistory()
        vm.onHistorySearchCategoryChange("No. Transaksi")
        vm.onHistorySearchQueryChange(noTrx)
        assertEquals(listOf(noTrx), vm.state.historyList.map { it.noTrx })

        // Deleting the file first means the text read below can only come from the reprint.
        printer.delete()
        vm.reprintHistory(0)
        assertTrue(printer.readText().contains("Teh"))

        // Delete is a soft flag, deleted = 1, and it returns A to 20. Undelete sets the flag back
        // to 0 and takes the 1 again, leaving 19.
        vm.deleteHistory(0)
        assertEquals(1, vm.state.historyList.single().deleted)
        assertEquals(20.0, Stok.qty("A", "GDG"))
        vm.undeleteHistory(0)
        assertEquals(0, vm.state.historyList.single().deleted)
        assertEquals(19.0, Stok.qty("A", "GDG"))

        // The edit keeps the same noTrx. With 3 × 10000 + 5000 the total is 35000. A drops to 17 =
        // 20 − 3, so the edit replaces the first take rather than adding to it.
        vm.editHistory(0)
        vm.updateCartItemQuantity(0, 3.0)
        vm.onSimpan()
        assertEquals(listOf(noTrx to 35000.0), db.query("SELECT noTrx, grandTotal FROM jual_head") { it.getString(1) to it.getDouble(2) })
        assertEquals(17.0, Stok.qty("A", "GDG"))

        val csv = File("target/test-data/riwayat.csv")
        vm.toggleHistory()
        vm.onEvent(PenjualanEvent.ExportHistoryCSV(csv))
        assertTrue(csv.readLines()[1].startsWith("\"$noTrx\""))
    }

    @Test
    fun theUnpaidPlanRefusesASaleOverItsLimit() {
        val vm = viewModel()
        vm.jual("A")
        // One sale already exists, and the unpaid plan now allows one a month. The second sale
        // opens the upgrade dialog and writes no second jual_head.
        StandInAccount.answer(Paket("FREE", lunas = false, maksPenjualanBulanan = 1))
        vm.add("B")
        vm.onCashInputChange("10.000")
        vm.onSimpan()
        assertTrue(vm.state.showUpgradeDialog)
        assertEquals(1, db.query("SELECT COUNT(*) FROM jual_head") { it.getInt(1) }.single())
    }

    @Test
    fun keysOpenHistoryAndKasKeluarFromAFilledCartVoidsFirst() = runComposeUiTest {
        AppState.isWideScreenState.value = true
        setContent { AppRoot(sm, RepositorySwitcher()) { Navigator(PenjualanWindowScreen(mutableStateOf(false)) {}) } }
        onNodeWithTag("kode").performClick()
        // F12 in the kode field opens Riwayat Penjualan. Kembali closes it, and Enter on "A" puts
        // one Teh (10000) in the cart.
        onNodeWithTag("kode").performKeyInput { pressKey(Key.F12) }
        waitUntil(timeoutMillis = 5_000) { onAllNodesWithText("Riwayat Penjualan").fetchSemanticsNodes().isNotEmpty() }
        onNodeWithContentDescription("Kembali").performClick()
        onNodeWithTag("kode").performTextInput("A")
        onNodeWithTag("kode").performImeAction()
        // The limit is set below the cart's 10000, so the void that Kas Keluar starts from a
        // filled cart needs a supervisor.
        sm.voidSupervisorLimit = 5000.0
        onNodeWithText("Kas Keluar").performClick()
        waitUntil(timeoutMillis = 5_000) { onAllNodesWithText("Alasan Pembatalan Draft").fetchSemanticsNodes().isNotEmpty() }
        // Matches the editable field whose shown text includes the label, which is how the
        // dialog's inputs are found without tags.
        val alasan = onNode(hasSetTextAction() and hasText("Alasan"))
        alasan.performTextInput("salah input")
        alasan.performKeyInput { pressKey(Key.Enter) }
        waitUntil(timeoutMillis = 5_000) { onAllNodesWithText("Verifikasi Supervisor").fetchSemanticsNodes().isNotEmpty() }
        onNode(hasSetTextAction() and hasText("Username / User ID Supervisor")).performTextInput("spv")
        onNode(hasSetTextAction() and hasText("Password Supervisor")).performTextInput("rahasia")
        onNodeWithText("Verifikasi").performClick()
        waitUntil(timeoutMillis = 5_000) { onAllNodesWithText("Riwayat").fetchSemanticsNodes().isEmpty() }
        // The draft's void is logged with the typed reason after spv verifies.
        assertEquals(listOf("salah input"), db.query("SELECT alasan FROM void_log") { it.getString(1) })
    }

    @Test
    fun aHistoryRowOpensItsSaleOnClick() = runComposeUiTest {
        AppState.isWideScreenState.value = true
        // The sale is saved before setContent so that the history already lists it. Clicking the
        // row must show the sale's lines, for example "Kopi  1 x 5.000".
        val noTrx = viewModel().apply { jual("A", "B") }.state.lastSale!!.noTrx
        setContent { AppRoot(sm, RepositorySwitcher()) { Navigator(PenjualanWindowScreen(mutableStateOf(false)) {}) } }
        onNodeWithText("Riwayat").performClick()
        waitUntil(timeoutMillis = 5_000) { onAllNodesWithText(noTrx, substring = true).fetchSemanticsNodes().isNotEmpty() }
        onNodeWithText(noTrx, substring = true).performSemanticsAction(SemanticsActions.OnClick)
        waitUntil(timeoutMillis = 5_000) { onAllNodesWithText("Kopi  1 x 5.000", substring = true).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun aRecipesDrugsBecomeSaleLinesAndARacikOneHoldsTheSaleUntilBack() = runComposeUiTest {
        // APOTEK is the business type set for this run, and F11 then opens the recipe dialog.
        sm.currentPerusahaan = PerusahaanEntity(1, "Apotek", "", "", "APOTEK")
        AppState.isWideScreenState.value = true
        setContent { AppRoot(sm, RepositorySwitcher()) { Navigator(PenjualanWindowScreen(mutableStateOf(false)) {}) } }
        onNodeWithTag("kode").performClick()
        onNodeWithTag("kode").performKeyInput { pressKey(Key.F11) }
        waitUntil(timeoutMillis = 5_000) { onAllNodesWithText("Nama Resep").fetchSemanticsNodes().isNotEmpty() }
        onNode(hasSetTextAction() and hasText("Nama Resep")).performTextReplacement("Dr. Ani")
        // Several Simpan buttons can exist, so only the one beside a Tutup button is clicked.
        onNode(hasText("Simpan") and hasAnySibling(hasText("Tutup"))).performSemanticsAction(SemanticsActions.OnClick)
        waitUntil(timeoutMillis = 5_000) { onAllNodesWithText("Obat Resep Dr. Ani").fetchSemanticsNodes().isNotEmpty() }
        onNodeWithText("Obat Resep Dr. Ani").performSemanticsAction(SemanticsActions.OnClick)
        waitUntil(timeoutMillis = 5_000) { onAllNodesWithText("Resep Obat").fetchSemanticsNodes().isNotEmpty() }
        onNode(hasSetTextAction() and hasText("Kode Obat")).performTextInput("A")
        // A racik drug blocks the sale with Peringatan Resep while Teh is already a sale line.
        // BACK dismisses the warning.
        onNodeWithText("Racik").performSemanticsAction(SemanticsActions.OnClick)
        onNode(hasText("Simpan") and hasAnySibling(hasText("Tutup"))).performSemanticsAction(SemanticsActions.OnClick)
        waitUntil(timeoutMillis = 5_000) { onAllNodesWithText("Peringatan Resep").fetchSemanticsNodes().isNotEmpty() }
        assertTrue(onAllNodesWithText("Teh").fetchSemanticsNodes().isNotEmpty())
        onNodeWithText("BACK").performClick()
        waitUntil(timeoutMillis = 5_000) { onAllNodesWithText("Peringatan Resep").fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun aRecipeGoesOnlyAfterItsConfirmAndAVehicleStaysWithTheSale() {
        val vm = viewModel()
        vm.updateRecipeData(RecipeData("Dr. Ani", saved = true))
        // Opening the confirmation keeps the recipe. Only hapusResep removes it.
        vm.openHapusResepConfirmation()
        assertEquals("Dr. Ani", vm.state.recipe?.namaResep)
        vm.hapusResep()
        assertNull(vm.state.recipe)

        vm.openFindKendaraan()
        // The lowercase entry is saved uppercase with the sale. A later partial query of "1234"
        // finds it again.
        vm.onKendaraanQueryChange("b 1234 xy")
        vm.onKendaraanSelected(vm.state.kendaraanQuery)
        vm.jual("A")
        assertEquals("B 1234 XY", db.query("SELECT kendaraan FROM jual_head") { it.getString(1) }.single())
        vm.openFindKendaraan()
        vm.onKendaraanQueryChange("1234")
        assertEquals(listOf("B 1234 XY"), vm.state.kendaraanOptions)
    }

    @Test
    fun aRecipeIsSavedWithItsSaleAndComesBackFromTheHistory() {
        val vm = viewModel()
        vm.updateRecipeData(RecipeData("Dr. Ani", saved = true))
        vm.jual("A")
        // The recipe is cleared once the sale is saved, then restored when that sale is opened
        // from history.
        assertNull(vm.state.recipe)
        vm.toggleHistory()
        vm.editHistory(0)
        assertEquals(RecipeData("Dr. Ani", saved = true), vm.state.recipe)
    }

    @Test
    fun withoutEditingAPriceChangeAndAHistoryDeleteWaitForAnApprover() {
        // With manual prices and a level without EDITING, a price change opens the approval
        // dialog. The list leaves out the current user kasir2, a wrong password keeps 10000, and
        // spv's password applies 8000 and is stored as approvedBy.
        sm.manualPrice = true
        sm.currentHakAkses = HakAksesEntity(2, "Kasir2", "Penjualan")
        val vm = viewModel()
        vm.add("A")
        vm.openEditItem(0)
        vm.onEditHargaChange("8000")
        vm.saveEditItem()
        assertTrue(vm.state.authState.show)
        assertFalse(vm.state.authState.users.any { it.userName == "kasir2" })
        vm.onAuthUserSelected(vm.state.authState.users.first { it.userName == "spv" })
        vm.onAuthPasswordChange("salah")
        vm.confirmAuth()
        assertEquals(10000.0, vm.state.cartItems.single().harga)
        vm.onAuthPasswordChange("rahasia")
        vm.confirmAuth()
        assertFalse(vm.state.authState.show)
        assertEquals(8000.0 to "spv", vm.state.cartItems.single().let { it.harga to it.approvedBy })
        vm.onCashInputChange("10.000")
        vm.onSimpan()
        assertEquals("spv", db.query("SELECT approvedBy FROM jual_detail") { it.getString(1) }.single())

        vm.toggleHistory()
        // Without EDITING, a history delete does not happen at once but waits for approval.
        // Closing the dialog leaves the sale undeleted.
        vm.deleteHistory(0)
        assertEquals(0, vm.state.historyList.single().deleted)
        vm.closeAuth()
        assertEquals(0, vm.state.historyList.single().deleted)
    }
}
