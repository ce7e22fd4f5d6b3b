package snr.keikopos.feature

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.runDesktopComposeUiTest
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.runBlocking
import snr.keikopos.data.SessionManager
import snr.keikopos.feature.transaksi.penjualan.Mopul
import snr.keikopos.feature.transaksi.penjualan.PPOBContent
import snr.keikopos.feature.transaksi.penjualan.PpobException
import snr.keikopos.feature.transaksi.penjualan.ui.MopulItem
import snr.keikopos.stubs.PpobStandIn
import snr.keikopos.stubs.StandInServer
import java.io.File
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertTrue

@OptIn(ExperimentalTestApi::class)
class PpobTest {
    private val sm = SessionManager.getInstance()
    private lateinit var server: com.sun.net.httpserver.HttpServer

    @BeforeTest
    fun start() {
        File(StandInServer.dataDir, "ppob").deleteRecursively()
        server = StandInServer.start(0)
        System.setProperty("keikopos.ppob.url", "http://127.0.0.1:${server.address.port}")
        sm.resetSettings()
        sm.iakPhone = PpobStandIn.USERNAME
        sm.iakApiKey = PpobStandIn.API_KEY
    }

    @AfterTest
    fun stop() {
        server.stop(0)
        System.clearProperty("keikopos.ppob.url")
        sm.resetSettings()
    }

    @Test
    fun ppobScreenBuysPulsaAtTheProviderPricePlusThePulsaMargin() = runDesktopComposeUiTest(1200, 1600) {
        sm.pulsaUpsell = "5"
        val terbayar = Channel<MopulItem>(Channel.UNLIMITED)
        setContent { PPOBContent(onBack = {}, terbayar = terbayar) }
        onNode(hasSetTextAction() and hasText("Nomor Pelanggan")).performTextReplacement("081234567890")
        onNodeWithText("Tampilkan Produk").performClick()
        waitUntil(timeoutMillis = 20_000) { onAllNodesWithText("Telkomsel 10.000").fetchSemanticsNodes().isNotEmpty() }
        onNodeWithText("Telkomsel 10.000").performClick()
        onNodeWithText("Beli").performClick()
        waitUntil(timeoutMillis = 20_000) { onAllNodesWithText("berhasil", substring = true).fetchSemanticsNodes().isNotEmpty() }
        val paid = terbayar.tryReceive().getOrThrow()
        assertEquals(10200.0, paid.hargaModal)
        assertEquals(10710.0, paid.harga)
        assertEquals("081234567890", paid.nomor)
        assertTrue(PpobStandIn.requestLog.readText().contains("\"productCode\":\"htelkomsel10000\""))
    }

    @Test
    fun postpaidBillIsAskedPaidAndSettlesAtTheStatusCheck() = runBlocking {
        sm.postpaidUpsell = "2"
        val mopul = Mopul()
        val bpjs = mopul.daftar(Mopul.PASCABAYAR, "bpjs", "8888801234567890").single()
        val tagihan = mopul.cekTagihan(bpjs)
        assertEquals(listOf("SITI AMINAH", "INQUIRY"), listOf(tagihan.namaPelanggan, tagihan.status))
        assertEquals(155550.0, tagihan.harga)
        val dibayar = mopul.bayar(tagihan)
        assertEquals("PENDING", dibayar.status)
        assertEquals(Mopul.SUKSES, mopul.cekStatus(dibayar).status)
        assertEquals("Tagihan ${tagihan.refId} sudah dibayar", assertFailsWith<PpobException> { mopul.bayar(tagihan) }.message)
        assertEquals("Tagihan 8888801234567890 sudah lunas", assertFailsWith<PpobException> { mopul.cekTagihan(bpjs) }.message)
    }

    @Test
    fun providerRefusesAnUnknownNumberAndAWrongKey() = runBlocking {
        val mopul = Mopul()
        val pulsa = mopul.daftar(Mopul.PRABAYAR, "pulsa", "089999999999").first()
        assertEquals("Nomor pelanggan 089999999999 tidak dikenal", assertFailsWith<PpobException> { mopul.beli(pulsa) }.message)
        sm.iakApiKey = "kunci-salah"
        assertEquals("Sign atau API key salah", assertFailsWith<PpobException> { mopul.daftar(Mopul.PRABAYAR) }.message)
    }
}
