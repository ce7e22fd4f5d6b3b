/*
 * Lets the user write, edit and delete general journals whose source is UMUM, and see their
 * history. JurnalUmumViewModel holds the form as Compose state; each line is kept as raw text and
 * parsed only when totals are read or the journal is saved. It posts through Pembukuan and reloads
 * the history and account choices after each change. JurnalTransaksiScreen renders the form and
 * the history in one lazy list, turns exceptions from saving or deleting into toasts, and guards
 * deletion with a confirmation dialog driven by two state values.
 */
package snr.keikopos.feature.akuntansi.jurnal

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.JurnalDraft
import snr.keikopos.db.JurnalLine
import snr.keikopos.db.Pembukuan
import snr.keikopos.db.entities.JurnalHeadEntity
import snr.keikopos.feature.tools.showToast
import snr.keikopos.global.AppSnackbarHost
import snr.keikopos.global.CommonSurfaceCard
import snr.keikopos.global.CommonTopAppBar
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomButton
import snr.keikopos.global.CustomDialog
import snr.keikopos.global.CustomExposedDropdown
import snr.keikopos.global.CustomIconButton
import snr.keikopos.global.CustomInput
import snr.keikopos.global.CustomOutlinedButton
import snr.keikopos.global.DialogType
import snr.keikopos.global.ThousandSeparatorTransformation
import snr.keikopos.global.ToastLevel
import snr.keikopos.global.formatCurrency
import snr.keikopos.global.formatDecimal
import snr.keikopos.theme.errorSoft
import java.time.LocalDate

/** Jurnal Umum: the form of one journal (sumber "UMUM") and the history of those journals. */
class JurnalUmumViewModel {
    /**
     * Fields hold the text as typed; amounts are digits with an optional comma as the decimal
     * mark.
     */
    data class Baris(val kodeAkun: String = "", val debit: String = "", val kredit: String = "")

    private val db get() = DatabaseHelper.database
    var tanggal by mutableStateOf(LocalDate.now().toString())
    var keterangan by mutableStateOf("")
    /**
     * Starts with two empty lines, and reset restores the same two.
     */
    val baris = mutableStateListOf(Baris(), Baris())
    /**
     * Non-null while a stored journal is loaded into the form; simpan then replaces that journal
     * instead of posting a new one.
     */
    var editing by mutableStateOf<JurnalHeadEntity?>(null)
        private set
    var history by mutableStateOf(emptyList<JurnalHeadEntity>())
        private set
    var akunOptions by mutableStateOf(emptyList<String>())
        private set

    /**
     * Recomputed from the line texts on every read, so the totals shown follow the typing. Text
     * that cannot be parsed counts as 0.
     */
    val totalDebit get() = baris.sumOf { angka(it.debit) }
    val totalKredit get() = baris.sumOf { angka(it.kredit) }

    fun load() {
        history = db.jurnalDao().heads("UMUM")
        // Each option reads as "kode nama". A null tipe counts as non-header, so only Header
        // accounts are left out. The form later keeps the part before the first space as the code.
        akunOptions = db.query("SELECT kode, nama FROM akun WHERE COALESCE(tipe, '') <> 'Header' ORDER BY kode") { "${it.getString(1)} ${it.getString(2)}" }
    }

    /** Posts the form (or replaces the journal being edited); refusals come as exceptions with their message. */
    fun simpan(): String {
        // require throws IllegalArgumentException with this message, which the screen shows as an
        // error toast, and nothing is saved.
        require(runCatching { LocalDate.parse(tanggal.trim()) }.isSuccess) { "Tanggal harus yyyy-MM-dd" }
        val head = editing
        // Editing keeps the journal's existing noBukti, while a new journal gets the next number
        // for prefix JU and its date, taken from the noBukti column of jurnal_head. A line is
        // dropped only when its account is blank and both amounts are 0, so a line with an amount
        // but no account is still passed on. Every line takes the header keterangan.
        val draft = JurnalDraft(
            "UMUM", head?.noBukti ?: Pembukuan.nextNoTrx("jurnal_head", "JU", tanggal.trim(), kolom = "noBukti"), tanggal.trim(), keterangan.trim(),
            baris.filter { it.kodeAkun.isNotBlank() || angka(it.debit) != 0.0 || angka(it.kredit) != 0.0 }
                .map { JurnalLine(it.kodeAkun.trim(), angka(it.debit), angka(it.kredit), keterangan.trim()) }
        )
        // If posting or replacing throws, reset and load are skipped and the form keeps what the
        // user typed.
        if (head != null) Pembukuan.ubah(head.id, draft) else Pembukuan.post(draft)
        // reset leaves tanggal alone, so the next journal starts on the same date.
        reset()
        load()
        return "Jurnal ${draft.noBukti} ${if (head != null) "diubah" else "tersimpan"}"
    }

    /**
     * Fills the form from a stored journal; amounts pass through formatDecimal back into the line
     * texts.
     */
    fun edit(head: JurnalHeadEntity) {
        editing = head
        tanggal = head.tanggal
        keterangan = head.keterangan
        baris.clear()
        details(head).forEach { baris.add(Baris(it.kodeAkun, formatDecimal(it.debit), formatDecimal(it.kredit))) }
    }

    fun reset() {
        editing = null
        keterangan = ""
        baris.clear()
        baris.addAll(listOf(Baris(), Baris()))
    }

    fun hapus(head: JurnalHeadEntity) {
        Pembukuan.hapus(head.id)
        // Clearing the form when the deleted journal is the one being edited stops a later simpan
        // from calling ubah with an id that no longer exists.
        if (editing?.id == head.id) reset()
        load()
    }

    /**
     * Runs a query on each call; the detail dialog calls it while composing.
     */
    fun details(head: JurnalHeadEntity) = db.jurnalDao().details(head.id)

    /**
     * Turns commas into dots before parsing: "1500,5" gives 1500.5, while "" and "1,2,3" give 0.0.
     */
    private fun angka(text: String) = text.replace(',', '.').toDoubleOrNull() ?: 0.0
}

/**
 * A () -> Unit object bound to one journal; invoke hands that head to the detail request.
 */
internal class JurnalHistoryDetailAction(val onDetailRequest: (JurnalHeadEntity) -> Unit, val head: JurnalHeadEntity) : () -> Unit {
    override fun invoke() = onDetailRequest(head)
}

internal class JurnalHistoryEditAction(val viewModel: JurnalUmumViewModel, val head: JurnalHeadEntity) : () -> Unit {
    override fun invoke() = viewModel.edit(head)
}

/**
 * Only arms the confirmation: it stores the head, then raises the flag. The dialog appears only
 * when both are set.
 */
internal class JurnalHistoryDeleteAction(
    val head: JurnalHeadEntity,
    val jurnalToDeleteHead: MutableState<JurnalHeadEntity?>,
    val showDeleteJurnalConfirm: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        jurnalToDeleteHead.value = head
        showDeleteJurnalConfirm.value = true
    }
}

@Composable
internal fun JurnalHistoryItem(
    head: JurnalHeadEntity,
    onDetailClick: () -> Unit,
    onEditClick: () -> Unit,
    onDeleteClick: () -> Unit
) = CommonSurfaceCard(Modifier.fillMaxWidth(), onClick = onDetailClick) {
    // The text column takes the width left by the two icon buttons; tapping the card itself opens
    // the detail dialog.
    Row(Modifier.padding(CommonUiDimens.spacingSm), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(head.noJurnal, fontWeight = FontWeight.Bold)
            Text("${head.tanggal} · ${head.keterangan}", style = MaterialTheme.typography.bodySmall)
        }
        CustomIconButton(Icons.Default.Edit, onEditClick, contentDescription = "Ubah ${head.noBukti}")
        CustomIconButton(Icons.Default.Delete, onDeleteClick, contentDescription = "Hapus ${head.noBukti}", tint = errorSoft)
    }
}

@Composable
fun JurnalTransaksiScreen(onBack: () -> Unit) {
    val viewModel = remember { JurnalUmumViewModel().apply { load() } }
    val snackbarHostState = remember { SnackbarHostState() }
    val toastLevel = remember { mutableStateOf(ToastLevel.Info) }
    val scope = rememberCoroutineScope()
    // A null exception message is shown as "Gagal".
    val toast = { message: String?, level: ToastLevel -> showToast(scope, toastLevel, snackbarHostState, message ?: "Gagal", level) }
    val jurnalToDeleteHead = remember { mutableStateOf<JurnalHeadEntity?>(null) }
    val showDeleteJurnalConfirm = remember { mutableStateOf(false) }
    var detailHead by remember { mutableStateOf<JurnalHeadEntity?>(null) }

    Box(Modifier.fillMaxSize()) {
        Column(Modifier.fillMaxSize()) {
            CommonTopAppBar(title = "Jurnal Umum", onBack = onBack)
            LazyColumn(
                Modifier.fillMaxSize().padding(horizontal = CommonUiDimens.spacingMd),
                verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm)
            ) {
                item {
                    JurnalForm(viewModel) {
                        // Any exception from simpan, the date check included, becomes a danger
                        // toast instead of escaping the click handler.
                        try {
                            toast(viewModel.simpan(), ToastLevel.Success)
                        } catch (e: Exception) {
                            toast(e.message, ToastLevel.Danger)
                        }
                    }
                }
                item { Text("Riwayat Jurnal Umum", style = MaterialTheme.typography.titleMedium) }
                jurnalHistoryItemContent(viewModel.history, { detailHead = it }, viewModel, jurnalToDeleteHead, showDeleteJurnalConfirm)
            }
        }
        Box(Modifier.align(Alignment.BottomCenter)) { AppSnackbarHost(snackbarHostState, toastLevel.value) }
    }

    detailHead?.let { head ->
        CustomDialog(title = head.noJurnal, onDismiss = { detailHead = null }, message = "${head.tanggal} · ${head.keterangan}", dismissText = "Tutup", buttonCount = 1) {
            viewModel.details(head).forEach {
                Text("${it.kodeAkun}   D ${formatCurrency(it.debit)}   K ${formatCurrency(it.kredit)}")
            }
        }
    }
    val toDelete = jurnalToDeleteHead.value
    if (showDeleteJurnalConfirm.value && toDelete != null) {
        CustomDialog(
            title = "Hapus jurnal?",
            onDismiss = { showDeleteJurnalConfirm.value = false },
            message = "${toDelete.noJurnal} dihapus beserta barisnya.",
            type = DialogType.WARNING,
            confirmText = "Hapus",
            buttonCount = 2,
            onConfirm = {
                showDeleteJurnalConfirm.value = false
                try {
                    // The flag was lowered before deleting, so the dialog closes whether hapus
                    // succeeds or throws. jurnalToDeleteHead keeps its value, but it is ignored
                    // while the flag is false.
                    viewModel.hapus(toDelete)
                    toast("Jurnal ${toDelete.noBukti} dihapus", ToastLevel.Success)
                } catch (e: Exception) {
                    toast(e.message, ToastLevel.Danger)
                }
            }
        )
    }
}

@Composable
private fun JurnalForm(viewModel: JurnalUmumViewModel, onSimpan: () -> Unit) = CommonSurfaceCard(Modifier.fillMaxWidth()) {
    Column(Modifier.padding(CommonUiDimens.spacingMd), verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm)) {
        Text(viewModel.editing?.let { "Ubah ${it.noJurnal}" } ?: "Jurnal Baru", style = MaterialTheme.typography.titleMedium)
        Row(horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm)) {
            CustomInput(viewModel.tanggal, { viewModel.tanggal = it }, Modifier.weight(1f).testTag("tanggal"), label = "Tanggal (yyyy-MM-dd)")
            CustomInput(viewModel.keterangan, { viewModel.keterangan = it }, Modifier.weight(2f).testTag("keterangan"), label = "Keterangan")
        }
        // Keeps only digits and commas, so typed dots or letters never reach the stored text. The
        // thousand separators shown come from a visual transformation only.
        val number = { text: String -> text.filter { it.isDigit() || it == ',' } }
        // Each row's callbacks write a copy of the captured line back at index i, so every edit
        // replaces one Baris in the state list.
        viewModel.baris.forEachIndexed { i, b ->
            Row(horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm), verticalAlignment = Alignment.CenterVertically) {
                // Choosing "1101 Kas" stores just "1101"; text without a space is stored whole.
                CustomExposedDropdown(
                    "Akun", b.kodeAkun, viewModel.akunOptions, { viewModel.baris[i] = b.copy(kodeAkun = it.substringBefore(" ")) },
                    Modifier.weight(2f).testTag("akun$i"), readOnly = false
                )
                listOf("Debit" to b.debit, "Kredit" to b.kredit).forEach { (label, value) ->
                    CustomInput(
                        value, { viewModel.baris[i] = if (label == "Debit") b.copy(debit = number(it)) else b.copy(kredit = number(it)) },
                        Modifier.weight(1f).testTag("${label.lowercase()}$i"), label = label,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number), visualTransformation = ThousandSeparatorTransformation()
                    )
                }
                // Removes by index; the later rows shift up and get their new indices on the next
                // composition.
                CustomIconButton(Icons.Default.Delete, { viewModel.baris.removeAt(i) }, contentDescription = "Hapus baris", tint = errorSoft)
            }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm), verticalAlignment = Alignment.CenterVertically) {
            CustomOutlinedButton("Tambah Baris", { viewModel.baris.add(JurnalUmumViewModel.Baris()) }, leadingIcon = Icons.Default.Add)
            // Only sets the colour of the totals: a gap below 0.005, such as 100000 against
            // 99999,996, counts as balanced. Simpan is not disabled either way.
            val seimbang = Math.abs(viewModel.totalDebit - viewModel.totalKredit) < 0.005
            Text(
                "Debit ${formatCurrency(viewModel.totalDebit)} · Kredit ${formatCurrency(viewModel.totalKredit)}",
                Modifier.weight(1f),
                color = if (seimbang) MaterialTheme.colorScheme.onSurface else errorSoft
            )
            // Batal appears only while editing, and it drops the loaded journal through reset.
            if (viewModel.editing != null) CustomOutlinedButton("Batal", { viewModel.reset() })
            CustomButton("Simpan", onSimpan, Modifier.testTag("simpan"))
        }
    }
}
