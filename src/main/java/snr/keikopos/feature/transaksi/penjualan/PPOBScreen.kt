/*
 * Lets the cashier list PPOB products for a customer number, buy a prepaid one after a confirm
 * dialog, or look up, pay and recheck a postpaid bill, all through one Mopul instance. The screen
 * gets a channel from Mopul.terbayar keyed by its navigator and sends each newly successful item
 * into it, where the sale screen on that navigator takes it as a line. Every network action goes
 * through one launcher that raises a shared loading flag, shows provider errors as a danger toast
 * and clears the flag when done.
 */
package snr.keikopos.feature.transaksi.penjualan

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.launch
import snr.keikopos.feature.tools.showToast
import snr.keikopos.feature.transaksi.penjualan.ui.MopulItem
import snr.keikopos.feature.transaksi.penjualan.ui.MopulList
import snr.keikopos.feature.transaksi.penjualan.ui.MopulPostpaidDetailModal
import snr.keikopos.feature.transaksi.penjualan.ui.MopulSearchFields
import snr.keikopos.global.AppSnackbarHost
import snr.keikopos.global.CommonGradientBackground
import snr.keikopos.global.CommonTopAppBar
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomButton
import snr.keikopos.global.CustomDialog
import snr.keikopos.global.ToastLevel
import snr.keikopos.global.formatCurrency

/** PPOB (utility payments): prepaid purchases and postpaid bills; a paid one goes to the sale as a line. */
class PPOBScreen : Screen {
    @Composable
    override fun Content() {
        // The navigator is the channel key, so the sale screen on the same navigator receives what
        // is paid here. A null navigator falls back to Mopul's companion as the key.
        val navigator = LocalNavigator.current
        CommonGradientBackground { PPOBContent(onBack = { navigator?.pop() }, terbayar = Mopul.terbayar(navigator)) }
    }
}

/**
 * mopul defaults to an instance remembered across recompositions; a caller can pass its own.
 */
@Composable
fun PPOBContent(onBack: () -> Unit, terbayar: SendChannel<MopulItem>, mopul: Mopul = remember { Mopul() }) {
    val scope = rememberCoroutineScope()
    val snackbarHostState = remember { SnackbarHostState() }
    // Kept as a MutableState object, not delegated, because showToast takes the state itself to
    // set the level.
    val toastLevel = remember { mutableStateOf(ToastLevel.Info) }
    var tipe by remember { mutableStateOf(Mopul.PRABAYAR) }
    var kategori by remember { mutableStateOf("") }
    var nomor by remember { mutableStateOf("") }
    // Replaced whenever a product list is fetched, and cleared when the type changes.
    var items by remember { mutableStateOf(emptyList<MopulItem>()) }
    var loading by remember { mutableStateOf(false) }
    // The prepaid item waiting in the confirm dialog; null hides the dialog.
    var beli by remember { mutableStateOf<MopulItem?>(null) }
    // The postpaid bill shown in the detail modal; null hides it. Each inquiry, pay or status
    // answer replaces it.
    var tagihan by remember { mutableStateOf<MopulItem?>(null) }

    // loading is set before the launch so buttons turn busy at once. Only PpobException is caught
    // and toasted, and finally clears loading in every case.
    fun jalankan(action: suspend () -> Unit) {
        loading = true
        scope.launch {
            try {
                action()
            } catch (e: PpobException) {
                showToast(scope, toastLevel, snackbarHostState, e.message.orEmpty(), ToastLevel.Danger)
            } finally {
                loading = false
            }
        }
    }

    // Forwards the item only when its status is SUKSES and the earlier status was not. A recheck
    // of a bill that was already successful therefore adds no second sale line; any other case
    // only toasts the status.
    suspend fun selesai(item: MopulItem, sebelum: String = "") {
        if (item.status != Mopul.SUKSES || sebelum == Mopul.SUKSES) return showToast(scope, toastLevel, snackbarHostState, "${item.nama}: ${item.status}", ToastLevel.Info)
        // The channel from Mopul.terbayar is UNLIMITED, so send does not wait for room.
        terbayar.send(item)
        showToast(scope, toastLevel, snackbarHostState, "${item.nama} ${item.nomor} berhasil (SN ${item.sn}), masuk ke penjualan", ToastLevel.Success)
    }

    Column(Modifier.fillMaxSize()) {
        CommonTopAppBar("PPOB", "Pulsa, token dan tagihan", onBack = onBack)
        Column(Modifier.weight(1f).padding(CommonUiDimens.spacingMd), verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm)) {
            // Changing the type clears the category and the list, since both depend on the type.
            MopulSearchFields(tipe, { tipe = it; kategori = ""; items = emptyList() }, kategori, { kategori = it }, nomor, { nomor = it })
            // Disabled until a customer number is typed; daftar copies that number into each
            // listed item.
            CustomButton("Tampilkan Produk", { jalankan { items = mopul.daftar(tipe, kategori, nomor) } }, Modifier.fillMaxWidth(), enabled = nomor.isNotBlank(), isLoading = loading)
            // Prepaid items open the confirm dialog, while postpaid items run the bill inquiry
            // straight away. The last argument shows the list's loading state only while nothing
            // is listed yet.
            MopulList(items, { item ->
                if (item.tipe == Mopul.PRABAYAR) beli = item else jalankan { tagihan = mopul.cekTagihan(item) }
            }, loading && items.isEmpty())
        }
        AppSnackbarHost(snackbarHostState, toastLevel.value)
    }

    // The dialog closes before the purchase starts, so a second tap cannot buy twice. selesai gets
    // no earlier status, so a SUCCESS answer is forwarded.
    beli?.let { item ->
        CustomDialog(
            "Beli ${item.nama}", { beli = null },
            message = "Nomor ${item.nomor}\nHarga Rp ${formatCurrency(item.harga)}", confirmText = "Beli",
            onConfirm = { beli = null; jalankan { selesai(mopul.beli(item)) } }
        )
    }
    // A status check passes the bill's previous status to selesai, so only a change into SUCCESS
    // goes to the sale. Paying passes none, so a successful payment is forwarded.
    MopulPostpaidDetailModal(
        isVisible = tagihan != null, item = tagihan,
        onCheckStatusClicked = { jalankan { tagihan = mopul.cekStatus(it).also { t -> selesai(t, it.status) } } },
        onPayClicked = { jalankan { tagihan = mopul.bayar(it).also { t -> selesai(t) } } },
        onCloseClicked = { tagihan = null }, isLoading = loading
    )
}
