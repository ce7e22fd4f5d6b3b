/*
 * Fills a lazy list from a flat list of grouped chart-of-accounts entries, picking a row
 * composable for each entry's subtype. Only header and account entries pass clicks to the view
 * model; category and group headers are display-only rows.
 */
package snr.keikopos.feature.akuntansi.coa

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.remember

// Renders each grouped chart-of-accounts entry with the row matching its kind
internal fun LazyListScope.coAScreenItemsContent(
    items: List<CoAGroupedItem>,
    viewModel: CoAViewModel
) {
    // The when is exhaustive over the four subtypes, so adding a subtype makes this code fail to
    // compile until a row for it is added here.
    items(items) { item ->
        when (item) {
            is CoAGroupedItem.CategoryHeader -> {
                CategoryHeaderRow(category = item.category)
            }
            is CoAGroupedItem.GroupHeader -> {
                GroupHeaderRow(group = item.group)
            }
            is CoAGroupedItem.HeaderItem -> {
                HeaderRow(
                    header = item.header,
                    onClick = remember(viewModel, item) { { viewModel.onHeaderClick(item.header) } },
                    onDelete = remember(viewModel, item) { { viewModel.deleteHeader(item.header) } }
                )
            }
            is CoAGroupedItem.AkunItem -> {
                // Account rows get a click handler but no delete action, unlike header rows.
                AkunRow(
                    akun = item.akun,
                    onClick = remember(viewModel, item) { { viewModel.onAkunClick(item.akun) } }
                )
            }
        }
    }
}
