/*
 * Shows an import dialog where the user picks a data kind by tab, picks an .xlsx file with a Swing
 * chooser, then runs the import in a coroutine. The composable owns six remembered state holders
 * and passes them by reference to importExcelData, which sets the loading flag, clears old
 * messages, runs imporFile on the IO dispatcher and writes either the result or the error back.
 * Switching tabs or picking a new file clears the earlier messages, and closing is refused while
 * an import runs. showFileChooser runs the chooser on the Swing event thread and blocks its caller
 * until the user has answered.
 */
package snr.keikopos.import_data

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FolderOpen
import androidx.compose.material.icons.filled.UploadFile
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.PrimaryTabRow
import androidx.compose.material3.Surface
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import snr.keikopos.feature.tools.imporFile
import snr.keikopos.global.CustomButton
import snr.keikopos.global.CustomDialog
import java.awt.EventQueue
import java.io.File
import java.util.concurrent.CountDownLatch
import javax.swing.JFileChooser
import javax.swing.filechooser.FileNameExtensionFilter

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ExcelImportDialog(
    onDismiss: () -> Unit,
) {
    // This scope follows the dialog's composition, so an import launched from it is cancelled when
    // the dialog leaves the screen.
    val scope         = rememberCoroutineScope()
    val selectedTab   = remember { mutableIntStateOf(0) } // 0=barang, 1=customer, 2=supplier
    val selectedFile  = remember { mutableStateOf<File?>(null) }
    val isImporting   = remember { mutableStateOf(false) }
    val statusMsg     = remember { mutableStateOf("") }
    val errorMsg      = remember { mutableStateOf<String?>(null) }
    val resultMsg     = remember { mutableStateOf<String?>(null) }

    // This order must match the name list in importExcelData, because both are indexed by
    // selectedTab.
    val tabs = listOf("Barang", "Customer", "Supplier")

    // isImporting is read when the close is requested, not when the lambda is made, so a
    // remembered lambda still sees the current flag.
    val onClose = remember(onDismiss) { { if (!isImporting.value) onDismiss() } }

    CustomDialog(
        title        = "Import dari Excel",
        icon         = Icons.Default.UploadFile,
        iconColor    = MaterialTheme.colorScheme.primary,
        dismissText  = if (resultMsg.value != null) "SELESAI" else "BATAL",
        onDismiss    = onClose,
    ) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Tab: pilih tipe data
            PrimaryTabRow(selectedTabIndex = selectedTab.intValue) {
                tabs.forEachIndexed { idx, title ->
                    val selected = selectedTab.intValue == idx
                    // Switching tabs drops the chosen file and all messages, so a file picked for
                    // one data kind is never imported as another.
                    val onClick = remember(idx) {
                        {
                            selectedTab.intValue = idx
                            selectedFile.value = null
                            statusMsg.value = ""
                            errorMsg.value = null
                            resultMsg.value = null
                        }
                    }
                    Tab(
                        selected = selected,
                        onClick = onClick,
                        text = { Text(title) },
                    )
                }
            }

            val tipeLabel = tabs[selectedTab.intValue]
            Text(
                text = "Pilih file Excel untuk import $tipeLabel:",
                fontSize = 13.sp,
            )

            // Pilih file
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // This calls showFileChooser with its defaults: the .xlsx filter, an open dialog
                // and the default title. A cancelled chooser returns null, which leaves the
                // previous file and messages as they were.
                val pickFile = remember {
                    {
                        val file = showFileChooser()
                        if (file != null) {
                            selectedFile.value = file
                            statusMsg.value = "File dipilih: ${file.name}"
                            errorMsg.value = null
                            resultMsg.value = null
                        }
                    }
                }
                CustomButton(
                    text = "Pilih File",
                    onClick = pickFile,
                    icon = Icons.Default.FolderOpen
                )
                selectedFile.value?.let { file ->
                    Text(
                        text = file.name,
                        color = MaterialTheme.colorScheme.primary,
                        fontSize = 12.sp,
                    )
                }
            }

            // An empty string hides this line, and importExcelData sets it back to empty when it
            // finishes.
            if (statusMsg.value.isNotEmpty()) {
                Text(statusMsg.value, color = MaterialTheme.colorScheme.primary, fontSize = 12.sp)
            }
            errorMsg.value?.let { err ->
                Surface(
                    shape = RoundedCornerShape(8.dp),
                    color = MaterialTheme.colorScheme.errorContainer,
                ) {
                    Text(
                        text = err,
                        modifier = Modifier.padding(8.dp),
                        color = MaterialTheme.colorScheme.onErrorContainer,
                        fontSize = 12.sp,
                    )
                }
            }

            // The import button appears only after a file has been chosen.
            if (selectedFile.value != null) {
                // The lambda captures the state holders rather than their values, so each click
                // imports whatever file and tab are current at that moment.
                val startImport = remember(scope) {
                    {
                        scope.launch {
                            importExcelData(isImporting, errorMsg, resultMsg, selectedFile, selectedTab, statusMsg)
                        }
                        // Ending with Unit gives the lambda the type () -> Unit instead of
                        // returning the Job from launch.
                        Unit
                    }
                }
                CustomButton(
                    text = "IMPORT $tipeLabel",
                    onClick = startImport,
                    isLoading = isImporting.value,
                )
            }

            resultMsg.value?.let { msg ->
                Surface(
                    shape = RoundedCornerShape(8.dp),
                    color = MaterialTheme.colorScheme.tertiaryContainer,
                ) {
                    Column(modifier = Modifier.padding(12.dp)) {
                        Text("Hasil Import:", fontSize = 13.sp, fontWeight = FontWeight.Bold)
                        Spacer(modifier = Modifier.height(4.dp))
                        Text(msg, fontSize = 12.sp)
                    }
                }
            }
        }
    }
}

/**
 * The first extension of this filter is also the suffix that showFileChooser adds to a file chosen
 * for saving.
 */
val excelFilter = FileNameExtensionFilter("Excel Files (*.xlsx)", "xlsx")

/** The chooser the tools screens ask for a file to open or to save (a test puts its own answer here). */
var pilihFile: (filter: FileNameExtensionFilter, simpan: Boolean, judul: String) -> File? = ::showFileChooser

/** Swing JFileChooser filter Excel; a file to save gets the filter's extension when it has none. */
fun showFileChooser(
    filter: FileNameExtensionFilter = excelFilter,
    simpan: Boolean = false,
    judul: String = "Pilih File Excel"
): File? {
    // The block writes result and the caller reads it after waiting.
    var result: File? = null
    // countDown sits after the try, so await also returns when the chooser throws.
    val latch = CountDownLatch(1)

    // invokeAndWait blocks the caller until the block has run on the Swing event thread. Calling
    // it from that thread itself throws an Error, so a click (already on that thread) runs the
    // block directly.
    val block = Runnable {
        try {
            val fc = JFileChooser()
            // Only the filter's files (.xlsx unless told) pass.
            fc.fileFilter = filter
            fc.dialogTitle = judul
            // A null parent gives the dialog no owner window.
            val ret = if (simpan) fc.showSaveDialog(null) else fc.showOpenDialog(null)
            // Cancel, close or an error leaves result null.
            if (ret == JFileChooser.APPROVE_OPTION) result = fc.selectedFile
            val ext = filter.extensions.first()
            // For example, saving as "data" gives "data.xlsx", "data.xlsx" is kept as it is, and
            // "data.xls" becomes "data.xls.xlsx". A null result stays null through ?.let.
            if (simpan && result?.extension != ext) result = result?.let { File("${it.path}.$ext") }
        } catch (_: Exception) {}
        latch.countDown()
    }
    if (EventQueue.isDispatchThread()) block.run() else EventQueue.invokeAndWait(block)
    latch.await()
    return result
}

/** Imports the chosen file into the table of the chosen tab (0 barang, 1 customer, 2 supplier). */
suspend fun importExcelData(
    isImporting: MutableState<Boolean>,
    errorMsg: MutableState<String?>,
    resultMsg: MutableState<String?>,
    selectedFile: MutableState<File?>,
    selectedTab: MutableIntState,
    statusMsg: MutableState<String>
) {
    // With no file chosen, this returns without touching any state.
    val file = selectedFile.value ?: return
    // The flags are set before the slow work, so the button shows loading and onClose refuses to
    // close for the whole import.
    isImporting.value = true
    errorMsg.value = null
    resultMsg.value = null
    statusMsg.value = "Mengimpor ${file.name}..."
    try {
        // The tab index picks the table name by position, for example 1 gives "customer".
        // imporFile runs on the IO dispatcher so that reading the file does not block the UI
        // thread, and the text it returns becomes the result message.
        resultMsg.value = withContext(Dispatchers.IO) { imporFile(listOf("barang", "customer", "supplier")[selectedTab.intValue], file) }
    } catch (e: Exception) {
        // When the exception has no message, its own string form is shown instead.
        errorMsg.value = "Import gagal: ${e.message ?: e}"
    } finally {
        // finally runs after success, failure or cancellation, so the status line always clears
        // and closing is always allowed again.
        statusMsg.value = ""
        isImporting.value = false
    }
}
