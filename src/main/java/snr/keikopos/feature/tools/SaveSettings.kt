/*
 * Validates the settings screen's edited values and saves them in one suspend call. When the mode
 * is LOCAL_LAN, it first checks that the LAN server can be reached. It then checks that a changed
 * terminal ID is not bound to another device. Either failure shows a Danger toast and returns
 * before anything is written. On success, it copies the values into screen.sessionManager and an
 * AppSettingService, binds the terminal ID to this device and shows a success toast. isSaving is
 * raised at the start and lowered in the finally block on every exit path.
 */
package snr.keikopos.feature.tools

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.time.Duration.Companion.milliseconds
import snr.keikopos.data.AppSettingService
import snr.keikopos.db.RepositoryHelper
import snr.keikopos.global.ToastLevel
import snr.keikopos.models.ReceiptFormat
import snr.keikopos.services.HttpClientHelper

/**
 * Every setting arrives as a MutableState, so the function reads the values the UI holds at call
 * time and can write back to terminalIdError and isSaving. It suspends at least during the
 * connection check.
 */
internal suspend fun saveSettings(
    screen: SettingScreen,
    isSaving: MutableState<Boolean>,
    operationMode: MutableState<String>,
    localServerIp: MutableState<String>,
    scope: CoroutineScope,
    toastLevel: MutableState<ToastLevel>,
    snackbarHostState: SnackbarHostState,
    terminalId: MutableState<String>,
    terminalIdError: MutableState<String?>,
    lokasi: MutableState<String>,
    themeOption: MutableState<String>,
    styleVariant: MutableState<String>,
    barcodePrinterName: MutableState<String>,
    printerName: MutableState<String>,
    printerWidth: MutableState<String>,
    printerAutocut: MutableState<Boolean>,
    barcodePrinterWidth: MutableState<String>,
    manualPrice: MutableState<Boolean>,
    flexiblePrice: MutableState<Boolean>,
    autoQty: MutableState<Boolean>,
    autoSatuan: MutableState<Boolean>,
    autoDisc: MutableState<Boolean>,
    bukaMalam: MutableState<Boolean>,
    pointKonversi: MutableState<String>,
    voidSupervisorLimit: MutableState<String>,
    printerFormat: MutableState<String>,
    mediumCpl: MutableState<String>,
    mediumLenNama: MutableState<String>,
    mediumIpp: MutableState<String>,
    mediumLf: MutableState<String>,
    wartelCpl: MutableState<String>,
    wartelLenNama: MutableState<String>,
    wartelIpp: MutableState<String>,
    wartelLf: MutableState<String>,
    promoText: MutableState<String>,
    kreditNotaTitle: MutableState<String>,
    kitchenPrinterName: MutableState<String>,
    usePpn: MutableState<String>,
    supportCashDrawer: MutableState<Boolean>,
    cashDrawerOpenWithoutPrint: MutableState<Boolean>,
    supportPoleDisplay: MutableState<Boolean>,
    poleDisplayComPort: MutableState<String>,
    email: MutableState<String>,
    cloudServerUrl: MutableState<String>,
    deviceId: MutableState<String>,
    pulsaUpsell: MutableState<String>,
    postpaidUpsell: MutableState<String>,
    plnUpsell: MutableState<String>,
    etollUpsell: MutableState<String>,
    dataUpsell: MutableState<String>,
    gameUpsell: MutableState<String>,
    voucherUpsell: MutableState<String>,
    pgnUpsell: MutableState<String>,
    emeteraiUpsell: MutableState<String>,
    otherUpsell: MutableState<String>
) {

    // Set before the try so that the reset in finally pairs with it, including for the early
    // returns inside the try.
    isSaving.value = true
    try {
        // The comparison is exact and case-sensitive, so any other mode string, such as
        // "local_lan", skips the server check entirely.
        if (operationMode.value == "LOCAL_LAN") {
            if (localServerIp.value.isNotBlank()) {
                val baseUrl = "http://${localServerIp.value}:8080"

                showToast(scope = scope,
                    currentLevel = toastLevel,
                    snackbarHostState = snackbarHostState,
                    message =  "Mengecek koneksi ke $baseUrl...",
                    level =  ToastLevel.Info)

                // If the check takes longer than 5000 ms, withTimeoutOrNull cancels it and returns
                // null, which the elvis turns into false, so a server that never answers counts as
                // unreachable.
                val isConnected =withTimeoutOrNull( 5000.milliseconds){
                    HttpClientHelper.isConnected(baseUrl)  }?:false

                if (!isConnected) {
                    showToast(
                        scope = scope,
                        currentLevel = toastLevel,
                        snackbarHostState = snackbarHostState,
                        "Gagal terhubung ke $baseUrl. Pengaturan tidak disimpan.",
                        ToastLevel.Danger
                    )

                    // Returning inside try still runs finally, so isSaving drops back to false,
                    // and no setting has been written at this point.
                    return
                }
            } else {
                showToast(
                    scope = scope,
                    currentLevel = toastLevel,
                    snackbarHostState = snackbarHostState,
                    message = "IP Server Lokal tidak boleh kosong untuk mode LOCAL_LAN",
                    level = ToastLevel.Danger
                )

                return
            }
        }

        // Both IDs are trimmed before comparing, so "T01 " against a stored "T01" counts as
        // unchanged and skips the repository lookup.
        val newTerminalId = terminalId.value.trim()
        val oldTerminalId = screen.sessionManager.terminalId.trim()

        if (newTerminalId != oldTerminalId) {
            val repo = RepositoryHelper.boundedDeviceRepository
            val existing = repo.getByTerminalId(newTerminalId)
            // A binding held by this same device ID is not a conflict; only an ID already bound to
            // a different deviceId stops the save. The comparison uses the device ID stored before
            // this save, because deviceId is copied into the session further down.
            if (existing != null && existing.deviceId != screen.sessionManager.deviceId) {
                val deviceName = existing.deviceName ?: "lain"
                terminalIdError.value = "Terminal ID '$newTerminalId' sudah digunakan oleh perangkat '$deviceName'"
                showToast(
                    scope = scope,
                    currentLevel = toastLevel,
                    snackbarHostState = snackbarHostState,
                    message = terminalIdError.value!!,
                    level = ToastLevel.Danger
                )
                return
            }
        }

        // Clears any error left from an earlier failed attempt once the ID has passed, including
        // when the ID was unchanged.
        terminalIdError.value = null

        screen.sessionManager.terminalId = newTerminalId
        screen.sessionManager.lokasi = lokasi.value
        screen.sessionManager.themeOption = themeOption.value
        screen.sessionManager.styleVariant = styleVariant.value
        screen.sessionManager.barcodePrinterName = barcodePrinterName.value
        screen.sessionManager.printerName = printerName.value
        screen.sessionManager.printerWidth = printerWidth.value
        screen.sessionManager.printerSupportAutocut = printerAutocut.value
        screen.sessionManager.barcodePrinterWidth = barcodePrinterWidth.value
        screen.sessionManager.manualPrice = manualPrice.value
        screen.sessionManager.flexiblePrice = flexiblePrice.value
        screen.sessionManager.autoQty = autoQty.value
        screen.sessionManager.autoSatuan = autoSatuan.value
        screen.sessionManager.autoDisc = autoDisc.value
        screen.sessionManager.bukaMalam = bukaMalam.value


        // Text that still fails to parse after unformatNumber becomes 0.0, so a blank field stores
        // zero rather than failing the save.
        screen.sessionManager.pointKonversi =   unformatNumber(pointKonversi.value).toDoubleOrNull() ?: 0.0
        screen.sessionManager.voidSupervisorLimit = unformatNumber(voidSupervisorLimit.value).toDoubleOrNull() ?: 0.0
        // valueOf matches the enum constant name exactly. An unknown or differently cased name
        // throws IllegalArgumentException, which is caught here, and the format falls back to
        // ReceiptFormat.POS.
        screen.sessionManager .printerFormat = try { ReceiptFormat.valueOf(printerFormat.value) } catch (e: Exception) { ReceiptFormat.POS }



        // Each numeric layout field falls back to its own default when the text is not a plain
        // integer. toIntOrNull does not trim, so "abc", "" and " 42" all give the default, for
        // example 84 for mediumCpl and 42 for wartelCpl.
        AppSettingService().apply {
            this.mediumCpl = mediumCpl.value.toIntOrNull() ?: 84
            this.mediumLenNama = mediumLenNama.value.toIntOrNull() ?: 30
            this.mediumIpp = mediumIpp.value.toIntOrNull() ?: 10
            this.mediumLf = mediumLf.value.toIntOrNull() ?: 4
            this.wartelCpl = wartelCpl.value.toIntOrNull() ?: 42
            this.wartelLenNama = wartelLenNama.value.toIntOrNull() ?: 18
            this.wartelIpp = wartelIpp.value.toIntOrNull() ?: 15
            this.wartelLf = wartelLf.value.toIntOrNull() ?: 4
            this.promoText = promoText.value
            this.kreditNotaTitle = kreditNotaTitle.value
            this.kitchenPrinterName = kitchenPrinterName.value
            // The PPN flag is stored as the raw string under the key "ppn_flag" through setItem,
            // not through a typed property.
            setItem("ppn_flag", usePpn.value)
        }

        screen.sessionManager.supportCashDrawer = supportCashDrawer.value
        screen.sessionManager.cashDrawerOpenWithoutPrint = cashDrawerOpenWithoutPrint.value
        screen.sessionManager.supportPoleDisplay = supportPoleDisplay.value
        screen.sessionManager.poleDisplayComPort = poleDisplayComPort.value
        // A blank e-mail stays "no account" (null), as the AI and cloud buttons read it.
        screen.sessionManager.muEmail = email.value.ifBlank { null }
        screen.sessionManager.operationMode = operationMode.value
        screen.sessionManager.localServerIp = localServerIp.value
        screen.sessionManager.cloudServerUrl = cloudServerUrl.value
        screen.sessionManager.deviceId = deviceId.value
        // Called only after mode, server IP, cloud URL and device ID have been assigned. The bind
        // below uses the newly assigned deviceId. If getLocalHost throws, the host name falls back
        // to the user.name system property.
        RepositoryHelper.resetSwitcher()
        // This device now holds the terminal ID (the check above reads these bindings).
        RepositoryHelper.boundedDeviceRepository.bind(newTerminalId, screen.sessionManager.deviceId,
            runCatching { java.net.InetAddress.getLocalHost().hostName }.getOrDefault(System.getProperty("user.name")))

        // Upsell fields store the unformatNumber result directly, with no numeric parsing or
        // default here, unlike pointKonversi above.
        screen.sessionManager.pulsaUpsell = unformatNumber(pulsaUpsell.value)
        screen.sessionManager.postpaidUpsell = unformatNumber(postpaidUpsell.value)
        screen.sessionManager.plnUpsell = unformatNumber(plnUpsell.value)
        screen.sessionManager.etollUpsell = unformatNumber(etollUpsell.value)
        screen.sessionManager.dataUpsell = unformatNumber(dataUpsell.value)
        screen.sessionManager.gameUpsell = unformatNumber(gameUpsell.value)
        screen.sessionManager.voucherUpsell = unformatNumber(voucherUpsell.value)
        screen.sessionManager.pgnUpsell = unformatNumber(pgnUpsell.value)
        screen.sessionManager.emeteraiUpsell = unformatNumber(emeteraiUpsell.value)
        screen.sessionManager.otherUpsell = unformatNumber(otherUpsell.value)

        showToast(
            scope = scope,
            currentLevel = toastLevel,
            snackbarHostState = snackbarHostState,
            message = "Pengaturan berhasil disimpan.",
            level = ToastLevel.Success
        )
    } catch (ex: Exception) {
        // Any exception thrown during the lookup, the writes or the bind lands here, and its
        // message follows the fixed prefix. A null message appears as the text "null" through the
        // string template.
        showToast(
            scope = scope,
            currentLevel = toastLevel,
            snackbarHostState = snackbarHostState,
            message = "Gagal menyimpan pengaturan: ${ex.message}",
            level = ToastLevel.Danger
        )
    } finally {
        // Runs after success, after each early return and after any caught exception, so the
        // saving indicator is cleared on each of these paths.
        isSaving.value = false
    }
}
