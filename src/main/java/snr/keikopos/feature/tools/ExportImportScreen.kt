/*
 * Shows a two-tab screen: the export tab downloads Excel templates for barang, customers and
 * suppliers, and the import tab starts imports from those templates or from Salesoft.
 * ExportImportScreen holds all state: the tab key, toast level, snackbar host, parsed summary,
 * preview flag, parsing flag and dialog flag. The child tabs receive either callbacks and a flag,
 * or the shared scope, snackbar and a toast setter. Each action runs a suspend function on one
 * remembered coroutine scope and reports back through setter lambdas. For barang, a non-null
 * summary opens a preview sheet, and confirming it hands off to confirmImport.
 */
package snr.keikopos.feature.tools

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Business
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.CloudDownload
import androidx.compose.material.icons.filled.FileDownload
import androidx.compose.material.icons.filled.FileUpload
import androidx.compose.material.icons.filled.People
import androidx.compose.material.icons.filled.UploadFile
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import snr.keikopos.global.CommonResponsiveSheet
import snr.keikopos.global.CommonSurfaceCard
import snr.keikopos.global.CommonTopAppBar
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomToastSnackbar
import snr.keikopos.global.ModernTab
import snr.keikopos.global.ModernTabItem
import snr.keikopos.global.ToastLevel
import snr.keikopos.util.escapeBack
import snr.sollero.import_data.ImportDataDialog

/**
 * Three layers are stacked here: the tabbed content with its snackbar overlay, then the optional
 * Salesoft dialog, then the optional preview sheet, each drawn after the one before it.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ExportImportScreen(onBack: () -> Unit) {
    // Holds a string key that must match a ModernTabItem key; any value other than "export" or
    // "import" makes the when below render no tab body.
    var selectedTab by remember { mutableStateOf("export") }
    // One level is shared by every snackbar message, and the snackbar reads it when it renders, so
    // a message is styled with whatever level was set last.
    var toastLevel by remember { mutableStateOf(ToastLevel.Info) }
    val snackbarHostState = remember { SnackbarHostState() }
    // The preview sheet opens only when this is non-null and showPreview is true; both dismiss
    // paths reset the two together.
    var importSummary by remember { mutableStateOf<ImportSummary?>(null) }
    var showPreview by remember { mutableStateOf(false) }
    // One flag serves all three Excel import cards, so while any import is parsing, all three show
    // a spinner.
    var isParsing by remember { mutableStateOf(false) }
    var showImportDialog by remember { mutableStateOf(false) }
    // The scope is tied to this composition, so coroutines launched from it are cancelled when the
    // screen leaves composition.
    val scope = rememberCoroutineScope()
    // Skipping the partially expanded state makes the preview sheet open straight to full height.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

    // A Box is used so the SnackbarHost can sit at the bottom centre on top of the column content.
    Box(
        modifier = Modifier.fillMaxSize().escapeBack(onBack),
        contentAlignment = Alignment.TopStart
    ) {
        Column(modifier = Modifier.fillMaxSize()) {
            CommonTopAppBar(
                title = "Export / Import",
                onBack = onBack
            )
            Column(
                modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Tab selector
                val tabs = listOf(
                    ModernTabItem("export", "Export", Icons.Default.FileDownload),
                    ModernTabItem("import", "Import", Icons.Default.FileUpload),
                )
                ModernTab(
                    items = tabs,
                    selectedKey = selectedTab,
                    onSelect = { selectedTab = it },
                    modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
                    false,
                    true
                )

                // Picks the tab body by key; the tab row's onSelect writes the key straight into
                // selectedTab.
                when (selectedTab) {
                    "export" -> ExportTab(
                        scope = scope,
                        snackbar = snackbarHostState,
                        setToast = { toastLevel = it }
                    )
                    "import" -> ImportTab(
                        onBarangImport = { scope.launch { importBarang(snackbarHostState, { isParsing = it }, { importSummary = it; if (it != null) showPreview = true }, { toastLevel = it }) } },
                        onCustomerImport = { scope.launch { importCustomer(snackbarHostState, { isParsing = it }, { toastLevel = it }) } },
                        onSupplierImport = { scope.launch { importSupplier(snackbarHostState, { isParsing = it }, { toastLevel = it }) } },
                        onSalesoftImport = { showImportDialog = true },
                        isParsing = isParsing
                    )
                }
            }
        }
        // Custom Toast Snackbar
        SnackbarHost(
            hostState = snackbarHostState,
            modifier = Modifier.align(Alignment.BottomCenter).padding(bottom = 16.dp)
        ) { data ->
            CustomToastSnackbar(data = data, level = toastLevel)
        }
    }

    // Import Data Dialog dari Salesoft
    if (showImportDialog) {
        // The Salesoft dialog is drawn outside the Box, so it is not under the snackbar. It is
        // removed only through its onDismiss.
        ImportDataDialog(
            onDismiss = { showImportDialog = false }
        )
    }

    // Preview sheet
    if (showPreview && importSummary != null) {
        // isVisible is hard-coded to true because the enclosing if already decides visibility. The
        // width is 50% on wide screens and 95% otherwise.
        CommonResponsiveSheet(
            isVisible = true,
            onDismissRequest = { showPreview = false; importSummary = null },
            sheetState = sheetState,
            isWideScreen = CommonUiDimens.isWideScreen(),
            widthFraction = if (CommonUiDimens.isWideScreen()) 0.5f else 0.95f
        ) {
            // The !! depends on the null check in the enclosing if during the same composition.
            // Dismissing clears both the flag and the summary, just as the sheet's own dismiss
            // request does.
            ImportPreviewContent(
                summary = importSummary!!,
                onConfirm = { confirmed, options ->
                    scope.launch {
                        // confirmImport receives setters for the toast level, the preview flag and
                        // the summary, so it can close the sheet and drop the summary itself.
                        confirmImport(snackbarHostState, confirmed, options, { toastLevel = it }, { showPreview = it }, { importSummary = it })
                    }
                },
                onDismiss = { showPreview = false; importSummary = null }
            )
        }
    }
}

/**
 * Unlike ImportTab, this tab launches its own coroutines and therefore takes the scope, the
 * snackbar and the toast setter directly.
 */
@Composable
private fun ExportTab(
    scope: CoroutineScope,
    snackbar: SnackbarHostState,
    setToast: (ToastLevel) -> Unit,
) {
    // 12dp spacing and vertical padding match ImportTab, so both tabs line up.
    LazyColumn(
        verticalArrangement = Arrangement.spacedBy(12.dp),
        contentPadding = PaddingValues(vertical = 12.dp)
    ) {
        item { exportHeader() }
        item {
            // Each tap launches a separate coroutine on the shared scope. The card shows no
            // loading state while the export runs.
            ActionCard(
                title = "Template Barang",
                description = "Download template Excel untuk import barang.",
                icon = Icons.Default.FileDownload,
                iconTint = MaterialTheme.colorScheme.primary,
                onClick = { scope.launch { exportBarang(snackbar, setToast) } }
            )
        }
        // The secondary tint marks customer actions here and on the import tab.
        item {
            ActionCard(
                title = "Template Customer",
                description = "Download template Excel untuk import customer.",
                icon = Icons.Default.FileDownload,
                iconTint = MaterialTheme.colorScheme.secondary,
                onClick = { scope.launch { exportCustomer(snackbar, setToast) } }
            )
        }
        // The tertiary tint marks supplier actions here and on the import tab.
        item {
            ActionCard(
                title = "Template Supplier",
                description = "Download template Excel untuk import supplier.",
                icon = Icons.Default.FileDownload,
                iconTint = MaterialTheme.colorScheme.tertiary,
                onClick = { scope.launch { exportSupplier(snackbar, setToast) } }
            )
        }
    }
}

/**
 * Stateless: every action is a callback from the parent, and isParsing defaults to false when no
 * value is passed.
 */
@Composable
private fun ImportTab(
    onBarangImport: () -> Unit,
    onCustomerImport: () -> Unit,
    onSupplierImport: () -> Unit,
    onSalesoftImport: () -> Unit,
    isParsing: Boolean = false
) {
    LazyColumn(
        verticalArrangement = Arrangement.spacedBy(12.dp),
        contentPadding = PaddingValues(vertical = 12.dp)
    ) {
        item { importHeader() }
        item {
            // This card has no isLoading, so it never shows a spinner; tapping it only raises the
            // dialog flag in the parent.
            ActionCard(
                title = "Impor dari Salesoft (SQL Server)",
                description = "Ambil data barang, customer, supplier dari database Salesoft via JDBC.",
                icon = Icons.Default.CloudDownload,
                iconTint = MaterialTheme.colorScheme.primary,
                onClick = onSalesoftImport
            )
        }
        // Separates the database import from the three Excel file imports below it.
        item { importDivider() }
        item {
            // Only the barang import leads to a preview and confirm step; the next two cards
            // import directly.
            ActionCard(
                title = "Impor Barang dari Excel",
                description = "Pilih file template barang yang sudah diisi → Preview → Konfirmasi.",
                icon = Icons.Default.UploadFile,
                iconTint = MaterialTheme.colorScheme.primary,
                isLoading = isParsing,
                onClick = onBarangImport
            )
        }
        item {
            ActionCard(
                title = "Impor Customer dari Excel",
                description = "Pilih file template customer yang sudah diisi → Import langsung.",
                icon = Icons.Default.People,
                iconTint = MaterialTheme.colorScheme.secondary,
                isLoading = isParsing,
                onClick = onCustomerImport
            )
        }
        item {
            ActionCard(
                title = "Impor Supplier dari Excel",
                description = "Pilih file template supplier yang sudah diisi → Import langsung.",
                icon = Icons.Default.Business,
                iconTint = MaterialTheme.colorScheme.tertiary,
                isLoading = isParsing,
                onClick = onSupplierImport
            )
        }
        item { importFooter() }
    }
}

/**
 * A reusable row card with a tinted icon tile, a title with description, and a trailing chevron or
 * spinner.
 */
@Composable
private fun ActionCard(
    title: String,
    description: String,
    icon: ImageVector,
    iconTint: Color,
    isLoading: Boolean = false,
    onClick: () -> Unit
) {
    // The whole card is the click target, and onClick stays active while isLoading is true.
    CommonSurfaceCard(modifier = Modifier.fillMaxWidth(), onClick = onClick) {
        Row(
            modifier = Modifier.padding(CommonUiDimens.spacingMd).fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingMd),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // A 40dp tile filled with the icon tint at 12% alpha behind a 22dp icon in the full
            // tint.
            Surface(
                modifier = Modifier.size(40.dp),
                shape = RoundedCornerShape(CommonUiDimens.cornerMd),
                color = iconTint.copy(alpha = 0.12f)
            ) {
                Box(contentAlignment = Alignment.Center) {
                    Icon(
                        imageVector = icon,
                        contentDescription = "",
                        modifier = Modifier.size(22.dp),
                        tint = iconTint
                    )
                }
            }
            // weight(1f) gives the text all the remaining width, so the trailing icon stays at the
            // right edge.
            Column(modifier = Modifier.weight(1f)) {
                Text(title, style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.SemiBold)
                Text(
                    description,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 11.sp
                )
            }
            // The trailing slot swaps the chevron for a 20dp spinner of the same size, so the row
            // keeps its layout while loading.
            if (isLoading) {
                CircularProgressIndicator(modifier = Modifier.size(20.dp), strokeWidth = 2.dp)
            } else {
                // The chevron uses the card title as its content description.
                Icon(
                    imageVector = Icons.Default.ChevronRight,
                    contentDescription = title,
                    modifier = Modifier.size(20.dp),
                    tint = iconTint
                )
            }
        }
    }
}
