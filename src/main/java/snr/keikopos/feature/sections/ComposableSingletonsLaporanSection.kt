/*
 * Holds five composable tab-content lambdas for the Laporan section, each showing one screen. The
 * caller invokes a lambda with an id, and the lambda captures that id in the close callback, so
 * the screen can later close exactly that tab.
 */
package snr.keikopos.feature.sections

import androidx.compose.runtime.Composable
import snr.keikopos.feature.akuntansi.jurnal.JurnalReportScreen
import snr.keikopos.feature.laporan.diskoverride.DiskonOverrideScreen
import snr.keikopos.feature.laporan.ppn.PpnReportScreen
import snr.keikopos.feature.laporan.ppn.PpnReportType
import snr.keikopos.feature.laporan.voidlog.VoidLogScreen
import snr.keikopos.feature.tabs.DocTabs

/**
 * Konten tab section Laporan. Tiap lambda menerima id tab dan menutup tab
 * tersebut lewat DocTabs saat layar minta ditutup.
 */
object ComposableSingletonsLaporanSection {
  /**
   * Same screen as ppnKeluaranTab; only the PpnReportType argument differs, MASUKAN here.
   */
  internal val ppnMasukanTab: @Composable (String) -> Unit = @Composable { tabId ->
    PpnReportScreen(PpnReportType.MASUKAN, { DocTabs.closeScreen(tabId) })
  }

  internal val jurnalReportTab: @Composable (String) -> Unit = @Composable { tabId ->
    JurnalReportScreen({ DocTabs.closeScreen(tabId) })
  }

  /**
   * Like the jurnal and void-log tabs, this screen receives only the close callback.
   */
  internal val diskonOverrideTab: @Composable (String) -> Unit = @Composable { tabId ->
    DiskonOverrideScreen({ DocTabs.closeScreen(tabId) })
  }

  internal val voidLogTab: @Composable (String) -> Unit = @Composable { tabId ->
    VoidLogScreen({ DocTabs.closeScreen(tabId) })
  }

  /**
   * KELUARAN variant of the shared PpnReportScreen.
   */
  internal val ppnKeluaranTab: @Composable (String) -> Unit = @Composable { tabId ->
    PpnReportScreen(PpnReportType.KELUARAN, { DocTabs.closeScreen(tabId) })
  }
}
