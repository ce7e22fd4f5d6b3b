package snr.keikopos.global

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import snr.keikopos.global.style.getGlassCardBorder

/**
 * A card is clickable only when onClick is given, so plain cards get no ripple or focus. Its
 * border exists only in the glass style.
 */
@Composable
fun CommonSurfaceCard(
    modifier: Modifier = Modifier,
    containerColor: Color = MaterialTheme.colorScheme.surface,
    onClick: (() -> Unit)? = null,
    content: @Composable () -> Unit
) {
    // The caller's modifier comes first, so the click area is whatever size and padding the caller
    // set.
    Surface(
        modifier.then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier),
        shape = RoundedCornerShape(CommonUiDimens.cornerMd),
        color = containerColor,
        tonalElevation = 1.dp,
        shadowElevation = 1.dp,
        border = getGlassCardBorder(),
        content = content
    )
}

@Composable
fun CommonGradientBackground(modifier: Modifier = Modifier, content: @Composable BoxScope.() -> Unit) {
    val scheme = MaterialTheme.colorScheme
    // The tint runs top to bottom, from primary at 8% alpha into the plain background.
    Box(
        modifier.fillMaxSize().background(Brush.verticalGradient(listOf(scheme.primary.copy(alpha = 0.08f), scheme.background))),
        content = content
    )
}

@Composable
fun CommonTopBarGradient(content: @Composable BoxScope.() -> Unit) {
    val primary = MaterialTheme.colorScheme.primary
    // The tint runs left to right, from primary at 25% alpha down to 5%.
    Box(
        Modifier.fillMaxWidth().background(Brush.horizontalGradient(listOf(primary.copy(alpha = 0.25f), primary.copy(alpha = 0.05f)))),
        content = content
    )
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CommonTopAppBar(
    title: String,
    subtitle: String? = null,
    onBack: (() -> Unit)? = null,
    actions: @Composable RowScope.() -> Unit = {}
) {
    // The bar's container is transparent so this gradient shows through behind the title and
    // actions.
    CommonTopBarGradient {
        TopAppBar(
            title = {
                Column {
                    Text(title, fontWeight = FontWeight.Bold)
                    // With no subtitle, the title stands alone and no empty line is kept.
                    if (subtitle != null) Text(subtitle, style = MaterialTheme.typography.bodySmall)
                }
            },
            navigationIcon = {
                if (onBack != null) IconButton(onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Kembali") }
            },
            actions = actions,
            colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.Transparent)
        )
    }
}

@Composable
fun LocalHeaderSection(title: String, subtitle: String, onBackClick: () -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm)) {
        // Unlike CommonTopAppBar, this header always shows the back button.
        IconButton(onBackClick) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Kembali") }
        Column {
            Text(title, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
            Text(subtitle, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}

@Composable
fun BadgeBox(
    text: String,
    color: Color,
    fontSize: TextUnit = MaterialTheme.typography.labelSmall.fontSize,
    fontWeight: FontWeight = FontWeight.Normal
) {
    // The text is always white, so the badge colour must be dark enough to read on. It stays on
    // one line and is clipped rather than wrapped.
    Text(
        text,
        Modifier.background(color, RoundedCornerShape(CommonUiDimens.cornerSm)).padding(horizontal = 6.dp, vertical = 2.dp),
        color = Color.White,
        fontSize = fontSize,
        fontWeight = fontWeight,
        maxLines = 1
    )
}

@Composable
fun MenuCard(
    title: String,
    description: String,
    icon: ImageVector,
    badges: List<String>,
    color: Color,
    descriptionMaxLines: Int = 1,
    onClick: () -> Unit
) {
    // The whole card is the touch target, not just the icon or the title.
    CommonSurfaceCard(Modifier.fillMaxWidth(), onClick = onClick) {
        Row(Modifier.padding(CommonUiDimens.spacingMd), Arrangement.spacedBy(CommonUiDimens.spacingMd), Alignment.CenterVertically) {
            // A fixed 44 dp tile keeps every card's icon column the same width, whatever the text.
            Box(Modifier.size(44.dp).background(color.copy(alpha = 0.15f), RoundedCornerShape(CommonUiDimens.cornerMd)), Alignment.Center) {
                Icon(icon, contentDescription = null, tint = color)
            }
            // The text column takes the width left after the icon, so long titles never push the
            // icon aside.
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXXs)) {
                Text(title, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Bold)
                Text(
                    description,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    maxLines = descriptionMaxLines,
                    overflow = TextOverflow.Ellipsis
                )
                // Badges stay on one Row and never wrap; too many run past the card's edge.
                Row(horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXXs)) {
                    badges.forEach { BadgeBox(it, color) }
                }
            }
        }
    }
}

data class ModernTabItem(val key: String, val label: String, val icon: ImageVector)

/**
 * Each tab gets an equal share of the width. Selection matches by key, so duplicate keys highlight
 * together.
 */
@Composable
fun ModernTab(
    items: List<ModernTabItem>,
    selectedKey: String,
    onSelect: (String) -> Unit,
    modifier: Modifier = Modifier,
    showChipBackground: Boolean = true,
    useHardShadow: Boolean = false
) {
    Surface(modifier, shape = RoundedCornerShape(CommonUiDimens.cornerLg), shadowElevation = if (useHardShadow) 4.dp else 0.dp) {
        Row(Modifier.padding(CommonUiDimens.spacingXXs), Arrangement.spacedBy(CommonUiDimens.spacingXXs)) {
            items.forEach { item ->
                val selected = item.key == selectedKey
                val color = if (selected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant
                Row(
                    Modifier.weight(1f)
                        .background(
                            if (selected && showChipBackground) color.copy(alpha = 0.12f) else Color.Transparent,
                            RoundedCornerShape(CommonUiDimens.cornerLg)
                        )
                        .clickable { onSelect(item.key) }
                        .padding(vertical = CommonUiDimens.spacingSm),
                    Arrangement.Center,
                    Alignment.CenterVertically
                ) {
                    Icon(item.icon, contentDescription = null, tint = color, modifier = Modifier.size(18.dp))
                    Text(
                        item.label,
                        Modifier.padding(start = CommonUiDimens.spacingXXs),
                        color = color,
                        fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                }
            }
        }
    }
}
