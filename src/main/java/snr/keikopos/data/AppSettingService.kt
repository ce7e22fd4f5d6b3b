package snr.keikopos.data

import snr.keikopos.db.DatabaseHelper
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/** Company-wide settings, kept in the database's app_setting table (key → value). */
class AppSettingService {
    /**
     * A getter, so each use goes to DatabaseHelper.database, which opens on first use.
     */
    private val db get() = DatabaseHelper.database

    /**
     * No row answers null; the delegates then give their default.
     */
    fun getItem(key: String): String? = db.query("SELECT value FROM app_setting WHERE key = ?", key) { it.getString(1) }.firstOrNull()

    fun setItem(key: String, value: String) {
        // OR REPLACE overwrites the earlier row when key is the table's unique key, so each
        // setting keeps one value.
        db.update("INSERT OR REPLACE INTO app_setting (key, value) VALUES (?, ?)", key, value)
    }

    /**
     * Stored under the property's own name, so renaming a property loses its stored value; text
     * that isn't an Int reads as the default.
     */
    private fun int(default: Int) = object : ReadWriteProperty<AppSettingService, Int> {
        override fun getValue(thisRef: AppSettingService, property: KProperty<*>) = getItem(property.name)?.toIntOrNull() ?: default
        override fun setValue(thisRef: AppSettingService, property: KProperty<*>, value: Int) = setItem(property.name, value.toString())
    }

    private fun text() = object : ReadWriteProperty<AppSettingService, String> {
        override fun getValue(thisRef: AppSettingService, property: KProperty<*>) = getItem(property.name) ?: ""
        override fun setValue(thisRef: AppSettingService, property: KProperty<*>, value: String) = setItem(property.name, value)
    }

    // Receipt layouts: Medium (½ letter) and Wartel; characters per line, name length, price indent, line feeds.
    var mediumCpl by int(84)
    var mediumLenNama by int(30)
    var mediumIpp by int(10)
    var mediumLf by int(4)
    var wartelCpl by int(42)
    var wartelLenNama by int(18)
    var wartelIpp by int(15)
    var wartelLf by int(4)
    var promoText by text()
    /** Blank: the receipt prints 'NOTA PENJUALAN KREDIT'. */
    var kreditNotaTitle by text()
    var kitchenPrinterName by text()

    /** Every setting back to its default. */
    fun reset() {
        // With no rows, every delegate reads its default; nothing is written back.
        db.update("DELETE FROM app_setting")
    }
}
