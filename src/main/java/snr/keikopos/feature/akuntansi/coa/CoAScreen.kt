/*
 * Shows the chart of accounts as one flat list of category, group, header and detail entries, and
 * edits rows of the akun table through a generic master form. CoAViewModel reads every row through
 * its MasterTable and rebuilds items in load. It exposes editing, which controls the form: null
 * hides it, an empty map opens it for a new account, and a row map opens it for that account. The
 * screen loads once when the view model is first remembered, and again after each successful save
 * or header delete.
 */
package snr.keikopos.feature.akuntansi.coa

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import snr.keikopos.db.entities.AkunEntity
import snr.keikopos.feature.master.FieldType
import snr.keikopos.feature.master.MasterField
import snr.keikopos.feature.master.MasterForm
import snr.keikopos.feature.master.MasterTable
import snr.keikopos.feature.tools.showToast
import snr.keikopos.global.AppSnackbarHost
import snr.keikopos.global.CommonSurfaceCard
import snr.keikopos.global.CommonTopAppBar
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomButton
import snr.keikopos.global.CustomIconButton
import snr.keikopos.global.ToastLevel
import snr.keikopos.theme.errorSoft

/**
 * The four kinds of entry in the flattened list, in the order load emits them.
 */
sealed class CoAGroupedItem {
    data class CategoryHeader(val category: String) : CoAGroupedItem()
    data class GroupHeader(val group: String) : CoAGroupedItem()
    data class HeaderItem(val header: AkunEntity) : CoAGroupedItem()
    data class AkunItem(val akun: AkunEntity) : CoAGroupedItem()
}

/** The accounts grouped by category, then group, then header with its detail accounts. */
class CoAViewModel {
    val table = MasterTable(
        "akun", listOf(
            MasterField("kode", "Kode Akun", required = true),
            MasterField("nama", "Nama Akun", required = true),
            MasterField("kategori", "Kategori", required = true, type = FieldType.Choice, options = listOf("Aset", "Kewajiban", "Modal", "Pendapatan", "Beban")),
            MasterField("grup", "Grup"),
            MasterField("tipe", "Tipe", type = FieldType.Choice, options = listOf("Header", "Detail")),
            MasterField("headerKode", "Header", type = FieldType.Choice, optionsSql = "SELECT kode FROM akun WHERE tipe = 'Header' ORDER BY kode")
        )
    )
    var items by mutableStateOf(emptyList<CoAGroupedItem>())
        private set
    /**
     * The row being edited, as a column-to-value map. The screen's add button and the form's
     * callbacks set it from outside.
     */
    var editing by mutableStateOf<Map<String, Any?>?>(null)

    fun load() {
        // Sorting by kode first makes every later groupBy and filter keep code order, so
        // categories and groups appear in the order of their lowest code.
        val akun = table.rows().map(AkunEntity::fromRow).sortedBy { it.kode }
        val headers = akun.filter { it.tipe == "Header" }
        // A missing kategori or grup falls into a bucket named by the empty string. Inside a
        // group, each Header comes first, followed by the non-header accounts that point to it;
        // after those come the non-header accounts whose header is not a Header of this same
        // group. Example: header 1100, detail 1101 under 1100, and detail 1200 with no header
        // yield GroupHeader, 1100, 1101, 1200. A tipe of null counts as non-header.
        items = akun.groupBy { it.kategori ?: "" }.flatMap { (category, inCategory) ->
            listOf(CoAGroupedItem.CategoryHeader(category)) + inCategory.groupBy { it.grup ?: "" }.flatMap { (group, inGroup) ->
                listOf(CoAGroupedItem.GroupHeader(group)) +
                    inGroup.filter { it.tipe == "Header" }.flatMap { h ->
                        listOf(CoAGroupedItem.HeaderItem(h)) + inGroup.filter { it.headerKode == h.kode && it.tipe != "Header" }.map { CoAGroupedItem.AkunItem(it) }
                    } +
                    inGroup.filter { a -> a.tipe != "Header" && headers.none { it.kode == a.headerKode && it in inGroup } }.map { CoAGroupedItem.AkunItem(it) }
            }
        }
    }

    fun onHeaderClick(header: AkunEntity) { editing = header.toRow() }
    fun onAkunClick(akun: AkunEntity) { editing = akun.toRow() }
    /**
     * Only the header row is deleted. On reload, its former detail accounts no longer match a
     * header and move to the trailing part of their group.
     */
    fun deleteHeader(header: AkunEntity) {
        table.dao.delete(header.id)
        load()
    }
}

@Composable
fun CoAScreen(onBack: () -> Unit) {
    // remember keeps one view model, and its initial load, for the life of this composition.
    val viewModel = remember { CoAViewModel().apply { load() } }
    val snackbarHostState = remember { SnackbarHostState() }
    val toastLevel = remember { mutableStateOf(ToastLevel.Info) }
    val scope = rememberCoroutineScope()
    Column(Modifier.fillMaxSize()) {
        CommonTopAppBar(title = "Chart of Account", onBack = onBack, actions = {
            CustomButton("Tambah", { viewModel.editing = emptyMap() }, icon = Icons.Default.Add)
        })
        // weight(1f) lets the list take the space left above the snackbar host.
        LazyColumn(
            Modifier.weight(1f).padding(CommonUiDimens.spacingMd),
            verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXXs)
        ) {
            coAScreenItemsContent(viewModel.items, viewModel)
        }
        AppSnackbarHost(snackbarHostState, toastLevel.value)
    }
    // After a save, the form closes before load runs, so the list shows the stored row when the
    // success toast appears. onError changes no state here; it only shows a toast.
    viewModel.editing?.let { row ->
        MasterForm("Akun", viewModel.table, row, onDismiss = { viewModel.editing = null }, onDone = {
            viewModel.editing = null
            viewModel.load()
            showToast(scope, toastLevel, snackbarHostState, it, ToastLevel.Success)
        }, onError = { showToast(scope, toastLevel, snackbarHostState, it, ToastLevel.Danger) })
    }
}

@Composable
internal fun CategoryHeaderRow(category: String) =
    Text(category, style = MaterialTheme.typography.titleMedium, modifier = Modifier.padding(top = CommonUiDimens.spacingMd))

@Composable
internal fun GroupHeaderRow(group: String) =
    Text(group, style = MaterialTheme.typography.labelLarge, modifier = Modifier.padding(start = CommonUiDimens.spacingSm))

@Composable
internal fun HeaderRow(header: AkunEntity, onClick: () -> Unit, onDelete: () -> Unit) =
    CommonSurfaceCard(onClick = onClick) {
        Row(Modifier.fillMaxWidth().padding(CommonUiDimens.spacingSm), verticalAlignment = Alignment.CenterVertically) {
            Text("${header.kode}  ${header.nama}", fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
            CustomIconButton(Icons.Default.Delete, onDelete, contentDescription = "Hapus", tint = errorSoft)
        }
    }

@Composable
internal fun AkunRow(akun: AkunEntity, onClick: () -> Unit) =
    CommonSurfaceCard(Modifier.fillMaxWidth().padding(start = CommonUiDimens.spacingLg), onClick = onClick) {
        Text("${akun.kode}  ${akun.nama}", modifier = Modifier.padding(CommonUiDimens.spacingSm))
    }
