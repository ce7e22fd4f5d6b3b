/*
 * Places the shared help button, titled "Cross-Check", into a Row; as a RowScope extension it can
 * only be called inside a Row's content.
 */
package snr.keikopos.feature.akuntansi

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import snr.keikopos.feature.help.HelpButton

@Composable
fun RowScope.CrossCheckHelpButton() {
    HelpButton(title = "Cross-Check")
}
