package snr.keikopos.feature.sections

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.theme.primary
import snr.keikopos.theme.successSoft

// List of important notifications, each tinted by its style.
@Composable
private fun HomeNotificationList(
    items: List<NotificationItem>
) {
    Surface(modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(CommonUiDimens.spacingMd)) {
            Text("Notifikasi Penting", style = MaterialTheme.typography.titleMedium)
            Spacer(Modifier.height(CommonUiDimens.spacingMd))
            // An empty list shows a placeholder message instead of a bare header, so the section
            // never collapses to just its title.
            if (items.isEmpty()) {
                Text("Tidak ada notifikasi penting.", style = MaterialTheme.typography.bodySmall)
            } else {
                Column(verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm)) {
                    // Item order is kept as given; no sorting or de-duplication happens here, so
                    // two equal items both render.
                    items.forEach { item ->
                        val color = when (item.style) {
                            "warning" -> Color(0xFFFFA000)
                            "info" -> primary
                            else -> successSoft
                        }
                        // The background is the style color at 10% alpha, so the card reads as a
                        // light tint and the full-strength color stays on the side bar.
                        Surface(
                            modifier = Modifier.fillMaxWidth(),
                            shape = RoundedCornerShape(8.dp),
                            color = color.copy(alpha = 0.1f)
                        ) {
                            androidx.compose.foundation.layout.Row(
                                modifier = Modifier.padding(CommonUiDimens.spacingSm),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // The Box fixes the row height at 24.dp, matching the bar, so the
                                // bar has a definite height inside the vertically centered Row.
                                androidx.compose.foundation.layout.Box(
                                    modifier = Modifier.height(24.dp)
                                ) {
                                    // Simple colored bar
                                    Surface(
                                        modifier = Modifier
                                            .width(4.dp)
                                            .height(24.dp),
                                        color = color,
                                        shape = RoundedCornerShape(2.dp)
                                    ) {}
                                }
                                // This 8.dp gap separates the bar from the message text.
                                Spacer(Modifier.width(8.dp))
                                // Weight 1f gives the text all remaining width, so long messages
                                // wrap instead of pushing past the card edge.
                                Text(
                                    text = item.message,
                                    style = MaterialTheme.typography.bodyMedium,
                                    modifier = Modifier.weight(1f)
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
