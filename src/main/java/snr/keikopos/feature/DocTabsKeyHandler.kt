/*
 * Passes each key event to DocTabs.handleKeyEvent and returns its result as the consumed flag.
 */
package snr.keikopos.feature

import androidx.compose.ui.input.key.KeyEvent

import snr.keikopos.feature.tabs.DocTabs

object DocTabsKeyHandler : (KeyEvent) -> Boolean {
    override fun invoke(it: KeyEvent): Boolean {
        return DocTabs.handleKeyEvent(it)
    }

}
