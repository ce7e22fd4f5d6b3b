/*
 * Renders a bottom-sheet filter form for a named report and reports every edit back through
 * callbacks instead of holding the filter itself. A FilterConfig and a few report-name checks
 * decide which fields appear. The stateless ReportFilterDialog reads jenis, lokasi and akun rows
 * from the database and opens nested sheets for supplier, customer, barang and account search. The
 * small private handlers at the end of the file turn dropdown labels back into stored codes. The
 * second ReportFilterDialog overload wraps it. It keeps a working ReportFilter copy plus pending
 * supplier, customer and barang picks, and hands them to the caller only when an export button is
 * pressed; dismissing drops them.
 */
package snr.keikopos.feature.laporan

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Circle
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.GridView
import androidx.compose.material.icons.filled.Search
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
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.State
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlin.time.Clock
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import snr.keikopos.data.SessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.KeikoDatabase
import snr.keikopos.db.entities.JenisEntity
import snr.keikopos.db.entities.LokasiEntity
import snr.keikopos.db.entities.UserEntity
import snr.keikopos.feature.shared.CariBarang
import snr.keikopos.feature.shared.CariCustomer
import snr.keikopos.global.CommonDateRangePicker
import snr.keikopos.global.CommonResponsiveSheet
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomButton
import snr.keikopos.global.CustomExposedDropdown
import snr.keikopos.global.CustomInput
import snr.keikopos.global.CustomOutlinedButton
import snr.keikopos.models.CustomerModel
import snr.keikopos.models.SupplierModel
import snr.keikopos.models.v_BarangModel
import snr.keikopos.util.DateFilter
import snr.keikopos.util.mapLabelToDateFilter
import snr.keikopos.util.resolveDateRange

/**
 * Every filter value arrives as a parameter and every change leaves through a callback, so the
 * caller owns the filter. The only state held here is which nested sheet or picker is open and the
 * period, year and comparison dropdown labels. The nullable callbacks default to empty lambdas and
 * are called with ?.invoke, so passing null makes those edits do nothing. The supplier, customer,
 * barang and main sheets all share one sheetState.
 */
@OptIn(ExperimentalMaterial3Api::class, kotlin.time.ExperimentalTime::class)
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
    onBarangSelect: (v_BarangModel) -> Unit,
    userOptions: State<List<UserEntity>> = mutableStateOf(emptyList()),
    tipeCustomerOptions: State<List<Pair<String, String>>> = mutableStateOf(emptyList())
) {
    // Read once per entry into composition and reused, so the jenis, lokasi and akun flows below
    // all come from the same database instance.
    val db = remember { DatabaseHelper.database }
    // Each nested sheet is composed only while its flag is true; writing false removes it from
    // composition.
    var showSupplierSearch by remember { mutableStateOf(false) }
    // The customer, barang and date-picker flags are kept as MutableState objects, not only
    // delegated vars. This lets the search content composables and onDateRangeConfirm receive the
    // state itself and close their sheet by writing to it.
    val showCustomerSearchState = remember { mutableStateOf(false) }
    var showCustomerSearch by showCustomerSearchState
    val showBarangSearchState = remember { mutableStateOf(false) }
    var showBarangSearch by showBarangSearchState
    // skipPartiallyExpanded = true makes the sheets open fully instead of stopping at a
    // half-expanded height.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    val showDateRangePickerState = remember { mutableStateOf(false) }
    var showDateRangePicker by showDateRangePickerState

    // Ambil data langsung dari database
    val allJenis by db.jenisDao().selectAll().collectAsState(initial = emptyList())
    // Both lists start empty and fill when their flows emit. Until then the jenis dropdown offers
    // only the all label and the lokasi dropdown stays hidden, because it needs more than one row.
    val allLokasi by db.lokasiDao().selectAll().collectAsState(initial = emptyList())

    // Logika Custom Auto-Select Jenis
    val shouldAutoSelectJenis = reportName == "Daftar Produk" || reportName == "Stock"

    // Effect untuk memilih jenis pertama secara otomatis
    LaunchedEffect(allJenis, shouldAutoSelectJenis) {
        // Runs on first composition, usually with an empty list, and again once the jenis rows
        // arrive. It only fills an empty selection, so a jenis the caller already chose is never
        // overwritten. Example: for "Stock" with selectedJenis "" and rows loaded, the first row's
        // kode goes out through onJenisChange.
        if (selectedJenis.isEmpty() && allJenis.isNotEmpty() && config.showJenis && shouldAutoSelectJenis) {
            onJenisChange(allJenis.first().kode)
        }
    }

    // Supplier Sheet
    if (showSupplierSearch) {
        // Selecting a supplier and dismissing both set the flag false, which takes this sheet out
        // of composition.
        CommonResponsiveSheet(
            isVisible = showSupplierSearch,
            onDismissRequest = { showSupplierSearch = false },
            sheetState = sheetState,
            heightFraction = 0.9f,
        ) {
            // Choosing a supplier goes straight to the caller through onSupplierSelect.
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
        // The flag's MutableState is passed down so CustomerSearchContent can close the sheet
        // itself after a pick.
        CommonResponsiveSheet(
            isVisible = showCustomerSearch,
            onDismissRequest = { showCustomerSearch = false },
            sheetState = sheetState,
            heightFraction = 0.9f,
        ) {
            // Selecting calls onCustomerSelect before the flag is cleared; see
            // handleCustomerSelected.
            CustomerSearchContent(onCustomerSelect, showCustomerSearchState)
        }
    }

    // Same pattern as the customer sheet: the content gets the flag state and closes itself after
    // forwarding the pick.
    if (showBarangSearch) {
        CommonResponsiveSheet(
            isVisible = showBarangSearch,
            onDismissRequest = { showBarangSearch = false },
            sheetState = sheetState,
            heightFraction = 0.9f,
        ) {
            // BarangSearchContent forwards the chosen row through onBarangSelect, then clears
            // showBarangSearchState.
            BarangSearchContent(onBarangSelect, showBarangSearchState)
        }
    }

    // DateRangePickerDialog Component
    CommonDateRangePicker(
        isVisible = showDateRangePicker,
        onDismiss = { showDateRangePicker = false },
        onConfirm = { start: String, end: String -> onDateRangeConfirm(onDariChange, onSampaiChange, showDateRangePickerState, start, end) },
        initialStartDate = dari.take(10),
        initialEndDate = sampai.take(10),
        maxDays = 366,
    )

    // The date-range picker above is always composed and shown through its isVisible flag. It
    // starts from the first ten characters of dari and sampai, and confirming goes through
    // onDateRangeConfirm. This main form sheet is always visible while this composable is
    // composed, so closing it is left to the caller through onDismiss.
    CommonResponsiveSheet(
        isVisible = true,
        onDismissRequest = onDismiss,
        heightFraction = 0.4f,
        sheetState = sheetState,
    ) {
    // The outer column holds the title, the scrolling field list and the fixed button row, in that
    // order.
    Column(
        modifier = Modifier.padding(CommonUiDimens.spacingLg),
        verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingMd)
    ) {
        // The report name is shown as passed; the same string also drives the name checks below.
        Text("Filter Laporan: $reportName", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
        
        // weight(1f, fill = false) lets the field list shrink and scroll when the sheet is short,
        // so the button row below stays visible. When the fields fit, the list takes only the
        // height it needs.
        Column(
            modifier = Modifier.fillMaxWidth().weight(1f, fill = false).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(snr.keikopos.global.CommonUiDimens.spacingSm)
        ) {
            // The account picker appears only for the exact name "Laporan Akun", whatever
            // config.showAkun says. It uses its own sheet and list, apart from the showAkun
            // dropdown further down, so a config with showAkun set on this report shows both
            // controls.
            if (reportName == "Laporan Akun") {
                // Daftar kode akun yang diizinkan
                val akunTerizinkan = listOf("1100", "1102", "1101", "1103", "2100")

                // Collected only while this branch is composed; the list is empty until the flow
                // first emits.
                val allAkun by db.akunDao().selectAll().collectAsState(initial = emptyList())

                // Cari data akun dari daftar allAkun berdasarkan kode
                val akunTerpilih = allAkun.find { it.kode == selectedAkun }
                // A separate sheet state that shadows the outer sheetState, so the account list
                // sheet expands independently of the supplier, customer and barang sheets.
                val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
                // rememberSaveable keeps the open flag across configuration changes and state
                // restoration.
                var expandSheet by rememberSaveable { mutableStateOf(false) }

                // Shows "kode - nama" for the matching row, or "Semua Akun" when nothing matches.
                // That includes a code missing from the table and the time before the akun rows
                // have loaded.
                ModernPickerButton(
                    icon = Icons.Filled.SwapHoriz,
                    label = "Pilih Sumber Kas / Akun",
                    value = akunTerpilih?.let { "${it.kode} - ${it.nama}" } ?: "Semua Akun",
                    onClick = { expandSheet = true },
                )
                // run only groups the block; it adds no behaviour.
                run {

                    // The list sheet is composed only while expandSheet is true; either selection
                    // or dismissal sets it false.
                    if (expandSheet) {
                        // isWideScreen = false is passed explicitly here, while the other sheets
                        // leave that parameter at its default.
                        CommonResponsiveSheet(
                            isVisible = expandSheet,
                            onDismissRequest = { expandSheet = false },
                            sheetState = sheetState,
                            heightFraction = 0.6f, // Tinggi list dibatasi
                            isWideScreen = false,
                        ) {
                            // Remembered inside the sheet content, so the scroll position starts
                            // fresh each time the sheet is opened again.
                            val listState = rememberLazyListState()

                            // The fixed "Semua Akun" item comes first, followed by one item per
                            // allowed account.
                            LazyColumn(
                                state = listState,
                                modifier = Modifier.fillMaxWidth().padding(horizontal = CommonUiDimens.spacingSm, vertical = CommonUiDimens.spacingSm),
                                verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXXs),
                            ) {
                                // The all-accounts option is a fixed first item, so it is present
                                // even while allAkun is still empty.
                                item {
                                    // Opsi Tetap untuk Semua Akun
                                    ListItem(
                                        headlineContent = { Text("Semua Akun", fontWeight = FontWeight.Medium) },
                                        leadingContent = { Icon(Icons.Default.GridView, null) },
                                        modifier = Modifier.clip(RoundedCornerShape(CommonUiDimens.cornerMd)).clickable {
                                            // The empty string is the all-accounts value; it
                                            // matches the isNullOrEmpty highlight check below and
                                            // the "Semua Akun" fallback label above.
                                            onAkunChange?.invoke("")
                                            // Closing after the callback keeps the order the same
                                            // as the per-account items: report first, then close.
                                            expandSheet = false
                                        },
                                        colors = ListItemDefaults.colors(
                                            containerColor = if (selectedAkun.isNullOrEmpty()) {
                                                // Highlighted when selectedAkun is null or empty,
                                                // the same condition that shows "Semua Akun" on the
                                                // button.
                                                MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.3f)
                                            } else {
                                                // Unselected rows get a transparent container, so
                                                // only the highlighted row shows a tint.
                                                Color.Transparent
                                            },
                                        ),
                                    )
                                    // Garis pemisah di bawahnya
                                    HorizontalDivider(
                                        Modifier.padding(vertical = CommonUiDimens.spacingSm),
                                        color = MaterialTheme.colorScheme.outline.copy(alpha = 0.1f),
                                    )
                                }

                                // Item Akun lainnya yang diizinkan
                                items(allAkun.filter { it.kode in akunTerizinkan }) { akun ->
                                    val isSelected = selectedAkun == akun.kode

                                    // Only rows whose kode is in akunTerizinkan are listed, in the
                                    // table's order rather than the list's order. Other accounts
                                    // never appear here.
                                    ListItem(
                                        headlineContent = {
                                            Text(
                                                "${akun.kode} - ${akun.nama}",
                                                fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal,
                                            )
                                        },
                                        leadingContent = {
                                            if (isSelected) {
                                                // The selected row gets a filled check icon in the
                                                // primary colour, matching its bold text and tinted
                                                // background.
                                                Icon(
                                                    imageVector = Icons.Default.CheckCircle,
                                                    contentDescription = null,
                                                    tint = MaterialTheme.colorScheme.primary,
                                                )
                                            } else {
                                                // Unselected rows show a faint outline circle, so
                                                // every row keeps the same leading width.
                                                Icon(
                                                    imageVector = Icons.Default.Circle,
                                                    contentDescription = null,
                                                    tint = MaterialTheme.colorScheme.outline.copy(alpha = 0.3f),
                                                )
                                            }
                                        },
                                        colors = ListItemDefaults.colors(
                                            containerColor = if (isSelected) {
                                                // The same 30% primaryContainer tint as the
                                                // all-accounts item, so exactly one row looks
                                                // selected when selectedAkun matches a listed kode.
                                                MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.3f)
                                            } else {
                                                // A row is tinted only when its kode equals
                                                // selectedAkun exactly.
                                                Color.Transparent
                                            },
                                        ),
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .clip(RoundedCornerShape(CommonUiDimens.cornerMd))
                                            .clickable {
                                                // The list item passes the code, the field the
                                                // akunTerpilih lookup and the Akun filter match on.
                                                onAkunChange?.invoke(akun.kode)
                                                // The sheet closes after the callback, so the caller
                                                // already has the new code when the button label
                                                // recomposes.
                                                expandSheet = false
                                            },
                                    )
                                }
                            }
                        }
                    }
                }
            }
            // 1. PERIODE SECTION
            // Special handling for Laporan Multi-Bulan - show simple year dropdown
            val isMultiBulan = reportName.contains("Multi-Bulan")
            // Substring matching, so any report name containing one of these words counts as an
            // accounting report.
            val isAccountingReport = reportName.contains("Neraca") || 
                                      reportName.contains("Laba Rugi") || 
                                      reportName.contains("Buku Besar") || 
                                      reportName.contains("Arus Kas") || 
                                      reportName.contains("Perubahan Modal")
            
            // Read from the system clock in the device's default time zone on every recomposition.
            // It is handed to the period handlers so presets resolve against the current day.
            val today = Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault()).date
            
            // Three mutually exclusive period controls, with Multi-Bulan checked first. A name
            // containing both "Multi-Bulan" and an accounting word therefore gets the year
            // dropdown.
            if (config.showPeriode) {
                if (isMultiBulan) {
                    // Simple year dropdown for Multi-Bulan report
                    val currentYear = today.year
                    // If the current year is Y, the options are Y down to Y-5: six entries, newest
                    // first.
                    val yearOptions = (currentYear downTo currentYear - 5).map { it.toString() }
                    // Only choosing a year sets dari and sampai; this initial value sets neither.
                    val selectedYear = remember { mutableStateOf(currentYear.toString()) }
                    
                    // Each pick goes through onYearSelected, which stores the label and sends the
                    // first and last day of that year.
                    CustomExposedDropdown(
                        label = "Tahun",
                        value = selectedYear.value,
                        options = yearOptions,
                        onValueChange = { year -> onYearSelected(onDariChange, onSampaiChange, selectedYear, year) },
                        semanticsDescription = "Pilih tahun untuk laporan multi-bulan",
                        modifier = Modifier.fillMaxWidth(),
                        isRequired = true
                    )
                } else if (isAccountingReport) {
                    // MTD/YTD/Custom Range options for accounting reports
                    val mtdYtdOptions = listOf("Current Date", "MTD", "YTD", "Custom Range")
                    // Remembered without keys and local to this composable; the caller hears
                    // nothing about the initial "Current Date" label, and dates change only after
                    // a pick.
                    val selectedPeriod = remember { mutableStateOf("Current Date") }
                    
                    // The range button appears beside the dropdown only for the custom option, so
                    // the row holds one or two controls.
                    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(snr.keikopos.global.CommonUiDimens.spacingSm), verticalAlignment = Alignment.CenterVertically) {
                        // weight(1f) lets the dropdown fill the row beside the range button
                        CustomExposedDropdown(
                            label = "Periode",
                            value = selectedPeriod.value,
                            options = mtdYtdOptions,
                            onValueChange = { opt -> onPeriodSelected(today, onDariChange, onSampaiChange, selectedPeriod, opt) },
                            modifier = Modifier.weight(1f),
                            semanticsDescription = "Pilih periode waktu laporan",
                            isRequired = true
                        )
                        
                        // Only "Custom Range" offers the calendar; the dates it picks reach the
                        // caller through onDateRangeConfirm.
                        if (selectedPeriod.value == "Custom Range") {
                            // Opening the picker only flips the shared flag; the picker composed
                            // above does the rest.
                            snr.keikopos.global.CustomOutlinedButton(
                                text = "Pilih range",
                                onClick = { showDateRangePicker = true },
                                modifier = Modifier.height(60.dp).padding(top = CommonUiDimens.spacingSm),
                                leadingIcon = Icons.Default.DateRange,
                                containerColor = MaterialTheme.colorScheme.primary,
                                semanticsDescription = "Pilih rentang tanggal (buka kalender)"
                            )
                        }
                    }
                } else {
                    // Regular idPeriode options for other reports
                    val regularOptions = listOf("Hari Ini", "Kemarin", "Minggu Ini", "Bulan Ini", "Bulan Lalu", "Custom")
                    // Starts at "Hari Ini" without sending its dates; the caller's dari and sampai
                    // stay as passed until a pick is made.
                    val selectedPeriodRegular = remember { mutableStateOf("Hari Ini") }
                    
                    // The row layout matches the accounting branch, with the range button shown
                    // only for "Custom".
                    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(snr.keikopos.global.CommonUiDimens.spacingSm), verticalAlignment = Alignment.CenterVertically) {
                        // weight(1f) lets the dropdown fill the row beside the range button
                        CustomExposedDropdown(
                            label = "Periode",
                            value = selectedPeriodRegular.value,
                            options = regularOptions,
                            onValueChange = { opt -> onPeriodRegularSelected(today, onDariChange, onSampaiChange, selectedPeriodRegular, opt) },
                            modifier = Modifier.weight(1f),
                            semanticsDescription = "Pilih periode waktu laporan",
                            isRequired = true
                        )
                        
                        // For "Custom", onPeriodRegularSelected leaves the dates alone, and this
                        // button becomes the way to set them.
                        if (selectedPeriodRegular.value == "Custom") {
                            // Shares showDateRangePicker with the accounting branch; only one of
                            // the two branches is ever composed.
                            snr.keikopos.global.CustomOutlinedButton(
                                text = "Pilih range",
                                onClick = { showDateRangePicker = true },
                                modifier = Modifier.height(60.dp).padding(top = CommonUiDimens.spacingSm),
                                leadingIcon = Icons.Default.DateRange,
                                containerColor = MaterialTheme.colorScheme.primary,
                                semanticsDescription = "Pilih rentang tanggal (buka kalender)"
                            )
                        }
                    }
                }
            }

            // Shown whenever config.showJenis is set; the options come either from the fixed SPK
            // list or from the jenis table.
            if (config.showJenis) {
                // This label is matched by onJenisSelected and mapped to the empty jenis value.
                val allLabel = "— Semua —"
                
                // Production types serve as the jenis options for the SPK report
                val effectiveJenisOptions = if (reportName == "SPK") {
                    // For SPK the jenis dropdown lists production types instead of table rows, so
                    // the code sent is "IN_HOUSE" or "TITIP".
                    listOf("IN_HOUSE" to "In House", "TITIP" to "Titip Produksi")
                } else {
                    // A null nama falls back to kode, so a row with kode A and no name shows as "A
                    // - A".
                    allJenis.map { it.kode to (it.nama ?: it.kode) }
                }
                
                // A chosen jenis is displayed as its bare code, not as the "kode - nama" option
                // text.
                val displayValue = if (selectedJenis.isEmpty()) allLabel else selectedJenis
                // The all label is appended last, after every "kode - nama" option.
                val optionsWithAll = effectiveJenisOptions.map { "${it.first} - ${it.second}" } + allLabel
                
                // onJenisSelected cuts the option text back to the code before the first " - ".
                CustomExposedDropdown(
                    label = "Jenis Barang",
                    value = displayValue,
                    options = optionsWithAll,
                    onValueChange = { v -> onJenisSelected(onJenisChange, allLabel, v) },
                    semanticsDescription = "Filter berdasarkan jenis barang",
                    isRequired = true
                )
            }
            // Hidden when there are fewer than two locations, including before the lokasi flow
            // emits.
            if (config.showLokasi && allLokasi.size > 1) {
                // Include empty string for "All" option
                val options = listOf("") + allLokasi.map { it.nama ?: it.kode }
                
                // onLokasiChange is passed straight through, so the caller receives the chosen
                // display text unchanged.
                CustomExposedDropdown(
                    label = "Lokasi",
                    value = selectedLokasi,
                    options = options,
                    onValueChange = onLokasiChange,
                    semanticsDescription = "Filter berdasarkan lokasi",
                    isRequired = true
                )
            }

            // The supplier field only displays the chosen name; choosing happens in the search
            // sheet.
            if (config.showSupplier) {
                // The clip keeps the tap ripple of the overlay below inside the field's rounded
                // corners.
                Box(modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(snr.keikopos.global.CommonUiDimens.cornerSm))) {
                    // readOnly with a no-op onValueChange keeps the text from being edited here;
                    // the value changes only through a supplier pick.
                    CustomInput(
                        label = "Supplier",
                        value = selectedSupplier,
                        onValueChange = ::onNoOpSupplier,
                        modifier = Modifier.fillMaxWidth(),
                        readOnly = true,
                        trailingIcon = { Icon(Icons.Default.Search, null) },
                        supportingText = "Pilih supplier untuk filter"
                    )
                    // A transparent overlay the size of the field catches taps anywhere on it,
                    // including over the read-only input, and opens the supplier search sheet.
                    Box(modifier = Modifier.matchParentSize().clickable { showSupplierSearch = true })
                }
            }
            // Same read-only field and overlay pattern as the supplier field, opening the customer
            // sheet.
            if (config.showCustomer) {
                // The clip keeps the overlay's ripple inside the field's rounded corners.
                Box(modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(snr.keikopos.global.CommonUiDimens.cornerSm))) {
                    // The text changes only when a customer is picked in the search sheet.
                    CustomInput(
                        label = "Customer",
                        value = selectedCustomer,
                        onValueChange = ::onNoOpCustomer,
                        modifier = Modifier.fillMaxWidth(),
                        readOnly = true,
                        trailingIcon = { Icon(Icons.Default.Search, null) },
                        supportingText = "Pilih customer untuk filter"
                    )
                    // The overlay routes any tap on the field to the customer search sheet.
                    Box(modifier = Modifier.matchParentSize().clickable { showCustomerSearch = true })
                }
            }
            // Same read-only field and overlay pattern, opening the barang sheet.
            if (config.showBarang) {
                // The clip keeps the overlay's ripple inside the rounded corners.
                Box(modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(snr.keikopos.global.CommonUiDimens.cornerSm))) {
                    // The text changes only through a barang pick.
                    CustomInput(
                        label = "Barang",
                        value = selectedBarang,
                        onValueChange = ::onNoOpBarang,
                        modifier = Modifier.fillMaxWidth(),
                        readOnly = true,
                        trailingIcon = { Icon(Icons.Default.Search, null) },
                        supportingText = "Pilih barang untuk filter"
                    )
                    // The overlay routes any tap on the field to the barang search sheet.
                    Box(modifier = Modifier.matchParentSize().clickable { showBarangSearch = true })
                }
            }
            // Sort values are sent unchanged; the empty first entry is sent as an empty sort
            // value.
            if (config.showSort) {
                // The option strings are the stored values themselves, so no label mapping applies
                // here.
                CustomExposedDropdown(
                    label = "Urutkan Berdasarkan",
                    value = selectedSort,
                    options = listOf("", "SubTotal", "Qty", "Laba", "NamaBrg", "KodeBrg"),
                    onValueChange = onSortChange,
                    semanticsDescription = "Urutkan hasil laporan berdasarkan",
                    isRequired = true
                )
            }

            // 2. Account (Akun)
            if (config.showAkun) {
                // Holds (code, name) pairs. It is loaded once each time this branch enters
                // composition and stays empty until loadAkunOptions fills it.
                val akunOptions = remember { mutableStateOf(listOf<Pair<String, String>>()) }
                // Keyed on Unit, so toggling showAkun off and on loads the options again.
                LaunchedEffect(Unit) { loadAkunOptions(akunOptions) }
                // onAkunSelected maps this label to the empty all-accounts code.
                val allLabel = "— Semua Akun —"
                // Read each recomposition, so the dropdown updates once the load writes the state.
                val akunList = akunOptions.value
                
                // Find display value for current selectedAkun (code)
                // If empty, show "— Semua Akun —". Otherwise show "kode - nama"
                val currentDisplayValue = remember(selectedAkun, akunList) {
                    if (selectedAkun.isNullOrEmpty()) {
                        allLabel
                    } else {
                        akunList.find { it.first == selectedAkun }?.let { 
                            "${it.first} - ${it.second}"
                        } ?: selectedAkun.orEmpty()
                    }
                }
                
                // The all label comes first here, unlike the jenis dropdown where it comes last.
                val akunDisplayOptions = listOf(allLabel) + akunList.map { "${it.first} - ${it.second}" }
                
                // onAkunSelected reduces "kode - nama" to the kode before it reaches onAkunChange.
                CustomExposedDropdown(
                    label = "Pilih Akun",
                    value = currentDisplayValue,
                    options = akunDisplayOptions,
                    onValueChange = { v -> onAkunSelected(allLabel, { onAkunChange?.invoke(it) }, v) },
                    semanticsDescription = "Filter berdasarkan akun",
                    isRequired = true
                )
            }

            // 3. User ID
            if (config.showUserId) {
                // Users load once per entry into composition. Until then, only the empty "all"
                // option exists.
                // Include empty string for "All" option
                val userList = userOptions.value
                // Remembered per user list, so the option strings are rebuilt only when the list
                // changes.
                val displayOptions = remember(userList) {
                    listOf("") + userList.map { "${it.userId} - ${it.userName}" }
                }
                
                // Find display value for current selectedUserId (code)
                // If empty, show "" (empty string). Otherwise show "kode - nama"
                val currentDisplayValue = remember(selectedUserId, userList) {
                    if (selectedUserId.isEmpty()) {
                        ""
                    } else {
                        userList.find { it.userId == selectedUserId }?.let { 
                            "${it.userId} - ${it.userName}"
                        } ?: ""
                    }
                }
                
                // onUserIdSelected sends the text before " - ", so "K01 - Ana" becomes "K01" and
                // the empty option becomes "".
                CustomExposedDropdown(
                    label = "User",
                    value = currentDisplayValue,
                    options = displayOptions,
                    onValueChange = { v -> onUserIdSelected(onUserIdChange, v) },
                    semanticsDescription = "Filter berdasarkan user",
                    isRequired = true
                )
            }
            
            // 4. Status (Order Status)
            if (config.showStatus) {
                // Db values (for storage)
                val statusOptions = listOf("", "OPEN", "IN_PROGRESS", "COMPLETED", "CANCELLED")
                // Indonesian labels (for display)
                val statusLabels = listOf("— Semua —", "BUKA", "PROSES", "SELESAI", "BATAL")
                // Maps the stored value to its label by position. "IN_PROGRESS" is index 2 and
                // gives "PROSES"; an unknown value gets index -1, so getOrElse shows it unchanged.
                val displayValue = if (selectedStatus.isEmpty()) "— Semua —" else statusLabels.getOrElse(statusOptions.indexOf(selectedStatus)) { selectedStatus }
                // Labels are the options; onStatusSelected maps a label back to the stored value
                // at the same index.
                CustomExposedDropdown(
                    label = "Status",
                    value = displayValue,
                    options = statusLabels,
                    onValueChange = { v -> onStatusSelected(statusLabels, onStatusChange, statusOptions, v) },
                    semanticsDescription = "Filter berdasarkan status",
                    isRequired = true
                )
            }
            
            // 5. Tipe Produksi (SPK Type)
            if (config.showTipeProduksi) {
                // Db values (for storage)
                val tipeOptions = listOf("", "IN_HOUSE", "TITIP")
                // Indonesian labels (for display)
                val tipeLabels = listOf("— Semua —", "In House", "Titip Produksi")
                // Any other value, including null, "" and unknown codes, is shown as the all
                // label.
                val displayValue = when (selectedTipeProduksi) {
                    "IN_HOUSE" -> "In House"
                    "TITIP" -> "Titip Produksi"
                    else -> "— Semua —"
                }
                // onTipeProduksiSelected maps a label back by index: "In House" gives "IN_HOUSE"
                // and "— Semua —" gives "".
                CustomExposedDropdown(
                    label = "Tipe Produksi",
                    value = displayValue,
                    options = tipeLabels,
                    onValueChange = { v -> onTipeProduksiSelected(tipeLabels, { onTipeProduksiChange?.invoke(it) }, tipeOptions, v) },
                    semanticsDescription = "Filter berdasarkan tipe produksi",
                    isRequired = true
                )
            }
            
            // 6. Mutasi Filter
            if (config.showMutasiFilter) {
                // Display labels (user-friendly)
                val mutasiLabels = listOf("Ada Mutasi", "Semua Data")
                // Db values (for storage)
                val mutasiOptions = listOf("ADA_MUTASI", "SEMUA_DATA")
                // Anything other than "SEMUA_DATA", including null or "", shows "Ada Mutasi",
                // matching the parameter's default.
                val displayValue = when {
                    selectedMutasiFilter == "SEMUA_DATA" -> "Semua Data"
                    else -> "Ada Mutasi"
                }
                // Picks map by index to "ADA_MUTASI" or "SEMUA_DATA"; there is no empty all value
                // for this filter.
                CustomExposedDropdown(
                    label = "Data",
                    value = displayValue,
                    options = mutasiLabels,
                    onValueChange = { v -> onMutasiSelected(mutasiLabels, { onMutasiFilterChange?.invoke(it) }, mutasiOptions, v) },
                    semanticsDescription = "Filter berdasarkan mutasi data",
                    isRequired = true
                )
            }
            
            // 7. Tipe Customer
            if (config.showTipeCustomer) {
                // onTipeCustomerSelected maps this label to the empty value.
                val allLabel = "— Semua Tipe —"
                // Only the second element of each pair is offered, so the value sent back and
                // stored is that display text, not the first element.
                val options = listOf(allLabel) + tipeCustomerOptions.value.map { it.second }
                // The stored value is shown as is; because it is the display text itself, it
                // matches an option directly.
                val displayValue = if (selectedTipeCustomer.isNullOrEmpty()) allLabel else selectedTipeCustomer
                // Choosing the all label sends "", and any other choice sends the text unchanged.
                CustomExposedDropdown(
                    label = "Tipe Customer",
                    value = displayValue,
                    options = options,
                    onValueChange = { v -> onTipeCustomerSelected({ onTipeCustomerChange?.invoke(it) }, allLabel, v) },
                    semanticsDescription = "Filter berdasarkan tipe customer",
                    isRequired = true
                )
            }

            // 8. Compare Mode
            if (config.showCompareMode) {
                // Recomputed here with "Multi-Bulan" added, so Multi-Bulan reports get the
                // comparison dropdown even though their period control is the year list.
                val isAccountingReport = reportName.contains("Neraca") || 
                                          reportName.contains("Laba Rugi") || 
                                          reportName.contains("Buku Besar") || 
                                          reportName.contains("Arus Kas") || 
                                          reportName.contains("Perubahan Modal") ||
                                          reportName.contains("Multi-Bulan")
                
                // Accounting reports get a labelled dropdown; all other reports get a two-button
                // toggle.
                if (isAccountingReport) {
                    // Dropdown for accounting reports with comparison options
                    val comparisonOptions = listOf("No Comparison", "DoD", "MoM", "YoY", "Previous Period")
                    // Local and unkeyed, and it starts at "No Comparison" whatever
                    // selectedCompareMode holds. Only a Boolean reaches the caller: "MoM" sends
                    // true, and which non-default option was chosen is not passed on.
                    val selectedComparison = remember { mutableStateOf("No Comparison") }
                    
                    // A fixed 180 dp width, unlike the full-width dropdowns above.
                    CustomExposedDropdown(
                        label = "Mode Perbandingan",
                        value = selectedComparison.value,
                        options = comparisonOptions,
                        onValueChange = { opt -> onCompareModeSelected({ onCompareModeChange?.invoke(it) }, selectedComparison, opt) },
                        modifier = Modifier.width(180.dp),
                        semanticsDescription = "Mode perbandingan laporan"
                    )
                } else {
                    // Ya/Tidak toggle for other reports
                    Text("Tampilkan Perbandingan", style = MaterialTheme.typography.labelLarge)
                    // Both buttons call onCompareModeChange directly; the one matching
                    // selectedCompareMode is drawn in the primary colour.
                    Row(horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm), verticalAlignment = Alignment.Top) {
                        // Turns comparison on; it is highlighted while selectedCompareMode is
                        // true.
                        snr.keikopos.global.CustomButton(
                            text = "Ya",
                            onClick = { onCompareModeChange?.invoke(true) },
                            containerColor = if (selectedCompareMode) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.surfaceVariant,
                            contentDescription = "Aktifkan mode perbandingan"
                        )
                        // Turns comparison off; it is highlighted while selectedCompareMode is
                        // false.
                        snr.keikopos.global.CustomButton(
                            text = "Tidak",
                            onClick = { onCompareModeChange?.invoke(false) },
                            containerColor = if (!selectedCompareMode) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.surfaceVariant,
                            contentDescription = "Nonaktifkan mode perbandingan"
                        )
                    }
                }
            }
        }

            // Sits outside the scrolling column, so the action buttons stay visible however long
            // the field list is.
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End, verticalAlignment = Alignment.CenterVertically) {
            // Batal only calls onDismiss, so in the wrapper overload the working copy and any
            // pending picks are dropped.
            snr.keikopos.global.CustomOutlinedButton(
                text = "Batal", 
                onClick = onDismiss, 
                containerColor = snr.keikopos.theme.ErrorSoft, 
                semanticsDescription = "Tutup filter tanpa menyimpan"
            )
            // The weighted spacer pushes the two export buttons to the right edge, leaving Batal
            // on the left.
            Spacer(Modifier.weight(1f))
            // Sends the format string "EXCEL"; the wrapper applies the filter before passing the
            // string on.
            snr.keikopos.global.CustomOutlinedButton(
                text = "Excel", 
                onClick = { onExport("EXCEL") }, 
                containerColor = snr.keikopos.theme.SuccessSoft, 
                semanticsDescription = "Ekspor laporan ke format Excel"
            )
            // A fixed gap between the two export buttons.
            Spacer(Modifier.width(CommonUiDimens.spacingSm))
            // Sends "TAMPILKAN" through the same onExport path as the file export.
            snr.keikopos.global.CustomOutlinedButton(
                text = "Tampilkan", 
                onClick = { onExport("TAMPILKAN") }, 
                containerColor = MaterialTheme.colorScheme.primary, 
                semanticsDescription = "Tampilkan laporan di layar"
            )
        }
    }
    }

}

/**
 * Builds the report filter dialog, holding a working copy of the filter plus the state of the
 * pickers; the copy is applied on Excel / Tampilkan.
 */
@Composable
fun ReportFilterDialog(
    report: Laporan,
    filter: ReportFilter,
    onApply: (ReportFilter) -> Unit,
    onExport: (String) -> Unit,
    selectedSupplier: String,
    selectedCustomer: String,
    selectedBarang: String,
    onSupplierSelect: (SupplierModel) -> Unit,
    onCustomerSelect: (CustomerModel) -> Unit,
    onBarangSelect: (v_BarangModel) -> Unit,
    onDismiss: () -> Unit
) {
    // Keyed on filter, so a different filter from the caller resets the working copy and the three
    // picks. Edits only replace laporan through copy(), and the caller sees the result only
    // through onApply.
    var laporan by remember(filter) { mutableStateOf(filter) }
    // Picks stay here with the working copy: the caller hears of them only when it is applied.
    var supplierPick by remember(filter) { mutableStateOf<SupplierModel?>(null) }
    // Held until export; the customer field shows this pick's nama ahead of the caller's
    // selectedCustomer.
    var customerPick by remember(filter) { mutableStateOf<CustomerModel?>(null) }
    // Shown as nama, or kode when nama is null, until export passes it to onBarangSelect.
    var barangPick by remember(filter) { mutableStateOf<v_BarangModel?>(null) }
    // Also serves the two lokasi lookups in the call below. The stored lokasi is a kode, shown as
    // COALESCE(nama, kode) and remembered per kode. A chosen name or kode is mapped back to a
    // kode, and the empty all option or an unmatched text becomes "".
    val db = remember { DatabaseHelper.database }

    // User Option: dari UserEntity (roles: Kasir)
    val userOptions = remember { mutableStateOf(listOf<UserEntity>()) }
    // Tipe Customer Option, loaded for their picker
    val tipeCustomerOptions = remember { mutableStateOf(listOf<Pair<String, String>>()) }

    // The Kasir filter runs on whatever loadUserOptions has placed in userOptions when it returns,
    // and the whole load runs once per entry into composition.
    LaunchedEffect(Unit) {
        loadUserOptions(db, userOptions)
        // Only users whose level is exactly "Kasir" are kept, so other levels and other casing are
        // left out.
        userOptions.value = userOptions.value.filter { it.level == "Kasir" }
    }

    // A separate effect, so the customer-type load runs independently of the user load.
    LaunchedEffect(Unit) {
        loadTipeCustomerOptions(tipeCustomerOptions)
    }

    // Supplier, customer and barang picks set the code in the working copy and keep the model for
    // display. The click callbacks are empty because the inner dialog opens its own search sheets.
    // On export, the pending picks go out first, then onApply with the working copy, then onExport
    // with the format, so the caller has the filter before the export is handled.
    ReportFilterDialog(
        reportName = report.name, config = report.config, sessionManager = SessionManager.getInstance(),
        dari = laporan.tanggalAwal, sampai = laporan.tanggalAkhir,
        selectedJenis = laporan.jenis, selectedSupplier = supplierPick?.nama ?: selectedSupplier,
        selectedLokasi = remember(laporan.lokasi) { db.query("SELECT COALESCE(nama, kode) FROM lokasi WHERE kode = ?", laporan.lokasi) { it.getString(1) }.firstOrNull() ?: "" },
        selectedCustomer = customerPick?.nama ?: selectedCustomer, selectedBarang = barangPick?.let { it.nama ?: it.kode } ?: selectedBarang, selectedSort = laporan.sort,
        selectedUserId = laporan.userId, selectedStatus = laporan.status,
        selectedCompareMode = laporan.compare, onCompareModeChange = { laporan = laporan.copy(compare = it) },
        selectedAkun = laporan.akun, onAkunChange = { laporan = laporan.copy(akun = it) },
        onDariChange = { laporan = laporan.copy(tanggalAwal = it) }, onSampaiChange = { laporan = laporan.copy(tanggalAkhir = it) },
        onJenisChange = { laporan = laporan.copy(jenis = it) },
        onLokasiChange = { nama -> laporan = laporan.copy(lokasi = db.query("SELECT kode FROM lokasi WHERE nama = ? OR kode = ?", nama, nama) { it.getString(1) }.firstOrNull() ?: "") },
        onSupplierClick = {}, onCustomerClick = {}, onBarangClick = {},
        onSortChange = { laporan = laporan.copy(sort = it) }, onUserIdChange = { laporan = laporan.copy(userId = it) },
        onStatusChange = { laporan = laporan.copy(status = it) },
        selectedTipeProduksi = laporan.tipeProduksi, onTipeProduksiChange = { laporan = laporan.copy(tipeProduksi = it) },
        selectedMutasiFilter = laporan.mutasi, onMutasiFilterChange = { laporan = laporan.copy(mutasi = it) },
        selectedTipeCustomer = laporan.tipeCustomer, onTipeCustomerChange = { laporan = laporan.copy(tipeCustomer = it) },
        onExport = { format ->
            supplierPick?.let(onSupplierSelect)
            customerPick?.let(onCustomerSelect)
            barangPick?.let(onBarangSelect)
            onApply(laporan)
            onExport(format)
        },
        onDismiss = onDismiss,
        onSupplierSelect = { laporan = laporan.copy(supplier = it.kode); supplierPick = it },
        onCustomerSelect = { laporan = laporan.copy(customer = it.kode); customerPick = it },
        onBarangSelect = { laporan = laporan.copy(barang = it.kode); barangPick = it },
        userOptions = userOptions, tipeCustomerOptions = tipeCustomerOptions
    )
}

/**
 * Declared on ColumnScope so it can be called directly inside the sheet's content lambda.
 * Dismissing closes the sheet, and selecting forwards the customer and then closes it.
 */
@Composable
private fun ColumnScope.CustomerSearchContent(
    onCustomerSelect: (CustomerModel) -> Unit,
    showCustomerSearch: MutableState<Boolean>
) {
    // Both callbacks end by writing false to the shared flag, which removes the enclosing sheet.
    CariCustomer(
        onDismiss     = { setShowCustomerSearch(showCustomerSearch, false) },
        onCustomerSelected = { customer ->
            handleCustomerSelected(onCustomerSelect, showCustomerSearch, customer)
        }
    )
}

/**
 * The barang counterpart of CustomerSearchContent, with the same close-after-forward order.
 */
@Composable
private fun ColumnScope.BarangSearchContent(
    onBarangSelect: (v_BarangModel) -> Unit,
    showBarangSearch: MutableState<Boolean>
) {
    // Both callbacks end by clearing the flag the enclosing sheet is shown by.
    CariBarang(
        onDismiss          = { setShowBarangSearch(showBarangSearch, false) },
        onBarangSelected   = { barang ->
            handleBarangSelected(onBarangSelect, showBarangSearch, barang)
        }
    )
}

/**
 * The callback runs before the sheet is closed, so the caller already holds the pick when the
 * sheet leaves composition.
 */
private fun handleCustomerSelected(
    onCustomerSelect: (CustomerModel) -> Unit,
    showCustomerSearch: MutableState<Boolean>,
    customer: CustomerModel
) {
    // In the wrapper overload this only records the pick in the working copy; the outer caller
    // hears of it at export.
    onCustomerSelect(customer)
    setShowCustomerSearch(showCustomerSearch, false)
}

/**
 * Same order as handleCustomerSelected: forward the barang, then close its sheet.
 */
private fun handleBarangSelected(
    onBarangSelect: (v_BarangModel) -> Unit,
    showBarangSearch: MutableState<Boolean>,
    barang: v_BarangModel
) {
    // The chosen row goes out before the sheet's flag is cleared.
    onBarangSelect(barang)
    setShowBarangSearch(showBarangSearch, false)
}

/**
 * Sends the picker's start and end unchanged, dari before sampai, and then hides the picker.
 */
private fun onDateRangeConfirm(
    onDariChange: (String) -> Unit,
    onSampaiChange: (String) -> Unit,
    showDateRangePicker: MutableState<Boolean>,
    start: String,
    end: String
) {
    // Unlike the period presets, these strings are not cut to ten characters here.
    onDariChange(start)
    onSampaiChange(end)
    // Closing last means both dates are set before the picker leaves composition.
    setShowDateRangePicker(showDateRangePicker, false)
}

/**
 * Stores the chosen label, then sends the whole year: year Y gives dari "Y-01-01" and sampai
 * "Y-12-31".
 */
private fun onYearSelected(
    onDariChange: (String) -> Unit,
    onSampaiChange: (String) -> Unit,
    selectedYear: MutableState<String>,
    year: String
) {
    // The label is stored first so the dropdown shows the new year on the next recomposition.
    setSelectedYear(selectedYear, year)
    // Set dariTgl and sampaiTgl based on selected year
    onDariChange("$year-01-01")
    onSampaiChange("$year-12-31")
}

/**
 * Used by the accounting periods. Every option, "Custom Range" included, is mapped through
 * mapLabelToDateFilter and resolveDateRange against today. Only the first ten characters of each
 * end are sent.
 */
private fun onPeriodSelected(
    today: LocalDate,
    onDariChange: (String) -> Unit,
    onSampaiChange: (String) -> Unit,
    selectedPeriod: MutableState<String>,
    opt: String
) {
    // The label is stored before the range is resolved, so the dropdown shows the pick even if the
    // mapping yields nothing usable.
    setSelectedPeriod(selectedPeriod, opt)
    val dateFilter = mapLabelToDateFilter(opt)
    val range = resolveDateRange(dateFilter, today)
    // take(10) keeps only the leading ten characters of the resolved bound before it reaches the
    // caller.
    onDariChange(range.from.take(10))
    onSampaiChange(range.to.take(10))
}

/**
 * Used by the regular reports. It stores the label, and for every option except the custom one it
 * sends the resolved range cut to ten characters.
 */
private fun onPeriodRegularSelected(
    today: LocalDate,
    onDariChange: (String) -> Unit,
    onSampaiChange: (String) -> Unit,
    selectedPeriodRegular: MutableState<String>,
    opt: String
) {
    // The label is stored even for "Custom", so the range button next to the dropdown appears.
    setSelectedPeriodRegular(selectedPeriodRegular, opt)
    val dateFilter = mapLabelToDateFilter(opt)
    // "Custom" sets no dates itself; the range picker does.
    if (dateFilter == DateFilter.NONE) return
    // Resolved against the today value passed in, which the caller reads from the system clock on
    // every recomposition.
    val range = resolveDateRange(dateFilter, today)
    onDariChange(range.from.take(10))
    onSampaiChange(range.to.take(10))
}

/**
 * Turns dropdown text into a jenis code: the all label or a bare dash gives "". For "kode - nama"
 * only the text before the first " - " is kept, so "A - B - C" gives "A". Any other text passes
 * unchanged.
 */
private fun onJenisSelected(
    onJenisChange: (String) -> Unit,
    allLabel: String,
    selectedDisplay: String
) {
    val newValue = when {
        selectedDisplay == allLabel -> ""
        selectedDisplay == "—" -> ""
        selectedDisplay.contains(" - ") -> {
            // Extract key from "key - name" format
            val parts = selectedDisplay.split(" - ", limit = 2)
            parts.getOrNull(0) ?: selectedDisplay
        }
        else -> selectedDisplay
    }
    // The result always goes out, even when it equals the current selection.
    onJenisChange(newValue)
}

/**
 * These empty handlers satisfy the onValueChange parameter of the read-only search fields; typed
 * text is ignored.
 */
private fun onNoOpSupplier(value: String) {}
private fun onNoOpCustomer(value: String) {}
private fun onNoOpBarang(value: String) {}

/**
 * Same rules as onJenisSelected: the all label or a bare dash gives "", and "kode - nama" gives
 * the kode before the first " - ".
 */
private fun onAkunSelected(
    allLabel: String,
    onAkunChange: (String) -> Unit,
    selectedDisplay: String
) {
    // Extract code from "code - name" format
    val code = if (selectedDisplay == allLabel || selectedDisplay == "—") {
        ""
    } else if (selectedDisplay.contains(" - ")) {
        // limit = 2 keeps account names that contain " - " from affecting the code.
        selectedDisplay.split(" - ", limit = 2).getOrNull(0) ?: selectedDisplay
    } else {
        selectedDisplay
    }
    // Called even for the all choice, so the caller receives "" to clear the account filter.
    onAkunChange(code)
}

/**
 * The empty option gives "". "K01 - Ana" gives "K01", cut at the first " - ", and text without the
 * separator passes unchanged.
 */
private fun onUserIdSelected(
    onUserIdChange: (String) -> Unit,
    selectedDisplay: String
) {
    // Extract code from "code - name" format
    val code = if (selectedDisplay.isEmpty()) {
        ""
    } else if (selectedDisplay.contains(" - ")) {
        // Splitting only at the first separator keeps user names containing " - " out of the id.
        selectedDisplay.split(" - ", limit = 2).getOrNull(0) ?: selectedDisplay
    } else {
        selectedDisplay
    }
    // The extracted id is what currentDisplayValue later looks up in the user list.
    onUserIdChange(code)
}

/**
 * Maps a label to the stored value at the same index, so the two lists must stay the same length
 * and order. "SELESAI" is index 3 and gives "COMPLETED"; an unknown label passes unchanged.
 */
private fun onStatusSelected(
    statusLabels: List<String>,
    onStatusChange: (String) -> Unit,
    statusOptions: List<String>,
    v: String
) {
    // indexOf returns -1 for text not in the labels, which selects the pass-through branch.
    val idx = statusLabels.indexOf(v)
    onStatusChange(if (idx >= 0) statusOptions[idx] else v)
}

/**
 * Same positional mapping as status: "Titip Produksi" gives "TITIP", "— Semua —" gives "", and an
 * unknown label passes unchanged.
 */
private fun onTipeProduksiSelected(
    tipeLabels: List<String>,
    onTipeProduksiChange: (String) -> Unit,
    tipeOptions: List<String>,
    v: String
) {
    // The label and option lists must line up index by index for the mapping to hold.
    val idx = tipeLabels.indexOf(v)
    onTipeProduksiChange(if (idx >= 0) tipeOptions[idx] else v)
}

/**
 * Maps by position like the status handler, but an unknown label becomes "ADA_MUTASI" instead of
 * passing through.
 */
private fun onMutasiSelected(
    mutasiLabels: List<String>,
    onMutasiFilterChange: (String) -> Unit,
    mutasiOptions: List<String>,
    v: String
) {
    // indexOf gives -1 for any label not in mutasiLabels, which triggers the "ADA_MUTASI"
    // fallback.
    val idx = mutasiLabels.indexOf(v)
    onMutasiFilterChange(if (idx >= 0) mutasiOptions[idx] else "ADA_MUTASI")
}

/**
 * The all label becomes ""; any other label is sent as is, so the stored customer type is its
 * display text.
 */
private fun onTipeCustomerSelected(
    onTipeCustomerChange: (String) -> Unit,
    allLabel: String,
    v: String
) {
    onTipeCustomerChange(if (v == allLabel) "" else v)
}

/**
 * Stores the chosen label for the dropdown, then reduces it to a Boolean: only "No Comparison"
 * gives false.
 */
private fun onCompareModeSelected(
    onCompareModeChange: (Boolean) -> Unit,
    selectedComparison: MutableState<String>,
    opt: String
) {
    // The label stays local, so after recomposition the dropdown shows the exact option while the
    // caller holds only true or false.
    setSelectedComparison(selectedComparison, opt)
    onCompareModeChange(opt != "No Comparison")
}

/**
 * Each setter only writes the state's value; readers of that state recompose on the next frame.
 */
private fun setShowCustomerSearch(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun setShowBarangSearch(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun setShowDateRangePicker(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun setSelectedYear(state: MutableState<String>, value: String) { state.value = value }
/**
 * Stores the accounting period label that onPeriodSelected shows in its dropdown.
 */
private fun setSelectedPeriod(state: MutableState<String>, value: String) { state.value = value }
private fun setSelectedPeriodRegular(state: MutableState<String>, value: String) { state.value = value }
/**
 * Stores the comparison label; onCompareModeSelected derives the Boolean from the same option
 * string.
 */
private fun setSelectedComparison(state: MutableState<String>, value: String) { state.value = value }
