package snr.keikopos.feature.sections

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import snr.keikopos.global.CommonUiDimens

@Composable
private fun HomeNotificationItem(item: NotificationItem, color: Color) {
    // Top alignment keeps the icon level with the title when the message wraps onto several lines.
    Row(
        modifier = Modifier.padding(CommonUiDimens.spacingSm),
        verticalAlignment = Alignment.Top
    ) {
        // The empty contentDescription makes accessibility services skip the icon, since the title
        // text beside it carries the meaning.
        Icon(imageVector=item.icon, modifier=Modifier.size(20.dp), contentDescription = "", tint=color) // icon
        Spacer(modifier = Modifier.width(CommonUiDimens.spacingSm))
        Column (verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) { // contents
            Text(text=item.title, style = MaterialTheme.typography.labelMedium, color = color) // title
            // The message is scaled to 80% of labelSmall, so it always stays smaller than the
            // labelMedium title. For example, a 11.sp labelSmall gives 8.8.sp.
            Text(text=item.message, style = MaterialTheme.typography.labelSmall.copy(fontSize = MaterialTheme.typography.labelSmall.fontSize * 0.8f)) // message
        }
    }
}
