/*
 * Opens the same new database file twice. Checks that first-run seeding made exactly one
 * administrator holding each listed right, and a RETAIL company.
 */
package snr.keikopos

import snr.keikopos.db.KeikoDatabase
import snr.keikopos.db.entities.hasPermission
import java.io.File
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

class SchemaTest {
    @Test
    fun firstRunAdministratorHasEveryRightOnceAcrossReopens() {
        // Deleting the temp file leaves a fresh, unused path, so the first open creates the
        // database.
        val path = File.createTempFile("schema", ".db").apply { delete() }.path
        KeikoDatabase(path)
        val db = KeikoDatabase(path)
        assertEquals(listOf(1), db.query("SELECT COUNT(*) FROM users") { it.getInt(1) })
        val admin = db.userDao().findByUserName("admin")!!
        val hak = db.hakAksesDao().getByLevel(admin.level!!)!!
        listOf("Barang", "Users", "Akses", "Setting", "PrinterTest").forEach { assertTrue(hasPermission(hak, it), it) }
        // A prefix of Barang is refused, so rights match whole names.
        assertFalse(hak.hasPermission("Bar"))
        assertEquals("RETAIL", db.perusahaanDao().get()?.tipeUsaha)
    }
}
