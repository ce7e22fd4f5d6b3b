/*
 * Checks how the Transaksi section follows session rights and business type. transaksiMenuItems is
 * called directly with the shared SessionManager, and the business type is PerusahaanEntity's last
 * argument. The second test composes MainScreen and inspects DocTabs to check that a screen's back
 * action removes only its own tab.
 */
package snr.keikopos.feature

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.width
import androidx.compose.ui.Modifier
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.runComposeUiTest
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.navigator.Navigator
import snr.keikopos.AppRoot
import snr.keikopos.data.SessionManager
import snr.keikopos.db.entities.HakAksesEntity
import snr.keikopos.db.entities.PerusahaanEntity
import snr.keikopos.feature.sections.transaksiMenuItems
import snr.keikopos.feature.tabs.DocTabs
import snr.keikopos.shared.repository.RepositorySwitcher
import kotlin.test.Test
import kotlin.test.assertEquals

@OptIn(ExperimentalTestApi::class)
class TransaksiSectionTest {
    private val sm = SessionManager.getInstance()

    /**
     * Only the business type varies, and the other fields are fixed.
     */
    private fun company(tipe: String) = PerusahaanEntity(1, "Perusahaan", "", "", tipe)

    @Test
    fun tilesFollowTheRightsAndTheBusinessType() {
        // With the same rights, RETAIL gives three tiles and F&B adds Reservasi between Kas Masuk
        // and Produksi. The order of titles is checked too.
        sm.currentHakAkses = HakAksesEntity(1, "Kasir", "Pembelian,KasMasuk,Reservasi,SPK")
        sm.currentPerusahaan = company("RETAIL")
        assertEquals(listOf("Pembelian", "Kas Masuk", "Produksi"), transaksiMenuItems(sm).map { it.title })
        sm.currentPerusahaan = company("F&B")
        assertEquals(listOf("Pembelian", "Kas Masuk", "Reservasi", "Produksi"), transaksiMenuItems(sm).map { it.title })
    }

    @Test
    fun aScreensOnDoneClosesOnlyItsOwnTab() = runComposeUiTest {
        sm.currentHakAkses = HakAksesEntity(1, "Admin", "Pembelian,KasMasuk")
        sm.currentPerusahaan = company("RETAIL")
        DocTabs.reset()
        setContent { AppRoot(sm, RepositorySwitcher()) { Box(Modifier.width(1200.dp)) { Navigator(MainScreen()) } } }
        onNodeWithText("Transaksi").performClick()
        onNodeWithText("Pembelian").performClick()
        // The active tab is cleared before Kas Masuk is opened. The assertion below then expects
        // both tabs, in opening order.
        DocTabs.activeTabId = null
        waitForIdle()
        onNodeWithText("Kas Masuk").performClick()
        waitForIdle()
        assertEquals(listOf("Pembelian", "Kas Masuk"), DocTabs.tabs.map { it.title })
        // The first "Kembali" node found is clicked. The result expects Kas Masuk's tab gone and
        // Pembelian's kept.
        onAllNodesWithContentDescription("Kembali").onFirst().performClick()
        waitForIdle()
        assertEquals(listOf("Pembelian"), DocTabs.tabs.map { it.title })
    }
}
