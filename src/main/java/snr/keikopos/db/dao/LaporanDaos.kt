/*
 * Supplies lookup lists of item kinds, locations, accounts and customer types. Each Flow version
 * wraps a single query in flow, so the query runs only when the flow is collected, emits one list
 * and completes. Each new collection queries again.
 */
package snr.keikopos.db.dao

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import snr.keikopos.db.KeikoDatabase
import snr.keikopos.db.entities.AkunEntity
import snr.keikopos.db.entities.JenisEntity
import snr.keikopos.db.entities.LokasiEntity
import snr.keikopos.db.entities.TipeCustomer

class JenisDao(private val db: KeikoDatabase) {
    fun selectAll(): Flow<List<JenisEntity>> = flow { emit(db.query("SELECT kode, nama FROM jenis ORDER BY kode") { JenisEntity(it.getString(1), it.getString(2)) }) }
}

class LokasiDao(private val db: KeikoDatabase) {
    fun selectAll(): Flow<List<LokasiEntity>> = flow { emit(db.query("SELECT kode, nama FROM lokasi ORDER BY kode") { LokasiEntity(it.getString(1), it.getString(2)) }) }
}

class AkunDao(private val db: KeikoDatabase) {
    /**
     * Reuses the generic akun master rows and converts each map with AkunEntity.fromRow.
     */
    fun getAllActive(): List<AkunEntity> = db.masterDao("akun").getAll().map(AkunEntity::fromRow)
    fun selectAll(): Flow<List<AkunEntity>> = flow { emit(getAllActive()) }
}

/** The customer types are the `tipe` values the Customer master holds. */
class TipeCustomerDao(private val db: KeikoDatabase) {
    /**
     * Null and empty tipe values are dropped, and the text serves as both kode and nama.
     */
    fun getAllActive(): List<TipeCustomer> =
        db.query("SELECT DISTINCT tipe FROM customer WHERE COALESCE(tipe, '') <> '' ORDER BY tipe") { TipeCustomer(it.getString(1), it.getString(1)) }
}
