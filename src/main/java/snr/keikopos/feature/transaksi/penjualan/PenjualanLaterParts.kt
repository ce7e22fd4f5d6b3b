package snr.keikopos.feature.transaksi.penjualan

import androidx.compose.runtime.Composable
import cafe.adriel.voyager.core.screen.Screen

// The sale screen's recipe (part two) and PPOB screen (the PPOB issue): declared with their
// callers' parameters; their issues give them their bodies.

data class RecipeData(val namaResep: String = "", val saved: Boolean = false)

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
}

class PPOBScreen : Screen {
    @Composable
    override fun Content() {
    }
}
