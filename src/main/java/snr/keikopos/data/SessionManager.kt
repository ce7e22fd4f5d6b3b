/*
 * Keeps this device's settings and the sign-in data in a Properties file that is loaded once when
 * the single instance is built. Every put rewrites the whole file and then bumps a counter that
 * each get reads, so a composable reading any setting recomposes after any change. The typed
 * settings are delegates keyed by the Kotlin property name, so renaming one of those properties
 * leaves its stored value unread. The current rights and company are held only in memory and are
 * empty again after a restart.
 */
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
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * This device's settings and the signed-in user, kept in session.properties beside the database.
 * Reads go through a snapshot state, so a change (theme, colour) recomposes what shows it.
 */
class SessionManager private constructor(private val file: File) {
    private val props = Properties().apply { if (file.exists()) file.inputStream().use { load(it) } }
    /**
     * A plain Properties object is not snapshot state, so Compose observes this counter instead.
     */
    private var version by mutableStateOf(0)

    private fun get(key: String): String? {
        // Reading the counter registers it with the current snapshot reader. Without this line, a
        // changed setting would not recompose its readers. Any put makes every reader recompose,
        // whichever key it read.
        version
        return props.getProperty(key)
    }

    private fun put(key: String, value: String?) {
        // Removing the key on null makes later reads return null, so the delegates fall back to
        // their defaults.
        if (value == null) props.remove(key) else props.setProperty(key, value)
        // The data folder may not exist yet on first run.
        file.parentFile?.mkdirs()
        file.outputStream().use { props.store(it, null) }
        // The counter is bumped after the write, so readers recompose only once the file holds the
        // new value.
        version++
    }

    var themeOption: String
        get() = get("themeOption") ?: ""
        set(value) = put("themeOption", value)
    var styleVariant: String
        get() = get("styleVariant") ?: ""
        set(value) = put("styleVariant", value)
    val primaryColor: String get() = get("primaryColor") ?: ""
    fun setPrimaryColor(value: String) = put("primaryColor", value)

    val userId: String? get() = get("userId")
    val userName: String? get() = get("userName")
    /**
     * Returns exactly the same value as userName.
     */
    val userLogin: String? get() = userName
    val level: String? get() = get("level")
    val rememberedUserName: String? get() = get("rememberedUserName")
    val rememberedPassword: String? get() = get("rememberedPassword")
    /**
     * Only the exact string "true" counts; a missing key reads as false.
     */
    val rememberMeUser: Boolean get() = get("rememberMeUser") == "true"

    fun setUserId(value: String?) = put("userId", value)
    fun setUserName(value: String?) = put("userName", value)
    fun setLevel(value: String?) = put("level", value)
    /**
     * The token is written here, but this class has no getter for it.
     */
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

    // This device's settings, each under its property name.
    private fun <T> setting(default: T, read: (String) -> T?, write: (T) -> String? = { it?.toString() }) =
        object : ReadWriteProperty<SessionManager, T> {
            // A stored value that fails to parse reads as the default. For example, a
            // printerFormat of "XYZ" makes valueOf throw, runCatching turns that into null, and
            // the result is ReceiptFormat.POS.
            override fun getValue(thisRef: SessionManager, property: KProperty<*>): T =
                get(property.name)?.let(read) ?: default
            // The default writer maps a null value to null, so setting an optionalText property to
            // null removes its key.
            override fun setValue(thisRef: SessionManager, property: KProperty<*>, value: T) = put(property.name, write(value))
        }
    private fun text(default: String = "") = setting(default, { it })
    private fun optionalText() = setting<String?>(null, { it })
    /**
     * toBooleanStrictOrNull accepts only "true" or "false", so any other stored text falls back to
     * the default.
     */
    private fun flag(default: Boolean = false) = setting(default, { it.toBooleanStrictOrNull() })
    /**
     * A value such as "abc" that does not parse reads as the default, 0.0.
     */
    private fun number(default: Double = 0.0) = setting(default, { it.toDoubleOrNull() })

    var terminalId by text()
    /** The location code (lokasi.kode) this device works in. */
    var lokasi by text()
    var printerName by text()
    var barcodePrinterName by text()
    /**
     * The width is stored as text, not as a number, with "58" as its default.
     */
    var printerWidth by text("58")
    var barcodePrinterWidth by text("58")
    var printerSupportAutocut by flag()
    var printerFormat by setting(ReceiptFormat.POS, { runCatching { ReceiptFormat.valueOf(it) }.getOrNull() })
    var manualPrice by flag()
    var flexiblePrice by flag()
    /**
     * Unlike the other flags, autoQty and autoSatuan default to true.
     */
    var autoQty by flag(true)
    var autoSatuan by flag(true)
    var autoDisc by flag()
    var bukaMalam by flag()
    var pointKonversi by number()
    var voidSupervisorLimit by number()
    var supportCashDrawer by flag()
    var cashDrawerOpenWithoutPrint by flag()
    var supportPoleDisplay by flag()
    var poleDisplayComPort by text()
    var muEmail by optionalText()
    var iakPhone by optionalText()
    var iakApiKey by optionalText()
    var ocrApiKey by optionalText()
    var ocrModel by text()
    var ocrProviders by text()
    var ocrBaseUrl by text()
    var pulsaUpsell by optionalText()
    var postpaidUpsell by optionalText()
    var plnUpsell by optionalText()
    var etollUpsell by optionalText()
    var dataUpsell by optionalText()
    var gameUpsell by optionalText()
    var voucherUpsell by optionalText()
    var pgnUpsell by optionalText()
    var emeteraiUpsell by optionalText()
    var otherUpsell by optionalText()
    /** The PPOB provider's address; blank: the stand-in on this machine. */
    var ppobServerUrl by text()
    /** STAND_ALONE, LOCAL_LAN or CLOUD_VPS. */
    var operationMode by text(OperationMode.STAND_ALONE)
    var localServerIp by text()
    var cloudServerUrl by text()
    /**
     * This is read-only here; this class has no setter for aktifCabangId.
     */
    val aktifCabangId: String? get() = get("aktifCabangId")
    /** This device in the bound-device list; the installation id unless set. */
    var deviceId: String
        get() = get("deviceId") ?: getId().orEmpty()
        set(value) = put("deviceId", value)

    /** Settings back to their defaults; the signed-in user and the installation id stay. */
    fun resetSettings() {
        // muEmail and the installation id survive a reset along with the sign-in keys.
        val keep = setOf("userId", "userName", "level", "keikoToken", "rememberedUserName", "rememberedPassword", "rememberMeUser", "id", "muEmail")
        // These removals change only the in-memory Properties; the file and the counter stay as
        // they were until the put below.
        props.stringPropertyNames().filter { it !in keep }.forEach { props.remove(it) }
        // This put writes the trimmed set to the file and bumps the counter once. If the id is
        // missing, getId makes one first.
        put("id", getId())
    }

    companion object {
        @Volatile private var instance: SessionManager? = null

        fun getInstance(): SessionManager = instance ?: synchronized(this) {
            instance ?: SessionManager(File(dataDirectory(), "session.properties")).also { instance = it }
        }
    }
}

/**
 * These are plain string constants, so they can be stored as they are in the operationMode text
 * setting.
 */
object OperationMode {
    const val STAND_ALONE = "STAND_ALONE"
    const val LOCAL_LAN = "LOCAL_LAN"
    const val CLOUD_VPS = "CLOUD_VPS"
}
