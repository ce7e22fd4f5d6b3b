/*
 * Holds two pieces of the sale screen: a small editor for the sale's recipe name and the keyboard
 * handler for its shortcuts. The editor keeps its own copy of the name, reports each keystroke
 * through onResepChange and hands the final name to onSaveClick. The handler is a lambda over the
 * screen's focus requesters, view model and navigator. It returns true for a key-down it acted on,
 * so the event stops there. It returns false for key-up events and unlisted keys, so they pass on.
 */
package snr.keikopos.feature.transaksi.penjualan

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.isCtrlPressed
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.Navigator
import snr.keikopos.feature.transaksi.kas_keluar.KasKeluarFullScreenBinding
import snr.keikopos.feature.transaksi.kas_keluar.KasMasukFullScreenBinding
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomButton
import snr.keikopos.global.CustomButtonVariant
import snr.keikopos.global.CustomInput

/** The sale's recipe, kept with the sale by its name (jual_head.resep). */
data class RecipeData(val namaResep: String = "", val saved: Boolean = false)

/**
 * The name starts from the recipe's name, or namaResep when there is no recipe. remember keeps it
 * from the first composition, so later changes to these arguments do not reset what was typed.
 */
@Composable
fun RecipeDetailsInput(
    generatedReceiptNumber: String?,
    resep: RecipeData?,
    medics: List<String>,
    nakes: List<String>,
    paymentMethod: String,
    nomorRM: String,
    showOnlyEditFields: Boolean,
    namaResep: String,
    onResepChange: (RecipeData) -> Unit,
    localPendaftaranId: String?,
    currentUserId: String?,
    cabangId: String?,
    onSaveClick: (RecipeData) -> Unit,
    onCloseClick: () -> Unit
) {
    var nama by remember { mutableStateOf(resep?.namaResep ?: namaResep) }
    Column(Modifier.fillMaxWidth().padding(CommonUiDimens.spacingMd), verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm)) {
        // A null generatedReceiptNumber leaves just "Resep ".
        Text("Resep ${generatedReceiptNumber.orEmpty()}", style = MaterialTheme.typography.titleMedium)
        // The medical-record number shows only outside edit-only mode and only when it is not
        // blank.
        if (!showOnlyEditFields && nomorRM.isNotBlank()) Text("No. RM: $nomorRM")
        // Each keystroke sends a fresh RecipeData holding only the name, with saved left false.
        CustomInput(nama, { nama = it; onResepChange(RecipeData(it)) }, Modifier.fillMaxWidth(), label = "Nama Resep")
        Row(horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm)) {
            // Saving also sends a new RecipeData with saved false; marking it saved is up to the
            // caller.
            CustomButton("Simpan", { onSaveClick(RecipeData(nama)) }, Modifier.weight(1f))
            CustomButton("Tutup", onCloseClick, Modifier.weight(1f), variant = CustomButtonVariant.Neutral)
        }
    }
}

/**
 * The sale's function keys: F1 customer, F2 phone, F3 final discount, F4 cash, F5 unit, F6 price,
 * F7 item discount, F8 pending, F9 save, F10 print, F11 the recipe sheet (not for TOKO), F12 history,
 * Ctrl+K Kas Keluar, Ctrl+M Kas Masuk; Esc closes history first, then the screen.
 */
fun PenjualanKeyHandler(
    state: PenjualanState, viewModel: PenjualanViewModel, noHpFocusRequester: FocusRequester, currentTipeUsaha: String,
    customerFocusRequester: FocusRequester, navigator: Navigator?, discAkhirFocusRequester: FocusRequester, cashFocusRequester: FocusRequester,
    simpanFocusRequester: FocusRequester, cetakFocusRequester: FocusRequester, pendingFocusRequester: FocusRequester,
    satuanFocusRequester: FocusRequester, hargaFocusRequester: FocusRequester, discFocusRequester: FocusRequester,
    requestClose: MutableState<Boolean>?, onBack: () -> Unit, showResepSheet: MutableState<Boolean>
): (KeyEvent) -> Boolean = { event ->
    val focus = { f: FocusRequester -> runCatching { f.requestFocus() }; true }
    val kas = { target: String ->
        if (state.cartItems.isNotEmpty()) viewModel.requestKasNavigation(target)
        else navigator?.push(if (target == "kas_keluar") KasKeluarFullScreenBinding() else KasMasukFullScreenBinding())
        true
    }
    if (event.type != KeyEventType.KeyDown) false
    else when {
        // With items in the cart the view model decides how to reach the cash screen; with an
        // empty cart the screen is pushed directly, or nothing happens without a navigator. Either
        // way the key counts as handled.
        event.isCtrlPressed && event.key == Key.K -> kas("kas_keluar")
        event.isCtrlPressed && event.key == Key.M -> kas("kas_masuk")
        // F1 to F7 only move focus. If requestFocus throws, runCatching swallows it and the key
        // still counts as handled.
        event.key == Key.F1 -> focus(customerFocusRequester)
        event.key == Key.F2 -> focus(noHpFocusRequester)
        event.key == Key.F3 -> focus(discAkhirFocusRequester)
        event.key == Key.F4 -> focus(cashFocusRequester)
        event.key == Key.F5 -> focus(satuanFocusRequester)
        event.key == Key.F6 -> focus(hargaFocusRequester)
        event.key == Key.F7 -> focus(discFocusRequester)
        // F8 to F10 focus the matching button first, then call the view-model action.
        event.key == Key.F8 -> focus(pendingFocusRequester).also { viewModel.onPending() }
        event.key == Key.F9 -> focus(simpanFocusRequester).also { viewModel.onSimpan() }
        event.key == Key.F10 -> focus(cetakFocusRequester).also { viewModel.onCetak() }
        // For a TOKO business (any letter case) F11 falls through to the else branch and is not
        // handled; for other businesses it opens the recipe sheet.
        event.key == Key.F11 && !currentTipeUsaha.equals("TOKO", true) -> true.also { showResepSheet.value = true }
        event.key == Key.F12 -> true.also { viewModel.toggleHistory() }
        // Escape closes things in order: an open history panel first, then the caller's close
        // request when one was passed, else onBack directly.
        event.key == Key.Escape -> true.also {
            when {
                state.showHistory -> viewModel.toggleHistory()
                requestClose != null -> requestClose.value = true
                else -> onBack()
            }
        }
        else -> false
    }
}
