/*
 * Drives every master screen from a table description: MasterTable names the table, its fields, an
 * optional parent, a date column, list columns, defaults, and its own save or delete.
 * MasterTableScreen lists the rows, and MasterForm edits one of them. The screen loads the rows
 * once per table, filters them in memory by search text and, for dated tables, by the chosen
 * period, and opens the form with a clicked row or with the table's defaults. The form holds every
 * value as text, converts Number fields on save, adds the parent column, and calls the table's own
 * save or its dao. After a save or delete the screen closes the form, reloads the rows, runs
 * onSaved and shows a success message; a failure shows a danger message.
 */
package snr.keikopos.feature.master

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.feature.tools.showToast
import snr.keikopos.global.AppSnackbarHost
import snr.keikopos.global.CommonDateRangePicker
import snr.keikopos.global.CommonFilterChip
import snr.keikopos.global.CommonResponsiveSheet
import snr.keikopos.global.CommonSurfaceCard
import snr.keikopos.global.CommonTopAppBar
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomButton
import snr.keikopos.global.CustomDialog
import snr.keikopos.global.CustomExposedDropdown
import snr.keikopos.global.CustomInput
import snr.keikopos.global.CustomOutlinedButton
import snr.keikopos.global.DialogType
import snr.keikopos.global.ToastLevel
import snr.keikopos.global.formatNumber
import snr.keikopos.theme.errorSoft
import java.time.LocalDate

/**
 * Picks the form control: Choice is a dropdown, MultiChoice a set of chips, and the rest are text
 * inputs. Password and MultiChoice also stay out of the default list columns.
 */
enum class FieldType { Text, Number, Password, Choice, MultiChoice }

/**
 * One column of a master table as its form shows it; choices come from `options` or `optionsSql`,
 * whose `?` take the form's values of the `optionsArgs` columns.
 */
data class MasterField(
    val column: String,
    val label: String,
    val required: Boolean = false,
    val type: FieldType = FieldType.Text,
    val options: List<String> = emptyList(),
    val optionsSql: String? = null,
    val optionsArgs: List<String> = emptyList()
)

/**
 * A master table: its fields, and for a child table the parent column and value its rows keep.
 * A document table also names its date column (the list gets a date range), the columns its list
 * shows, the values a new row starts with, and its own save and delete.
 */
data class MasterTable(
    val table: String,
    val fields: List<MasterField>,
    val parentColumn: String? = null,
    val parentValue: Any? = null,
    val dateColumn: String? = null,
    val listColumns: List<String>? = null,
    val defaults: () -> Map<String, Any?> = { emptyMap() },
    val save: ((id: Any?, values: Map<String, Any?>) -> Unit)? = null,
    val delete: ((row: Map<String, Any?>) -> Unit)? = null
) {
    // Fetched from DatabaseHelper on every access rather than stored in the table.
    val dao get() = DatabaseHelper.database.masterDao(table)
    // Passes the parent column and value to getAll; both are null for a top-level table.
    fun rows() = dao.getAll(parentColumn, parentValue)
}

/**
 * The list-and-form screen every master uses: search, add, edit and delete the rows of one table.
 * With `singleRow` the table keeps one row that is only edited; without `showTopBar` it sits inside
 * another screen's sheet.
 */
@Composable
fun MasterTableScreen(
    title: String,
    table: MasterTable,
    onBack: () -> Unit,
    singleRow: Boolean = false,
    showTopBar: Boolean = true,
    onSaved: () -> Unit = {},
    actions: @Composable RowScope.() -> Unit = {},
    rowActions: @Composable RowScope.(Map<String, Any?>) -> Unit = {}
) {
    // Keyed on the table, so a different table loads again; otherwise the list is read again only
    // after a save or delete.
    var rows by remember(table) { mutableStateOf(table.rows()) }
    var search by remember { mutableStateOf("") }
    var editing by remember { mutableStateOf<Map<String, Any?>?>(null) }
    val snackbarHostState = remember { SnackbarHostState() }
    val toastLevel = remember { mutableStateOf(ToastLevel.Info) }
    val scope = rememberCoroutineScope()
    val toast = { message: String, level: ToastLevel -> showToast(scope, toastLevel, snackbarHostState, message, level) }
    // Card columns: listColumns when given, else every field except Password and MultiChoice; the
    // first one is the bold title of each card.
    val shown = table.listColumns ?: table.fields.filter { it.type != FieldType.Password && it.type != FieldType.MultiChoice }.map { it.column }
    // Starts at the first of this month through today. LocalDate gives yyyy-MM-dd text, so the
    // filter can compare the dates as strings.
    var periode by remember { mutableStateOf(LocalDate.now().withDayOfMonth(1).toString() to LocalDate.now().toString()) }
    var pickPeriode by remember { mutableStateOf(false) }

    Box(Modifier.fillMaxSize()) {
        Column(Modifier.fillMaxSize()) {
            if (showTopBar) CommonTopAppBar(title = title, onBack = onBack, actions = actions)
            Row(
                Modifier.fillMaxWidth().padding(horizontal = CommonUiDimens.spacingMd),
                horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm),
                verticalAlignment = Alignment.CenterVertically
            ) {
                CustomInput(search, { search = it }, Modifier.weight(1f).testTag("search"), label = "Cari")
                if (table.dateColumn != null) CustomOutlinedButton("${periode.first} s/d ${periode.second}", { pickPeriode = true })
                // Tambah opens the form with the table's defaults; with no id among them the form
                // treats the row as new.
                if (!singleRow) CustomButton("Tambah", { editing = table.defaults() }, icon = Icons.Default.Add)
            }
            // Search matches any value of the row as text, ignoring case. The date test keeps rows
            // whose first ten characters of the date column fall in the period, so a yyyy-MM-dd
            // HH:mm value compares by its day. A null date becomes the text null and falls outside
            // any period.
            val filtered = rows.filter { row ->
                (search.isBlank() || row.values.any { it?.toString()?.contains(search, ignoreCase = true) == true }) &&
                    (table.dateColumn == null || row[table.dateColumn].toString().take(10) in periode.first..periode.second)
            }
            LazyColumn(
                Modifier.fillMaxSize().padding(CommonUiDimens.spacingMd),
                verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm)
            ) {
                // Clicking a card opens the form on that row, including its id.
                items(filtered) { row ->
                    CommonSurfaceCard(onClick = { editing = row }) {
                        Row(Modifier.padding(CommonUiDimens.spacingMd), verticalAlignment = Alignment.CenterVertically) {
                            Column(Modifier.weight(1f)) {
                                Text(row[shown.first()]?.toString() ?: "", fontWeight = FontWeight.Bold)
                                // The remaining columns joined by dots; numbers are formatted, and
                                // null or blank values are dropped.
                                Text(
                                    shown.drop(1).mapNotNull { column ->
                                        row[column]?.let { if (it is Number) formatNumber(it.toDouble()) else it.toString() }?.takeIf { it.isNotBlank() }
                                    }.joinToString(" · "),
                                    style = MaterialTheme.typography.bodySmall
                                )
                            }
                            // Extra buttons from the caller, such as Unit, Varian and Harga on
                            // items, drawn after the text.
                            rowActions(row)
                        }
                    }
                }
            }
        }
        Box(Modifier.align(Alignment.BottomCenter)) { AppSnackbarHost(snackbarHostState, toastLevel.value) }
    }
    // Choosing a range sets both ends and closes the picker; the list filters again on the new
    // period.
    CommonDateRangePicker(pickPeriode, { pickPeriode = false }, { dari, sampai -> periode = dari to sampai; pickPeriode = false }, periode.first, periode.second)

    // The form shows while editing is non-null. A finished save or delete clears editing, reloads
    // the rows, runs onSaved and then shows the message.
    editing?.let { row ->
        MasterForm(title, table, row, canDelete = !singleRow, onDismiss = { editing = null }, onDone = { message ->
            editing = null
            rows = table.rows()
            onSaved()
            toast(message, ToastLevel.Success)
        }, onError = { toast(it, ToastLevel.Danger) })
    }
}

/** The add/edit form of one row; an empty required field stops the save with a message. */
@OptIn(ExperimentalLayoutApi::class, ExperimentalMaterial3Api::class)
@Composable
fun MasterForm(
    title: String,
    table: MasterTable,
    row: Map<String, Any?>,
    canDelete: Boolean = true,
    onDismiss: () -> Unit,
    onDone: (String) -> Unit,
    onError: (String) -> Unit
) {
    // Every field's value as text, empty for null; keyed on row, so opening another row starts
    // from that row's values.
    val values = remember(row) {
        mutableStateMapOf<String, String>().apply { table.fields.forEach { put(it.column, row[it.column]?.toString() ?: "") } }
    }
    var confirmDelete by remember { mutableStateOf(false) }
    // A row without an id is new: it gets no Hapus, the title reads Tambah, and the save receives
    // a null id.
    val isNew = row["id"] == null
    CommonResponsiveSheet(onDismissRequest = onDismiss) {
        Column(
            Modifier.padding(CommonUiDimens.spacingLg).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm)
        ) {
            Text(if (isNew) "Tambah $title" else "Ubah $title", style = MaterialTheme.typography.titleLarge)
            table.fields.forEach { field ->
                val value = values[field.column] ?: ""
                val label = if (field.required) "${field.label} *" else field.label
                when (field.type) {
                    FieldType.Choice -> {
                        // The form's current values of the optionsArgs columns fill the query's ?
                        // in order. Keying remember on them runs the query again when one of them
                        // changes.
                        val args = field.optionsArgs.map { values[it] }
                        // Fixed options come first, then the first column of every row the query
                        // returns.
                        val options = remember(field, args) { field.options + (field.optionsSql?.let { sql -> DatabaseHelper.database.query(sql, *args.toTypedArray()) { it.getString(1) } } ?: emptyList()) }
                        CustomExposedDropdown(label, value, options, { values[field.column] = it }, Modifier.fillMaxWidth().testTag(field.column))
                    }
                    FieldType.MultiChoice -> {
                        Text(label, style = MaterialTheme.typography.labelLarge)
                        // Saved as comma-joined text; blank parts are dropped, so an empty value
                        // has nothing chosen.
                        val chosen = value.split(",").filter { it.isNotBlank() }
                        FlowRow(horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXXs)) {
                            field.options.forEach { option ->
                                CommonFilterChip(option, option in chosen) {
                                    // Tapping toggles one option, so with A,B chosen, tapping A
                                    // leaves B.
                                    values[field.column] = (if (option in chosen) chosen - option else chosen + option).joinToString(",")
                                }
                            }
                        }
                    }
                    else -> CustomInput(
                        value, { values[field.column] = it }, Modifier.fillMaxWidth().testTag(field.column), label = label,
                        keyboardOptions = if (field.type == FieldType.Number) KeyboardOptions(keyboardType = KeyboardType.Number) else KeyboardOptions.Default,
                        visualTransformation = if (field.type == FieldType.Password) PasswordVisualTransformation() else VisualTransformation.None
                    )
                }
            }
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm, Alignment.End)) {
                if (canDelete && !isNew) CustomOutlinedButton("Hapus", { confirmDelete = true }, containerColor = errorSoft)
                CustomButton("Simpan", {
                    // Fields are checked in their order, and only the first empty required field
                    // is reported; a value of spaces counts as empty.
                    val missing = table.fields.firstOrNull { it.required && values[it.column].isNullOrBlank() }
                    if (missing != null) {
                        onError("${missing.label} wajib diisi")
                    } else {
                        // Number fields become Double, and text that does not parse is saved as
                        // 0.0, so 12.5 stays 12.5 while 12,5 becomes 0.0. Other fields stay
                        // strings, with empty ones kept as empty strings. The parent pair is added
                        // last and overrides a field of the same column.
                        val saved = table.fields.associate { f ->
                            f.column to (values[f.column] ?: "").let { if (f.type == FieldType.Number) it.toDoubleOrNull() ?: 0.0 else it }
                        } + listOfNotNull(table.parentColumn?.let { it to table.parentValue })
                        try {
                            (table.save ?: table.dao::save)(row["id"], saved)
                            onDone("$title tersimpan")
                        } catch (e: Exception) {
                            // Shows the exception's message, or a generic failure text when it has
                            // none; the form stays open with its values.
                            onError(e.message ?: "$title gagal disimpan")
                        }
                    }
                }, Modifier.testTag("simpan"))
            }
        }
    }
    if (confirmDelete) {
        CustomDialog(
            title = "Hapus $title?",
            onDismiss = { confirmDelete = false },
            message = "Data yang dihapus tidak bisa dikembalikan.",
            type = DialogType.WARNING,
            confirmText = "Hapus",
            buttonCount = 2,
            onConfirm = {
                confirmDelete = false
                try {
                    // The table's own delete gets the whole row; without one, the dao deletes by
                    // id.
                    table.delete?.invoke(row) ?: table.dao.delete(row["id"])
                    // Deletion also reports through onDone, so the screen reloads its rows and
                    // runs onSaved after it too.
                    onDone("$title dihapus")
                } catch (e: Exception) {
                    onError(e.message ?: "$title gagal dihapus")
                }
            }
        )
    }
}
