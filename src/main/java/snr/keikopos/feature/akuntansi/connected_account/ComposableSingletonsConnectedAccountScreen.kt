/*
 * Holds one composable lambda that puts a help button titled "Connected Account" into a top app
 * bar's action row.
 */
package snr.keikopos.feature.akuntansi.connected_account

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import snr.keikopos.feature.help.HelpButton

internal object ComposableSingletonsConnectedAccountScreen {

    // Top app bar actions: help button
    val topBarActions: @Composable RowScope.() -> Unit = { HelpButton(title = "Connected Account") }
    
}
