/*
 * Adds one lazy-list row per journal head. Each row gets detail, edit and delete click actions
 * built from its head plus the caller's callback, the view model and the shared dialog states.
 */
package snr.keikopos.feature.akuntansi.jurnal

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import snr.keikopos.db.entities.JurnalHeadEntity

internal fun LazyListScope.jurnalHistoryItemContent(
    items: List<JurnalHeadEntity>,
    onDetailRequest: (JurnalHeadEntity) -> Unit,
    viewModel: JurnalUmumViewModel,
    jurnalToDeleteHead: MutableState<JurnalHeadEntity?>,
    showDeleteJurnalConfirm: MutableState<Boolean>
) = items(items.size) { index ->
        val head = items[index]
        JurnalHistoryItem(
            head = head,
            onDetailClick = remember(onDetailRequest, head) { JurnalHistoryDetailAction(onDetailRequest, head) },
            onEditClick = remember(viewModel, head) { JurnalHistoryEditAction(viewModel, head) },
            onDeleteClick = remember(head) { JurnalHistoryDeleteAction(head, jurnalToDeleteHead, showDeleteJurnalConfirm) }
        )
}
