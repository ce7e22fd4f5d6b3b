package snr.keikopos.data

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import snr.keikopos.db.dataDirectory
import snr.keikopos.db.entities.HakAksesEntity
import snr.keikopos.db.entities.PerusahaanEntity
import snr.keikopos.models.ReceiptFormat
import java.io.File
import java.util.Properties
import java.util.UUID

/**
 * This device's settings and the signed-in user, kept in session.properties beside the database.
 * Reads go through a snapshot state, so a change (theme, colour) recomposes what shows it.
 */
class SessionManager private constructor(private val file: File) {
    private val props = Properties().apply { if (file.exists()) file.inputStream().use { load(it) } }
    private var version by mutableStateOf(0)

    private fun get(key: String): String? {
        version
        return props.getProperty(key)
    }

    private fun put(key: String, value: String?) {
        if (value == null) props.remove(key) else props.setProperty(key, value)
        file.parentFile?.mkdirs()
        file.outputStream().use { props.store(it, null) }
        version++
    }

    var themeOption: String
        get() = get("themeOption") ?: ""
        set(value) = put("themeOption", value)
    val styleVariant: String get() = get("styleVariant") ?: ""
    val primaryColor: String get() = get("primaryColor") ?: ""
    fun setPrimaryColor(value: String) = put("primaryColor", value)

    val userId: String? get() = get("userId")
    val userName: String? get() = get("userName")
    val level: String? get() = get("level")
    val rememberedUserName: String? get() = get("rememberedUserName")
    val rememberedPassword: String? get() = get("rememberedPassword")
    val rememberMeUser: Boolean get() = get("rememberMeUser") == "true"

    fun setUserId(value: String?) = put("userId", value)
    fun setUserName(value: String?) = put("userName", value)
    fun setLevel(value: String?) = put("level", value)
    fun setKeikoToken(value: String?) = put("keikoToken", value)
    fun setRememberedUserName(value: String?) = put("rememberedUserName", value)
    fun setRememberedPassword(value: String?) = put("rememberedPassword", value)
    fun setRememberMeUser(value: Boolean) = put("rememberMeUser", value.toString())

    /** This installation's id: made once, kept across logouts. */
    fun getId(): String? = get("id") ?: UUID.randomUUID().toString().also { put("id", it) }

    /** Rights of the signed-in user's level; null means no right at all. */
    @get:JvmName("currentHakAksesValue")
    var currentHakAkses by mutableStateOf<HakAksesEntity?>(null)
    fun getCurrentHakAkses(): HakAksesEntity? = currentHakAkses

    @get:JvmName("currentPerusahaanValue")
    var currentPerusahaan by mutableStateOf<PerusahaanEntity?>(null)
    fun getCurrentPerusahaan(): PerusahaanEntity? = currentPerusahaan

    // Device settings the sale screen reads (written by the Settings screen).
    private fun flag(key: String, default: Boolean) = get(key)?.toBoolean() ?: default
    var lokasi: String
        get() = get("lokasi") ?: ""
        set(value) = put("lokasi", value)
    var deviceId: String
        get() = get("deviceId") ?: ""
        set(value) = put("deviceId", value)
    var printerName: String
        get() = get("printerName") ?: ""
        set(value) = put("printerName", value)
    var printerWidth: String
        get() = get("printerWidth") ?: "58"
        set(value) = put("printerWidth", value)
    var printerSupportAutocut: Boolean
        get() = flag("printerSupportAutocut", false)
        set(value) = put("printerSupportAutocut", value.toString())
    var printerFormat: ReceiptFormat
        get() = get("printerFormat")?.let { runCatching { ReceiptFormat.valueOf(it) }.getOrNull() } ?: ReceiptFormat.POS
        set(value) = put("printerFormat", value.name)
    var supportCashDrawer: Boolean
        get() = flag("supportCashDrawer", false)
        set(value) = put("supportCashDrawer", value.toString())
    var cashDrawerOpenWithoutPrint: Boolean
        get() = flag("cashDrawerOpenWithoutPrint", false)
        set(value) = put("cashDrawerOpenWithoutPrint", value.toString())
    var manualPrice: Boolean
        get() = flag("manualPrice", true)
        set(value) = put("manualPrice", value.toString())
    var flexiblePrice: Boolean
        get() = flag("flexiblePrice", false)
        set(value) = put("flexiblePrice", value.toString())
    var autoQty: Boolean
        get() = flag("autoQty", true)
        set(value) = put("autoQty", value.toString())
    var autoSatuan: Boolean
        get() = flag("autoSatuan", true)
        set(value) = put("autoSatuan", value.toString())
    var autoDisc: Boolean
        get() = flag("autoDisc", false)
        set(value) = put("autoDisc", value.toString())
    var bukaMalam: Boolean
        get() = flag("bukaMalam", false)
        set(value) = put("bukaMalam", value.toString())
    var pointKonversi: Double
        get() = get("pointKonversi")?.toDoubleOrNull() ?: 0.0
        set(value) = put("pointKonversi", value.toString())
    var voidSupervisorLimit: Double
        get() = get("voidSupervisorLimit")?.toDoubleOrNull() ?: 0.0
        set(value) = put("voidSupervisorLimit", value.toString())
    var iakApiKey: String?
        get() = get("iakApiKey")
        set(value) = put("iakApiKey", value)
    val aktifCabangId: String? get() = get("aktifCabangId")

    companion object {
        @Volatile private var instance: SessionManager? = null

        fun getInstance(): SessionManager = instance ?: synchronized(this) {
            instance ?: SessionManager(File(dataDirectory(), "session.properties")).also { instance = it }
        }
    }
}
