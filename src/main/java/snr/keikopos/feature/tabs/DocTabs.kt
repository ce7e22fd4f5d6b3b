package snr.keikopos.feature.tabs

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.isCtrlPressed
import androidx.compose.ui.input.key.isShiftPressed
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

/** The document tabs of the wide desktop layout: each open screen is a tab beside the sections. */
object DocTabs {
    class Tab(val id: String, val key: String, title: String, val content: @Composable (tabId: String) -> Unit) {
        var title by mutableStateOf(title)
    }

    val tabs = mutableStateListOf<Tab>()

    /** The tab shown; null shows the selected section. */
    var activeTabId by mutableStateOf<String?>(null)
    /**
     * Never reset, not even by reset(), so tab ids are never reused.
     */
    private var nextId = 1

    /**
     * The property's getter would compile to isEnabled(), clashing with the function below on the
     * JVM.
     */
    @get:JvmName("isEnabledValue")
    val isEnabled: Boolean get() = true

    fun isEnabled(): Boolean = isEnabled

    /** Opens a tab for this key, or brings forward the one already open under it. */
    fun openScreen(key: String, title: String, content: @Composable (tabId: String) -> Unit) {
        val open = tabs.firstOrNull { it.key == key }
        // When a tab already exists under this key, the new title and content are ignored.
        activeTabId = open?.id ?: Tab("$key#${nextId++}", key, title, content).also { tabs.add(it) }.id
    }

    fun closeScreen(tabId: String) {
        val index = tabs.indexOfFirst { it.id == tabId }
        if (index < 0) return
        tabs.removeAt(index)
        // The tab that slid into the closed tab's index takes over, or the last tab when the
        // closed one was last. With no tabs left, null shows the section.
        if (activeTabId == tabId) activeTabId = tabs.getOrNull(minOf(index, tabs.size - 1))?.id
    }

    /** Closes the tab opened under this key. */
    fun forceGoBack(key: String) {
        tabs.firstOrNull { it.key == key }?.let { closeScreen(it.id) }
    }

    fun updateActiveTabLabel(label: String) {
        tabs.firstOrNull { it.id == activeTabId }?.title = label
    }

    fun reset() {
        tabs.clear()
        activeTabId = null
    }

    /** Ctrl+W closes the active tab; Ctrl+Tab and Ctrl+Shift+Tab move between the sections and the tabs. */
    fun handleKeyEvent(event: KeyEvent): Boolean {
        // Key-up events pass through, so one press acts once.
        if (event.type != KeyEventType.KeyDown || !event.isCtrlPressed) return false
        return when (event.key) {
            Key.W -> activeTabId?.let { closeScreen(it); true } ?: false
            Key.Tab -> {
                // With no tabs there is nothing to cycle, and the event is left for others.
                if (tabs.isEmpty()) return false
                // null stands for the sections, making them one stop in the cycle.
                val ids = listOf<String?>(null) + tabs.map { it.id }
                // Adding size - 1 steps back one without a negative index. With 3 entries at index
                // 0, Shift gives (0 + 2) % 3 = 2, the last tab.
                val step = if (event.isShiftPressed) ids.size - 1 else 1
                activeTabId = ids[(ids.indexOf(activeTabId) + step) % ids.size]
                true
            }
            else -> false
        }
    }
}
