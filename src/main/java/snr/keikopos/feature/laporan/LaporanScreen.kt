/*
 * Shows one report: a filter dialog, then a scrollable table, with a way to save the result to
 * Excel. LaporanScreen keeps the filter, the last result and the display names of the picked
 * supplier, customer and barang in remembered state. The dialog's export callback runs the report
 * with the current filter. It then either stores the result for ReportTable or passes it to
 * exportExcel with a file from pickFile. SearchByNameField looks up master rows by code or name
 * and turns the pick into the matching model, and CariSupplier wraps it for suppliers.
 */
package snr.keikopos.feature.laporan

import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FilterList
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.feature.tools.showToast
import snr.keikopos.global.AppSnackbarHost
import snr.keikopos.global.CommonSurfaceCard
import snr.keikopos.global.CommonTopAppBar
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomButton
import snr.keikopos.global.CustomIconButton
import snr.keikopos.global.CustomInput
import snr.keikopos.global.ToastLevel
import snr.keikopos.global.formatNumber
import snr.keikopos.models.CustomerModel
import snr.keikopos.models.SupplierModel
import snr.keikopos.models.v_BarangModel
import java.io.File
import javax.swing.JFileChooser
import javax.swing.filechooser.FileNameExtensionFilter

/** Asks where to save an .xlsx file; null when cancelled. */
fun pilihFileExcel(name: String): File? {
    val chooser = JFileChooser().apply {
        selectedFile = File("$name.xlsx")
        fileFilter = FileNameExtensionFilter("Excel", "xlsx")
    }
    // Blocks until the user answers; any answer other than approve gives null.
    return if (chooser.showSaveDialog(null) == JFileChooser.APPROVE_OPTION) chooser.selectedFile else null
}

/**
 * One report: the filter dialog opens first; Tampilkan shows the rows and totals, Excel writes
 * them to a file. [pickFile] is where Excel asks for the file.
 */
@Composable
fun LaporanScreen(laporan: Laporan, onBack: () -> Unit, pickFile: (String) -> File? = ::pilihFileExcel) {
    var filter by remember { mutableStateOf(ReportFilter()) }
    // Starts as true, so the filter dialog opens together with the screen, before any result
    // exists.
    var showFilter by remember { mutableStateOf(true) }
    var result by remember { mutableStateOf<ReportResult?>(null) }
    // The filter holds only codes, so the names shown on the dialog's pickers are kept here and
    // passed back to it.
    var supplierName by remember { mutableStateOf("") }
    var customerName by remember { mutableStateOf("") }
    var barangName by remember { mutableStateOf("") }
    val snackbarHostState = remember { SnackbarHostState() }
    val toastLevel = remember { mutableStateOf(ToastLevel.Info) }
    val scope = rememberCoroutineScope()
    Box(Modifier.fillMaxSize()) {
        Column(Modifier.fillMaxSize()) {
            // The period subtitle appears only once a start date is set.
            CommonTopAppBar(title = laporan.name, subtitle = "${filter.tanggalAwal} – ${filter.tanggalAkhir}".takeIf { filter.tanggalAwal.isNotEmpty() }, onBack = onBack) {
                CustomIconButton(Icons.Default.FilterList, { showFilter = true }, contentDescription = "Filter")
            }
            // Nothing is drawn below the bar until a report has been shown once.
            result?.let { ReportTable(it) }
        }
        AppSnackbarHost(snackbarHostState, toastLevel.value)
    }
    if (showFilter) {
        // Each pick's name is kept for display; for barang, a null nama shows the kode instead.
        ReportFilterDialog(
            report = laporan, filter = filter, onApply = { filter = it },
            selectedSupplier = supplierName, selectedCustomer = customerName, selectedBarang = barangName,
            onExport = { format ->
                val newResult = laporan.run(filter)
                showFilter = false
                if (format == "EXCEL") {
                    // A cancelled file choice writes nothing and shows no message. Exporting
                    // leaves the table on screen unchanged.
                    pickFile(laporan.name)?.let { file ->
                        exportExcel(laporan.name, newResult, file)
                        showToast(scope, toastLevel, snackbarHostState, "Laporan disimpan ke ${file.name}", ToastLevel.Success)
                    }
                } else {
                    // Only this branch replaces the table. An empty result still replaces it, and
                    // ReportTable then shows its empty message.
                    result = newResult
                    if (newResult.rows.isEmpty()) showToast(scope, toastLevel, snackbarHostState, "Tidak ada data untuk filter ini", ToastLevel.Info)
                }
            },
            onDismiss = { showFilter = false },
            onSupplierSelect = { supplierName = it.nama },
            onCustomerSelect = { customerName = it.nama },
            onBarangSelect = { barangName = it.nama ?: it.kode }
        )
    }
}

@Composable
private fun ReportTable(result: ReportResult) {
    // Returns early, so an empty report draws no header row.
    if (result.rows.isEmpty()) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { Text("Tidak ada data") }
        return
    }
    // Numbers go through formatNumber, null shows as blank and anything else shows as its text.
    val cell = { v: Any? -> if (v is Number) formatNumber(v.toDouble()) else v?.toString() ?: "" }
    val scroll = rememberScrollState()
    // The horizontal scroll wraps the whole list, so the header, data and totals move sideways
    // together.
    LazyColumn(Modifier.fillMaxSize().padding(CommonUiDimens.spacingMd).horizontalScroll(scroll)) {
        item { TableRow(result.columns, bold = true) }
        items(result.rows) { row -> TableRow(row.map(cell)) }
        // The totals row is drawn last and in bold, like the header.
        result.totals?.let { t -> item { TableRow(t.map(cell), bold = true) } }
    }
}

@Composable
private fun TableRow(values: List<String>, bold: Boolean = false) {
    Row(Modifier.padding(vertical = CommonUiDimens.spacingXXs)) {
        // Every cell has the same fixed width, which keeps the columns lined up from row to row
        // without measuring their content.
        values.forEach { Text(it, Modifier.width(140.dp), fontWeight = if (bold) FontWeight.Bold else null, style = MaterialTheme.typography.bodySmall) }
    }
}

/**
 * Search by name over one master table's [fromCol] (code) and [toCol] (name), optionally kept to
 * rows whose [whereCol] equals [whereVal]; the pick is handed on as that table's model.
 */
@Composable
fun SearchByNameField(table: String, fromCol: String, toCol: String, whereCol: String, whereVal: String, onResult: (Any) -> Unit) {
    var query by remember { mutableStateOf("") }
    // Keyed on query, so the lookup reruns whenever the search text changes and returns at most
    // 100 rows sorted by name.
    val rows = remember(query) {
        // whereVal is bound only when whereCol is set, so the number of arguments matches the
        // placeholders. An empty query becomes "%%", which matches any non-null value.
        val where = if (whereCol.isNotEmpty()) " AND $whereCol = ?" else ""
        DatabaseHelper.database.query(
            "SELECT $fromCol, $toCol FROM $table WHERE ($toCol LIKE ? OR $fromCol LIKE ?)$where ORDER BY $toCol LIMIT 100",
            *listOfNotNull("%$query%", "%$query%", whereVal.takeIf { whereCol.isNotEmpty() }).toTypedArray()
        ) { it.getString(1) to (it.getString(2) ?: "") }
    }
    Column(Modifier.fillMaxWidth().padding(CommonUiDimens.spacingMd)) {
        CustomInput(query, { query = it }, Modifier.fillMaxWidth(), label = "Cari")
        LazyColumn {
            items(rows) { (kode, nama) ->
                ListItem(
                    headlineContent = { Text(nama) }, supportingContent = { Text(kode) },
                    modifier = Modifier.clickable {
                        // Only "supplier" and "customer" are recognised; any other table name
                        // yields a v_BarangModel built from the same code and name.
                        onResult(
                            when (table) {
                                "supplier" -> SupplierModel(kode, nama)
                                "customer" -> CustomerModel(kode, nama)
                                else -> v_BarangModel(kode, nama)
                            }
                        )
                    }
                )
            }
        }
    }
}

/** Finds suppliers by code or name. */
@Composable
fun CariSupplier(onDismiss: () -> Unit, onSelect: (SupplierModel) -> Unit) {
    Column {
        // Searches the supplier table by nama; the choice goes out only when the result is a
        // SupplierModel, so any other result type leaves it open.
        SearchByNameField(
            table = "supplier",
            fromCol = "kode",
            toCol = "nama",
            whereCol = "",
            whereVal = "",
            onResult = {
                if (it is SupplierModel) {
                    // A pick does not call onDismiss here; the dialog is closed by the Tutup
                    // button or by whatever onSelect does.
                    onSelect(it)
                }
            },
        )
        CustomButton("Tutup", onDismiss, Modifier.padding(CommonUiDimens.spacingSm))
    }
}

/** A card-like button showing a label and the current value. */
@Composable
fun ModernPickerButton(icon: ImageVector, label: String, value: String, onClick: () -> Unit) {
    // The whole card is the click target.
    CommonSurfaceCard(Modifier.fillMaxWidth(), onClick = onClick) {
        Row(Modifier.padding(CommonUiDimens.spacingMd), Arrangement.spacedBy(CommonUiDimens.spacingMd), Alignment.CenterVertically) {
            Icon(icon, null)
            Column {
                Text(label, style = MaterialTheme.typography.labelMedium)
                Text(value, fontWeight = FontWeight.Bold)
            }
        }
    }
}
