/*
 * Renders one master-menu grid cell as a MenuCard by looking up the item at the given index and
 * sending taps to onNavigate.
 */
package snr.keikopos.feature.sections

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import snr.keikopos.global.MenuCard

internal class MasterMenuGridItemContent(
    private val items: List<MasterMenuItem>,
    private val onNavigate: (MasterMenuItem) -> Unit
) {
    @Composable
    fun LazyGridItemScope.Content(index: Int) {
        // An index outside items throws, so the grid's item count must not exceed items.size.
        val item = items[index]
        MenuCard(
            title = item.title,
            description = item.subtitle,
            icon = item.icon,
            badges = item.tags,
            color = item.accentColor,
            descriptionMaxLines = 1,
            onClick = { onNavigate(item) }
        )
    }
}
