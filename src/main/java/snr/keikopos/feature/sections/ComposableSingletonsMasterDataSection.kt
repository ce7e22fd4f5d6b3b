/*
 * Holds one composable lambda per master-data screen, each taking a tab id string and rendering
 * that screen with an onBack callback that closes the tab through DocTabs.closeScreen. A caller
 * picks a lambda and invokes it during composition with the tab's id. The close callback is
 * remembered with the id as key, so recompositions reuse the same function while the id stays the
 * same, and a different id builds a fresh one. The lambdas share no state with each other beyond
 * DocTabs.
 */
package snr.keikopos.feature.sections

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import snr.keikopos.feature.tabs.DocTabs

/**
 * As an object, each lambda here is created once and the same instance is handed to every place
 * that shows its tab.
 */
object ComposableSingletonsMasterDataSection {
    // Tab contents for the master data section; each one closes its own tab through DocTabs.
    internal val edcTab: @Composable (String) -> Unit = { tabId ->
        val onClose: () -> Unit = remember(tabId) { { DocTabs.closeScreen(tabId) } }
        snr.keikopos.feature.master.EDCScreen(onBack = onClose)
    }
    /**
     * Keying remember on tabId matters when one lambda instance is composed for a different tab
     * id: the callback is rebuilt and closes the new id rather than the one it first captured.
     */
    internal val connectedAccountTab: @Composable (String) -> Unit = { tabId ->
        val onClose: () -> Unit = remember(tabId) { { DocTabs.closeScreen(tabId) } }
        snr.keikopos.feature.akuntansi.connected_account.ConnectedAccountScreen(onBack = onClose)
    }
    internal val barangTab: @Composable (String) -> Unit = { tabId ->
        val onClose: () -> Unit = remember(tabId) { { DocTabs.closeScreen(tabId) } }
        snr.keikopos.feature.master.BarangScreen(onBack = onClose)
    }
    internal val customerTab: @Composable (String) -> Unit = { tabId ->
        val onClose: () -> Unit = remember(tabId) { { DocTabs.closeScreen(tabId) } }
        snr.keikopos.feature.master.CustomerScreen(onBack = onClose)
    }
    internal val jenisTab: @Composable (String) -> Unit = { tabId ->
        val onClose: () -> Unit = remember(tabId) { { DocTabs.closeScreen(tabId) } }
        snr.keikopos.feature.master.JenisScreen(onBack = onClose)
    }
    /**
     * RekananScreen and BOMScreen come from the produksi package, ConnectedAccountScreen and
     * CoAScreen from akuntansi, and every other screen here from master.
     */
    internal val rekananTab: @Composable (String) -> Unit = { tabId ->
        val onClose: () -> Unit = remember(tabId) { { DocTabs.closeScreen(tabId) } }
        snr.keikopos.feature.produksi.RekananScreen(onBack = onClose)
    }
    internal val biayaTab: @Composable (String) -> Unit = { tabId ->
        val onClose: () -> Unit = remember(tabId) { { DocTabs.closeScreen(tabId) } }
        snr.keikopos.feature.master.BiayaScreen(onBack = onClose)
    }
    internal val bomTab: @Composable (String) -> Unit = { tabId ->
        val onClose: () -> Unit = remember(tabId) { { DocTabs.closeScreen(tabId) } }
        snr.keikopos.feature.produksi.BOMScreen(onBack = onClose)
    }
    internal val coaTab: @Composable (String) -> Unit = { tabId ->
        val onClose: () -> Unit = remember(tabId) { { DocTabs.closeScreen(tabId) } }
        snr.keikopos.feature.akuntansi.coa.CoAScreen(onBack = onClose)
    }
    internal val userTab: @Composable (String) -> Unit = { tabId ->
        val onClose: () -> Unit = remember(tabId) { { DocTabs.closeScreen(tabId) } }
        snr.keikopos.feature.master.UserScreen(onBack = onClose)
    }
    internal val mejaTab: @Composable (String) -> Unit = { tabId ->
        val onClose: () -> Unit = remember(tabId) { { DocTabs.closeScreen(tabId) } }
        snr.keikopos.feature.master.MejaScreen(onBack = onClose)
    }
    internal val hakAksesTab: @Composable (String) -> Unit = { tabId ->
        val onClose: () -> Unit = remember(tabId) { { DocTabs.closeScreen(tabId) } }
        snr.keikopos.feature.master.HakAksesScreen(onBack = onClose)
    }
    internal val supplierTab: @Composable (String) -> Unit = { tabId ->
        val onClose: () -> Unit = remember(tabId) { { DocTabs.closeScreen(tabId) } }
        snr.keikopos.feature.master.SupplierScreen(onBack = onClose)
    }
    internal val lokasiTab: @Composable (String) -> Unit = { tabId ->
        val onClose: () -> Unit = remember(tabId) { { DocTabs.closeScreen(tabId) } }
        snr.keikopos.feature.master.LokasiScreen(onBack = onClose)
    }
    /**
     * What follows onBack, such as which tab takes focus next, is decided inside
     * DocTabs.closeScreen rather than in these lambdas.
     */
    internal val perusahaanTab: @Composable (String) -> Unit = { tabId ->
        val onClose: () -> Unit = remember(tabId) { { DocTabs.closeScreen(tabId) } }
        snr.keikopos.feature.master.PerusahaanScreen(onBack = onClose)
    }
}
