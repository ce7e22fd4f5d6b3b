package snr.keikopos.feature.transaksi.penjualan

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.TextFieldValue
import cafe.adriel.voyager.navigator.Navigator
import snr.keikopos.feature.transaksi.kas_keluar.KasKeluarFullScreenBinding
import snr.keikopos.feature.transaksi.kas_keluar.KasMasukFullScreenBinding
import snr.keikopos.feature.transaksi.penjualan.ui.PenjualanLandscapeActions
import snr.keikopos.global.CommonTopBarGradient
import snr.keikopos.global.CustomToastSnackbar

// Top app bar with the landscape actions, on a gradient background
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun penjualanScreenLambda46_0_0(
    state: PenjualanState,
    viewModel: PenjualanViewModel,
    requestClose: MutableState<Boolean>,
    onBack: () -> Unit,
    discAkhirFocusRequester: FocusRequester,
    cashFocusRequester: FocusRequester,
    noHpFocusRequester: FocusRequester,
    navigator: Navigator?
) {
    CommonTopBarGradient {
        // The bar is transparent so the gradient drawn by CommonTopBarGradient shows behind it.
        TopAppBar(
            title = { penjualanScreenLambda46_0_0_0_0(state) },
            navigationIcon = {
                penjualanScreenLambda46_0_0_0_1(state, viewModel, requestClose, onBack)
            },
            actions = {
                Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                    // Keyed on state so the lambda is rebuilt when the cart changes; without it
                    // the click would read a stale cartItems.
                    val onKasKeluarClicked: () -> Unit =
                        remember(state, viewModel, navigator) {
                            {
                                // If ANY product is in the cart
                                if (state.cartItems.isNotEmpty()) {

                                    viewModel.requestKasNavigation("kas_keluar")
                                } else {

                                    // Else go directly
                                    navigator?.push(KasKeluarFullScreenBinding())
                                }
                            }
                        }

                    // Same rule as kas keluar: a filled cart is routed through the view model, an
                    // empty one opens the screen directly.
                    val onKasMasukClicked: () -> Unit =
                        remember(state, viewModel, navigator) {
                            {
                                // If ANY product is in the cart
                                if (state.cartItems.isNotEmpty()) {

                                    viewModel.requestKasNavigation("kas_masuk")
                                } else {

                                    // Else go directly
                                    navigator?.push(KasMasukFullScreenBinding())
                                }
                            }
                        }

                    PenjualanLandscapeActions(
                        state = state,
                        viewModel = viewModel,
                        discAkhirFocusRequester = discAkhirFocusRequester,
                        cashFocusRequester = cashFocusRequester,
                        noHpFocusRequester = noHpFocusRequester,
                        onKasKeluarClicked = onKasKeluarClicked,
                        onKasMasukClicked = onKasMasukClicked
                    )
                }
            },
            colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.Transparent),
        )
    }
}

private fun penjualanScreenLambda46_0_2_1_13_0(
    viewModel: PenjualanViewModel,
    serviceTFV: MutableState<TextFieldValue>,
    newValue: TextFieldValue
) {
    // The whole TextFieldValue is stored first so cursor and selection survive typing;
    // onServiceSelect only gets the text.
    serviceTFV.value = newValue // Update the TextFieldValue

    onServiceSelect(viewModel, newValue.text)
}
