package snr.keikopos.feature

import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Assessment
import androidx.compose.material.icons.filled.Build
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Dashboard
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Inventory
import androidx.compose.material.icons.filled.PointOfSale
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationRail
import androidx.compose.material3.NavigationRailItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.saveable.rememberSaveableStateHolder
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.core.screen.Screen
import snr.keikopos.LocalSessionManager
import snr.keikopos.feature.sections.HomeSection
import snr.keikopos.feature.sections.LaporanSection
import snr.keikopos.feature.sections.MasterDataSection
import snr.keikopos.feature.sections.TransaksiSection
import snr.keikopos.feature.sections.ToolsSection
import snr.keikopos.global.AppState
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.feature.tabs.DocTabs
import snr.keikopos.util.escapeBack

enum class NavigationItem(val title: String, val icon: ImageVector) {
    Home("Home", Icons.Default.Home),
    Dashboard("Dashboard", Icons.Default.Dashboard),
    Transaksi("Transaksi", Icons.Default.PointOfSale),
    Master("Master", Icons.Default.Inventory),
    Laporan("Laporan", Icons.Default.Assessment),
    Tools("Tools", Icons.Default.Build)
}

/** The screen after sign-in: the sections, with document tabs beside them on wide windows. */
class MainScreen : Screen {
    @Composable
    override fun Content() {
        var selected by rememberSaveable { mutableStateOf(NavigationItem.Home) }
        val select = { item: NavigationItem ->
            selected = item
            DocTabs.activeTabId = null
        }
        BoxWithConstraints(Modifier.fillMaxSize().escapeBack {}) {
            val wide = maxWidth >= 840.dp
            SideEffect { AppState.isWideScreenState.value = wide }
            if (wide) {
                Row(Modifier.fillMaxSize()) {
                    NavigationRail {
                        NavigationItem.entries.forEach { item ->
                            NavigationRailItem(
                                selected = item == selected && DocTabs.activeTabId == null,
                                onClick = { select(item) },
                                icon = { Icon(item.icon, item.title) },
                                label = { Text(item.title) }
                            )
                        }
                    }
                    Column(Modifier.fillMaxSize()) {
                        if (DocTabs.isEnabled && DocTabs.tabs.isNotEmpty()) DocTabStrip(selected)
                        MainContent(selected, showTabs = DocTabs.isEnabled, onNavigate = select)
                    }
                }
            } else {
                Scaffold(bottomBar = {
                    if (!AppState.isSubScreenOpen) NavigationBar {
                        NavigationItem.entries.forEach { item ->
                            NavigationBarItem(
                                selected = item == selected,
                                onClick = { select(item) },
                                icon = { Icon(item.icon, item.title) },
                                label = { Text(item.title) }
                            )
                        }
                    }
                }) { padding ->
                    Box(Modifier.padding(padding)) { MainContent(selected, showTabs = false, onNavigate = select) }
                }
            }
        }
    }
}

@Composable
private fun DocTabStrip(selected: NavigationItem) {
    Row(
        Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()).padding(horizontal = CommonUiDimens.spacingSm),
        horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXXs)
    ) {
        FilterChip(DocTabs.activeTabId == null, { DocTabs.activeTabId = null }, { Text(selected.title) })
        DocTabs.tabs.forEach { tab ->
            FilterChip(
                selected = tab.id == DocTabs.activeTabId,
                onClick = { DocTabs.activeTabId = tab.id },
                label = { Text(tab.title) },
                trailingIcon = { Icon(Icons.Default.Close, "Tutup", Modifier.size(16.dp).clickable { DocTabs.closeScreen(tab.id) }) }
            )
        }
    }
}

@Composable
private fun MainContent(selected: NavigationItem, showTabs: Boolean, onNavigate: (NavigationItem) -> Unit) {
    val holder = rememberSaveableStateHolder()
    val active = DocTabs.tabs.firstOrNull { it.id == DocTabs.activeTabId }
    if (showTabs && active != null) {
        holder.SaveableStateProvider(active.id) { active.content(active.id) }
    } else {
        SectionContent(selected, onNavigate)
    }
}

/** The selected section; a section joins here once its screens are in the build. */
@Composable
private fun SectionContent(item: NavigationItem, onNavigate: (NavigationItem) -> Unit) {
    when (item) {
        NavigationItem.Home -> HomeSection(LocalSessionManager.current, onNavigate)
        NavigationItem.Transaksi -> TransaksiSection(LocalSessionManager.current)
        NavigationItem.Master -> MasterDataSection(LocalSessionManager.current)
        NavigationItem.Tools -> ToolsSection(LocalSessionManager.current, CommonUiDimens.isWideScreen())
        NavigationItem.Laporan -> LaporanSection(LocalSessionManager.current)
        else -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Text(item.title, style = MaterialTheme.typography.headlineMedium)
        }
    }
}
