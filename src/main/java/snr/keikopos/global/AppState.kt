package snr.keikopos.global

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

object AppState {
    private val wideScreen = mutableStateOf(false)

    /** Written by the main screen from the window width. */
    @get:JvmName("wideScreenState")
    val isWideScreenState: MutableState<Boolean> get() = wideScreen

    fun isWideScreenState(): State<Boolean> = wideScreen

    var isSubScreenOpen by mutableStateOf(false)

    /** Desktop: a keyboard is always at hand and no Bluetooth permission is asked. */
    val isHardwareKeyboardAvailable = true

    val bluetoothPermissionGrantedState: State<Boolean> = mutableStateOf(true)
}
