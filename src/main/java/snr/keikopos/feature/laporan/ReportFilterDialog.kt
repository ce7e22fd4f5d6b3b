package snr.keikopos.feature.laporan

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Circle
import androidx.compose.material.icons.filled.GridView
import androidx.compose.material.icons.filled.SwapHoriz
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import snr.keikopos.data.SessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.global.CommonDateRangePicker
import snr.keikopos.global.CommonResponsiveSheet
import snr.keikopos.models.CustomerModel
import snr.keikopos.models.SupplierModel
import snr.keikopos.models.v_BarangModel

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ReportFilterDialog(
    reportName: String,
    config: FilterConfig,
    sessionManager: SessionManager,
    dari: String,
    sampai: String,
    selectedJenis: String,
    selectedLokasi: String,
    selectedSupplier: String,
    selectedCustomer: String,
    selectedBarang: String,
    selectedSort: String,
    selectedUserId: String,
    selectedStatus: String,
    selectedCompareMode: Boolean = false,
    onCompareModeChange: ((Boolean) -> Unit)? = {},
    selectedAkun: String? = "",
    onAkunChange: ((String) -> Unit)? = {},
    onDariChange: (String) -> Unit,
    onSampaiChange: (String) -> Unit,
    onJenisChange: (String) -> Unit,
    onLokasiChange: (String) -> Unit,
    onSupplierClick: () -> Unit,
    onCustomerClick: () -> Unit,
    onBarangClick: () -> Unit,
    onSortChange: (String) -> Unit,
    onUserIdChange: (String) -> Unit,
    onStatusChange: (String) -> Unit,
    selectedTipeProduksi: String? = "",
    onTipeProduksiChange: ((String) -> Unit)? = {},
    selectedMutasiFilter: String? = "ADA_MUTASI",
    onMutasiFilterChange: ((String) -> Unit)? = {},
    selectedTipeCustomer: String? = "",
    onTipeCustomerChange: ((String) -> Unit)? = {},
    onExport: (String) -> Unit,
    onDismiss: () -> Unit,
    onSupplierSelect: (SupplierModel) -> Unit,
    onCustomerSelect: (CustomerModel) -> Unit,
    onBarangSelect: (v_BarangModel) -> Unit
) {
    val db = remember { DatabaseHelper.database }
    var showSupplierSearch by remember { mutableStateOf(false) }
    var showCustomerSearch by remember { mutableStateOf(false) }
    var showBarangSearch by remember { mutableStateOf(false) }
    // One sheet state is shared by the main filter sheet and the three search sheets, with partial
    // expansion skipped so each sheet opens fully.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    var showDateRangePicker by remember { mutableStateOf(false) }

    // Ambil data langsung dari database
    val allJenis by db.jenisDao().selectAll().collectAsState(initial = emptyList())
    val allLokasi by db.lokasiDao().selectAll().collectAsState(initial = emptyList())

    // Logika Custom Auto-Select Jenis
    val shouldAutoSelectJenis = reportName == "Daftar Produk" || reportName == "Stock"

    // Effect untuk memilih jenis pertama secara otomatis
    LaunchedEffect(allJenis, shouldAutoSelectJenis) {
        // The auto-select fires only while nothing is chosen, so a jenis the user already picked
        // is never overwritten. It also waits until the flow has emitted a non-empty list, because
        // the initial value is empty and first() on it would throw.
        if (selectedJenis.isEmpty() && allJenis.isNotEmpty() && config.showJenis && shouldAutoSelectJenis) {
            onJenisChange(allJenis.first().kode)
        }
    }

    if (showSupplierSearch) {
        CommonResponsiveSheet(
            isVisible = showSupplierSearch,
            onDismissRequest = { showSupplierSearch = false },
            sheetState = sheetState,
            heightFraction = 0.9f,
        ) {
            // The search looks at the supplier table, matches on suppName, and keeps only rows
            // whose isDeleted is "false". The sheet closes only when the result is a
            // SupplierModel, so any other result type leaves it open.
            SearchByNameField(
                table = "supplier",
                fromCol = "suppId",
                toCol = "suppName",
                whereCol = "isDeleted",
                whereVal = "false",
                onResult = {
                    if (it is SupplierModel) {
                        onSupplierSelect(it)
                        showSupplierSearch = false
                    }
                },
            )
        }
    }

    if (showCustomerSearch) {
        CommonResponsiveSheet(
            isVisible = showCustomerSearch,
            onDismissRequest = { showCustomerSearch = false },
            sheetState = sheetState,
            heightFraction = 0.9f,
        ) {
            // Same pattern as the supplier search, but over the customer table, closing only on a
            // CustomerModel.
            SearchByNameField(
                table = "customer",
                fromCol = "custId",
                toCol = "custName",
                whereCol = "isDeleted",
                whereVal = "false",
                onResult = {
                    if (it is CustomerModel) {
                        onCustomerSelect(it)
                        showCustomerSearch = false
                    }
                },
            )
        }
    }

    if (showBarangSearch) {
        CommonResponsiveSheet(
            isVisible = showBarangSearch,
            onDismissRequest = { showBarangSearch = false },
            sheetState = sheetState,
            heightFraction = 0.9f,
        ) {
            // Products are read from v_Barang and limited to rows with status "AKTIF", so inactive
            // items cannot be chosen here.
            SearchByNameField(
                table = "v_Barang",
                fromCol = "barangID",
                toCol = "barangName",
                whereCol = "status",
                whereVal = "AKTIF",
                onResult = {
                    if (it is v_BarangModel) {
                        onBarangSelect(it)
                        showBarangSearch = false
                    }
                },
            )
        }
    }

    CommonDateRangePicker(
        isVisible = showDateRangePicker,
        onDismiss = { showDateRangePicker = false },
        onConfirm = { start: String, end: String ->
            onDariChange(start)
            onSampaiChange(end)
            showDateRangePicker = false
        },
        initialStartDate = dari.take(10),
        initialEndDate = sampai.take(10),
        maxDays = 366,
    )

    // The main filter sheet is always visible while this composable is in the tree. Dismissing it
    // goes only through onDismiss.
    CommonResponsiveSheet(
        isVisible = true,
        onDismissRequest = onDismiss,
        heightFraction = 0.4f,
        sheetState = sheetState,
    ) {
        Column {
            if (reportName == "Laporan Akun") {
                // Daftar kode akun yang diizinkan
                val akunTerizinkan = listOf("1100", "1102", "1101", "1103", "2100")

                // This flow is collected only while the "Laporan Akun" branch is composed. Until
                // the first emission the list is empty, so the button shows "Semua Akun".
                val allAkun by db.akunDao().selectAll().collectAsState(initial = emptyList())

                // Cari data akun dari daftar allAkun berdasarkan akunId
                val akunTerpilih = allAkun.find { it.akunId == selectedAkun }

                ModernPickerButton(
                    icon = Icons.Filled.SwapHoriz,
                    label = "Pilih Sumber Kas / Akun",
                    value = akunTerpilih?.let { "${it.akunCode} - ${it.akunName}" } ?: "Semua Akun",
                ) {
                    // This sheet state belongs to the account picker alone and shadows the outer
                    // one, so the picker can open and close without touching the main filter
                    // sheet's state.
                    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
                    // The open flag is kept with rememberSaveable, so the account list stays open
                    // across configuration changes, unlike the search flags above, which use plain
                    // remember.
                    var expandSheet by rememberSaveable { mutableStateOf(false) }

                    if (expandSheet) {
                        CommonResponsiveSheet(
                            isVisible = expandSheet,
                            onDismissRequest = { expandSheet = false },
                            sheetState = sheetState,
                            heightFraction = 0.6f, // Tinggi list dibatasi
                            isWideScreen = false,
                        ) {
                            val listState = rememberLazyListState()

                            LazyColumn(
                                state = listState,
                                modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 8.dp),
                                verticalArrangement = Arrangement.spacedBy(4.dp),
                            ) {
                                item {
                                    // Opsi Tetap untuk Semua Akun
                                    ListItem(
                                        headlineContent = { Text("Semua Akun", fontWeight = FontWeight.Medium) },
                                        leadingContent = { Icon(Icons.Default.GridView, null) },
                                        modifier = Modifier.clip(RoundedCornerShape(12.dp)).clickable {
                                            // An empty string means "all accounts". This matches
                                            // the highlight test below, which treats both null and
                                            // empty as that option. The callback is nullable, so a
                                            // null one makes this a no-op, though the sheet still
                                            // closes.
                                            onAkunChange?.invoke("")
                                            expandSheet = false
                                        },
                                        colors = ListItemDefaults.colors(
                                            containerColor = if (selectedAkun.isNullOrEmpty()) {
                                                MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.3f)
                                            } else {
                                                Color.Transparent
                                            },
                                        ),
                                    )
                                    // Garis pemisah di bawahnya
                                    HorizontalDivider(
                                        Modifier.padding(vertical = 8.dp),
                                        color = MaterialTheme.colorScheme.outline.copy(alpha = 0.1f),
                                    )
                                }

                                // Item Akun lainnya yang diizinkan
                                items(allAkun.filter { it.akunCode in akunTerizinkan }) { akun ->
                                    val isSelected = selectedAkun == akun.akunId

                                    ListItem(
                                        headlineContent = {
                                            Text(
                                                "${akun.akunCode} - ${akun.akunName}",
                                                fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal,
                                            )
                                        },
                                        leadingContent = {
                                            if (isSelected) {
                                                Icon(
                                                    imageVector = Icons.Default.CheckCircle,
                                                    contentDescription = null,
                                                    tint = MaterialTheme.colorScheme.primary,
                                                )
                                            } else {
                                                Icon(
                                                    imageVector = Icons.Default.Circle,
                                                    contentDescription = null,
                                                    tint = MaterialTheme.colorScheme.outline.copy(alpha = 0.3f),
                                                )
                                            }
                                        },
                                        colors = ListItemDefaults.colors(
                                            containerColor = if (isSelected) {
                                                MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.3f)
                                            } else {
                                                Color.Transparent
                                            },
                                        ),
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .clip(RoundedCornerShape(12.dp))
                                            .clickable {
                                                // The list item passes akunId to the callback, not
                                                // akunCode, because that is the field the
                                                // akunTerpilih lookup matches on.
                                                onAkunChange?.invoke(akun.akunId)
                                                expandSheet = false
                                            },
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
