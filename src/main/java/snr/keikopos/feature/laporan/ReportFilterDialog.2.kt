package snr.keikopos.feature.laporan

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import kotlinx.coroutines.flow.collectLatest
import snr.keikopos.db.entities.UserEntity
import snr.keikopos.feature.shared.CariSupplier
import snr.keikopos.models.CustomerModel
import snr.keikopos.models.SupplierModel

/**
 * Builds the report filter dialog, holding a working copy of the filter plus the state of the
 * search sheets and pickers.
 */
@Composable
fun ReportFilterDialog(
    filter: ReportFilter,
    onApply: (ReportFilter) -> Unit,
    supplierViewModel: SupplierViewModel,
    customerViewModel: CustomerViewModel,
    barangViewModel: BarangViewModel,
    jenisViewModel: JenisViewModel,
    lokasiViewModel: LokasiViewModel,
    userViewModel: UserViewModel,
    onSupplierSelect: (SupplierModel) -> Unit,
    onCustomerSelect: (CustomerModel) -> Unit,
    onDismiss: () -> Unit
) {
    // Keyed on filter so a new filter from the caller resets the draft; edits made here stay local
    // until applied.
    var laporan by remember(filter) { mutableStateOf(filter) }

    var showSupplierSearch by remember { mutableStateOf(false) }
    var showCustomerSearch by remember { mutableStateOf(false) }
    var showBarangSearch by remember { mutableStateOf(false) }
    var showDateRangePicker by remember { mutableStateOf(false) }

    // Data from ViewModels
    val jenisOptions by jenisViewModel.jenisList.collectAsState()
    val lokasiOptions by lokasiViewModel.lokasiList.collectAsState()

    var selectedYear by remember { mutableStateOf("") }
    var selectedPeriod by remember { mutableStateOf("") }
    var selectedPeriodRegular by remember { mutableStateOf("") }

    // Akun Option
    var akunOptions by remember { mutableStateOf<List<Pair<String, String>>>(emptyList()) }
    // User Option: dari UserEntity (roles: Kasir)
    var userOptions by remember { mutableStateOf<List<UserEntity>>(emptyList()) }
    // Tipe Customer Option: dari CustomerViewModel
    var tipeCustomerOptions by remember { mutableStateOf<List<Pair<String, String>>>(emptyList()) }

    var selectedComparison by remember { mutableStateOf("") }

    // Keyed on Unit, so collection starts once when the dialog enters composition and stops when
    // it leaves.
    LaunchedEffect(Unit) {
        // collectLatest keeps the list live while the dialog is shown; only users whose role is
        // exactly "Kasir" are kept, so other roles and other casing are left out.
        userViewModel.getAllUser().collectLatest { list ->
            userOptions = list.filter { it.role == "Kasir" }
        }
    }

    LaunchedEffect(Unit) {
        customerViewModel.tipeCustomerList.collectLatest {
            // Each customer type serves as both key and label of its option.
            tipeCustomerOptions = it.map { tipe -> tipe to tipe }
        }
    }

    // Supplier Sheet
    if (showSupplierSearch) {
        // The confirm label is empty and the confirm action does nothing, so the sheet closes only
        // on dismiss or on a selection.
        snr.keikopos.ui.CommonResponsiveSheet(
            onDismissRequest = { showSupplierSearch = false },
            title = "Cari Supplier",
            confirmLabel = "",
            onConfirm = {},
            modifier = Modifier.fillMaxSize()
        ) {
            // Choosing a supplier goes straight to the caller through onSupplierSelect and does
            // not change the local draft.
            CariSupplier(
                onDismiss = { showSupplierSearch = false },
                onSelect = {
                    onSupplierSelect(it)
                    showSupplierSearch = false
                }
            )
        }
    }

    // Customer Sheet
    if (showCustomerSearch) {
        snr.keikopos.ui.CommonResponsiveSheet(
            onDismissRequest = { showCustomerSearch = false },
            title = "Cari Customer",
            confirmLabel = "",
            onConfirm = {},
            modifier = Modifier.fillMaxSize()
        ) {
            // Like the supplier sheet, a chosen customer goes to the caller and the local draft is
            // left as it is.
            CariCustomer(
                onDismiss = { showCustomerSearch = false },
                onSelect = {
                    onCustomerSelect(it)
                    showCustomerSearch = false
                }
            )
        }
    }

    // Barang Dialog
    CustomDialogTitle(
        show = showBarangSearch,
        onDismiss = { showBarangSearch = false },
        title = "Cari Barang",
        confirmLabel = "Pilih",
        onConfirm = {
            showBarangSearch = false
        }
    ) {
        // Every exit closes the search, but only onSelect writes the chosen item into the draft.
        CariBarang(
            onDismiss = {
                showBarangSearch = false
            },
            onVariasiClick = {
                showBarangSearch = false
            },
            onTambahClick = {
                showBarangSearch = false
            },
            onSelect = { barang ->
                laporan = laporan.copy(selectedBarang = barang)
                showBarangSearch = false
            }
        )
    }

    // DateRangePickerDialog Component
    DateRangePickerDialog(
        showDialog = showDateRangePicker,
        onDismiss = {
            showDateRangePicker = false
        },
        onDateRangeSelected = { tanggalAwal, tanggalAkhir ->
            laporan = laporan.copy(
                presetPeriode = PresetPeriode.Custom,
                tanggalAwal = tanggalAwal,
                tanggalAkhir = tanggalAkhir
            )
            showDateRangePicker = false
        },
        initialStartDate = if (laporan.tanggalAwal.isNotEmpty()) laporan.tanggalAwal else "",
        initialEndDate = if (laporan.tanggalAkhir.isNotEmpty()) laporan.tanggalAkhir else ""
    )

}
