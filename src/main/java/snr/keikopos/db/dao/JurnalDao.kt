/*
 * Reads journal heads and their lines. Each line is joined to its head, so it carries the head's
 * date and source. Both mappers turn a null keterangan into an empty string.
 */
package snr.keikopos.db.dao

import snr.keikopos.db.KeikoDatabase
import snr.keikopos.db.entities.JurnalDetailEntity
import snr.keikopos.db.entities.JurnalHeadEntity
import java.sql.ResultSet

class JurnalDao(private val db: KeikoDatabase) {
    private fun toHead(rs: ResultSet) = JurnalHeadEntity(
        rs.getLong("id"), rs.getString("noJurnal"), rs.getString("tanggal"), rs.getString("keterangan") ?: "",
        rs.getString("sumber"), rs.getString("noBukti")
    )

    private fun toDetail(rs: ResultSet) = JurnalDetailEntity(
        rs.getLong("id"), rs.getLong("headId"), rs.getString("kodeAkun"), rs.getDouble("debit"), rs.getDouble("kredit"),
        rs.getString("keterangan") ?: "", rs.getString("tanggal"), rs.getString("sumber")
    )

    /** The journals of one source, newest first. */
    fun heads(sumber: String): List<JurnalHeadEntity> =
        db.query("SELECT * FROM jurnal_head WHERE sumber = ? ORDER BY tanggal DESC, id DESC", sumber, map = ::toHead)

    fun head(id: Long): JurnalHeadEntity? = db.query("SELECT * FROM jurnal_head WHERE id = ?", id, map = ::toHead).firstOrNull()

    /**
     * Every detail query uses this, so each line row also has h.tanggal and h.sumber, which
     * toDetail reads by name.
     */
    private val detailSql = "SELECT d.*, h.tanggal, h.sumber FROM jurnal_detail d JOIN jurnal_head h ON h.id = d.headId"

    /**
     * Returns an empty list when the head has no lines or does not exist.
     */
    fun details(headId: Long): List<JurnalDetailEntity> = db.query("$detailSql WHERE d.headId = ? ORDER BY d.id", headId, map = ::toDetail)
}
