package snr.keikopos.feature.akuntansi.jurnal

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import snr.keikopos.db.entities.JurnalHeadEntity

/**
 * Item content for a lazy list of journal heads; index must be within items, since items[index]
 * throws otherwise.
 */
private class JurnalHistoryItemContent(
    private val items: List<JurnalHeadEntity>,
    private val onDetailRequest: (JurnalHeadEntity) -> Unit,
    private val viewModel: JurnalUmumViewModel,
    private val jurnalToDeleteHead: MutableState<JurnalHeadEntity?>,
    private val showDeleteJurnalConfirm: MutableState<Boolean>
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable override fun invoke(scope: LazyItemScope, index: Int) {
        val head = items[index]
        // Each action is remembered per head, so a row keeps the same action object across
        // recompositions until its head changes.
        JurnalHistoryItem(
            head = head,
            detailRequestProvider = remember(onDetailRequest, head) { JurnalHistoryDetailAction(onDetailRequest, head) },
            editRequestProvider = remember(viewModel, head) { JurnalHistoryEditAction(viewModel, head) },
            deleteRequestProvider = remember(head) { JurnalHistoryDeleteAction(head, jurnalToDeleteHead, showDeleteJurnalConfirm) }
        )
    }
}
