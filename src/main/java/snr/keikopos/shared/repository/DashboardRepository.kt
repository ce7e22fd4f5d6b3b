/*
 * Computes the dashboard's figures and lists with SQL through the database's query, mapping each
 * result row by column position. The shared fragments jual, jualDetail and periode are pasted into
 * the queries, and because the first two end inside a WHERE clause, callers add conditions with
 * AND. summaries merges nine grouped sums by date key, and ringkasan reduces them to one window
 * total plus a sale count. Only simpanStokVarian writes.
 */
package snr.keikopos.shared.repository

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import snr.keikopos.db.KeikoDatabase
import snr.keikopos.db.dao.StockVarianDiscrepancy
import snr.keikopos.db.entities.BarangVarianEntity
import snr.keikopos.db.entities.DashboardSummaryEntity
import snr.keikopos.feature.sections.dashboard.ChartItem
import snr.keikopos.feature.sections.dashboard.ExpiringBatchItem
import snr.keikopos.feature.sections.dashboard.LabaBarangItem
import snr.keikopos.feature.sections.dashboard.RecentTransactionItem
import snr.keikopos.feature.sections.dashboard.UnitDiscrepancyItem
import snr.keikopos.models.BeliHeadModel
import snr.keikopos.models.BiayaOperasionalModel
import snr.keikopos.models.CustomerModel
import snr.keikopos.models.DashboardModel
import snr.keikopos.models.HutangModel
import snr.keikopos.models.JualHeadModel
import snr.keikopos.models.PiutangModel
import snr.keikopos.models.StockModel
import snr.keikopos.models.SupplierModel
import java.sql.ResultSet

/** The dashboard's figures and lists over the sale, purchase, cash and stock tables; dates are yyyy-MM-dd, both ends inclusive. */
class DashboardRepository(private val db: KeikoDatabase) {
    /**
     * Only completed, non-deleted sales are counted anywhere this fragment is used.
     */
    private val jual = "jual_head WHERE status = 'SELESAI' AND deleted = 0"
    /**
     * Sale lines are filtered through their header, so a line of a voided or deleted sale is
     * excluded.
     */
    private val jualDetail = "jual_detail d JOIN jual_head h ON h.noTrx = d.noTrx WHERE h.status = 'SELESAI' AND h.deleted = 0"
    /**
     * Only the first 10 characters of tanggal are compared, so a timestamp on the last day still
     * falls inside the window.
     */
    private val periode = "substr(tanggal, 1, 10) BETWEEN ? AND ?"

    /** Sums of [expr] over [from] grouped by the first [len] characters of tanggal (0: one group). */
    private fun sums(expr: String, from: String, len: Int, dari: String, sampai: String): Map<String, Double> =
        db.query("SELECT substr(tanggal, 1, $len) k, COALESCE(SUM($expr), 0) FROM $from AND $periode GROUP BY k", dari, sampai) {
            // The first column is the group key (the date prefix), and the second is the sum,
            // which is 0 when every value is null.
            it.getString(1) to it.getDouble(2)
        }.toMap()

    /** Totals per day ([len] 10), per month (7) or of the whole window (0), only keys that have rows. */
    fun summaries(dari: String, sampai: String, len: Int = 10): List<DashboardSummaryEntity> {
        // Each map is keyed by the same date prefix, so entries for one day or month line up
        // across the nine queries.
        val omzet = sums("grandTotal", jual, len, dari, sampai)
        val hpp = sums("d.hpp", jualDetail, len, dari, sampai)
        // "WHERE 1 = 1" lets tables without an extra filter take the "AND $periode" appended in
        // sums.
        val biaya = sums("jumlah", "biaya_operasional WHERE 1 = 1", len, dari, sampai)
        // Cash is the part paid neither by card nor on credit; e.g. grandTotal 100000 with
        // nonTunai 30000 and kredit 20000 gives 50000.
        val cash = sums("grandTotal - nonTunai - kredit", jual, len, dari, sampai)
        val card = sums("nonTunai", jual, len, dari, sampai)
        val kredit = sums("kredit", jual, len, dari, sampai)
        val piutang = sums("bayar", "piutang_bayar WHERE 1 = 1", len, dari, sampai)
        val beli = sums("tunai + nonTunai", "beli_head WHERE 1 = 1", len, dari, sampai)
        val hutang = sums("bayar", "hutang_bayar WHERE 1 = 1", len, dari, sampai)
        // Keys come from omzet, biaya, piutang, beli and hutang only, and are sorted as strings,
        // which orders yyyy-MM-dd and yyyy-MM prefixes in time order.
        val keys = listOf(omzet, biaya, piutang, beli, hutang).flatMap { it.keys }.toSortedSet()
        return keys.map { k ->
            val o = omzet[k] ?: 0.0
            val h = hpp[k] ?: 0.0
            val b = biaya[k] ?: 0.0
            // Derived values: gross profit is omzet minus hpp, and net profit also subtracts
            // biaya; e.g. 500000, 300000 and 50000 give 200000 and 150000.
            DashboardSummaryEntity(
                k, o, o - h, o - h - b, h, b, cash[k] ?: 0.0, piutang[k] ?: 0.0, kredit[k] ?: 0.0, card[k] ?: 0.0,
                beliCash = beli[k] ?: 0.0, bayarHutang = hutang[k] ?: 0.0, totalCustomTxRevenue = o, totalCustomTxHpp = h
            )
        }
    }

    fun ringkasan(dari: String, sampai: String): DashboardModel {
        // With len 0 every row shares the empty key, so at most one summary exists; a window with
        // no rows gives an all-zero model.
        val s = summaries(dari, sampai, 0).firstOrNull() ?: return DashboardModel()
        // Counts only completed, non-deleted sales of the window.
        val count = db.query("SELECT COUNT(*) FROM $jual AND $periode", dari, sampai) { it.getInt(1) }.first()
        // Point redemption is passed as 0.0, so the model's net profit equals gross profit minus
        // operating costs.
        return DashboardModel(
            s.totalOmzet, s.totalHpp, s.totalOperasional, 0.0, count, s.cashSales, s.penerimaanPiutang,
            s.beliCash, s.bayarHutang, s.cardSales, s.jualKredit
        )
    }

    /**
     * Sums quantity per item code and keeps the top [limit]; an item with no stored name is
     * labelled by its code.
     */
    fun topProducts(dari: String, sampai: String, limit: Int = 5): List<ChartItem> =
        db.query(
            "SELECT COALESCE(MAX(d.namaBarang), d.kodeBarang), SUM(d.qty) FROM $jualDetail AND substr(h.tanggal, 1, 10) BETWEEN ? AND ? " +
                "GROUP BY d.kodeBarang ORDER BY 2 DESC LIMIT ?", dari, sampai, limit
        ) { ChartItem(it.getString(1), it.getDouble(2)) }

    /**
     * Has no date window; the newest tanggal comes first, and id breaks ties within the same
     * tanggal.
     */
    fun recentTransactions(limit: Int = 10): List<RecentTransactionItem> =
        db.query("SELECT noTrx, tanggal, namaCustomer, grandTotal FROM $jual ORDER BY tanggal DESC, id DESC LIMIT ?", limit) {
            RecentTransactionItem(it.getString(1), it.getString(2), it.getString(3), it.getDouble(4))
        }

    /** Home reads the stock of every item. */
    suspend fun getStockAlert(): StockAlert? = withContext(Dispatchers.IO) {
        // Runs on the IO dispatcher; items are ordered by stock ascending.
        StockAlert(db.query("SELECT kode, nama, stok FROM barang ORDER BY stok") { StockAlertRow(it.getString(1), it.getString(2), it.getDouble(3)) })
    }

    /** Every item with its total stock, lowest first. */
    fun stockList() = db.query("SELECT kode, nama, satuan, stok FROM barang ORDER BY stok, kode") {
        StockModel(it.getString(1), it.getString(2), it.getString(3), it.getDouble(4))
    }

    /**
     * There is no lower bound, so already-expired batches are listed too; blank expiry dates are
     * skipped, and only batches with positive remaining quantity are kept, earliest expiry first.
     */
    fun expiringBatches(sampai: String): List<ExpiringBatchItem> =
        db.query(
            "SELECT s.kodeBarang, b.nama, s.noBatch, s.expired, SUM(s.qty) FROM stok s LEFT JOIN barang b ON b.kode = s.kodeBarang " +
                "WHERE COALESCE(s.expired, '') <> '' AND substr(s.expired, 1, 10) <= ? GROUP BY s.kodeBarang, s.noBatch, s.expired " +
                "HAVING SUM(s.qty) > 0 ORDER BY s.expired", sampai
        ) { ExpiringBatchItem(it.getString(1), it.getString(2), it.getString(3), it.getString(4), it.getDouble(5)) }

    /**
     * The inner join leaves out items without variants; differences of 0.0001 or less are treated
     * as equal.
     */
    fun stockDiscrepancies(): List<StockVarianDiscrepancy> =
        db.query(
            "SELECT b.kode, b.nama, b.stok, SUM(v.stok) FROM barang b JOIN barang_varian v ON v.barangKode = b.kode " +
                "GROUP BY b.kode HAVING ABS(b.stok - SUM(v.stok)) > 0.0001 ORDER BY b.kode"
        ) { StockVarianDiscrepancy(it.getString(1), it.getString(2), it.getDouble(3), it.getDouble(4)) }

    /**
     * A null unit status counts as available. Items with no available units drop out of the join,
     * and the comparison here is exact.
     */
    fun unitDiscrepancies(): List<UnitDiscrepancyItem> =
        db.query(
            "SELECT b.kode, b.nama, b.stok, COUNT(u.id) FROM barang b JOIN barang_unit u ON u.barangKode = b.kode " +
                "AND COALESCE(u.status, 'TERSEDIA') = 'TERSEDIA' GROUP BY b.kode HAVING b.stok <> COUNT(u.id) ORDER BY b.kode"
        ) { UnitDiscrepancyItem(it.getString(1), it.getString(2), it.getDouble(3), it.getInt(4)) }

    /** Customers with an open receivable (the unpaid rest of their credit sales). */
    fun piutangCustomers(): List<CustomerModel> =
        db.query(
            "SELECT h.kodeCustomer, COALESCE(MAX(c.nama), MAX(h.namaCustomer), h.kodeCustomer), MAX(c.alamat), MAX(c.telepon), " +
                "COALESCE(MAX(c.point), 0), SUM(h.sisaPiutang) FROM (SELECT * FROM $jual AND sisaPiutang > 0 AND kodeCustomer IS NOT NULL) h " +
                "LEFT JOIN customer c ON c.kode = h.kodeCustomer GROUP BY h.kodeCustomer"
        , map = ::customer)

    /**
     * Lists customers with points, highest first; saldo comes from the customer table.
     */
    fun pointCustomers(): List<CustomerModel> =
        db.query("SELECT kode, nama, alamat, telepon, point, saldo FROM customer WHERE point > 0 ORDER BY point DESC", map = ::customer)

    /**
     * Maps by position: column 5 becomes point and column 6 becomes saldo, so the receivable query
     * puts the summed sisaPiutang in saldo.
     */
    private fun customer(rs: ResultSet) =
        CustomerModel(rs.getString(1), rs.getString(2) ?: "", rs.getString(3), rs.getString(4), rs.getDouble(5), rs.getDouble(6))

    /** Suppliers with an open debt (the unpaid rest of their purchases). */
    fun hutangSuppliers(): List<SupplierModel> =
        db.query(
            "SELECT h.kodeSupplier, COALESCE(MAX(s.nama), MAX(h.namaSupplier), h.kodeSupplier), MAX(s.alamat), MAX(s.namaToko), SUM(h.sisaHutang) " +
                "FROM beli_head h LEFT JOIN supplier s ON s.kode = h.kodeSupplier WHERE h.sisaHutang > 0 AND h.kodeSupplier IS NOT NULL " +
                "GROUP BY h.kodeSupplier ORDER BY 5 DESC"
        ) {
            // The summed open debt fills both saldo and totalSisaHutang, and the shop name falls
            // back to the supplier name when blank.
            val nama = it.getString(2)
            SupplierModel(it.getString(1), nama, it.getString(3), it.getDouble(5), it.getString(4).orEmpty().ifBlank { nama }, it.getDouble(5))
        }

    /** Sales of the window; [filter] narrows them (e.g. "AND kredit > 0"). */
    fun penjualan(dari: String, sampai: String, filter: String = ""): List<JualHeadModel> =
        db.query(
            "SELECT noTrx, tanggal, kodeCustomer, namaCustomer, grandTotal, tunai, nonTunai, kredit, sisaPiutang FROM $jual AND $periode $filter " +
                "ORDER BY tanggal DESC, id DESC", dari, sampai
        ) {
            // Only the selected columns are filled; every other field keeps its default.
            JualHeadModel(
                noTrx = it.getString(1), tanggal = it.getString(2), kodeCustomer = it.getString(3), namaCustomer = it.getString(4),
                grandTotal = it.getDouble(5), tunai = it.getDouble(6), nonTunai = it.getDouble(7), kredit = it.getDouble(8), sisaPiutang = it.getDouble(9)
            )
        }

    /**
     * Receivable payments of the window, oldest first.
     */
    fun piutangBayar(dari: String, sampai: String): List<PiutangModel> =
        db.query("SELECT noTrx, namaCustomer, bayar FROM piutang_bayar WHERE $periode ORDER BY tanggal", dari, sampai) {
            PiutangModel(it.getString(1), it.getString(2), it.getDouble(3))
        }

    /** Purchases paid in cash or non-cash, then debt payments. */
    fun beliBayar(dari: String, sampai: String): List<Any> =
        db.query("SELECT noTrx, namaSupplier, tunai, nonTunai FROM beli_head WHERE tunai + nonTunai > 0 AND $periode ORDER BY tanggal", dari, sampai) {
            // The result mixes purchase headers followed by debt payments, so callers must check
            // each element's type.
            BeliHeadModel(noTrx = it.getString(1), namaSupplier = it.getString(2), tunai = it.getDouble(3), nonTunai = it.getDouble(4))
        } + db.query("SELECT noTrx, namaSupplier, bayar FROM hutang_bayar WHERE $periode ORDER BY tanggal", dari, sampai) {
            // A debt payment has no customer; the supplier name fills namaSupplier.
            HutangModel(it.getString(1), null, it.getString(2), it.getDouble(3))
        }

    /**
     * Operating expenses of the window, oldest first.
     */
    fun biaya(dari: String, sampai: String): List<BiayaOperasionalModel> =
        db.query("SELECT namaBiaya, noTrx, jumlah FROM biaya_operasional WHERE $periode ORDER BY tanggal", dari, sampai) {
            BiayaOperasionalModel(it.getString(1), it.getString(2), it.getDouble(3))
        }

    /**
     * Items are ranked by profit, summed line subtotal minus summed hpp, highest first.
     */
    fun labaBarang(dari: String, sampai: String): List<LabaBarangItem> =
        db.query(
            "SELECT d.kodeBarang, MAX(d.namaBarang), SUM(d.qty), SUM(d.subTotal), SUM(d.hpp) FROM $jualDetail " +
                "AND substr(h.tanggal, 1, 10) BETWEEN ? AND ? GROUP BY d.kodeBarang ORDER BY SUM(d.subTotal) - SUM(d.hpp) DESC", dari, sampai
        ) { LabaBarangItem(it.getString(1), it.getString(2), it.getDouble(3), it.getDouble(4), it.getDouble(5)) }

    /**
     * Delegates directly to the variant DAO.
     */
    fun varian(kodeBarang: String): List<BarangVarianEntity> = db.barangVarianDao().selectByBarang(kodeBarang)

    /** Writes each variant's stock (variant id to qty) in one transaction. */
    fun simpanStokVarian(stok: Map<String, Double>) = db.transaction {
        // Each key is bound as the variant id, and an id with no match changes no row. An empty
        // map writes nothing.
        stok.forEach { (id, qty) -> db.update("UPDATE barang_varian SET stok = ? WHERE id = ?", qty, id) }
    }
}
