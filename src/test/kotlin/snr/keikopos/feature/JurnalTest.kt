/*
 * Tests the accounting journal features: general journal entry, closing a month, batch posting of
 * source documents, journal checks, year-end closing, and the cross check between partner balances
 * and journal balances. Each test rebuilds the chart of accounts with books and posts balanced
 * two-line drafts through Pembukuan.post. It then drives one screen with the Compose test rules
 * and matches results by the messages shown. Tests that close a period delete the tutup_buku rows
 * at the end, so later tests can still post into those months.
 */
package snr.keikopos.feature

import androidx.compose.runtime.Composable
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.runComposeUiTest
import snr.keikopos.AppRoot
import snr.keikopos.data.SessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.JurnalDraft
import snr.keikopos.db.JurnalLine
import snr.keikopos.db.JurnalRule
import snr.keikopos.db.Pembukuan
import snr.keikopos.db.PeriodeTertutupException
import snr.keikopos.feature.akuntansi.CrossCheckScreen
import snr.keikopos.feature.akuntansi.jurnal.JurnalTransaksiScreen
import snr.keikopos.feature.akuntansi.jurnal.JurnalUmumViewModel
import snr.keikopos.feature.akuntansi.jurnal.ProsesJurnalScreen
import snr.keikopos.feature.tools.CekJurnalScreen
import snr.keikopos.feature.tools.JurnalPenutupScreen
import snr.keikopos.feature.tools.TutupBukuScreen
import snr.keikopos.global.AppState
import snr.keikopos.shared.repository.JurnalChecker
import snr.keikopos.shared.repository.RepositorySwitcher
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith

@OptIn(ExperimentalTestApi::class)
class JurnalTest {
    private val db = DatabaseHelper.database

    /** Empty books with the accounts kode to kategori, and Connected Account defaults tipe to kode. */
    private fun books(akun: Map<String, String>, defaults: Map<String, String> = emptyMap()) {
        // Child and parent tables are both emptied, so each test starts with no journals, no
        // closed periods and no partner rows.
        listOf("jurnal_detail", "jurnal_head", "tutup_buku", "akun", "connected_account", "customer", "supplier", "stok").forEach { db.update("DELETE FROM $it") }
        akun.forEach { (kode, kategori) -> db.update("INSERT INTO akun (kode, nama, kategori) VALUES (?, ?, ?)", kode, "Akun $kode", kategori) }
        defaults.forEach { (tipe, kode) -> db.update("INSERT INTO connected_account (tipeTransaksi, kodeAkun) VALUES (?, ?)", tipe, kode) }
    }

    /**
     * Builds a balanced journal that debits the same nilai to one account and credits it to
     * another. The check test shows that such a journal is named sumber-no, for example TES-RUSAK.
     */
    private fun draft(no: String, tanggal: String, debit: String, kredit: String, nilai: Double, sumber: String = "TES") =
        JurnalDraft(sumber, no, tanggal, "Tes $no", listOf(JurnalLine(debit, debit = nilai), JurnalLine(kredit, kredit = nilai)))

    /**
     * Unlike the desktop helpers in the other test classes, this uses the default test window
     * size.
     */
    private fun screen(body: @Composable () -> Unit, check: ComposeUiTest.() -> Unit) = runComposeUiTest {
        AppState.isWideScreenState.value = true
        setContent { AppRoot(SessionManager.getInstance(), RepositorySwitcher()) { body() } }
        check()
    }

    /**
     * Matches on part of the text, so messages with extra words around them still count. It fails
     * after 20 seconds.
     */
    private fun ComposeUiTest.waitForText(text: String) =
        waitUntil(timeoutMillis = 20_000) { onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    /**
     * COUNT(*) always returns one row, so first() reads it.
     */
    private fun count(sumber: String) = db.query("SELECT COUNT(*) FROM jurnal_head WHERE sumber = ?", sumber) { it.getInt(1) }.first()

    @Test
    fun jurnalUmumPostsBalancedRefusesUnbalancedAndDeletesAfterConfirm() {
        books(mapOf("1101" to "Aset", "4101" to "Pendapatan"))
        screen({ JurnalTransaksiScreen {} }) {
            // Fills row 0 with a debit of 100,000 to 1101 and row 1 with a credit to 4101. The
            // account field is found as the text input inside the row tagged akun0 or akun1.
            fun entry(kredit: String) {
                onNode(hasSetTextAction() and hasAnyAncestor(hasTestTag("akun0"))).performTextInput("1101")
                onNodeWithTag("debit0").performTextInput("100000")
                onNode(hasSetTextAction() and hasAnyAncestor(hasTestTag("akun1"))).performTextInput("4101")
                onNodeWithTag("kredit1").performTextInput(kredit)
                onNodeWithTag("simpan").performClick()
            }
            // The number JU-20010502-0001 that follows is built from this date plus the first
            // sequence of the day.
            onNodeWithTag("tanggal").performTextReplacement("2001-05-02")
            onNodeWithTag("keterangan").performTextInput("Setoran")
            entry("100000")
            waitForText("JU-20010502-0001 tersimpan")
            // A 50,000 credit against a 100,000 debit is unbalanced, so nothing is added and the
            // UMUM count stays at 1.
            entry("50000")
            waitForText("Jurnal tidak seimbang")
            assertEquals(1, count("UMUM"))
            onNodeWithContentDescription("Hapus JU-20010502-0001").performClick()
            // Deleting asks for confirmation, so the journal is only gone after this second click.
            onNodeWithText("Hapus").performClick()
            waitForText("JU-20010502-0001 dihapus")
        }
        assertEquals(0, count("UMUM"))
    }

    @Test
    fun tutupBukuClosesAMonthAndJournalsDatedInItAreRefused() {
        books(mapOf("1101" to "Aset", "4101" to "Pendapatan"))
        screen({ TutupBukuScreen {} }) {
            onNodeWithTag("periode").performTextReplacement("2001-06")
            onNodeWithTag("tutup").performClick()
            onNodeWithText("Ya, Tutup").performClick()
            waitForText("Periode 2001-06 ditutup")
        }
        // 2001-06-30 is the last day of the closed month, and it is still refused.
        assertFailsWith<PeriodeTertutupException> { Pembukuan.post(draft("A", "2001-06-30", "1101", "4101", 10.0)) }
        // The general journal view model is refused the same way: its simpan throws the same
        // exception.
        val umum = JurnalUmumViewModel().apply {
            tanggal = "2001-06-15"
            baris[0] = JurnalUmumViewModel.Baris("1101", debit = "10")
            baris[1] = JurnalUmumViewModel.Baris("4101", kredit = "10")
        }
        assertFailsWith<PeriodeTertutupException> { umum.simpan() }
        // The first day of the next month is open.
        Pembukuan.post(draft("B", "2001-07-01", "1101", "4101", 10.0))
        // Closing the same period a second time is refused with this message.
        assertEquals("Periode 2001-06 sudah ditutup", assertFailsWith<IllegalArgumentException> { Pembukuan.tutupBuku("2001-06") }.message)
        // Leaves no closed period behind for other tests sharing the database.
        db.update("DELETE FROM tutup_buku")
    }

    @Test
    fun prosesJurnalPostsEachDocumentOnceAndNoneInAClosedPeriod() {
        books(mapOf("1101" to "Aset", "4101" to "Pendapatan"))
        Pembukuan.tutupBuku("2001-08")
        val docs = listOf(draft("T1", "2001-07-10", "1101", "4101", 50.0), draft("T2", "2001-08-10", "1101", "4101", 70.0))
        // ISO date strings compare in date order, so the range filter picks documents whose
        // tanggal lies between dari and sampai, inclusive.
        val rule = JurnalRule("TES") { dari, sampai -> docs.filter { it.tanggal in dari..sampai } }
        screen({ ProsesJurnalScreen({}, listOf(rule)) }) {
            onNodeWithTag("dari").performTextReplacement("2001-07-01")
            onNodeWithTag("sampai").performTextReplacement("2001-08-31")
            onNodeWithTag("proses").performClick()
            // T1, dated in July, posts; T2, dated in the closed August, fails.
            waitForText("Diposting: 1 · Sudah dijurnal: 0 · Gagal: 1")
            onNodeWithText("TES T2: Periode 2001-08 sudah ditutup (Tutup Buku)").assertExists()
            onNodeWithTag("proses").performClick()
            // The second run finds T1 already journaled and fails T2 again, so nothing is posted
            // twice.
            waitForText("Diposting: 0 · Sudah dijurnal: 1 · Gagal: 1")
        }
        assertEquals(listOf("T1"), db.query("SELECT noBukti FROM jurnal_head") { it.getString(1) })
        db.update("DELETE FROM tutup_buku")
    }

    @Test
    fun cekJurnalListsUnbalancedJournalsUnknownAccountsAndNegativeHpp() {
        books(mapOf("1101" to "Aset", "4101" to "Pendapatan", "5001" to "Beban"), mapOf("HPP" to "5001"))
        Pembukuan.post(draft("OK", "2001-02-01", "1101", "4101", 100.0))
        Pembukuan.post(draft("RETUR", "2001-02-02", "1101", "5001", 30.0))
        val rusak = Pembukuan.post(draft("RUSAK", "2001-02-03", "1101", "4101", 80.0))
        // Only the credit line of RUSAK changes, leaving a debit of 80 against a credit of 20.
        db.update("UPDATE jurnal_detail SET kredit = 20 WHERE headId = ? AND kredit > 0", rusak)
        Pembukuan.post(draft("ASING", "2001-02-04", "1101", "4101", 5.0))
        // Only the credit line of ASING matches. The credits on 4101 are 100 for OK, 20 for RUSAK
        // after the change, and 5 for ASING.
        db.update("UPDATE jurnal_detail SET kodeAkun = '9999' WHERE kodeAkun = '4101' AND debit = 0 AND kredit = 5")

        val issues = JurnalChecker(db).check("2001-01-01", "2001-12-31")
        // The issues are expected in this order: the unbalanced journal, the unknown account, then
        // the HPP account with a negative balance.
        assertEquals(
            listOf("NOT_BALANCE TES-RUSAK", "AKUN_INVALID 9999", "HPP_MINUS 5001"),
            issues.map { "${it.issueType} ${it.kode}" }
        )
        // Period totals over all four journals: debits 100 + 30 + 80 + 5 = 215, and credits 100 +
        // 30 + 20 + 5 = 155.
        assertEquals(215.0 to 155.0, issues.first().let { it.periodeDebet to it.periodeKredit })
        // RETUR credits 30 to the HPP default 5001 with no debit on it, giving −30.
        assertEquals(-30.0, issues.last().totalHppAkhir)
        screen({ CekJurnalScreen {} }) {
            onNodeWithTag("dari").performTextReplacement("2001-01-01")
            onNodeWithTag("sampai").performTextReplacement("2001-12-31")
            onNodeWithTag("cek").performClick()
            waitForText("Akun tidak dikenal")
            onNodeWithText("9999").performClick()
            // The detail line lists the journal, the account, and the debit and credit of the
            // unknown account's line.
            waitForText("TES-ASING  9999  D 0  K 5")
        }
    }

    @Test
    fun jurnalPenutupMovesTheYearsIncomeAndExpenseToLabaDitahan() {
        books(mapOf("1101" to "Aset", "3201" to "Modal", "4101" to "Pendapatan", "5101" to "Beban"), mapOf("Laba Ditahan" to "3201"))
        Pembukuan.post(draft("J1", "2002-03-01", "1101", "4101", 1_000_000.0))
        Pembukuan.post(draft("J2", "2002-04-01", "5101", "1101", 400_000.0))
        // Dated in 2003, so it stays outside the 2002 closing.
        Pembukuan.post(draft("J3", "2003-01-05", "1101", "4101", 9.0))
        screen({ JurnalPenutupScreen {} }) {
            onNodeWithTag("tahun").performTextReplacement("2002")
            onNodeWithTag("buat").performClick()
            waitForText("Jurnal Penutup 2002 sudah dibuat.")
        }
        // Income of 1,000,000 less expense of 400,000 leaves 600,000. That amount is moved into
        // Laba Ditahan 3201 and shown as −600,000, while 4101 and 5101 go to zero for 2002.
        assertEquals(listOf(0.0, 0.0, -600_000.0), listOf("4101", "5101", "3201").map { Pembukuan.saldo(it, "2002-01-01", "2002-12-31") })
        // A second closing journal for the same year is refused.
        assertFailsWith<IllegalArgumentException> { Pembukuan.jurnalPenutup("2002") }
    }

    @Test
    fun crossCheckListsTheDifferenceBetweenDataAndJournalBalance() {
        books(mapOf("1201" to "Aset", "4101" to "Pendapatan"), mapOf("Piutang Usaha" to "1201"))
        db.update("INSERT INTO customer (kode, nama, saldo) VALUES ('C1', 'Budi', 150000)")
        Pembukuan.post(draft("P1", "2001-01-01", "1201", "4101", 100_000.0))
        screen({ CrossCheckScreen {} }) {
            // A customer saldo of 150,000 against 100,000 journaled on Piutang Usaha 1201 leaves a
            // difference of 50,000.
            onNodeWithText("Selisih 50.000").assertExists()
            // books set no Hutang Usaha default, so the screen warns about it.
            onNodeWithText("Akun default 'Hutang Usaha' belum diatur di Connected Account").assertExists()
        }
        // Removes the customer so later tests see none.
        db.update("DELETE FROM customer")
    }
}
