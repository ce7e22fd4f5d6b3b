package snr.keikopos.feature.tools

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.apache.poi.ss.usermodel.CellType
import org.apache.poi.ss.usermodel.DataFormatter
import org.apache.poi.ss.usermodel.WorkbookFactory
import org.apache.poi.xssf.usermodel.XSSFWorkbook
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.feature.master.simpanBarang
import snr.keikopos.global.ToastLevel
import snr.keikopos.import_data.excelFilter
import snr.keikopos.import_data.pilihFile
import java.io.File

/** The columns of each template, as the master screens keep them. */
val templateKolom = mapOf(
    "barang" to listOf("kode", "nama", "jenis", "satuan", "hargaBeli", "harga", "stok"),
    "customer" to listOf("kode", "nama", "alamat", "telepon", "point"),
    "supplier" to listOf("kode", "nama", "namaToko", "alamat", "telepon")
)
/**
 * Only these columns become numbers. Every other column, kode included, is kept as text.
 */
private val kolomAngka = setOf("hargaBeli", "harga", "stok", "point")

/** One row of a filled template; [baru] when its kode is not in the table yet. */
data class ImportRow(val values: Map<String, Any?>, val baru: Boolean)

/** A read template: the rows with a kode, and how many rows were refused for an empty kode. */
data class ImportSummary(val rows: List<ImportRow>, val ditolak: Int) {
    // Counts the rows that were new when the file was read, not when the rows are saved.
    val baru get() = rows.count { it.baru }
    // Every row that is not new had a saved kode at read time.
    val diupdate get() = rows.size - baru
}

/** The preview's choice: rows whose kode is already saved overwrite that row, or are left out. */
data class ImportOptions(val timpaYangAda: Boolean = true)

/** A value as [kolom] keeps it: a number for the number columns, else trimmed text (whole numbers without ".0"). */
fun nilaiKolom(kolom: String, v: Any?): Any = when {
    /**
     * Number columns never fail to read. A numeric cell is taken as is, text is trimmed and
     * parsed, and anything unparsable or blank becomes 0.0.
     */
    kolom in kolomAngka -> (v as? Number)?.toDouble() ?: v?.toString()?.trim()?.toDoubleOrNull() ?: 0.0
    /**
     * A numeric cell in a text column, such as a kode typed as 1234, is stored as "1234" rather
     * than "1234.0". 12.5 stays "12.5".
     */
    v is Double && v % 1.0 == 0.0 -> v.toLong().toString()
    else -> v?.toString()?.trim() ?: ""
}

/**
 * tabel is written into the SQL text rather than bound, so callers pass only the fixed template
 * names. Answers null when the kode is not saved yet.
 */
private fun idKode(tabel: String, kode: Any?): Long? =
    DatabaseHelper.database.query("SELECT id FROM $tabel WHERE kode = ? LIMIT 1", kode) { it.getLong(1) }.firstOrNull()

fun tulisTemplate(tabel: String, file: File) = XSSFWorkbook().use { wb ->
    val head = wb.createSheet(tabel).createRow(0)
    templateKolom.getValue(tabel).forEachIndexed { i, kolom -> head.createCell(i).setCellValue(kolom) }
    file.outputStream().use { wb.write(it) }
}

/** Reads a filled template of [tabel]; the first row names the columns, blank rows are skipped. */
fun bacaTemplate(tabel: String, file: File): ImportSummary = WorkbookFactory.create(file, null, true).use { wb ->
    val fmt = DataFormatter()
    val sheet = wb.getSheetAt(0)
    // Header cells are matched by their trimmed text, so column order in the file does not matter.
    // With a duplicated header name, the last such column wins.
    val posisi = sheet.getRow(0)?.associate { fmt.formatCellValue(it).trim() to it.columnIndex }.orEmpty()
    // Throws IllegalArgumentException with this message; laporkan turns it into the danger toast.
    require("kode" in posisi) { "File bukan template $tabel: kolom kode tidak ada" }
    // Template columns absent from the file are left out of every row's values rather than set to
    // a default.
    val kolom = templateKolom.getValue(tabel).filter { it in posisi }
    var ditolak = 0
    // Starts below the header. getRow gives null for rows that were never written, and those are
    // dropped. A header-only sheet gives no rows.
    val rows = (1..sheet.lastRowNum).mapNotNull { sheet.getRow(it) }.mapNotNull { row ->
        val mentah = kolom.associateWith { k ->
            val cell = row.getCell(posisi.getValue(k))
            // Numeric cells keep their raw Double so nilaiKolom can parse them. Other cells go
            // through DataFormatter as the text the sheet shows.
            if (cell?.cellType == CellType.NUMERIC) cell.numericCellValue else fmt.formatCellValue(cell).trim()
        }
        val values = mentah.mapValues { (k, v) -> nilaiKolom(k, v) }
        when {
            // A row counts as blank only when every read column is empty text. A numeric cell,
            // even 0, keeps the row.
            mentah.values.all { it == "" } -> null
            // The row has data but no kode, so it is counted as refused rather than silently
            // skipped.
            values["kode"] == "" -> { ditolak++; null }
            else -> ImportRow(values, idKode(tabel, values["kode"]) == null)
        }
    }
    ImportSummary(rows, ditolak)
}

/** Saves rows by kode: a saved kode updates its row (unless [timpa] is off), another is added. Answers (added, updated). */
fun simpanImport(tabel: String, rows: List<Map<String, Any?>>, timpa: Boolean = true): Pair<Int, Int> {
    val db = DatabaseHelper.database
    val dao = db.masterDao(tabel)
    // An item's stock goes through the stock mover, as in the item form.
    val save = if (tabel == "barang") ::simpanBarang else dao::save
    var baru = 0
    var diupdate = 0
    db.transaction {
        rows.forEach { values ->
            val id = idKode(tabel, values["kode"])
            if (id == null) {
                save(null, values)
                baru++
            } else if (timpa) {
                save(id, values)
                diupdate++
            }
        }
    }
    return baru to diupdate
}

/** Reads and saves a filled template at once; answers what it did. */
fun imporFile(tabel: String, file: File): String {
    val summary = bacaTemplate(tabel, file)
    // Always overwrites: this path has no preview and no option.
    val (baru, diupdate) = simpanImport(tabel, summary.rows.map { it.values })
    return "Import $tabel: $baru baru, $diupdate diupdate, ${summary.ditolak} ditolak (kode kosong)"
}

/** Runs [job] and shows its answer as a success toast, or its error as a danger toast. */
internal suspend fun laporkan(snackbar: SnackbarHostState, setToast: (ToastLevel) -> Unit, job: suspend () -> String) {
    // Any Exception from job becomes the toast text. When the message is null, the exception's own
    // text is used.
    val (level, pesan) = try {
        ToastLevel.Success to job()
    } catch (e: Exception) {
        ToastLevel.Danger to "Gagal: ${e.message ?: e}"
    }
    // The level is set before the snackbar so the host colours it correctly. showSnackbar suspends
    // until the snackbar is dismissed.
    setToast(level)
    snackbar.showSnackbar(pesan)
}

private suspend fun exportTemplate(tabel: String, snackbar: SnackbarHostState, setToast: (ToastLevel) -> Unit) {
    // A cancelled dialog returns quietly, without a toast.
    val file = pilihFile(excelFilter, true, "Simpan Template ${tabel.replaceFirstChar { it.uppercase() }}") ?: return
    laporkan(snackbar, setToast) {
        withContext(Dispatchers.IO) { tulisTemplate(tabel, file) }
        "Template $tabel disimpan: ${file.name}"
    }
}

suspend fun exportBarang(snackbar: SnackbarHostState, setToast: (ToastLevel) -> Unit) = exportTemplate("barang", snackbar, setToast)

suspend fun exportCustomer(snackbar: SnackbarHostState, setToast: (ToastLevel) -> Unit) = exportTemplate("customer", snackbar, setToast)

suspend fun exportSupplier(snackbar: SnackbarHostState, setToast: (ToastLevel) -> Unit) = exportTemplate("supplier", snackbar, setToast)

/** Reads the barang template; the screen opens the preview when [setSummary] gets it. */
suspend fun importBarang(
    snackbar: SnackbarHostState,
    setParsing: (Boolean) -> Unit,
    setSummary: (ImportSummary?) -> Unit,
    setToast: (ToastLevel) -> Unit
) {
    val file = pilihFile(excelFilter, false, "Pilih File Excel") ?: return
    setParsing(true)
    // Reading runs off the UI thread. Parsing is switched off before either outcome is handled.
    val summary = runCatching { withContext(Dispatchers.IO) { bacaTemplate("barang", file) } }
    setParsing(false)
    // Rethrowing inside laporkan gives read errors the same danger toast as the other actions.
    summary.onSuccess(setSummary).onFailure { laporkan(snackbar, setToast) { throw it } }
}

/**
 * Customer and supplier skip the preview and save at once with overwrite on.
 */
private suspend fun importLangsung(tabel: String, snackbar: SnackbarHostState, setParsing: (Boolean) -> Unit, setToast: (ToastLevel) -> Unit) {
    val file = pilihFile(excelFilter, false, "Pilih File Excel") ?: return
    setParsing(true)
    laporkan(snackbar, setToast) {
        try {
            withContext(Dispatchers.IO) { imporFile(tabel, file) }
        } finally {
            setParsing(false)
        }
    }
}

suspend fun importCustomer(snackbar: SnackbarHostState, setParsing: (Boolean) -> Unit, setToast: (ToastLevel) -> Unit) =
    importLangsung("customer", snackbar, setParsing, setToast)

suspend fun importSupplier(snackbar: SnackbarHostState, setParsing: (Boolean) -> Unit, setToast: (ToastLevel) -> Unit) =
    importLangsung("supplier", snackbar, setParsing, setToast)

/** Saves the rows ticked in the preview, then closes it. */
suspend fun confirmImport(
    snackbar: SnackbarHostState,
    confirmed: List<ImportRow>,
    options: ImportOptions,
    setToast: (ToastLevel) -> Unit,
    setShowPreview: (Boolean) -> Unit,
    setSummary: (ImportSummary?) -> Unit
) = laporkan(snackbar, setToast) {
    // Only the ticked rows are saved. If saving throws, the lines below are skipped and the
    // preview stays open with its ticks.
    val (baru, diupdate) = withContext(Dispatchers.IO) { simpanImport("barang", confirmed.map { it.values }, options.timpaYangAda) }
    setShowPreview(false)
    setSummary(null)
    "Import barang: $baru baru, $diupdate diupdate"
}
