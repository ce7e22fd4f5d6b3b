/*
 * Gives the stock document screens their shared parts: item, location and stock-row lookups, and a
 * line editor that fills a SnapshotStateList of StokLine. A saver numbers and writes the head and
 * detail rows in one transaction, and a toast wrapper runs the save and reports the result. The
 * saver leaves each line's stock move to the caller's line lambda, which runs inside that
 * transaction with the new number. Two journal rules value opname and usage lines at their stored
 * hpp.
 */
package snr.keikopos.feature.transaksi

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarData
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import snr.keikopos.data.SessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.JurnalDraft
import snr.keikopos.db.JurnalLine
import snr.keikopos.db.JurnalRule
import snr.keikopos.db.Pembukuan
import snr.keikopos.db.Stok
import snr.keikopos.db.StokRow
import snr.keikopos.global.CommonSurfaceCard
import snr.keikopos.global.CommonTopAppBar
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomExposedDropdown
import snr.keikopos.global.CustomIconButton
import snr.keikopos.global.CustomInput
import snr.keikopos.global.ToastLevel
import snr.keikopos.global.formatNumber
import snr.keikopos.theme.errorSoft
import java.time.LocalDate
import java.util.UUID

private val db get() = DatabaseHelper.database

data class BarangStok(val kode: String, val nama: String, val satuan: String, val hpp: Double)

/** One line of a stock document: an item, the stock row (unit, batch) it comes from and its qty. */
data class StokLine(val barang: BarangStok, val row: StokRow, val qty: Double = 0.0, val id: String = UUID.randomUUID().toString())

fun daftarLokasi(): List<String> = db.query("SELECT kode FROM lokasi ORDER BY id") { it.getString(1) }

/**
 * Matches the text anywhere in the code or the name and returns at most 100 items, sorted by name;
 * a null name or unit becomes an empty string.
 */
fun cariBarang(cari: String): List<BarangStok> =
    db.query("SELECT kode, nama, satuan, hargaBeli FROM barang WHERE kode LIKE ? OR nama LIKE ? ORDER BY nama LIMIT 100", "%$cari%", "%$cari%") {
        BarangStok(it.getString(1), it.getString(2) ?: "", it.getString(3) ?: "", it.getDouble(4))
    }

/** The stock rows of an item at a location (every unit and batch); an item without any gets one empty row. */
fun stokRows(kode: String, lokasi: String): List<StokRow> =
    db.query("SELECT unit, noBatch, expired, qty FROM stok WHERE kodeBarang = ? AND kodeLokasi = ? ORDER BY noBatch, expired", kode, lokasi) {
        // When the item has no stock row at this location, one row with a blank unit and batch, no
        // expiry and qty 0 stands in, so a new line always has a row to start from.
        StokRow(kode, lokasi, it.getString(1), it.getString(2), it.getString(3), it.getDouble(4))
    }.ifEmpty { listOf(StokRow(kode, lokasi, "", "", null, 0.0)) }

/** A typed qty, with a comma or a dot as the decimal mark. */
fun String.toQty(): Double? = replace(",", ".").toDoubleOrNull()

/**
 * Joins unit, batch and expiry with a middle dot, skipping blanks, or gives Tanpa batch when all
 * are blank, then adds the formatted qty in brackets. The editor finds a row by this text, so two
 * rows with the same label resolve to the first.
 */
fun StokRow.label(): String =
    listOf(unit, noBatch, expired ?: "").filter { it.isNotEmpty() }.joinToString(" · ").ifEmpty { "Tanpa batch" } + " (${formatNumber(qty)})"

/** Takes a line out of [lokasi]: refused when its qty is not above zero or the stock is short. */
fun StokLine.ambil(lokasi: String, noTrx: String) {
    // A qty typed blank or unreadable arrives here as 0 and is refused.
    require(qty > 0) { "Qty ${barang.nama} harus lebih dari 0" }
    // The move is recorded with the document number as its source.
    Stok.take(barang.kode, lokasi, qty, row.unit, row.noBatch, sumber = noTrx)
}

/**
 * Writes a stock document in an open period: the head, each line with its stock move ([line] moves
 * it under the document number and answers the line's own columns), all in one database
 * transaction. Answers the number.
 */
fun simpanDokumen(table: String, prefix: String, head: Map<String, Any?>, lines: List<StokLine>, line: (StokLine, String) -> Map<String, Any?>): String {
    // An empty document is refused before the period check or any write.
    require(lines.isNotEmpty()) { "Belum ada barang" }
    // The document date is always today, so the period check is made on today's date.
    val tanggal = LocalDate.now().toString()
    Pembukuan.cekPeriode(tanggal)
    return db.transaction {
        val noTrx = Pembukuan.nextNoTrx("${table}_head", prefix, tanggal)
        // head is added last, so any key it shares with noTrx, tanggal or userName overrides them.
        db.masterDao("${table}_head").save(null, mapOf("noTrx" to noTrx, "tanggal" to tanggal, "userName" to SessionManager.getInstance().userName) + head)
        // line runs inside the db.transaction block for each item in order, so its stock move
        // happens there. Its map is added after the base columns and can override them.
        lines.forEach {
            db.masterDao("${table}_detail").save(
                null,
                mapOf("noTrx" to noTrx, "kodeBarang" to it.barang.kode, "namaBarang" to it.barang.nama, "unit" to it.row.unit, "noBatch" to it.row.noBatch) + line(it, noTrx)
            )
        }
        noTrx
    }
}

/** Runs a save and reports its number or its refusal. */
fun simpan(toast: (String, ToastLevel) -> Unit, judul: String, save: () -> String): Boolean =
    try {
        toast("$judul ${save()} tersimpan", ToastLevel.Success)
        // true tells the caller the document was written.
        true
    } catch (e: Exception) {
        // Any exception is reported with its message, or Gagal menyimpan when it has none, and
        // false is returned.
        toast(e.message ?: "Gagal menyimpan", ToastLevel.Danger)
        false
    }

/**
 * The journal of a stock document's value [nilai] (a SQL expression over the lines `d`): a gain
 * debits Persediaan against [lawan], a loss credits it.
 */
private fun nilaiStokRule(sumber: String, table: String, nilai: String, lawan: String) = JurnalRule(sumber) { dari, sampai ->
    db.query(
        "SELECT h.noTrx, h.tanggal, SUM($nilai) FROM ${table}_head h JOIN ${table}_detail d ON d.noTrx = h.noTrx " +
            "WHERE h.tanggal BETWEEN ? AND ? GROUP BY h.noTrx, h.tanggal HAVING ROUND(SUM($nilai), 2) <> 0",
        dari, sampai
    ) { Triple(it.getString(1), it.getString(2), it.getDouble(3)) }.map { (noTrx, tanggal, v) ->
        val persediaan = JurnalLine(Pembukuan.akun("Persediaan"), debit = maxOf(v, 0.0), kredit = maxOf(-v, 0.0))
        // A positive total v debits Persediaan and credits the counter account, and a negative one
        // swaps the sides. An opname line with selisih -3 and hpp 2,000 gives -6,000: credit
        // Persediaan 6,000 and debit HPP 6,000. Documents whose total rounds to 0 were already
        // dropped by HAVING.
        val akun = JurnalLine(Pembukuan.akun(lawan), debit = maxOf(-v, 0.0), kredit = maxOf(v, 0.0))
        JurnalDraft(sumber, noTrx, tanggal, "$sumber $noTrx", listOf(persediaan, akun))
    }
}

/**
 * Values each line as its selisih times hpp, against HPP.
 */
val stockOpnameRule = nilaiStokRule("OPNAME", "stock_opname", "d.selisih * d.hpp", "HPP")
/**
 * Usage negates qty, so positive quantities credit Persediaan and debit Biaya.
 */
val stockUsageRule = nilaiStokRule("PEMAKAIAN", "stock_usage", "-d.qty * d.hpp", "Biaya")

/**
 * containerColor is transparent so whatever is drawn behind the scaffold shows through. The
 * content column takes the scaffold's padding plus horizontal spacing.
 */
@Composable
fun StokDokumenScaffold(
    title: String,
    onDone: () -> Unit,
    host: SnackbarHostState,
    actions: @Composable RowScope.() -> Unit,
    snackbar: @Composable (SnackbarData) -> Unit,
    content: @Composable ColumnScope.() -> Unit
) {
    Scaffold(
        topBar = { CommonTopAppBar(title = title, onBack = onDone, actions = actions) },
        snackbarHost = { SnackbarHost(host, snackbar = snackbar) },
        containerColor = Color.Transparent
    ) { padding ->
        Column(
            Modifier.fillMaxSize().padding(padding).padding(horizontal = CommonUiDimens.spacingMd),
            verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm),
            content = content
        )
    }
}

@Composable
fun LokasiDropdown(label: String, value: String, onChange: (String) -> Unit, modifier: Modifier = Modifier) {
    // Read once while composed; a location added elsewhere shows only after this leaves
    // composition and enters it again.
    val lokasi = remember { daftarLokasi() }
    CustomExposedDropdown(label, value, lokasi, onChange, modifier.testTag(label))
}

/** Item search, then per line the stock row it comes from at [lokasi] and its qty; a new location clears the lines. */
@Composable
fun StokLineEditor(lokasi: String, lines: SnapshotStateList<StokLine>, modifier: Modifier = Modifier) {
    var cari by remember { mutableStateOf("") }
    // Keyed on lokasi, this also runs when the editor first appears. The lines are emptied then
    // and on every location change, because their stock rows belong to the old location.
    LaunchedEffect(lokasi) { lines.clear() }
    CustomInput(
        cari, { cari = it }, Modifier.fillMaxWidth().testTag("cariBarang"), label = "Cari barang",
        trailingIcon = { Icon(Icons.Default.Search, contentDescription = null) }
    )
    // The search query runs on each recomposition while text is entered, and only the first 5 of
    // up to 100 matches are listed.
    if (cari.isNotBlank()) {
        cariBarang(cari).take(5).forEach { barang ->
            Text(
                "${barang.kode} · ${barang.nama}",
                Modifier.fillMaxWidth().clickable {
                    // A new line starts on the first stock row, ordered by batch then expiry, with
                    // qty 0. The same item can be added more than once, and each line gets its own
                    // UUID.
                    lines += StokLine(barang, stokRows(barang.kode, lokasi).first())
                    cari = ""
                }.padding(CommonUiDimens.spacingSm)
            )
        }
    }
    LazyColumn(modifier, verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm)) {
        // Keyed by id so each line's remembered qty text stays with it when lines above it are
        // removed.
        itemsIndexed(lines, key = { _, l -> l.id }) { i, line ->
            var qty by remember { mutableStateOf(if (line.qty == 0.0) "" else formatNumber(line.qty)) }
            StokLineCard(line, "${line.barang.kode} · ${line.barang.satuan}") {
                // Queried again only when the item or the location changes.
                val rows = remember(line.barang.kode, lokasi) { stokRows(line.barang.kode, lokasi) }
                CustomExposedDropdown("Batch", line.row.label(), rows.map { it.label() }, { pilih ->
                    lines[i] = line.copy(row = rows.first { it.label() == pilih })
                }, Modifier.weight(1f))
                CustomInput(
                    qty, {
                        qty = it
                        // Reads the current lines[i] rather than the captured line, so a row just
                        // chosen is kept. 2,5 parses to 2.5, and unreadable text becomes 0.
                        lines[i] = lines[i].copy(qty = it.toQty() ?: 0.0)
                    }, Modifier.width(120.dp).testTag("qty"), label = "Qty",
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal)
                )
                // Removes by position; the id keys keep the other lines' remembered state attached
                // to them.
                CustomIconButton(Icons.Default.Delete, { lines.removeAt(i) }, contentDescription = "Hapus", tint = errorSoft)
            }
        }
    }
}

/** A line's card: the item's name and [keterangan], then the caller's controls. */
@Composable
fun StokLineCard(line: StokLine, keterangan: String, controls: @Composable RowScope.() -> Unit) {
    CommonSurfaceCard(Modifier.fillMaxWidth()) {
        Row(
            Modifier.padding(CommonUiDimens.spacingSm),
            horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The name column takes the width left after the controls.
            Column(Modifier.weight(1f)) {
                Text(line.barang.nama, fontWeight = FontWeight.Bold)
                Text(keterangan, style = MaterialTheme.typography.bodySmall)
            }
            controls()
        }
    }
}
