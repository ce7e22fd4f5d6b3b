package snr.keikopos.desktop

import androidx.compose.runtime.mutableStateListOf

object PenjualanWindowManager {
    // Menyimpan daftar ID unik untuk setiap jendela yang terbuka
    val openWindowIds = mutableStateListOf<Int>()

    // Counter untuk membuat ID yang selalu unik
    private var nextId = 1

    fun openWindow() {
        openWindowIds.add(nextId)
        // Incrementing after adding means IDs are never reused, so a closed window's ID cannot be
        // handed to a new one.
        nextId++
    }

    fun closeWindow(windowId: Int) {
        // An ID that is not in the list leaves it unchanged.
        openWindowIds.remove(windowId)
    }

}
