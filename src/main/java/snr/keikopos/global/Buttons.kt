package snr.keikopos.global

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.PlainTooltip
import androidx.compose.material3.Text
import androidx.compose.material3.TooltipAnchorPosition
import androidx.compose.material3.TooltipBox
import androidx.compose.material3.TooltipDefaults
import androidx.compose.material3.rememberTooltipState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import snr.keikopos.theme.errorSoft

enum class CustomButtonVariant { Primary, Neutral, Danger }

internal fun Modifier.described(text: String?): Modifier =
    if (text == null) this else semantics { contentDescription = text }

/** Without a tooltip the content gets [modifier]; with one the tooltip box takes it and the content gets [inner]. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun WithTooltip(text: String?, modifier: Modifier, inner: Modifier, content: @Composable (Modifier) -> Unit) {
    if (text == null) return content(modifier)
    TooltipBox(
        positionProvider = TooltipDefaults.rememberTooltipPositionProvider(TooltipAnchorPosition.Above),
        tooltip = { PlainTooltip { Text(text) } },
        state = rememberTooltipState(),
        modifier = modifier
    ) { content(inner) }
}

@Composable
private fun ButtonContent(text: String, icon: ImageVector?, isLoading: Boolean) {
    Row(horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm), verticalAlignment = Alignment.CenterVertically) {
        if (isLoading) CircularProgressIndicator(Modifier.size(16.dp), LocalContentColor.current, strokeWidth = 2.dp)
        else if (icon != null) Icon(icon, contentDescription = null, modifier = Modifier.size(18.dp))
        Text(text)
    }
}

@Composable
fun CustomButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    icon: ImageVector? = null,
    enabled: Boolean = true,
    isLoading: Boolean = false,
    containerColor: Color = MaterialTheme.colorScheme.primary,
    contentDescription: String? = null,
    tooltip: String? = null,
    variant: CustomButtonVariant = CustomButtonVariant.Primary
) {
    val color = if (variant == CustomButtonVariant.Danger) errorSoft else containerColor
    WithTooltip(tooltip, modifier, Modifier.fillMaxWidth()) { m ->
        if (variant == CustomButtonVariant.Neutral) {
            CustomOutlinedButton(text, onClick, m, icon, enabled, isLoading, color, contentDescription)
        } else {
            Button(
                onClick, m.described(contentDescription), enabled && !isLoading,
                colors = ButtonDefaults.buttonColors(containerColor = color)
            ) { ButtonContent(text, icon, isLoading) }
        }
    }
}

@Composable
fun CustomOutlinedButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    leadingIcon: ImageVector? = null,
    enabled: Boolean = true,
    isLoading: Boolean = false,
    containerColor: Color = MaterialTheme.colorScheme.primary,
    semanticsDescription: String? = null
) {
    OutlinedButton(
        onClick, modifier.described(semanticsDescription), enabled && !isLoading,
        colors = ButtonDefaults.outlinedButtonColors(contentColor = containerColor),
        border = BorderStroke(1.dp, if (enabled) containerColor else containerColor.copy(alpha = 0.38f))
    ) { ButtonContent(text, leadingIcon, isLoading) }
}

@Composable
fun CustomIconButton(
    icon: ImageVector,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    contentDescription: String? = null,
    tint: Color = LocalContentColor.current,
    size: Dp = 40.dp,
    iconPadding: Dp = 8.dp,
    enabled: Boolean = true,
    isLoading: Boolean = false,
    labelText: String? = null,
    tooltipText: String? = null
) {
    WithTooltip(tooltipText, modifier, Modifier) { m ->
        Row(m, verticalAlignment = Alignment.CenterVertically) {
            IconButton(
                onClick, Modifier.size(size), enabled && !isLoading,
                colors = IconButtonDefaults.iconButtonColors(contentColor = tint)
            ) {
                if (isLoading) CircularProgressIndicator(Modifier.fillMaxSize().padding(iconPadding), tint, strokeWidth = 2.dp)
                else Icon(icon, contentDescription, Modifier.fillMaxSize().padding(iconPadding))
            }
            if (labelText != null) Text(labelText, color = tint, style = MaterialTheme.typography.labelLarge)
        }
    }
}
