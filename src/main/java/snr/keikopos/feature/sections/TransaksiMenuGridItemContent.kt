/*
 * Renders one transaction-menu grid cell as a MenuCard by index, allowing two description lines
 * and passing the tapped item to onNavigate.
 */
package snr.keikopos.feature.sections

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import snr.keikopos.global.MenuCard

class TransaksiMenuGridItemContent(
    private val items: List<TransaksiMenuItem>,
    private val onNavigate: (TransaksiMenuItem) -> Unit,
) {
    /**
     * Content is a member extension, so the caller needs both a LazyGridItemScope and this
     * instance in scope, for example with(instance) inside the grid's item block.
     */
    @Composable
    fun androidx.compose.foundation.lazy.grid.LazyGridItemScope.Content(index: Int) {
        val item = items[index]
        MenuCard(
            title = item.title,
            description = item.description,
            icon = item.icon,
            badges = item.badges,
            color = item.color,
            descriptionMaxLines = 2,
            onClick = { onNavigate(item) },
        )
    }
}
