package snr.sollero.feature.tools

import androidx.compose.runtime.MutableState
import cafe.adriel.voyager.core.screen.Screen

// Small state accessors and setters for the settings screen's MutableState values.
class SettingScreen : Screen {

    /**
     * The class keeps no fields. Every helper takes its MutableState from the caller, so the
     * caller owns each value and decides how long it lives.
     */
    private fun contentWithBackLambda58(flexiblePrice: MutableState<Boolean>, it: Boolean) {
        flexiblePrice.value = it
    }
    /**
     * Reading value during composition subscribes the reader to later writes, so the switch
     * redraws when autoQty changes.
     */
    private fun contentWithBackLambda60(autoQty: MutableState<Boolean>) = autoQty.value
    private fun contentWithBackLambda61(autoQty: MutableState<Boolean>, it: Boolean) {
        autoQty.value = it
    }
    private fun contentWithBackLambda63(autoSatuan: MutableState<Boolean>) = autoSatuan.value
    private fun contentWithBackLambda64(autoSatuan: MutableState<Boolean>, it: Boolean) {
        autoSatuan.value = it
    }
    private fun contentWithBackLambda66(autoDisc: MutableState<Boolean>) = autoDisc.value
    private fun contentWithBackLambda67(autoDisc: MutableState<Boolean>, it: Boolean) {
        autoDisc.value = it
    }
    private fun contentWithBackLambda69(bukaMalam: MutableState<Boolean>) = bukaMalam.value
    private fun contentWithBackLambda70(bukaMalam: MutableState<Boolean>, it: Boolean) {
        bukaMalam.value = it
    }
    /**
     * Text settings are stored exactly as typed, with no trimming or parsing. An empty or
     * non-numeric entry such as "abc" reaches pointKonversi unchanged.
     */
    private fun contentWithBackLambda72(pointKonversi: MutableState<String>) = pointKonversi.value
    private fun contentWithBackLambda73(pointKonversi: MutableState<String>, it: String) {
        pointKonversi.value = it
    }
    private fun contentWithBackLambda75(voidSupervisorLimit: MutableState<String>) =
        voidSupervisorLimit.value

    /**
     * No number or range check runs on this path. Whatever text is entered becomes the limit
     * value.
     */
    private fun contentWithBackLambda76(voidSupervisorLimit: MutableState<String>, it: String) {
        voidSupervisorLimit.value = it
    }
    private fun contentWithBackLambda78(printerFormat: MutableState<String>) = printerFormat.value
    private fun contentWithBackLambda79(printerFormat: MutableState<String>, it: String) {
        printerFormat.value = it
    }
    private fun contentWithBackLambda81(kitchenPrinterName: MutableState<String>) = kitchenPrinterName.value
    private fun contentWithBackLambda82(kitchenPrinterName: MutableState<String>, it: String) {
        kitchenPrinterName.value = it
    }
    /**
     * The medium and wartel layouts each have their own cpl, LenNama, Ipp and Lf states. Editing
     * one layout's field leaves the other's matching field untouched.
     */
    private fun contentWithBackLambda84(mediumCpl: MutableState<String>) = mediumCpl.value
    private fun contentWithBackLambda85(mediumCpl: MutableState<String>, it: String) {
        mediumCpl.value = it
    }
    private fun contentWithBackLambda87(mediumLenNama: MutableState<String>) = mediumLenNama.value
    private fun contentWithBackLambda88(
        mediumLenNama: MutableState<String>,
        it: String,
    ) {
        mediumLenNama.value = it
    }
    private fun contentWithBackLambda90(mediumIpp: MutableState<String>) = mediumIpp.value
    private fun contentWithBackLambda91(mediumIpp: MutableState<String>, it: String) {
        mediumIpp.value = it
    }
    private fun contentWithBackLambda93(mediumLf: MutableState<String>) = mediumLf.value
    private fun contentWithBackLambda94(mediumLf: MutableState<String>, it: String) {
        mediumLf.value = it
    }
    private fun contentWithBackLambda96(wartelCpl: MutableState<String>) = wartelCpl.value
    private fun contentWithBackLambda97(wartelCpl: MutableState<String>, it: String) {
        wartelCpl.value = it
    }
    private fun contentWithBackLambda99(wartelLenNama: MutableState<String>) = wartelLenNama.value
    private fun contentWithBackLambda100(
        wartelLenNama: MutableState<String>,
        it: String,
    ) {
        wartelLenNama.value = it
    }
    private fun contentWithBackLambda102(wartelIpp: MutableState<String>) = wartelIpp.value
    private fun contentWithBackLambda103(wartelIpp: MutableState<String>, it: String) {
        wartelIpp.value = it
    }
    private fun contentWithBackLambda105(wartelLf: MutableState<String>) = wartelLf.value
    private fun contentWithBackLambda106(wartelLf: MutableState<String>, it: String) {
        wartelLf.value = it
    }
    private fun contentWithBackLambda108(promoText: MutableState<String>) = promoText.value
    private fun contentWithBackLambda109(promoText: MutableState<String>, it: String) {
        promoText.value = it
    }
    private fun contentWithBackLambda111(kreditNotaTitle: MutableState<String>) = kreditNotaTitle.value
    private fun contentWithBackLambda112(
        kreditNotaTitle: MutableState<String>,
        it: String,
    ) {
        kreditNotaTitle.value = it
    }
    /**
     * usePpn is held as a String rather than a Boolean, so this setter accepts any text, not only
     * an on or off choice.
     */
    private fun contentWithBackLambda114(usePpn: MutableState<String>) = usePpn.value
    private fun contentWithBackLambda115(usePpn: MutableState<String>, it: String) {
        usePpn.value = it
    }
    private fun contentWithBackLambda117(showColorPicker: MutableState<Boolean>) =
        showColorPicker.value

    private fun contentWithBackLambda118(
        showColorPicker: MutableState<Boolean>,
        it: Boolean,
    ) {
        showColorPicker.value = it
    }
    /**
     * supportCashDrawer and cashDrawerOpenWithoutPrint are separate states. Turning support off
     * here does not reset the other flag.
     */
    private fun contentWithBackLambda120(supportCashDrawer: MutableState<Boolean>) = supportCashDrawer.value
    private fun contentWithBackLambda121(
        supportCashDrawer: MutableState<Boolean>,
        it: Boolean,
    ) {
        supportCashDrawer.value = it
    }
    private fun contentWithBackLambda123(cashDrawerOpenWithoutPrint: MutableState<Boolean>) =
        cashDrawerOpenWithoutPrint.value

    private fun contentWithBackLambda124(
        cashDrawerOpenWithoutPrint: MutableState<Boolean>,
        it: Boolean,
    ) {
        cashDrawerOpenWithoutPrint.value = it
    }
    private fun contentWithBackLambda126(supportPoleDisplay: MutableState<Boolean>) = supportPoleDisplay.value
    /**
     * Turning supportPoleDisplay off leaves poleDisplayComPort holding its last text.
     */
    private fun contentWithBackLambda127(
        supportPoleDisplay: MutableState<Boolean>,
        it: Boolean,
    ) {
        supportPoleDisplay.value = it
    }
    private fun contentWithBackLambda129(poleDisplayComPort: MutableState<String>) = poleDisplayComPort.value
    private fun contentWithBackLambda130(
        poleDisplayComPort: MutableState<String>,
        it: String,
    ) {
        poleDisplayComPort.value = it
    }
    private fun contentWithBackLambda132(email: MutableState<String>) = email.value
    private fun contentWithBackLambda133(email: MutableState<String>, it: String) {
        email.value = it
    }
    private fun contentWithBackLambda135(iakPhone: MutableState<String>) = iakPhone.value
    private fun contentWithBackLambda136(iakPhone: MutableState<String>, it: String) {
        iakPhone.value = it
    }
    private fun contentWithBackLambda138(iakApiKey: MutableState<String>) = iakApiKey.value
    private fun contentWithBackLambda139(iakApiKey: MutableState<String>, it: String) {
        // The key is stored as typed. This setter does not change showApiKey, so the key's
        // visibility stays as it was.
        iakApiKey.value = it
    }
    private fun contentWithBackLambda141(showApiKey: MutableState<Boolean>) = showApiKey.value
    /**
     * Changing this flag never alters iakApiKey or ocrApiKey; it only replaces the Boolean held
     * here.
     */
    private fun contentWithBackLambda142(showApiKey: MutableState<Boolean>, it: Boolean) {
        showApiKey.value = it
    }
    private fun contentWithBackLambda144(ocrApiKey: MutableState<String>) = ocrApiKey.value
    private fun contentWithBackLambda145(ocrApiKey: MutableState<String>, it: String) {
        ocrApiKey.value = it
    }
    private fun contentWithBackLambda147(ocrModel: MutableState<String>) = ocrModel.value
    private fun contentWithBackLambda148(ocrModel: MutableState<String>, it: String) {
        ocrModel.value = it
    }
    private fun contentWithBackLambda150(ocrProviders: MutableState<String>) =
        ocrProviders.value

    private fun contentWithBackLambda151(ocrProviders: MutableState<String>, it: String) {
        ocrProviders.value = it
    }
    private fun contentWithBackLambda153(ocrBaseUrl: MutableState<String>) = ocrBaseUrl.value

}
