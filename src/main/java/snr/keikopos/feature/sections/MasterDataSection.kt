/*
 * Shows the master-data menu as a grid of cards filtered by permission, and routes each chosen
 * card to its maintenance screen. MasterMenuGrid builds the cards from the session's access rights
 * and business type, then reports the title of the tapped card. MasterDataSection matches that
 * title and does one of three things: opens a document tab, pushes a full-screen Voyager screen,
 * or stores the title in local state so the screen is drawn in place of the grid. The back
 * handler, the AppState flag and the animated switch all read that stored title, and setting it
 * back to null returns to the grid. Card titles and the router's cases must stay identical strings
 * for a tap to reach its screen.
 */
package snr.keikopos.feature.sections

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ListAlt
import androidx.compose.material.icons.filled.AccountBalance
import androidx.compose.material.icons.filled.Business
import androidx.compose.material.icons.filled.Category
import androidx.compose.material.icons.filled.CreditCard
import androidx.compose.material.icons.filled.Inventory2
import androidx.compose.material.icons.filled.Link
import androidx.compose.material.icons.filled.Security
import androidx.compose.material.icons.filled.Storefront
import androidx.compose.material.icons.filled.TableChart
import androidx.compose.material.icons.outlined.Handshake
import androidx.compose.material.icons.outlined.LocalShipping
import androidx.compose.material.icons.outlined.People
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material.icons.outlined.Receipt
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.keikopos.data.SessionManager
import snr.keikopos.db.entities.hasPermission
import snr.keikopos.feature.akuntansi.coa.CoAFullScreenBinding
import snr.keikopos.feature.akuntansi.coa.CoAScreen
import snr.keikopos.feature.akuntansi.connected_account.ConnectedAccountFullScreenBinding
import snr.keikopos.feature.akuntansi.connected_account.ConnectedAccountScreen
import snr.keikopos.feature.master.BarangFullScreenBinding
import snr.keikopos.feature.master.BarangScreen
import snr.keikopos.feature.master.BiayaFullScreenBinding
import snr.keikopos.feature.master.BiayaScreen
import snr.keikopos.feature.master.CustomerFullScreenBinding
import snr.keikopos.feature.master.CustomerScreen
import snr.keikopos.feature.master.EDCFullScreenBinding
import snr.keikopos.feature.master.EDCScreen
import snr.keikopos.feature.master.HakAksesFullScreenBinding
import snr.keikopos.feature.master.HakAksesScreen
import snr.keikopos.feature.master.JenisFullScreenBinding
import snr.keikopos.feature.master.JenisScreen
import snr.keikopos.feature.master.LokasiFullScreenBinding
import snr.keikopos.feature.master.LokasiScreen
import snr.keikopos.feature.master.MejaFullScreenBinding
import snr.keikopos.feature.master.MejaScreen
import snr.keikopos.feature.master.PerusahaanFullScreenBinding
import snr.keikopos.feature.master.PerusahaanScreen
import snr.keikopos.feature.master.SupplierFullScreenBinding
import snr.keikopos.feature.master.SupplierScreen
import snr.keikopos.feature.master.UserFullScreenBinding
import snr.keikopos.feature.master.UserScreen
import snr.keikopos.feature.produksi.BOMFullScreenBinding
import snr.keikopos.feature.produksi.BOMScreen
import snr.keikopos.feature.produksi.ProductionLabels
import snr.keikopos.feature.produksi.RekananFullScreenBinding
import snr.keikopos.feature.produksi.RekananScreen
import snr.keikopos.feature.tabs.DocTabs
import snr.keikopos.global.AppState
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.MenuCard
import snr.keikopos.theme.errorSoft
import snr.keikopos.theme.neonAqua
import snr.keikopos.theme.orangeMaterial
import snr.keikopos.theme.primary
import snr.keikopos.theme.successSoft
import snr.keikopos.theme.violet
import snr.keikopos.util.BackHandler

/**
 * One card in the master menu. The title is shown on the card and is also the key the router
 * matches on, so renaming it changes navigation. The tags become the card badges, and entries
 * whose hasAccess is false are dropped before the grid is drawn.
 */
internal data class MasterMenuItem(
    val title: String,
    val subtitle: String,
    val icon: ImageVector,
    val tags: List<String>,
    val accentColor: Color,
    val hasAccess: Boolean
)

/**
 * Hosts the grid and any inline sub screen. On each tap it picks one of three ways to open a
 * screen, based on screen width and on whether document tabs are enabled.
 */
@Composable
fun MasterDataSection(sessionManager: SessionManager) {
    /**
     * Null means the grid is shown; a non-null value is the title of the sub screen drawn inline.
     * remember keeps the value only while this composable stays in the composition.
     */
    var currentSubScreen by remember { mutableStateOf<String?>(null) }

    /**
     * Active only while an inline sub screen is open, so on the grid the back event falls through
     * to whatever handles it outside this section.
     */
    BackHandler(enabled = currentSubScreen != null) {
        currentSubScreen = null
    }

    /**
     * Copies the inline state into the global AppState flag each time it changes, so code outside
     * this section can tell whether a sub screen covers the grid.
     */
    LaunchedEffect(currentSubScreen) {
        AppState.isSubScreenOpen = currentSubScreen != null
    }

    /**
     * Wording that depends on the business type. labels.bom is the card title for the BOM entry,
     * so it is also one of the routing keys below.
     */
    val labels = ProductionLabels.get(sessionManager.currentPerusahaan?.tipeUsaha)
    /**
     * currentOrThrow throws if no Voyager navigator is provided above this composable, so this
     * section must be hosted inside a Navigator.
     */
    val navigator = LocalNavigator.currentOrThrow

    /**
     * Switches between the grid and the inline screen based on the stored title, animating each
     * change.
     */
    AnimatedContent(
        targetState = currentSubScreen,
        transitionSpec = {
            if (targetState != null) {
                // Opening a sub screen: the new content slides in from the bottom edge while the
                // grid slides out over the top, and both fade.
                slideInVertically(initialOffsetY = { it }) + fadeIn() togetherWith
                        slideOutVertically(targetOffsetY = { -it }) + fadeOut()
            } else {
                // Returning to the grid reverses the direction: the grid comes down from the top
                // and the sub screen leaves through the bottom.
                slideInVertically(initialOffsetY = { -it }) + fadeIn() togetherWith
                        slideOutVertically(targetOffsetY = { it }) + fadeOut()
            }
        },
        label = "MasterDataNav"
    ) { targetScreen ->
        when (targetScreen) {
            // Receives the tapped card's title. Example with "Barang": on a wide screen with tabs
            // enabled it opens tab "MasterBarang". On a narrow screen it pushes
            // BarangFullScreenBinding. On a wide screen with tabs off it sets currentSubScreen to
            // "Barang", which the branch further down renders as BarangScreen.
            null -> MasterMenuGrid(sessionManager) { selectedMenu ->
                val isWide = CommonUiDimens.isWideScreen()
                // Tabs are used only on wide screens; a narrow screen always pushes a full-screen
                // binding, even when tabs are enabled.
                val useTabs = DocTabs.isEnabled() && isWide
                when (selectedMenu) {
                    "Barang" -> {
                        // Each case passes the same tab id to openScreen and to the screen's close
                        // callback, so forceGoBack closes the tab that was opened. Each screen
                        // therefore needs its own id.
                        if (useTabs) { DocTabs.openScreen("MasterBarang", "Master Barang") { BarangScreen({ DocTabs.forceGoBack("MasterBarang") }) } }
                        else if (!isWide) navigator.push(BarangFullScreenBinding())
                        else currentSubScreen = "Barang"
                    }
                    "Jenis" -> {
                        if (useTabs) { DocTabs.openScreen("MasterJenis", "Master Jenis") { JenisScreen({ DocTabs.forceGoBack("MasterJenis") }) } }
                        else if (!isWide) navigator.push(JenisFullScreenBinding())
                        else currentSubScreen = "Jenis"
                    }
                    "Customer" -> {
                        if (useTabs) { DocTabs.openScreen("MasterCustomer", "Master Customer") { CustomerScreen({ DocTabs.forceGoBack("MasterCustomer") }) } }
                        else if (!isWide) navigator.push(CustomerFullScreenBinding())
                        else currentSubScreen = "Customer"
                    }
                    "Supplier" -> {
                        if (useTabs) { DocTabs.openScreen("MasterSupplier", "Master Supplier") { SupplierScreen({ DocTabs.forceGoBack("MasterSupplier") }) } }
                        else if (!isWide) navigator.push(SupplierFullScreenBinding())
                        else currentSubScreen = "Supplier"
                    }
                    "User" -> {
                        if (useTabs) { DocTabs.openScreen("MasterUser", "Master User") { UserScreen { DocTabs.forceGoBack("MasterUser") } } }
                        else if (!isWide) navigator.push(UserFullScreenBinding())
                        else currentSubScreen = "User"
                    }
                    "Hak Akses" -> {
                        if (useTabs) { DocTabs.openScreen("MasterHakAkses", "Master Hak Akses") { HakAksesScreen { DocTabs.forceGoBack("MasterHakAkses") } } }
                        else if (!isWide) navigator.push(HakAksesFullScreenBinding())
                        else currentSubScreen = "Hak Akses"
                    }
                    "EDC" -> {
                        if (useTabs) { DocTabs.openScreen("MasterEDC", "Master EDC") { EDCScreen { DocTabs.forceGoBack("MasterEDC") } } }
                        else if (!isWide) navigator.push(EDCFullScreenBinding())
                        else currentSubScreen = "EDC"
                    }
                    "Biaya" -> {
                        if (useTabs) { DocTabs.openScreen("MasterBiaya", "Master Biaya") { BiayaScreen { DocTabs.forceGoBack("MasterBiaya") } } }
                        else if (!isWide) navigator.push(BiayaFullScreenBinding())
                        else currentSubScreen = "Biaya"
                    }
                    "Perusahaan" -> {
                        if (useTabs) { DocTabs.openScreen("MasterPerusahaan", "Master Perusahaan") { PerusahaanScreen({ DocTabs.forceGoBack("MasterPerusahaan") }) } }
                        else if (!isWide) navigator.push(PerusahaanFullScreenBinding())
                        else currentSubScreen = "Perusahaan"
                    }
                    "Lokasi" -> {
                        if (useTabs) { DocTabs.openScreen("MasterLokasi", "Master Lokasi") { LokasiScreen { DocTabs.forceGoBack("MasterLokasi") } } }
                        else if (!isWide) navigator.push(LokasiFullScreenBinding())
                        else currentSubScreen = "Lokasi"
                    }
                    "CoA" -> {
                        if (useTabs) { DocTabs.openScreen("MasterCoA", "Master CoA") { CoAScreen { DocTabs.forceGoBack("MasterCoA") } } }
                        else if (!isWide) navigator.push(CoAFullScreenBinding())
                        else currentSubScreen = "CoA"
                    }
                    "Connected Account" -> {
                        if (useTabs) { DocTabs.openScreen("MasterConnectedAccount", "Master Connected Account") { ConnectedAccountScreen { DocTabs.forceGoBack("MasterConnectedAccount") } } }
                        else if (!isWide) navigator.push(ConnectedAccountFullScreenBinding())
                        else currentSubScreen = "Connected Account"
                    }
                    // Matched against the runtime label rather than a fixed string, because the
                    // BOM card's title follows the business type. The tab id stays "MasterBOM"
                    // whatever the label is.
                    labels.bom -> {
                        if (useTabs) { DocTabs.openScreen("MasterBOM", "Master ${labels.bom}") { BOMScreen({ DocTabs.forceGoBack("MasterBOM") }) } }
                        else if (!isWide) navigator.push(BOMFullScreenBinding())
                        else currentSubScreen = labels.bom
                    }
                    "Rekanan" -> {
                        if (useTabs) { DocTabs.openScreen("MasterRekanan", "Master Rekanan") { RekananScreen { DocTabs.forceGoBack("MasterRekanan") } } }
                        else if (!isWide) navigator.push(RekananFullScreenBinding())
                        else currentSubScreen = "Rekanan"
                    }
                    "Meja" -> {
                        if (useTabs) { DocTabs.openScreen("MasterMeja", "Master Meja") { MejaScreen { DocTabs.forceGoBack("MasterMeja") } } }
                        else if (!isWide) navigator.push(MejaFullScreenBinding())
                        else currentSubScreen = "Meja"
                    }
                    else -> currentSubScreen = selectedMenu
                }
            }
            
            "Barang" -> BarangScreen({ currentSubScreen = null })
            "Jenis" -> JenisScreen({ currentSubScreen = null })
            "Customer" -> CustomerScreen({ currentSubScreen = null })
            "Supplier" -> SupplierScreen({ currentSubScreen = null })
            "User" -> UserScreen { currentSubScreen = null }
            "Hak Akses" -> HakAksesScreen { currentSubScreen = null }
            "EDC" -> EDCScreen { currentSubScreen = null }
            "Biaya" -> BiayaScreen { currentSubScreen = null }
            "Lokasi" -> LokasiScreen { currentSubScreen = null }
            "CoA" -> CoAScreen { currentSubScreen = null }
            "Connected Account" -> ConnectedAccountScreen { currentSubScreen = null }
            // The inline BOM screen is chosen by the same label that was stored when the card was
            // tapped. The business type must therefore be unchanged between the tap and this match
            // for the screen to appear.
            labels.bom -> BOMScreen({ currentSubScreen = null })
            "Rekanan" -> RekananScreen { currentSubScreen = null }
            "Meja" -> MejaScreen { currentSubScreen = null }
            "Perusahaan" -> {
                val navigator = LocalNavigator.currentOrThrow
                // As in the other inline cases, the close callback clears the stored title. That
                // animates back to the grid, disables the back handler and resets the AppState
                // flag.
                PerusahaanScreen({ currentSubScreen = null })
            }
            else -> {}
        }
    }
}

/**
 * Builds the visible cards for the current session and reports the title of the tapped card
 * through onNavigate.
 */
@Composable
private fun MasterMenuGrid(sessionManager: SessionManager, onNavigate: (String) -> Unit) {
    // When this is null, every hasPermission check below falls back to false, so only the Meja
    // card can still appear.
    val hakAkses = sessionManager.currentHakAkses
    val labels = ProductionLabels.get(sessionManager.currentPerusahaan?.tipeUsaha)
    val tipeUsaha = sessionManager.currentPerusahaan?.tipeUsaha
    val defaultAccent = MaterialTheme.colorScheme.onSurface

    // The list is rebuilt when hakAkses, the accent colour or the business type changes; labels
    // follow the business type.
    val menuItems = remember(hakAkses, defaultAccent, tipeUsaha) {
        // Permission keys do not always equal titles: "User" checks "Users", "Hak Akses" checks
        // "Akses", "Connected Account" checks "ConnectedAccount", and the BOM card checks "BOM"
        // whatever its label. The Meja card ignores permissions and appears only when the business
        // type is exactly "F&B". After filtering, this list order is the order of the cards in the
        // grid.
        listOf(
            MasterMenuItem("Barang", "Kelola data produk/barang.", Icons.Default.Inventory2, listOf("Inv", "Stok"), primary, hakAkses?.hasPermission("Barang") ?: false),
            MasterMenuItem("Jenis", "Kategori kelompok barang.", Icons.Default.Category, listOf("Kat"), successSoft, hakAkses?.hasPermission("Jenis") ?: false),
            MasterMenuItem(labels.bom, "Kelola ${labels.bom}.", Icons.AutoMirrored.Filled.ListAlt, listOf("Prod"), defaultAccent, hakAkses?.hasPermission("BOM") ?: false),
            MasterMenuItem("Customer", "Manajemen data pelanggan.", Icons.Outlined.People, listOf("Mbr"), neonAqua, hakAkses?.hasPermission("Customer") ?: false),
            MasterMenuItem("Supplier", "Manajemen data pemasok.", Icons.Outlined.LocalShipping, listOf("Log"), violet, hakAkses?.hasPermission("Supplier") ?: false),
            MasterMenuItem("Rekanan", "Kelola ${labels.rekanan}.", Icons.Outlined.Handshake, listOf("Rek", "Partner"), neonAqua, hakAkses?.hasPermission("Rekanan") ?: false),
            MasterMenuItem("Meja", "Manajemen meja restoran.", Icons.Default.TableChart, listOf("Mja"), orangeMaterial, tipeUsaha == "F&B"),
            MasterMenuItem("Perusahaan", "Profil identitas.", Icons.Default.Business, listOf("Id"), defaultAccent, hakAkses?.hasPermission("Perusahaan") ?: false),
            MasterMenuItem("Lokasi", "Cabang outlet.", Icons.Default.Storefront, listOf("Out"), errorSoft, hakAkses?.hasPermission("Lokasi") ?: false),
            MasterMenuItem("User", "Pengaturan akun pengguna.", Icons.Outlined.Person, listOf("Acc"), errorSoft, hakAkses?.hasPermission("Users") ?: false),
            MasterMenuItem("Hak Akses", "Atur peran pengguna.", Icons.Default.Security, listOf("Sec"), defaultAccent, hakAkses?.hasPermission("Akses") ?: false),
            MasterMenuItem("EDC", "Kelola mesin EDC.", Icons.Default.CreditCard, listOf("Pay", "Non-Tunai"), primary, hakAkses?.hasPermission("EDC") ?: false),
            MasterMenuItem("Biaya", "Biaya Operasional.", Icons.Outlined.Receipt, listOf("Ops"), successSoft, hakAkses?.hasPermission("Biaya") ?: false),
            MasterMenuItem("CoA", "Daftar Akun", Icons.Default.AccountBalance, listOf("Acc", "Akun"), neonAqua, hakAkses?.hasPermission("CoA") ?: false),
            MasterMenuItem("Connected Account", "Akun Default Transaksi", Icons.Default.Link, listOf("Acc", "Link"), violet, hakAkses?.hasPermission("ConnectedAccount") ?: false)


        ).filter { it.hasAccess }
    }

    // Minimum cell width for the adaptive grid, which fits as many columns as the width allows at
    // this minimum and shares out the leftover space. Example: about 1000dp gives four 240dp
    // columns before spacing, while a 360dp phone fits two 160dp columns.
    val minWidth = if (CommonUiDimens.isWideScreen()) 240.dp else 160.dp

    // Fills the section below the common top padding. The same medium spacing separates rows and
    // columns, so cards keep even gaps whatever the column count.
    LazyVerticalGrid(
        columns = GridCells.Adaptive(minWidth),
        modifier = Modifier.fillMaxSize().padding(top = CommonUiDimens.topPadding),
        contentPadding = PaddingValues(vertical = CommonUiDimens.spacingXXs),
        verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingMd),
        horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingMd)
    ) {
        // Each card reports its own title on click, which is why the titles built above double as
        // the router's keys in MasterDataSection.
        items(menuItems) { menu ->
            MenuCard(
                title = menu.title,
                description = menu.subtitle,
                icon = menu.icon,
                badges = menu.tags,
                color = menu.accentColor,
                onClick = { onNavigate(menu.title) }
            )
        }
    }
}
