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

    fun searchCustomer(query: String): List<CustomerModel> =
        db.query("SELECT * FROM customer WHERE kode LIKE ? OR nama LIKE ? OR telepon LIKE ? ORDER BY nama LIMIT 200", "%$query%", "%$query%", "%$query%", map = ::customer)

    /** The customer whose code or phone is exactly [kode] (a card scan). */
    fun findCustomer(kode: String): CustomerModel? =
        db.query("SELECT * FROM customer WHERE kode = ? OR telepon = ?", kode, kode, map = ::customer).firstOrNull()

    /** Adds a customer to the master; a blank code gets the next CUST-0001 number. */
    fun saveCustomer(c: CustomerModel): CustomerModel {
        val kode = c.kode.ifBlank {
            val last = db.query("SELECT MAX(CAST(SUBSTR(kode, 6) AS INTEGER)) FROM customer WHERE kode LIKE 'CUST-%'") { it.getInt(1) }.first()
            "CUST-" + (last + 1).toString().padStart(4, '0')
        }
        val id = db.insert("INSERT INTO customer (kode, nama, alamat, telepon, point) VALUES (?, ?, ?, ?, 0)", kode, c.nama, c.alamat, c.telepon)
        return c.copy(id = id.toInt(), kode = kode)
    }

    /**
     * Saves the sale: its head, its lines, the stock they take out and the customer's points, in
     * one database transaction; refused in a closed period. Answers the saved head with its number.
     */
    fun simpan(head: JualHeadModel, lines: List<JualDetailModel>): JualHeadModel = db.transaction {
        Pembukuan.cekPeriode(head.tanggal)
        val saved = head.copy(noTrx = Pembukuan.nextNoTrx("jual_head", "PJ", head.tanggal))
        with(saved) {
            db.update(
                "INSERT INTO jual_head (noTrx, tanggal, kodeCustomer, namaCustomer, noHp, kodeLokasi, userName, deviceId, total, diskon, ppn, grandTotal, " +
                    "tunai, nonTunai, bank, noKartu, kembali, kredit, sisaPiutang, point, status, keterangan) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                noTrx, tanggal, kodeCustomer, namaCustomer, noHp, kodeLokasi, userName, deviceId, total, diskon, ppn, grandTotal,
                tunai ?: 0.0, nonTunai ?: 0.0, bank, noKartu, kembali, kredit, sisaPiutang, point, status, keterangan
            )
        }
        lines.forEach { d ->
            val kode = d.kodeBarang.orEmpty()
            val lokasi = d.kodeLokasi ?: saved.kodeLokasi.orEmpty()
            db.update(
                "INSERT INTO jual_detail (noTrx, kodeBarang, namaBarang, satuan, qty, harga, hargaAsli, diskon, subTotal, hpp, kodeLokasi, noBatch, expired, unitId, unit, varianId, approvedBy) " +
                    "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                saved.noTrx, kode, d.namaBarang, d.satuan.orEmpty(), d.qty, d.harga, d.hargaAsli, d.diskon, d.subTotal ?: 0.0, d.hpp,
                lokasi, d.noBatch, d.expired, d.unitId, d.unit, d.varianId, d.approvedBy
            )
            Stok.move(kode, lokasi, -d.qty, d.unit, d.noBatch, sumber = saved.noTrx)
        }
        if (saved.point > 0 && !saved.kodeCustomer.isNullOrBlank()) {
            db.update("UPDATE customer SET point = point + ? WHERE kode = ?", saved.point, saved.kodeCustomer)
        }
        saved
    }

    companion object {
        /** Sales as journals: Kas/Bank/Piutang against Penjualan, and HPP against Persediaan. */
        val jurnalRule = JurnalRule("PENJUALAN") { dari, sampai ->
            val db = DatabaseHelper.database
            db.query(
                "SELECT h.noTrx, h.tanggal, h.grandTotal, h.nonTunai, h.kredit, (SELECT COALESCE(SUM(hpp), 0) FROM jual_detail d WHERE d.noTrx = h.noTrx) " +
                    "FROM jual_head h WHERE h.deleted = 0 AND h.status = 'SELESAI' AND substr(h.tanggal, 1, 10) BETWEEN ? AND ?",
                dari, sampai
            ) { rs ->
                val total = rs.getDouble(3)
                val bank = rs.getDouble(4)
                val kredit = rs.getDouble(5)
                val hpp = rs.getDouble(6)
                val lines = mutableListOf<JurnalLine>()
                if (total - bank - kredit != 0.0) lines += JurnalLine(Pembukuan.akun("Kas"), debit = total - bank - kredit)
                if (bank != 0.0) lines += JurnalLine(Pembukuan.akun("Bank"), debit = bank)
                if (kredit != 0.0) lines += JurnalLine(Pembukuan.akun("Piutang Usaha"), debit = kredit)
                lines += JurnalLine(Pembukuan.akun("Penjualan"), kredit = total)
                if (hpp != 0.0) {
                    lines += JurnalLine(Pembukuan.akun("HPP"), debit = hpp)
                    lines += JurnalLine(Pembukuan.akun("Persediaan"), kredit = hpp)
                }
                JurnalDraft("PENJUALAN", rs.getString(1), rs.getString(2).take(10), "Penjualan ${rs.getString(1)}", lines)
            }
        }
    }
}
