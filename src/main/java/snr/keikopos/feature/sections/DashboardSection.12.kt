package snr.keikopos.feature.sections

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import snr.keikopos.db.dao.StockVarianDiscrepancy
import snr.keikopos.global.formatNumber
import snr.keikopos.theme.errorSoft

@Composable
private fun DashboardSectionItem(issue: StockVarianDiscrepancy) {
    Column {
        // When nama is null, the kode is shown as the title instead.
        Text(issue.nama ?: issue.kode, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.bodyMedium)
        Text("Kode: ${issue.kode}", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        
        Spacer(modifier = Modifier.height(12.dp))
        
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            Column {
                Text("Stok Induk (Stock)", style = MaterialTheme.typography.labelSmall, fontWeight = FontWeight.Bold)
                Text(
                    text = formatNumber(issue.stokInduk),
                    style = MaterialTheme.typography.bodyLarge,
                    fontWeight = FontWeight.Bold,
                    color = if (issue.stokInduk == issue.stokVarian) MaterialTheme.colorScheme.onSurface else errorSoft
                )
            }
            Column(horizontalAlignment = Alignment.End) {
                Text("Stok Varian", style = MaterialTheme.typography.labelSmall, fontWeight = FontWeight.Bold)
                Text(
                    text = formatNumber(issue.stokVarian),
                    style = MaterialTheme.typography.bodyLarge,
                    fontWeight = FontWeight.Bold,
                    color = if (issue.stokInduk == issue.stokVarian) MaterialTheme.colorScheme.onSurface else errorSoft
                )
            }
        }

        Spacer(modifier = Modifier.height(16.dp))
        Text("Pilih aksi untuk menyelaraskan stok:", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}

private fun updateManualValue(vId: String, manualValues: MutableState<Map<String, String>>, it: String) {
    // Only allow numbers and point/comma
    val cleaned = it.filter { char -> char.isDigit() || char == '.' || char == ',' }
    // Build a new map instead of changing the old one, so the state gets a new value and the UI
    // redraws. Other ids keep their entries, and any earlier text for vId is replaced.
    manualValues.value = manualValues.value + (vId to cleaned)
}
