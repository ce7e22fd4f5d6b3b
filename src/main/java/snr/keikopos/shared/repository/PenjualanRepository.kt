package snr.keikopos.shared.repository

import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.JurnalDraft
import snr.keikopos.db.JurnalLine
import snr.keikopos.db.JurnalRule
import snr.keikopos.db.Pembukuan
import snr.keikopos.db.Stok
import snr.keikopos.db.entities.BarangHargaEntity
import snr.keikopos.db.entities.BarangUnitEntity
import snr.keikopos.db.entities.BarangVarianEntity
import snr.keikopos.models.CustomerModel
import snr.keikopos.models.JualDetailModel
import snr.keikopos.models.JualHeadModel
import snr.keikopos.models.v_BarangModel
import java.sql.ResultSet

/** Items, customers and sales for the sale screen, over the local database. */
class PenjualanRepository {
    private val db get() = DatabaseHelper.database

    private fun barang(rs: ResultSet) = v_BarangModel(
        rs.getString("kode"), rs.getString("nama"), rs.getDouble("harga"), rs.getDouble("stok"), rs.getString("jenis"),
        rs.getString("satuan"), rs.getDouble("hargaBeli"), rs.getInt("id")
    )

    private fun customer(rs: ResultSet) = CustomerModel(
        rs.getString("kode"), rs.getString("nama"), rs.getString("alamat"), rs.getString("telepon"),
        rs.getDouble("point"), rs.getDouble("saldo"), rs.getInt("id")
    )

    fun findBarang(kode: String): v_BarangModel? = db.query("SELECT * FROM barang WHERE kode = ?", kode, map = ::barang).firstOrNull()

    /** Items whose code or name holds [query]; with a [lokasi], stok is the stock held there. */
    fun searchBarang(query: String, lokasi: String?): List<v_BarangModel> =
        db.query("SELECT * FROM barang WHERE kode LIKE ? OR nama LIKE ? ORDER BY nama LIMIT 200", "%$query%", "%$query%", map = ::barang)
            .map { if (lokasi.isNullOrBlank()) it else it.copy(stok = Stok.qty(it.kode, lokasi)) }

    fun findUnit(barcode: String): BarangUnitEntity? =
        db.query("SELECT * FROM barang_unit WHERE barcode = ?", barcode) { BarangUnitEntity(it.getString("id"), it.getString("barangKode"), it.getString("barcode"), it.getString("status")) }.firstOrNull()

    /** The serial units of an item still for sale (not in work). */
    fun units(kode: String): List<BarangUnitEntity> =
        db.query("SELECT * FROM barang_unit WHERE barangKode = ? AND COALESCE(status, '') <> 'WIP' ORDER BY id", kode) {
            BarangUnitEntity(it.getString("id"), it.getString("barangKode"), it.getString("barcode"), it.getString("status"))
        }

    private fun varian(rs: ResultSet) = BarangVarianEntity(rs.getString("id"), rs.getString("barangKode"), rs.getString("nilai1"), rs.getString("nilai2"), rs.getString("barcode"))

    fun findVarian(barcode: String): BarangVarianEntity? = db.query("SELECT * FROM barang_varian WHERE barcode = ?", barcode, map = ::varian).firstOrNull()

    fun varians(kode: String): List<BarangVarianEntity> = db.query("SELECT * FROM barang_varian WHERE barangKode = ? ORDER BY id", kode, map = ::varian)

    fun hargaList(kode: String): List<BarangHargaEntity> =
        db.query("SELECT * FROM barang_harga WHERE barangKode = ? ORDER BY minQty", kode) {
            BarangHargaEntity(it.getInt("id"), it.getString("barangKode"), it.getString("nama"), it.getDouble("minQty"), it.getDouble("harga"))
        }

    fun lokasiList(): List<String> = db.query("SELECT kode FROM lokasi ORDER BY id") { it.getString(1) }

    /** This device's location: the session's where it is known, else the first one. */
    fun lokasiPerangkat(sessionLokasi: String, lokasi: List<String> = lokasiList()) = sessionLokasi.takeIf { it in lokasi } ?: lokasi.firstOrNull()

    fun searchCustomer(query: String): List<CustomerModel> =
        db.query("SELECT * FROM customer WHERE kode LIKE ? OR nama LIKE ? OR telepon LIKE ? ORDER BY nama LIMIT 200", "%$query%", "%$query%", "%$query%", map = ::customer)

    /** The customer whose code or phone is exactly [kode] (a card scan). */
    fun findCustomer(kode: String): CustomerModel? =
        db.query("SELECT * FROM customer WHERE kode = ? OR telepon = ?", kode, kode, map = ::customer).firstOrNull()

    /** The vehicles earlier sales were linked to, matching [query]. */
    fun kendaraanList(query: String): List<String> =
        db.query("SELECT DISTINCT kendaraan FROM jual_head WHERE kendaraan LIKE ? ORDER BY kendaraan LIMIT 50", "%$query%") { it.getString(1) }

    /** Adds a customer to the master; a blank code gets the next CUST-0001 number. */
    fun saveCustomer(c: CustomerModel): CustomerModel {
        val kode = c.kode.ifBlank {
            // This takes the numeric part after "CUST-" (SUBSTR is 1-based). With no such rows,
            // MAX is NULL and getInt gives 0, so the first code is CUST-0001. CUST-0042 leads to
            // CUST-0043. Past 9999 the number just grows to five digits.
            val last = db.query("SELECT MAX(CAST(SUBSTR(kode, 6) AS INTEGER)) FROM customer WHERE kode LIKE 'CUST-%'") { it.getInt(1) }.first()
            "CUST-" + (last + 1).toString().padStart(4, '0')
        }
        val id = db.insert("INSERT INTO customer (kode, nama, alamat, telepon, point) VALUES (?, ?, ?, ?, 0)", kode, c.nama, c.alamat, c.telepon)
        return c.copy(id = id.toInt(), kode = kode)
    }

    /**
     * Saves the sale: its head, its lines, the stock they take out and the customer's points, in
     * one database transaction; refused in a closed period. Answers the saved head with its number.
     * With [replace] (an edit) the sale keeps that number and date, and the old lines give back their
     * stock first. A PENDING (parked) sale moves no stock.
     */
    fun simpan(head: JualHeadModel, lines: List<JualDetailModel>, replace: String? = null): JualHeadModel = db.transaction {
        // An edit keeps the stored date of the sale it replaces, so the period check and the saved
        // head use that date. An unknown [replace] falls back to the head's own date.
        val tanggal = replace?.let { db.query("SELECT tanggal FROM jual_head WHERE noTrx = ?", it) { rs -> rs.getString(1) }.firstOrNull() } ?: head.tanggal
        // This runs before anything is deleted or written, so a refused period leaves the old sale
        // as it was.
        Pembukuan.cekPeriode(tanggal)
        // The old lines give back their stock and receivable inside this transaction, before the
        // new lines take theirs out. Otherwise an edit would count the same goods twice.
        replace?.let { hapus(it) }
        // A new number is drawn only for a new sale. When [replace] is null, tanggal equals
        // head.tanggal, so the number follows the sale's date.
        val saved = head.copy(tanggal = tanggal, noTrx = replace ?: Pembukuan.nextNoTrx("jual_head", "PJ", head.tanggal))
        with(saved) {
            // Null tunai and nonTunai are stored as 0.0, which the journal rule relies on when it
            // works out the cash part.
            db.update(
                "INSERT INTO jual_head (noTrx, tanggal, kodeCustomer, namaCustomer, noHp, kodeLokasi, userName, deviceId, total, diskon, ppn, grandTotal, " +
                    "tunai, nonTunai, bank, noKartu, kembali, kredit, sisaPiutang, point, status, keterangan, kendaraan, resep) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                noTrx, tanggal, kodeCustomer, namaCustomer, noHp, kodeLokasi, userName, deviceId, total, diskon, ppn, grandTotal,
                tunai ?: 0.0, nonTunai ?: 0.0, bank, noKartu, kembali, kredit, sisaPiutang, point, status, keterangan, kendaraan, resep
            )
        }
        lines.forEach { d ->
            val kode = d.kodeBarang.orEmpty()
            // The line's own location wins; otherwise it takes the head's location, and an empty
            // string if both are null.
            val lokasi = d.kodeLokasi ?: saved.kodeLokasi.orEmpty()
            db.update(
                "INSERT INTO jual_detail (noTrx, kodeBarang, namaBarang, satuan, qty, harga, hargaAsli, diskon, subTotal, hpp, kodeLokasi, noBatch, expired, unitId, unit, varianId, approvedBy) " +
                    "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                saved.noTrx, kode, d.namaBarang, d.satuan.orEmpty(), d.qty, d.harga, d.hargaAsli, d.diskon, d.subTotal ?: 0.0, d.hpp,
                lokasi, d.noBatch, d.expired, d.unitId, d.unit, d.varianId, d.approvedBy
            )
            // Only a SELESAI sale moves stock, and only for codes in the barang master. Lines
            // whose code is not there take none. The quantity goes out as a negative.
            if (saved.status == "SELESAI" && isBarang(kode)) Stok.move(kode, lokasi, -d.qty, d.unit, d.noBatch, sumber = saved.noTrx)
        }
        // This must run after the head insert, because piutang reads sisaPiutang and kodeCustomer
        // back from jual_head. With no customer, the subquery matches no row.
        if (saved.status == "SELESAI") piutang(saved.noTrx, 1.0)
        // Points go only to a saved sale with a customer code and a positive point value.
        if (saved.status == "SELESAI" && saved.point > 0 && !saved.kodeCustomer.isNullOrBlank()) {
            db.update("UPDATE customer SET point = point + ? WHERE kode = ?", saved.point, saved.kodeCustomer)
        }
        saved
    }

    /**
     * Maps each column name to its value for the model's fromRow.
     */
    private fun row(rs: ResultSet) = (1..rs.metaData.columnCount).associate { rs.metaData.getColumnName(it) to rs.getObject(it) }

    /** Parked sales (status PENDING), newest first, within the dates and the search. */
    fun pendingList(dari: String, sampai: String, cari: String, kolom: String) = heads("h.status = 'PENDING' AND h.deleted = 0", dari, sampai, cari, kolom)

    /** Every parked sale, as Home counts them. */
    suspend fun getPendingSales(): List<JualHeadModel> = kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) { pendingList("", "", "", "") }

    /** Saved sales, deleted ones too (they can be undeleted), within the dates and the search. */
    fun history(dari: String, sampai: String, cari: String, kolom: String) = heads("h.status = 'SELESAI'", dari, sampai, cari, kolom)

    private fun heads(where: String, dari: String, sampai: String, cari: String, kolom: String): List<JualHeadModel> {
        // Only one of these fixed expressions reaches the SQL text; the search words are bound as
        // a parameter. An unknown kolom searches noTrx.
        val col = when (kolom) { "Customer" -> "COALESCE(h.namaCustomer, '')"; "Kasir" -> "COALESCE(h.userName, '')"; else -> "h.noTrx" }
        // substr takes the yyyy-MM-dd part. A blank bound becomes "0000" or "9999", which sort
        // before or after any such date, so that side is open.
        return db.query(
            "SELECT * FROM jual_head h WHERE $where AND substr(h.tanggal, 1, 10) BETWEEN ? AND ? AND $col LIKE ? ORDER BY h.tanggal DESC, h.id DESC",
            dari.ifBlank { "0000" }, sampai.ifBlank { "9999" }, "%$cari%"
        ) { JualHeadModel.fromRow(row(it)) }
    }

    fun lines(noTrx: String): List<JualDetailModel> = db.query("SELECT * FROM jual_detail WHERE noTrx = ? ORDER BY id", noTrx) { JualDetailModel.fromRow(row(it)) }

    /** Removes a sale (a parked one, or one replaced by its edit), giving back the stock a saved one took. */
    fun hapus(noTrx: String) = db.transaction {
        // For an unknown noTrx this is null: nothing is given back, and the deletes touch no row.
        val head = db.query("SELECT status, deleted FROM jual_head WHERE noTrx = ?", noTrx) { it.getString(1) to it.getInt(2) }.firstOrNull()
        // A soft-deleted sale already gave its stock and receivable back in setDeleted, so doing
        // it again here would double it.
        if (head?.first == "SELESAI" && head.second == 0) {
            kembalikanStok(noTrx, 1.0)
            piutang(noTrx, -1.0)
        }
        // The lines are deleted before the head, and both inside the transaction.
        db.update("DELETE FROM jual_detail WHERE noTrx = ?", noTrx)
        db.update("DELETE FROM jual_head WHERE noTrx = ?", noTrx)
    }

    private fun isBarang(kode: String?) = db.query("SELECT 1 FROM barang WHERE kode = ?", kode) { true }.isNotEmpty()

    /** Moves the customer's balance by the sale's open receivable ([arah] 1 in, -1 out). */
    private fun piutang(noTrx: String, arah: Double) = db.update(
        "UPDATE customer SET saldo = saldo + ? * (SELECT sisaPiutang FROM jual_head WHERE noTrx = ?) WHERE kode = (SELECT kodeCustomer FROM jual_head WHERE noTrx = ?)",
        arah, noTrx, noTrx
    )

    /**
     * With arah 1, each line's qty comes back to its stored location; with -1, it goes out again.
     * Lines that are not barang are skipped, as in simpan.
     */
    private fun kembalikanStok(noTrx: String, arah: Double) = lines(noTrx).filter { isBarang(it.kodeBarang) }.forEach {
        Stok.move(it.kodeBarang.orEmpty(), it.kodeLokasi.orEmpty(), arah * it.qty, it.unit, it.noBatch, sumber = noTrx)
    }

    /** Soft delete (or undelete) of a saved sale; its stock comes back (or goes out again). */
    fun setDeleted(noTrx: String, deleted: Boolean) = db.transaction {
        // An unknown sale changes nothing.
        val head = db.query("SELECT tanggal, deleted FROM jual_head WHERE noTrx = ?", noTrx) { it.getString(1) to it.getInt(2) }.firstOrNull() ?: return@transaction
        Pembukuan.cekPeriode(head.first)
        // The sale is already in the asked state. Returning here keeps a repeated call from moving
        // stock and balance twice.
        if ((head.second == 1) == deleted) return@transaction
        db.update("UPDATE jual_head SET deleted = ? WHERE noTrx = ?", if (deleted) 1 else 0, noTrx)
        kembalikanStok(noTrx, if (deleted) 1.0 else -1.0)
        piutang(noTrx, if (deleted) -1.0 else 1.0)
    }

    /** Writes the void log; a saved sale becomes VOID and gives back its stock when asked. */
    fun void(noTrx: String?, userName: String?, approvedBy: String?, alasan: String, total: Double, kembalikanStok: Boolean) = db.transaction {
        // With no noTrx, only the log is written.
        if (noTrx != null) {
            if (kembalikanStok) kembalikanStok(noTrx, 1.0)
            // The receivable is taken back whether or not the stock is.
            piutang(noTrx, -1.0)
            db.update("UPDATE jual_head SET status = 'VOID' WHERE noTrx = ?", noTrx)
        }
        db.insert(
            "INSERT INTO void_log (tanggal, sumber, noTrx, userName, approvedBy, alasan, total, kembalikanStok) VALUES (?, 'PENJUALAN', ?, ?, ?, ?, ?, ?)",
            java.time.LocalDateTime.now().withNano(0).toString().replace('T', ' '), noTrx, userName, approvedBy, alasan, total, if (kembalikanStok) 1 else 0
        )
    }

    /** Sales saved this month (the plan limit counts them). */
    fun jumlahBulanIni(): Int = db.query(
        "SELECT COUNT(*) FROM jual_head WHERE status = 'SELESAI' AND deleted = 0 AND substr(tanggal, 1, 7) = ?", java.time.LocalDate.now().toString().take(7)
    ) { it.getInt(1) }.first()

    companion object {
        /** Sales as journals: Kas/Bank/Piutang against Penjualan, and HPP against Persediaan. */
        val jurnalRule = JurnalRule("PENJUALAN") { dari, sampai ->
            val db = DatabaseHelper.database
            db.query(
                "SELECT h.noTrx, h.tanggal, h.grandTotal, h.nonTunai, h.kredit, (SELECT COALESCE(SUM(hpp), 0) FROM jual_detail d WHERE d.noTrx = h.noTrx), h.ppn " +
                    "FROM jual_head h WHERE h.deleted = 0 AND h.status = 'SELESAI' AND substr(h.tanggal, 1, 10) BETWEEN ? AND ?",
                dari, sampai
            ) { rs ->
                val total = rs.getDouble(3)
                // Every non-cash amount goes to Bank.
                val bank = rs.getDouble(4)
                val kredit = rs.getDouble(5)
                val hpp = rs.getDouble(6)
                val ppn = rs.getDouble(7)
                val lines = mutableListOf<JurnalLine>()
                // Kas is what remains after the bank and credit parts. For a total of 100000, with
                // 30000 nonTunai and 20000 kredit, that is a Kas debit of 50000.
                if (total - bank - kredit != 0.0) lines += JurnalLine(Pembukuan.akun("Kas"), debit = total - bank - kredit)
                if (bank != 0.0) lines += JurnalLine(Pembukuan.akun("Bank"), debit = bank)
                if (kredit != 0.0) lines += JurnalLine(Pembukuan.akun("Piutang Usaha"), debit = kredit)
                // Penjualan takes the total net of PPN, so the credits (Penjualan + PPN) equal the
                // debits (Kas + Bank + Piutang).
                lines += JurnalLine(Pembukuan.akun("Penjualan"), kredit = total - ppn)
                if (ppn != 0.0) lines += JurnalLine(Pembukuan.akun("PPN Keluaran"), kredit = ppn)
                // The cost pair is added only when the lines carry an hpp.
                if (hpp != 0.0) {
                    lines += JurnalLine(Pembukuan.akun("HPP"), debit = hpp)
                    lines += JurnalLine(Pembukuan.akun("Persediaan"), kredit = hpp)
                }
                // The journal takes the date part of tanggal.
                JurnalDraft("PENJUALAN", rs.getString(1), rs.getString(2).take(10), "Penjualan ${rs.getString(1)}", lines)
            }
        }
    }
}
