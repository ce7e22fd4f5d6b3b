/*
 * Builds three journal rules, for purchases, purchase returns and sales returns. Each rule queries
 * its head table for rows whose date falls within the range, inclusive, and reads the named amount
 * columns of each row in order. It maps those amounts to debit or credit lines by account type
 * resolved through Pembukuan.akun, and drops lines where both sides are zero.
 */
package snr.keikopos.feature.transaksi.pembelian

import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.JurnalDraft
import snr.keikopos.db.JurnalLine
import snr.keikopos.db.JurnalRule
import snr.keikopos.db.Pembukuan

/** Proses Jurnal of purchases, purchase returns and sales returns, by their Connected Account defaults. */
object PembelianJurnal {
    /**
     * One line before account lookup: an account type with its debit or credit, both zero by
     * default.
     */
    private class Akun(val tipe: String, val debit: Double = 0.0, val kredit: Double = 0.0)

    /** One journal per head row of [table] dated from..to; [akun] gives its lines by account type from the row's columns. */
    private fun rule(sumber: String, table: String, columns: String, keterangan: String, akun: (DoubleArray) -> List<Akun>) =
        JurnalRule(sumber) { dari, sampai ->
            DatabaseHelper.database.query(
                "SELECT noTrx, tanggal, $columns FROM $table WHERE substr(tanggal, 1, 10) BETWEEN ? AND ? ORDER BY noTrx", dari, sampai
            ) { rs -> Triple(rs.getString(1), rs.getString(2), DoubleArray(columns.split(",").size) { rs.getDouble(it + 3) }) }
                .map { (noTrx, tanggal, v) ->
                    val lines = akun(v).filter { it.debit != 0.0 || it.kredit != 0.0 }
                        .map { JurnalLine(Pembukuan.akun(it.tipe), it.debit, it.kredit, keterangan) }
                    // Only the date part of tanggal is kept; the memo reads, for example,
                    // "Pembelian B-01".
                    JurnalDraft(sumber, noTrx, tanggal.take(10), "$keterangan $noTrx", lines)
                }
        }

    /**
     * Example: grandTotal 1000, tunai 400, nonTunai 0 and kredit 600 give Persediaan debit 1000,
     * Kas credit 400 and Hutang Usaha credit 600; the Bank line is dropped.
     */
    val beli = rule("PEMBELIAN", "beli_head", "grandTotal, tunai, nonTunai, kredit", "Pembelian") { (total, tunai, nonTunai, kredit) ->
        listOf(Akun("Persediaan", debit = total), Akun("Kas", kredit = tunai), Akun("Bank", kredit = nonTunai), Akun("Hutang Usaha", kredit = kredit))
    }

    val returBeli = rule("RETUR_BELI", "retur_beli_head", "total, potongHutang, tunai", "Retur Pembelian") { (total, potong, tunai) ->
        listOf(Akun("Hutang Usaha", debit = potong), Akun("Kas", debit = tunai), Akun("Persediaan", kredit = total))
    }

    /**
     * The hpp pair moves cost back into stock, with a debit and a credit of equal size.
     */
    val returJual = rule("RETUR_JUAL", "retur_jual_head", "total, potongPiutang, tunai, hpp", "Retur Penjualan") { (total, potong, tunai, hpp) ->
        listOf(
            Akun("Retur Penjualan", debit = total), Akun("Piutang Usaha", kredit = potong), Akun("Kas", kredit = tunai),
            Akun("Persediaan", debit = hpp), Akun("HPP", kredit = hpp)
        )
    }
}
