package snr.keikopos.feature.transaksi.penjualan

import androidx.compose.runtime.Composable

// The sale screen's recipe (part two): declared with its callers' parameters; its issue gives it
// its body.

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
