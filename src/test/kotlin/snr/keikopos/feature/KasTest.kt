/*
 * Tests cash and partner transactions (cash in, operating expenses, debt payments, supplier
 * advances, giro and receivables) and how they are journaled. Before every test, reset rebuilds a
 * small chart of accounts with Connected Account defaults, one expense, one customer and one
 * supplier. It also adds a credit sale J1 of 75,000 and a credit purchase B1 of 100,000. Tests
 * save through the transaction objects or the screens, then check the remaining debt or
 * receivable, the rows kept, and the journal sums from Pembukuan.prosesJurnal.
 */
package snr.keikopos.feature

import androidx.compose.runtime.Composable
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.runComposeUiTest
import snr.keikopos.AppRoot
import snr.keikopos.data.SessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.Pembukuan
import snr.keikopos.db.PeriodeTertutupException
import snr.keikopos.feature.akuntansi.CrossCheck
import snr.keikopos.feature.transaksi.BILYET_GIRO
import snr.keikopos.feature.transaksi.KAS_KELUAR
import snr.keikopos.feature.transaksi.PEMBAYARAN_HUTANG
import snr.keikopos.feature.transaksi.PENERIMAAN_PIUTANG
import snr.keikopos.feature.transaksi.UANG_MUKA_SUPPLIER
import snr.keikopos.feature.transaksi.biaya_operasional.BiayaOperasionalScreen
import snr.keikopos.feature.transaksi.kas_keluar.KasMasukScreen
import snr.keikopos.feature.transaksi.pembayaran_hutang.PembayaranHutangScreen
import snr.keikopos.shared.repository.RepositorySwitcher
import java.time.LocalDate
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith

@OptIn(ExperimentalTestApi::class)
class KasTest {
    private val db = DatabaseHelper.database
    /**
     * The ISO date of the day the test runs. Sales, payments and journal runs all use it, so they
     * share one period.
     */
    private val today = LocalDate.now().toString()

    @BeforeTest
    fun reset() {
        // The list of transaction tables comes from Pembukuan, so every table it journals is
        // emptied.
        Pembukuan.transaksiTables.forEach { db.update("DELETE FROM $it") }
        listOf("akun", "connected_account", "biaya", "customer", "supplier", "tutup_buku").forEach { db.update("DELETE FROM $it") }
        listOf("1-100" to "Aset", "1-300" to "Aset", "1-400" to "Aset", "2-100" to "Kewajiban", "4-900" to "Pendapatan", "6-100" to "Beban")
            .forEach { (kode, kategori) -> db.update("INSERT INTO akun (kode, nama, kategori, tipe) VALUES (?, ?, ?, 'Detail')", kode, kode, kategori) }
        listOf("Kas" to "1-100", "Piutang Usaha" to "1-300", "Uang Muka Supplier" to "1-400", "Hutang Usaha" to "2-100", "Biaya" to "6-100")
            .forEach { db.update("INSERT INTO connected_account (tipeTransaksi, kodeAkun) VALUES (?, ?)", it.first, it.second) }
        db.update("INSERT INTO biaya (kode, nama, kodeAkun) VALUES ('LST', 'Listrik', '6-100')")
        db.update("INSERT INTO customer (kode, nama) VALUES ('C1', 'Budi')")
        db.update("INSERT INTO supplier (kode, nama) VALUES ('S1', 'Sumber')")
        // A credit sale with the whole 75,000 still owed; the giro and receivable tests settle it.
        db.update("INSERT INTO jual_head (noTrx, tanggal, kodeCustomer, grandTotal, kredit, sisaPiutang) VALUES ('J1', ?, 'C1', 75000, 75000, 75000)", today)
        // A credit purchase with 100,000 still owed; the payment tests reduce it.
        db.update("INSERT INTO beli_head (noTrx, tanggal, kodeSupplier, grandTotal, kredit, sisaHutang) VALUES ('B1', ?, 'S1', 100000, 100000, 100000)", today)
    }

    private fun screen(body: @Composable () -> Unit, check: ComposeUiTest.() -> Unit) = runComposeUiTest {
        setContent { AppRoot(SessionManager.getInstance(), RepositorySwitcher()) { body() } }
        check()
    }

    private fun ComposeUiTest.waitForText(text: String) =
        waitUntil(timeoutMillis = 20_000) { onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Opens the add form, picks each dropdown option by its tag, types the inputs, then saves. All
     * choices are made before any typing.
     */
    private fun ComposeUiTest.add(choices: List<Pair<String, String>>, vararg inputs: Pair<String, String>) {
        onNodeWithText("Tambah").performClick()
        choices.forEach { (tag, option) ->
            onNodeWithTag(tag).performClick()
            onNodeWithText(option).performClick()
        }
        inputs.forEach { (tag, text) -> onNodeWithTag(tag).performTextInput(text) }
        onNodeWithTag("simpan").performClick()
    }

    /**
     * single() throws unless exactly one B1 row exists.
     */
    private fun sisaHutang() = db.query("SELECT sisaHutang FROM beli_head WHERE noTrx = 'B1'") { it.getDouble(1) }.single()
    private fun sum(sql: String) = db.query(sql) { it.getDouble(1) }.single()

    @Test
    fun kasMasukAndBiayaOperasionalAreListedAndJournaled() {
        screen({ KasMasukScreen {} }) {
            add(listOf("kodeAkunLawan" to "4-900"), "jumlah" to "50000", "keterangan" to "Setoran modal")
            // The receipt number carries today's date without dashes plus the first sequence.
            waitForText("KM-${today.replace("-", "")}-0001")
            onNodeWithText("Setoran modal", substring = true).assertExists()
        }
        screen({ BiayaOperasionalScreen {} }) {
            add(listOf("kodeBiaya" to "LST"), "jumlah" to "20000")
            waitForText("Listrik")
        }
        // Both the kas masuk and the expense are journaled in one run.
        assertEquals(2, Pembukuan.prosesJurnal(today, today).posted)
        // Kas 1-100 nets 50,000 in less 20,000 out, which is 30,000.
        assertEquals(30000.0, sum("SELECT SUM(debit - kredit) FROM jurnal_detail WHERE kodeAkun = '1-100'"))
        assertEquals(20000.0, sum("SELECT SUM(debit) FROM jurnal_detail WHERE kodeAkun = '6-100'"))
        // A second run over the same day posts nothing.
        assertEquals(0, Pembukuan.prosesJurnal(today, today).posted)
    }

    @Test
    fun debtPaidInTwoPartsIsOpenThenSettledAndOverpaymentIsRefused() {
        val bayar = mapOf("tanggal" to today, "kodeSupplier" to "S1", "noFaktur" to "B1")
        PEMBAYARAN_HUTANG.save(null, bayar + ("bayar" to 60000.0))
        // 100,000 owed less 60,000 paid.
        assertEquals(40000.0, sisaHutang())
        screen({ PembayaranHutangScreen {} }) {
            // The list shows the supplier name, the invoice and the amount paid.
            waitForText("Sumber · B1 · 60.000")
            add(listOf("kodeSupplier" to "S1", "noFaktur" to "B1"), "bayar" to "50000")
            // 50,000 exceeds the 40,000 left, so the screen refuses it and only the first payment
            // is kept.
            waitForText("Pembayaran melebihi sisa hutang 40.000")
        }
        assertEquals(1, PEMBAYARAN_HUTANG.rows().size)
        PEMBAYARAN_HUTANG.save(null, bayar + ("bayar" to 40000.0))
        assertEquals(0.0, sisaHutang())
        // Deleting the settling payment restores the 40,000 it paid.
        PEMBAYARAN_HUTANG.delete(PEMBAYARAN_HUTANG.rows().last())
        assertEquals(40000.0, sisaHutang())
    }

    @Test
    fun supplierAdvancePaysPartOfADebtOnlyUpToWhatIsLeft() {
        UANG_MUKA_SUPPLIER.save(null, mapOf("tanggal" to today, "kodeSupplier" to "S1", "jumlah" to 30000.0))
        val bayar = mapOf("tanggal" to today, "kodeSupplier" to "S1", "noFaktur" to "B1", "bayar" to 50000.0)
        // 40,000 of advance is more than the 30,000 available, so the save is refused and the debt
        // stays at 100,000.
        assertFailsWith<IllegalArgumentException> { PEMBAYARAN_HUTANG.save(null, bayar + ("uangMuka" to 40000.0)) }
        assertEquals(100000.0, sisaHutang())
        PEMBAYARAN_HUTANG.save(null, bayar + ("uangMuka" to 30000.0))
        // The advance is now used by a payment, so deleting it is refused.
        assertFailsWith<IllegalArgumentException> { UANG_MUKA_SUPPLIER.delete(UANG_MUKA_SUPPLIER.rows().single()) }
        Pembukuan.prosesJurnal(today, today)
        // The 30,000 advance is used in full, so account 1-400 nets to zero.
        assertEquals(0.0, sum("SELECT SUM(debit - kredit) FROM jurnal_detail WHERE kodeAkun = '1-400'"))
        // −50,000 equals the 30,000 advance plus the 20,000 of the 50,000 payment that the advance
        // did not cover.
        assertEquals(-50000.0, sum("SELECT SUM(debit - kredit) FROM jurnal_detail WHERE kodeAkun = '1-100'"))
    }

    @Test
    fun clearedGiroSettlesTheSaleItWasFor() {
        BILYET_GIRO.save(
            null, mapOf("tanggal" to today, "jenis" to "TERIMA", "noGiro" to "G77", "kode" to "C1", "noFaktur" to "J1", "jumlah" to 75000.0, "status" to "OPEN")
        )
        // single() also checks that the OPEN giro added exactly one row.
        val giro = BILYET_GIRO.rows().single()
        // An OPEN giro records no receipt yet.
        assertEquals(0, PENERIMAAN_PIUTANG.rows().size)
        // Saving the same id with status CAIR creates a receipt under the giro's own noTrx and
        // clears the receivable on J1.
        BILYET_GIRO.save(giro["id"], giro + ("status" to "CAIR"))
        assertEquals(giro["noTrx"], PENERIMAAN_PIUTANG.rows().single()["noTrx"])
        assertEquals(0.0, sum("SELECT sisaPiutang FROM jual_head WHERE noTrx = 'J1'"))
        // Changing the status to TOLAK reverses this and restores the full 75,000.
        BILYET_GIRO.save(giro["id"], giro + ("status" to "TOLAK"))
        assertEquals(75000.0, sum("SELECT sisaPiutang FROM jual_head WHERE noTrx = 'J1'"))
    }

    @Test
    fun paymentsAndAClearedGiroMoveThePartnersBalancesAsTheirJournals() {
        UANG_MUKA_SUPPLIER.save(null, mapOf("tanggal" to today, "kodeSupplier" to "S1", "jumlah" to 30000.0))
        PEMBAYARAN_HUTANG.save(null, mapOf("tanggal" to today, "kodeSupplier" to "S1", "noFaktur" to "B1", "bayar" to 40000.0, "uangMuka" to 30000.0))
        BILYET_GIRO.save(null, mapOf("tanggal" to today, "jenis" to "KELUAR", "noGiro" to "G1", "kode" to "S1", "noFaktur" to "B1", "jumlah" to 60000.0, "status" to "CAIR"))
        PENERIMAAN_PIUTANG.save(null, mapOf("tanggal" to today, "kodeCustomer" to "C1", "noFaktur" to "J1", "bayar" to 75000.0))
        Pembukuan.prosesJurnal(today, today)
        // The sum of −175,000 matches the 75,000 received on J1 plus the 40,000 and 60,000 paid on
        // B1.
        assertEquals(-175000.0, sum("SELECT (SELECT saldo FROM customer) + (SELECT saldo FROM supplier)"))
        // The first two cross check rows show no difference between partner data and journals.
        assertEquals(listOf(0.0, 0.0), CrossCheck.rows().take(2).map { it.selisih })
    }

    @Test
    fun emptyAmountMissingCustomerAndClosedPeriodWriteNothing() {
        val kas = mapOf("tanggal" to today, "jenis" to "KELUAR", "kodeAkunLawan" to "6-100")
        // jumlah is missing entirely.
        assertEquals("Jumlah wajib diisi", assertFailsWith<IllegalArgumentException> { KAS_KELUAR.save(null, kas) }.message)
        val piutang = mapOf("tanggal" to today, "noFaktur" to "J1", "bayar" to 1000.0)
        // kodeCustomer is missing.
        assertEquals("Customer wajib diisi", assertFailsWith<IllegalArgumentException> { PENERIMAAN_PIUTANG.save(null, piutang) }.message)
        // Closes the current month; take(7) keeps the yyyy-MM part of the date.
        db.update("INSERT INTO tutup_buku (periode) VALUES (?)", today.take(7))
        assertFailsWith<PeriodeTertutupException> { KAS_KELUAR.save(null, kas + ("jumlah" to 5000.0)) }
        // None of the refused saves left a row.
        assertEquals(0, KAS_KELUAR.rows().size + PENERIMAAN_PIUTANG.rows().size)
        // The refused receipt did not touch the receivable on J1.
        assertEquals(75000.0, sum("SELECT sisaPiutang FROM jual_head WHERE noTrx = 'J1'"))
    }
}
