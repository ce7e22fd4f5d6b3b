package snr.keikopos.feature.sections

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import snr.keikopos.feature.tabs.DocTabs

/**
 * Each value takes the tab id and renders one screen. Every screen gets an onClose that closes
 * only the tab whose id was passed in.
 */
object ComposableSingletonsMasterDataSectionKt {
    // Tab contents for the master data section; each one closes its own tab through DocTabs.
    internal val `lambda$-1557128169`: @Composable (String) -> Unit = { tabId ->
        val onClose: () -> Unit = remember(tabId) { { DocTabs.closeScreen(tabId) } }
        snr.keikopos.feature.master.EDCScreen(onBack = onClose)
    }
    /**
     * Same pattern as the entry above: only the screen differs, and onClose closes this tab by its
     * id.
     */
    internal val `lambda$-1605497443`: @Composable (String) -> Unit = { tabId ->
        val onClose: () -> Unit = remember(tabId) { { DocTabs.closeScreen(tabId) } }
        snr.keikopos.feature.akuntansi.connected_account.ConnectedAccountScreen(onBack = onClose)
    }
    internal val `lambda$-388396205`: @Composable (String) -> Unit = { tabId ->
        val onClose: () -> Unit = remember(tabId) { { DocTabs.closeScreen(tabId) } }
        snr.keikopos.feature.master.BarangScreen(onBack = onClose)
    }
    internal val `lambda$-354328677`: @Composable (String) -> Unit = { tabId ->
        val onClose: () -> Unit = remember(tabId) { { DocTabs.closeScreen(tabId) } }
        snr.keikopos.feature.master.CustomerScreen(onBack = onClose)
    }
    internal val `lambda$-1127370628`: @Composable (String) -> Unit = { tabId ->
        val onClose: () -> Unit = remember(tabId) { { DocTabs.closeScreen(tabId) } }
        snr.keikopos.feature.master.JenisScreen(onBack = onClose)
    }
    /**
     * This screen and the BOM screen live in the produksi package but are still opened from this
     * section. They close through DocTabs like the rest.
     */
    internal val `lambda$-59413541`: @Composable (String) -> Unit = { tabId ->
        val onClose: () -> Unit = remember(tabId) { { DocTabs.closeScreen(tabId) } }
        snr.keikopos.feature.produksi.RekananScreen(onBack = onClose)
    }
    internal val `lambda$-784086218`: @Composable (String) -> Unit = { tabId ->
        val onClose: () -> Unit = remember(tabId) { { DocTabs.closeScreen(tabId) } }
        snr.keikopos.feature.master.BiayaScreen(onBack = onClose)
    }
    internal val `lambda$-832455492`: @Composable (String) -> Unit = { tabId ->
        val onClose: () -> Unit = remember(tabId) { { DocTabs.closeScreen(tabId) } }
        snr.keikopos.feature.produksi.BOMScreen(onBack = onClose)
    }
    /**
     * The CoA and connected-account screens come from the akuntansi package. Their closing
     * behaviour is the same as the master screens.
     */
    internal val `lambda$1916427902`: @Composable (String) -> Unit = { tabId ->
        val onClose: () -> Unit = remember(tabId) { { DocTabs.closeScreen(tabId) } }
        snr.keikopos.feature.akuntansi.coa.CoAScreen(onBack = onClose)
    }
    internal val `lambda$1191755225`: @Composable (String) -> Unit = { tabId ->
        val onClose: () -> Unit = remember(tabId) { { DocTabs.closeScreen(tabId) } }
        snr.keikopos.feature.master.UserScreen(onBack = onClose)
    }
    internal val `lambda$713628410`: @Composable (String) -> Unit = { tabId ->
        val onClose: () -> Unit = remember(tabId) { { DocTabs.closeScreen(tabId) } }
        snr.keikopos.feature.master.MejaScreen(onBack = onClose)
    }
    internal val `lambda$1964797176`: @Composable (String) -> Unit = { tabId ->
        val onClose: () -> Unit = remember(tabId) { { DocTabs.closeScreen(tabId) } }
        snr.keikopos.feature.master.HakAksesScreen(onBack = onClose)
    }
    internal val `lambda$418713274`: @Composable (String) -> Unit = { tabId ->
        val onClose: () -> Unit = remember(tabId) { { DocTabs.closeScreen(tabId) } }
        snr.keikopos.feature.master.SupplierScreen(onBack = onClose)
    }
    internal val `lambda$761997684`: @Composable (String) -> Unit = { tabId ->
        val onClose: () -> Unit = remember(tabId) { { DocTabs.closeScreen(tabId) } }
        snr.keikopos.feature.master.LokasiScreen(onBack = onClose)
    }
    internal val `lambda$-11044267`: @Composable (String) -> Unit = { tabId ->
        val onClose: () -> Unit = remember(tabId) { { DocTabs.closeScreen(tabId) } }
        snr.keikopos.feature.master.PerusahaanScreen(onBack = onClose)
    }
}
