package snr.keikopos.feature.sections

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlin.Pair
import snr.keikopos.feature.sections.dashboard.DetailListItem
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomIconButton
import snr.keikopos.global.formatCurrency
import snr.keikopos.theme.errorSoft
import snr.keikopos.theme.successSoft

// Cash flow detail sheet content: a title row with a close button, then a
// scrollable list of labelled amounts coloured by sign.
@Composable
private fun ColumnScope.CashFlowDetailContent(
    cashFlowDetailTitle: MutableState<String>,
    showCashFlowDetailSheet: MutableState<Boolean>,
    cashFlowDetailItems: MutableState<List<Pair<String, Double>>>
) {
    Column(
        Modifier.fillMaxWidth().fillMaxHeight().padding(CommonUiDimens.spacingMd),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The title is read from state, so it recomposes whenever the caller changes it.
            Text(cashFlowDetailTitle.value, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
            // Closing only sets the shared flag to false. Whoever owns showCashFlowDetailSheet
            // decides whether the sheet actually hides.
            CustomIconButton(
                icon = Icons.Default.Close,
                onClick = { showCashFlowDetailSheet.value = false },
                contentDescription = "Tutup",
                tooltipText = "Tutup detail arus kas"
            )
        }
        Spacer(Modifier.height(CommonUiDimens.spacingMd))
        // weight(1f) gives this box the height left after the title row and spacer. That bounded
        // height lets the inner verticalScroll column scroll instead of pushing the title off the
        // sheet.
        Box(
            modifier = Modifier.weight(1f).fillMaxWidth(),
            contentAlignment = Alignment.TopStart
        ) {
            Column(
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.Start,
                modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState())
            ) {
                // Zero counts as income and gets successSoft, so 0.0 and 1500.0 share a colour
                // while -1500.0 gets errorSoft. NaN fails the >= test and is shown as errorSoft.
                // An empty list leaves the area below the title blank.
                cashFlowDetailItems.value.forEach { (itemLabel, itemAmount) ->
                    DetailListItem(
                        title = itemLabel,
                        subtitle = "",
                        amount = formatCurrency(itemAmount),
                        amountColor = if (itemAmount >= 0) successSoft else errorSoft
                    )
                }
            }
        }
    }
}
